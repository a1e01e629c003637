package oracle.cluster.impl.crs;

import java.util.Map;

import oracle.cluster.crs.ActionStatus;
import oracle.cluster.server.Node;

/**
 * The outcome of a resource action on one node: the values the instance answered, or
 * ACTION_ERROR.
 */
public class ActionStatusImpl implements ActionStatus {

    private final Node m_node;
    private final Map<String, String> m_values;

    ActionStatusImpl(Node node, Map<String, String> values) {
        m_node = node;
        m_values = values;
    }

    public Node getNode() {
        return m_node;
    }

    /** The value the action answered under the name, or null. */
    public String getActionValue(String name) {
        // Null both for a name not answered and for one answered with null.
        return m_values.get(name);
    }

    public boolean isSuccess() {
        // Success means only that no ACTION_ERROR value came back. Any other set of values counts
        // as success.
        return getErrorMessage() == null;
    }

    public String getErrorMessage() {
        return m_values.get(ResourceLiterals.ACTION_ERROR.toString());
    }

    @Override
    public String toString() {
        return m_node + "=" + m_values;
    }
}
