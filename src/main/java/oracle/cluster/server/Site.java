package oracle.cluster.server;

import java.util.List;

/**
 * A site of an extended cluster: a name and the nodes placed there.
 */
public class Site
{
    private final String m_name;
    private final List<Node> m_nodes;

    public Site(String name, List<Node> nodes)
    {
        m_name = name;
        m_nodes = nodes;
    }

    @Override
    public String toString()
    {
        // Prints as the name and then the node list, e.g. site1[n1, n2].
        return m_name + m_nodes;
    }
}
