package oracle.cluster.server;

/**
 * A node (server) of the cluster, identified by its name. Two nodes are equal when their names are.
 * Obtained through ServerFactory.getNode, which refuses a name that is not a cluster node.
 */
public class Node
{
    private final String m_name;

    public Node(String name)
    {
        m_name = name;
    }

    public String getName() throws oracle.ops.mgmt.nodeapps.NodeException
    {
        return m_name;
    }

    /** The node's host name: the cluster addresses its nodes by their host names. */
    public String getHostName()
    {
        // Same value as getName, but without a checked exception.
        return m_name;
    }

    @Override
    public boolean equals(Object o)
    {
        // Equality and hash rest on the name alone, so two nodes with a null name are equal.
        return o instanceof Node && java.util.Objects.equals(m_name, ((Node) o).m_name);
    }

    @Override
    public int hashCode()
    {
        return java.util.Objects.hashCode(m_name);
    }

    @Override
    public String toString()
    {
        return m_name;
    }
}
