/*
 * Exception for failures in ACFS application operations; each constructor hands a message key with
 * format arguments, an optional cause, or only a cause to SoftwareModuleException.
 */
package oracle.cluster.asm;

import oracle.cluster.common.SoftwareModuleException;
import oracle.ops.mgmt.nls.MessageKey;

public class ACFSAppsException extends SoftwareModuleException {

    public ACFSAppsException(MessageKey key, Object... args) {
        super(key, args);
    }

    public ACFSAppsException(MessageKey key, Throwable cause, Object... args) {
        super(key, cause, args);
    }

    public ACFSAppsException(Throwable cause) {
        super(cause);
    }
}
