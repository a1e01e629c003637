/*
 * Exception type kept apart from ACFSAppsException, declared by the start, stop, remove, enable,
 * disable and mode methods of ACFSFactory. Its constructors pass a message key, an optional cause,
 * or a cause alone to SoftwareModuleException.
 */
package oracle.cluster.asm;

import oracle.cluster.common.SoftwareModuleException;
import oracle.ops.mgmt.nls.MessageKey;

public class ACFSAppsUnsupportedException extends SoftwareModuleException {

    public ACFSAppsUnsupportedException(MessageKey key, Object... args) {
        super(key, args);
    }

    public ACFSAppsUnsupportedException(MessageKey key, Throwable cause, Object... args) {
        super(key, cause, args);
    }

    public ACFSAppsUnsupportedException(Throwable cause) {
        super(cause);
    }
}
