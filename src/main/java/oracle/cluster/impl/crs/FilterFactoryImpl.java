/*
 * Static helpers assemble Filter trees, including one that selects a resource's ONLINE instances,
 * optionally limited to the given nodes.
 */
package oracle.cluster.impl.crs;

import oracle.cluster.crs.CRSException;
import oracle.cluster.resources.PrCrMsgID;
import oracle.cluster.server.Node;

/**
 * Builds the filters that searches take.
 */
public class FilterFactoryImpl {

    private FilterFactoryImpl() {
    }

    public static Filter getSimpleFilter(Filter.Comparator comp, String attrName, String value) {
        return new Filter(comp, attrName, value);
    }

    public static Filter getExpressionFilter(Filter.Operator op, Filter left, Filter right) {
        return new Filter(op, left, right);
    }

    /** Entities (or instances) that are running. */
    public static Filter getFilter4RunningState() {
        return new Filter(Filter.Comparator.EQ, ResourceLiterals.STATE_ATTR_NAME.toString(), "ONLINE");
    }

    /** The running instances of the resource, on the given nodes only when nodes is not null. */
    public static Filter getFilter4RunningResource(CRSResourceImpl res, Node[] nodes) throws CRSException {
        // A null resource is rejected with RES_NOT_EXISTS instead of failing later on getName.
        if (res == null)
            throw new CRSException(PrCrMsgID.RES_NOT_EXISTS, "");
        Filter f = new Filter(Filter.Operator.AND,
                new Filter(Filter.Comparator.EQ, ResourceLiterals.NAME.name(), res.getName()),
                getFilter4RunningState());
        Filter onNodes = null;
        // A null or empty node array adds no node clause, so the result is just name AND running.
        for (Node n : nodes == null ? new Node[0] : nodes) {
            Filter nf = new Filter(Filter.Comparator.EQ, ResourceLiterals.CRS_LAST_SERVER.toString(), n.toString());
            // Nodes are OR-chained with left nesting. For n1 and n2 the result is (name AND
            // ONLINE) AND ((CRS_LAST_SERVER == n1) OR (CRS_LAST_SERVER == n2)).
            onNodes = onNodes == null ? nf : new Filter(Filter.Operator.OR, onNodes, nf);
        }
        return onNodes == null ? f : new Filter(Filter.Operator.AND, f, onNodes);
    }
}
