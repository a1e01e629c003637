package oracle.ops.mgmt.has;

/**
 * Failure to take or give back a cluster-wide lock.
 */
public class ClusterLockException extends Exception {

    public ClusterLockException(String msg) {
        super(msg);
    }

    public ClusterLockException(String msg, Throwable cause) {
        // Use this when a lower-level failure is the reason, so it is kept as the cause.
        super(msg, cause);
    }
}
