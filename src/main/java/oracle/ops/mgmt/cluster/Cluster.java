package oracle.ops.mgmt.cluster;

import oracle.ops.mgmt.nativesystem.NativeSystem;
import oracle.ops.mgmt.nativesystem.SystemFactory;

/**
 * The cluster this host belongs to, as the native system reports it.
 */
public class Cluster {

    private Cluster() {
    }

    /**
     * Creates a new native system on every call, so nothing is cached between calls.
     */
    private static NativeSystem system() {
        return new SystemFactory().CreateSystem();
    }

    /** True when the clusterware runs as a cluster, false on a standalone host. */
    public static boolean isCluster() {
        return system().isClusterConfigured();
    }

    public static String getLocalNode() throws ClusterException {
        String node = system().getLocalNodeName();
        if (node == null || node.isEmpty())
            throw new ClusterException("the local node name is not configured");
        return node;
    }

    /** True when the storage resources are kept in the storage resource group (clusters only). */
    public static boolean useASMGrp() {
        // The group is checked only on a cluster, so a standalone host is always false.
        return isCluster() && system().isASMGroupConfigured();
    }
}
