package oracle.cluster.server;

/**
 * A server category: a named class of servers that a resource can be placed on.
 */
public class ServerCategory
{
    private final String m_name;

    public ServerCategory(String name)
    {
        m_name = name;
    }

    /**
     * There is no equals, so two categories with the same name are unequal.
     */
    @Override
    public String toString()
    {
        return m_name;
    }
}
