/*
 * Exposes start, stop and relocate for one CRS resource group by turning Node arguments into the
 * node-name lists that the inherited doStart, doStop and doRelocate take; a null list means no
 * particular nodes were given. Each stop that takes no node list passes true as the third doStop
 * argument, which is the same as calling the node-list stop with keepMembers false.
 */
package oracle.cluster.impl.crs;

import java.util.Arrays;
import java.util.List;

import oracle.cluster.crs.CRSException;
import oracle.cluster.crs.CRSResourceGroup;
import oracle.cluster.crs.RelocateException;
import oracle.cluster.impl.crs.cops.EntityOperations;
import oracle.cluster.server.Node;
import oracle.cluster.util.AlreadyRunningException;
import oracle.cluster.util.AlreadyStoppedException;
import oracle.ops.mgmt.nodeapps.NodeException;

/**
 * A CRS resource group: its member resources (those whose RESOURCE_GROUP names it) start, stop
 * and move with it.
 */
public class CRSResourceGroupImpl extends CRSEntity implements CRSResourceGroup {

    CRSResourceGroupImpl(String name, EntityOperations ops) {
        super(Type.ResourceGroup, name, ops);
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

    /** Stops the group on the nodes; with keepMembers its member resources keep running. */
    public void stop(List<Node> nodes, boolean force, boolean keepMembers, ResourceAttribute[] options)
            throws AlreadyStoppedException, CRSException {
        // keepMembers is inverted here because doStop's third flag says whether the member
        // resources stop along with the group.
        doStop(names(nodes), force, !keepMembers, options);
    }

    public void relocate(Node src, Node tgt, boolean force) throws RelocateException, NodeException {
        // The result of clusterNode is discarded, so the call matters only for its effect, such as
        // a NodeException. The Node objects themselves go to doRelocate, and a null src or tgt is
        // passed on unchecked.
        for (Node n : new Node[] { src, tgt })
            if (n != null)
                clusterNode(n.getName());
        doRelocate(src, tgt, force);
    }
}
