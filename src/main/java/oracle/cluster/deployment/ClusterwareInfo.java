package oracle.cluster.deployment;

import oracle.ops.mgmt.nativesystem.ClusterFacts;

/**
 * Facts of the clusterware installation on this host.
 */
public class ClusterwareInfo
{
    /** True when the cluster's storage is Exascale storage. */
    public boolean isExascaleSystem()
    {
        // Read from the cluster facts on every call; nothing is cached here.
        return ClusterFacts.flag("exascale");
    }
}
