/*
 * Failure when the entity to be started is already running; the constructors only forward to
 * ManageableEntityException.
 */
package oracle.cluster.util;

import oracle.cluster.common.ManageableEntityException;
import oracle.ops.mgmt.nls.MessageKey;

/**
 * The entity to be started already runs.
 */
public class AlreadyRunningException extends ManageableEntityException {

    public AlreadyRunningException(MessageKey key, Object... args) {
        super(key, args);
    }

    /**
     * Combines a message key and its values with the exception that caused this one.
     */
    public AlreadyRunningException(MessageKey key, Throwable cause, Object... args) {
        super(key, cause, args);
    }

    public AlreadyRunningException(Throwable cause) {
        super(cause);
    }

    public AlreadyRunningException(String msg) {
        super(msg);
    }
}
