/*
 * Failure for an entity that is already disabled; all four constructors forward their arguments
 * unchanged to the ManageableEntityException constructor of the same shape.
 */
package oracle.cluster.util;

import oracle.cluster.common.ManageableEntityException;
import oracle.ops.mgmt.nls.MessageKey;

/**
 * The entity is already disabled.
 */
public class AlreadyDisabledException extends ManageableEntityException {

    public AlreadyDisabledException(MessageKey key, Object... args) {
        super(key, args);
    }

    public AlreadyDisabledException(MessageKey key, Throwable cause, Object... args) {
        super(key, cause, args);
    }

    public AlreadyDisabledException(Throwable cause) {
        super(cause);
    }

    /**
     * For a literal message with no key.
     */
    public AlreadyDisabledException(String msg) {
        super(msg);
    }
}
