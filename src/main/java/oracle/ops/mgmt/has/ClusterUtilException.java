package oracle.ops.mgmt.has;

/**
 * Failure to read the cluster's membership or storage mode.
 */
public class ClusterUtilException extends Exception {

    public ClusterUtilException(String msg) {
        super(msg);
    }

    public ClusterUtilException(String msg, Throwable cause) {
        // Use this when a lower-level failure is the reason, so it is kept as the cause.
        super(msg, cause);
    }
}
