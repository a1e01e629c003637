/*
 * Failure when no enum constant matches a requested value; the four constructors pass their
 * arguments straight to ManageableEntityException.
 */
package oracle.cluster.util;

import oracle.cluster.common.ManageableEntityException;
import oracle.ops.mgmt.nls.MessageKey;

/**
 * No enum constant matches the value asked for.
 */
public class EnumConstNotFoundException extends ManageableEntityException {

    /**
     * Takes a message key plus the values that fill in its message.
     */
    public EnumConstNotFoundException(MessageKey key, Object... args) {
        super(key, args);
    }

    public EnumConstNotFoundException(MessageKey key, Throwable cause, Object... args) {
        super(key, cause, args);
    }

    public EnumConstNotFoundException(Throwable cause) {
        super(cause);
    }

    public EnumConstNotFoundException(String msg) {
        super(msg);
    }
}
