package oracle.cluster.asm;

import oracle.cluster.common.SoftwareModuleException;
import oracle.ops.mgmt.nls.MessageKey;

/**
 * Failure of an operation on a volume or its resource.
 */
public class VolumeException extends SoftwareModuleException {

    public VolumeException(MessageKey key, Object... args) {
        super(key, args);
    }

    public VolumeException(MessageKey key, Throwable cause, Object... args) {
        super(key, cause, args);
    }

    /**
     * Message, key and warning flag come from cause when cause is a ManageableEntityException.
     */
    public VolumeException(Throwable cause) {
        super(cause);
    }
}
