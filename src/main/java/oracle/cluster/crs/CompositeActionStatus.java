package oracle.cluster.crs;

import java.util.Map;

import oracle.cluster.server.Node;

/**
 * Outcomes of a resource action on several nodes, one per node.
 */
public interface CompositeActionStatus {

    /**
     * One entry per node, with that node's outcome.
     */
    Map<Node, ActionStatus> getAllActionStatus();

    boolean isSuccess();

    String getErrorMessage();
}
