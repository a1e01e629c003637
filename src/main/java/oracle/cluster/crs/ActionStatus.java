package oracle.cluster.crs;

import oracle.cluster.server.Node;

/**
 * Outcome of a resource action on one node.
 */
public interface ActionStatus {

    Node getNode();

    boolean isSuccess();

    /**
     * Describes the failure on getNode() when isSuccess() is false.
     */
    String getErrorMessage();
}
