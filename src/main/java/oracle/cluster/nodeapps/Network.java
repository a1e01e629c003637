package oracle.cluster.nodeapps;

/**
 * A network of the cluster, known by its number (net1, net2, ...).
 */
public interface Network
{
    /**
     * The n of netn, e.g. 2 for net2.
     */
    int getNumber();
}
