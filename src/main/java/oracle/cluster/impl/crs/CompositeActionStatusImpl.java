package oracle.cluster.impl.crs;

import java.util.LinkedHashMap;
import java.util.Map;

import oracle.cluster.crs.ActionStatus;
import oracle.cluster.crs.CompositeActionStatus;
import oracle.cluster.server.Node;

/**
 * The outcomes of a resource action, one per node, as its listener collects them.
 */
public class CompositeActionStatusImpl implements CompositeActionStatus {

    private final Map<Node, ActionStatus> m_status = new LinkedHashMap<>();

    public CompositeActionStatusImpl() {
    }

    void add(ActionStatus status) {
        // Statuses are keyed by node. A later status for the same node replaces the earlier one
        // but keeps its position. A null node is an allowed key.
        m_status.put(status.getNode(), status);
    }

    public Map<Node, ActionStatus> getAllActionStatus() {
        // This returns the live map, not a copy.
        return m_status;
    }

    public boolean isSuccess() {
        // An empty status counts as success.
        return failures() == 0;
    }

    int failures() {
        int n = 0;
        for (ActionStatus s : m_status.values())
            n += s.isSuccess() ? 0 : 1;
        return n;
    }

    /** The failed nodes' messages, one per line; null when none failed. */
    public String getErrorMessage() {
        StringBuilder sb = new StringBuilder();
        for (ActionStatus s : m_status.values())
            if (!s.isSuccess())
                sb.append(sb.length() == 0 ? "" : "\n").append(s.getNode() == null ? "" : s.getNode() + ": ")
                  .append(s.getErrorMessage());
        return sb.length() == 0 ? null : sb.toString();
    }
}
