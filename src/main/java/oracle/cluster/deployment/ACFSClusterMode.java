package oracle.cluster.deployment;

/**
 * How the cluster file system runs on this cluster: STANDARD, each node mounting from the local
 * storage stack, or CLUSTERED, the nodes sharing one file-system service.
 */
public enum ACFSClusterMode
{
    /**
     * Only these two modes exist; neither carries a numeric value.
     */
    STANDARD, CLUSTERED
}
