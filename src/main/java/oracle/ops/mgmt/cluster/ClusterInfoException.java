package oracle.ops.mgmt.cluster;

/**
 * Failure to read the cluster's registry locations.
 */
public class ClusterInfoException extends Exception {

    public ClusterInfoException(String msg) {
        super(msg);
    }

    /**
     * Use this when a lower-level failure is the reason, so it is kept as the cause.
     */
    public ClusterInfoException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
