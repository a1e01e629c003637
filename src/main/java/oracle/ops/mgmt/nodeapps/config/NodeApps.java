package oracle.ops.mgmt.nodeapps.config;

import java.util.Arrays;

import oracle.ops.mgmt.nativesystem.NativeSystem;
import oracle.ops.mgmt.nativesystem.SystemFactory;
import oracle.ops.mgmt.nodeapps.NodeException;

/**
 * The node applications' configuration of one member node.
 */
public class NodeApps {

    private final NativeSystem m_system = new SystemFactory().CreateSystem();

    public NodeApps(String node) throws NodeException {
        // Membership is checked only here, at construction. getUserName does not use the node, so
        // every member gets the clusterware user.
        if (node == null || !Arrays.asList(m_system.getNodeNames()).contains(node))
            throw new NodeException("node " + node + " is not a cluster member");
    }

    /** The user the node applications run as: the clusterware user. */
    public String getUserName() throws NodeException {
        String user = m_system.getCRSUser();
        if (user == null || user.isEmpty())
            throw new NodeException("the node applications' user is not configured");
        return user;
    }
}
