package oracle.cluster.nodeapps;

/**
 * A subnet, known by its address, e.g. 192.168.10.0.
 */
public final class Subnet
{
    /**
     * Kept exactly as given; it is neither checked nor normalised.
     */
    private final String m_name;

    public Subnet(String name)
    {
        m_name = name;
    }

    public String getName()
    {
        return m_name;
    }
}
