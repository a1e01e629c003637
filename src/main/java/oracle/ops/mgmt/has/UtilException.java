package oracle.ops.mgmt.has;

/**
 * Failure to read the clusterware's homes and users.
 */
public class UtilException extends Exception {

    public UtilException(String msg) {
        super(msg);
    }

    public UtilException(String msg, Throwable cause) {
        // Use this when a lower-level failure is the reason, so it is kept as the cause.
        super(msg, cause);
    }
}
