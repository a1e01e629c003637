package oracle.ops.mgmt.nodeapps;

/**
 * Failure to reach a node or its node applications.
 */
public class NodeException extends Exception {

    public NodeException(String msg) {
        super(msg);
    }

    public NodeException(String msg, Throwable cause) {
        // Use this when a lower-level failure is the reason, so it is kept as the cause.
        super(msg, cause);
    }
}
