package oracle.cluster.server;

import java.util.List;

import oracle.cluster.impl.server.ServerFactoryImpl;
import oracle.cluster.util.NotExistsException;
import oracle.ops.mgmt.nodeapps.NodeException;

/**
 * Entry point to the cluster's servers: its nodes, server pools and sites.
 */
public abstract class ServerFactory
{
    /**
     * Delegates to ServerFactoryImpl, so callers depend only on this abstract type.
     */
    public static ServerFactory getInstance()
    {
        return ServerFactoryImpl.getInstance();
    }

    /** The cluster node of that name; a name that is no cluster node is refused. */
    public abstract Node getNode(String name) throws ServerException, NodeException;

    public abstract ServerPool getServerPool(String name) throws ServerException, NotExistsException;

    /** The sites that hold the given nodes, each once. */
    public abstract List<Site> getSitesForNodes(List<Node> nodes) throws SiteException, ServerException;

    /** True when the cluster is spread over more than one site. */
    public abstract boolean isExtendedCluster() throws ServerException;
}
