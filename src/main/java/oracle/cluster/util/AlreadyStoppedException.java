/*
 * Failure when the entity to be stopped is not running; each constructor forwards its arguments
 * unchanged to ManageableEntityException.
 */
package oracle.cluster.util;

import oracle.cluster.common.ManageableEntityException;
import oracle.ops.mgmt.nls.MessageKey;

/**
 * The entity to be stopped does not run.
 */
public class AlreadyStoppedException extends ManageableEntityException {

    public AlreadyStoppedException(MessageKey key, Object... args) {
        super(key, args);
    }

    public AlreadyStoppedException(MessageKey key, Throwable cause, Object... args) {
        super(key, cause, args);
    }

    /**
     * Wraps another exception as the cause, with no message key of its own.
     */
    public AlreadyStoppedException(Throwable cause) {
        super(cause);
    }

    public AlreadyStoppedException(String msg) {
        super(msg);
    }
}
