package oracle.ops.mgmt.cluster;

/**
 * Failure to read the cluster's configuration.
 */
public class ClusterException extends Exception {

    public ClusterException(String msg) {
        super(msg);
    }

    /**
     * Use this when a lower-level failure is the reason, so it is kept as the cause.
     */
    public ClusterException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
