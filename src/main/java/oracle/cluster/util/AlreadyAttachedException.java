/*
 * Failure for a volume that is already attached; each constructor passes its arguments unchanged
 * to ManageableEntityException.
 */
package oracle.cluster.util;

import oracle.cluster.common.ManageableEntityException;
import oracle.ops.mgmt.nls.MessageKey;

/**
 * The volume is already attached.
 */
public class AlreadyAttachedException extends ManageableEntityException {

    public AlreadyAttachedException(MessageKey key, Object... args) {
        super(key, args);
    }

    /**
     * Keeps a message key with its arguments together with the underlying cause.
     */
    public AlreadyAttachedException(MessageKey key, Throwable cause, Object... args) {
        super(key, cause, args);
    }

    public AlreadyAttachedException(Throwable cause) {
        super(cause);
    }

    public AlreadyAttachedException(String msg) {
        super(msg);
    }
}
