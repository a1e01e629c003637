/*
 * Signals that the installation's layout cannot be read; each constructor passes its arguments
 * straight to SoftwareModuleException, as a message key with arguments, with a cause, or as plain
 * text.
 */
package oracle.cluster.install;

import oracle.cluster.common.SoftwareModuleException;
import oracle.ops.mgmt.nls.MessageKey;

/**
 * The installation's layout (homes, tools) cannot be read.
 */
public class InstallException extends SoftwareModuleException {

    public InstallException(MessageKey key, Object... args) {
        super(key, args);
    }

    public InstallException(MessageKey key, Throwable cause, Object... args) {
        super(key, cause, args);
    }

    public InstallException(Throwable cause) {
        super(cause);
    }

    public InstallException(String msg) {
        super(msg);
    }
}
