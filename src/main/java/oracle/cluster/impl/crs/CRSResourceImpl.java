package oracle.cluster.impl.crs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import oracle.cluster.crs.ActionAttribute;
import oracle.cluster.crs.CRSException;
import oracle.cluster.crs.CRSResource;
import oracle.cluster.crs.CompositeActionException;
import oracle.cluster.crs.RelocateException;
import oracle.cluster.impl.crs.cops.EntityOperations;
import oracle.cluster.impl.crs.cops.RTENativeException;
import oracle.cluster.resources.PrCrMsgID;
import oracle.cluster.server.Node;
import oracle.cluster.util.AlreadyRunningException;
import oracle.cluster.util.AlreadyStoppedException;
import oracle.ops.mgmt.nodeapps.NodeException;
import oracle.ops.mgmt.trace.Trace;

/**
 * A CRS resource: its attributes, and its instances started, stopped and relocated on the nodes.
 * Options given to start and stop (e.g. USR_ORA_OPEN_MODE) apply to that start or stop only.
 */
public class CRSResourceImpl extends CRSEntity implements CRSResource {

    CRSResourceImpl(String name, EntityOperations ops) {
        super(Type.Resource, name, ops);
    }

    public List<Node> fetchRunningNodes() throws CRSException {
        return runningNodes();
    }

    public boolean isRunning(String nodeName) throws CRSException {
        // Matching relies on Node equality between a Node built from the bare name and the nodes
        // runningNodes returns.
        return runningNodes().contains(new Node(nodeName));
    }

    public void start() throws AlreadyRunningException, CRSException {
        doStart(null, null);
    }

    public void start(ResourceAttribute[] options) throws AlreadyRunningException, CRSException {
        doStart(null, options);
    }

    public void start(Node node) throws AlreadyRunningException, NodeException, CRSException {
        doStart(Arrays.asList(clusterNode(node.getName())), null);
    }

    public void start(List<Node> nodes, ResourceAttribute[] options) throws AlreadyRunningException, CRSException {
        doStart(names(nodes), options);
    }

    public void stop(boolean force) throws AlreadyStoppedException, CRSException {
        doStop(null, force, true, null);
    }

    public void stop(boolean force, ResourceAttribute[] options) throws AlreadyStoppedException, CRSException {
        doStop(null, force, true, options);
    }

    public void stop(List<Node> nodes, boolean force, ResourceAttribute[] options)
            throws AlreadyStoppedException, CRSException {
        doStop(names(nodes), force, true, options);
    }

    /** Moves the instance running on src to a node the CRS picks. */
    public void relocate(Node src) throws RelocateException {
        doRelocate(src, null, false);
    }

    public void relocate(Node src, Node tgt) throws RelocateException {
        doRelocate(src, tgt, false);
    }

    /** With force, the resources that depend on it move (or stop) with it. */
    public void relocate(Node src, Node tgt, boolean force) throws RelocateException {
        doRelocate(src, tgt, force);
    }

    /**
     * Runs the action on the nodes (all where the resource runs when nodes is null or empty)
     * and reports each node's outcome to the listener; fails when the action fails everywhere.
     */
    public void requestAction(String action, ActionAttribute[] attrs, Node[] nodes, ActionListenerImpl listener)
            throws CompositeActionException {
        // A LinkedHashMap keeps the attributes in the caller's order. A repeated name keeps only
        // its last value.
        Map<String, String> args = new java.util.LinkedHashMap<>();
        for (ActionAttribute a : attrs == null ? new ActionAttribute[0] : attrs)
            args.put(a.getName(), a.getValue());
        // on stays null for a null or empty array, which asks for every node where the resource
        // runs.
        List<String> on = null;
        if (nodes != null && nodes.length > 0) {
            on = new ArrayList<>();
            for (Node n : nodes)
                on.add(n.toString());
        }
        Trace.out("Requesting action " + action + " " + args + " of " + m_name + " on " + on);
        try {
            for (Map.Entry<String, Map<String, String>> r : m_ops.action(m_name, action, args, on).entrySet())
                listener.report(new ActionStatusImpl(new Node(r.getKey()), r.getValue()));
        } catch (RTENativeException e) {
            listener.report(new ActionStatusImpl(null,
                    Map.of(ResourceLiterals.ACTION_ERROR.toString(), e.getMessage())));
        }
        // This throws only when every collected status failed. A partial failure returns normally,
        // with the failures left in the listener. No statuses at all counts as success.
        if (!listener.getStatus().isSuccess() && listener.getStatus().getAllActionStatus().size()
                == listener.getStatus().failures())
            throw new CompositeActionException(PrCrMsgID.ACTION_FAILED, action, m_name,
                    listener.getStatus().getErrorMessage());
    }
}
