package oracle.cluster.server;

import java.util.List;

/**
 * A server pool: a name and the nodes it currently holds.
 */
public class ServerPool
{
    private final String m_name;
    private final List<Node> m_nodes;

    public ServerPool(String name, List<Node> nodes)
    {
        m_name = name;
        // The list is not copied, so getCurrentSize follows later changes the caller makes to it.
        m_nodes = nodes;
    }

    /** The number of servers the pool holds now. */
    public int getCurrentSize()
    {
        return m_nodes.size();
    }

    @Override
    public String toString()
    {
        return m_name + m_nodes;
    }
}
