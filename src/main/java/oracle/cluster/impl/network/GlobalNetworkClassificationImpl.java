package oracle.cluster.impl.network;

/**
 * How a subnet is used cluster-wide: the subnet's address, the interface it is reached on and its
 * use (public, interconnect, storage). Null interface or use leave them to the network's defaults.
 */
public class GlobalNetworkClassificationImpl
{
    private final String m_subnet;
    private final String m_interface;
    private final String m_use;

    public GlobalNetworkClassificationImpl(String subnet, String ifName, String use)
    {
        m_subnet = subnet;
        m_interface = ifName;
        m_use = use;
    }

    public String getSubnet()
    {
        return m_subnet;
    }

    @Override
    public String toString()
    {
        return m_subnet + "/" + m_interface + "/" + m_use;
    }
}
