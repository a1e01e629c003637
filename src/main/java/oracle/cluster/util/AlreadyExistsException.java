/*
 * Failure when the entity to be created already exists; every constructor passes its arguments
 * unchanged to ManageableEntityException.
 */
package oracle.cluster.util;

import oracle.cluster.common.ManageableEntityException;
import oracle.ops.mgmt.nls.MessageKey;

/**
 * The entity to be created already exists.
 */
public class AlreadyExistsException extends ManageableEntityException {

    /**
     * Takes a message key and any number of values for its message; passing none at all is
     * allowed.
     */
    public AlreadyExistsException(MessageKey key, Object... args) {
        super(key, args);
    }

    public AlreadyExistsException(MessageKey key, Throwable cause, Object... args) {
        super(key, cause, args);
    }

    public AlreadyExistsException(Throwable cause) {
        super(cause);
    }

    public AlreadyExistsException(String msg) {
        super(msg);
    }
}
