package oracle.cluster.asm;

import oracle.cluster.common.SoftwareModuleException;
import oracle.ops.mgmt.nls.MessageKey;

/**
 * Failure of an operation on a cluster file system or its resource.
 */
public class AsmClusterFileSystemException extends SoftwareModuleException {

    public AsmClusterFileSystemException(MessageKey key, Object... args) {
        super(key, args);
    }

    public AsmClusterFileSystemException(MessageKey key, Throwable cause, Object... args) {
        super(key, cause, args);
    }

    /**
     * Message, key and warning flag come from cause when cause is a ManageableEntityException.
     */
    public AsmClusterFileSystemException(Throwable cause) {
        super(cause);
    }
}
