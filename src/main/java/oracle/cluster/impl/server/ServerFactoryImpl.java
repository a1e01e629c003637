/*
 * Answers node, site and server pool questions from the cluster's node list and from cluster facts
 * that groups parses into names mapped to verified nodes. Every node a fact names passes through
 * getNode with verification, so one unknown node in a fact makes any site or pool query fail.
 * Facts are parsed and the node list requested again on every call; only the lazily built instance
 * is kept.
 */
package oracle.cluster.impl.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.cluster.resources.PrCcMsgID;
import oracle.cluster.resources.PrCrMsgID;
import oracle.cluster.server.Node;
import oracle.cluster.server.ServerException;
import oracle.cluster.server.ServerFactory;
import oracle.cluster.server.ServerPool;
import oracle.cluster.server.Site;
import oracle.cluster.server.SiteException;
import oracle.cluster.util.NotExistsException;
import oracle.ops.mgmt.has.ClusterUtil;
import oracle.ops.mgmt.has.ClusterUtilException;
import oracle.ops.mgmt.nativesystem.ClusterFacts;
import oracle.ops.mgmt.nodeapps.NodeException;
import oracle.ops.mgmt.trace.Trace;

/**
 * Nodes come from the cluster's node list; sites and server pools from the cluster facts
 * "sites" and "serverPools", each a comma-separated list of "name:node node ...".
 */
public class ServerFactoryImpl extends ServerFactory
{
    private static ServerFactoryImpl s_instance;

    private ServerFactoryImpl()
    {
    }

    /**
     * Synchronized so concurrent first calls share one instance.
     */
    public static synchronized ServerFactoryImpl getInstance()
    {
        if (s_instance == null)
            s_instance = new ServerFactoryImpl();
        return s_instance;
    }

    @Override
    public Node getNode(String name) throws ServerException, NodeException
    {
        return getNode(name, true);
    }

    /**
     * @param verify true to refuse a name that is no cluster node; false takes the name as given
     *               (e.g. a server name that the resource manager reported).
     */
    public Node getNode(String name, boolean verify) throws ServerException, NodeException
    {
        // Without verification, even a null or blank name is wrapped as given.
        if (!verify)
            return new Node(name);
        if (name == null || name.trim().isEmpty())
            throw new ServerException(PrCcMsgID.PARAM_CANNOT_BE_NULL, "node");
        for (String node : nodeNames())
        {
            // Case-insensitive match on the trimmed name, returning the cluster's own spelling,
            // e.g. " NODE1" gives Node("node1") when the list holds node1.
            if (node.equalsIgnoreCase(name.trim()))
                return new Node(node);
        }
        Trace.out("Node " + name + " is not a cluster node");
        throw new ServerException(PrCrMsgID.NODE_NOT_EXIST, name);
    }

    @Override
    public ServerPool getServerPool(String name) throws ServerException, NotExistsException
    {
        // The pool name must match a parsed name exactly, case included; a pool written without a
        // colon exists with no nodes.
        List<Node> nodes = groups("serverPools").get(name);
        if (nodes == null)
            throw new NotExistsException(PrCrMsgID.SERVERPOOL_NOT_EXIST, name);
        return new ServerPool(name, nodes);
    }

    @Override
    public List<Site> getSitesForNodes(List<Node> nodes) throws SiteException, ServerException
    {
        Map<String, List<Node>> sites = groups("sites");
        List<Site> result = new ArrayList<Site>();
        List<String> found = new ArrayList<String>();
        for (Node node : nodes)
        {
            String site = null;
            // Scans every site without stopping, so a node listed under several sites gets the
            // last one in the fact's order.
            for (Map.Entry<String, List<Node>> e : sites.entrySet())
            {
                if (e.getValue().contains(node))
                    site = e.getKey();
            }
            if (site == null)
                throw new SiteException(PrCrMsgID.NODE_SITE_NOT_FOUND, node);
            // Each site is added once, in the order its first node appears. For example, nodes n1,
            // n2, n3 with n1 and n3 in siteA and n2 in siteB give [siteA, siteB]. An empty node
            // list gives an empty result.
            if (!found.contains(site))
            {
                found.add(site);
                result.add(new Site(site, sites.get(site)));
            }
        }
        return result;
    }

    @Override
    public boolean isExtendedCluster() throws ServerException
    {
        // Zero or one site entries mean the cluster is not extended.
        return groups("sites").size() > 1;
    }

    private String[] nodeNames() throws ServerException
    {
        try
        {
            return new ClusterUtil().getNodeNames();
        }
        catch (ClusterUtilException e)
        {
            throw new ServerException(e);
        }
    }

    /** Parses a fact "name:node node,name:node" into names and their cluster nodes. */
    private Map<String, List<Node>> groups(String key) throws ServerException
    {
        // LinkedHashMap keeps the fact's entry order, which getSitesForNodes depends on; a name
        // given twice keeps only its later node list.
        Map<String, List<Node>> groups = new LinkedHashMap<String, List<Node>>();
        for (String entry : ClusterFacts.list(key))
        {
            int colon = entry.indexOf(':');
            String name = (colon < 0 ? entry : entry.substring(0, colon)).trim();
            List<Node> nodes = new ArrayList<Node>();
            if (colon >= 0)
            {
                // Names are split on runs of whitespace. "siteA: n1  n2" gives n1 and n2, while
                // "siteA:" splits into one empty string, skipped below, and so has no nodes.
                for (String n : entry.substring(colon + 1).trim().split("\\s+"))
                {
                    try
                    {
                        if (!n.isEmpty())
                            nodes.add(getNode(n, true));
                    }
                    catch (NodeException e)
                    {
                        // getNode declares NodeException, which surfaces here as ServerException.
                        throw new ServerException(e);
                    }
                }
            }
            groups.put(name, nodes);
        }
        return groups;
    }
}
