/*
 * Checked exception for a refused argument; each constructor passes straight to
 * SoftwareModuleException.
 */
package oracle.cluster.common;

import oracle.ops.mgmt.nls.MessageKey;

/**
 * An argument given to an operation is not valid.
 */
public class InvalidArgsException extends SoftwareModuleException {

    public InvalidArgsException(MessageKey key, Object... args) {
        super(key, args);
    }

    public InvalidArgsException(MessageKey key, Throwable cause, Object... args) {
        super(key, cause, args);
    }

    public InvalidArgsException(Throwable cause) {
        super(cause);
    }

    /**
     * Plain text with no message key, so getMessageKey() returns null.
     */
    public InvalidArgsException(String msg) {
        super(msg);
    }
}
