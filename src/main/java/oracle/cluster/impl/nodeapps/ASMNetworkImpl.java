/*
 * Wraps a storage network resource named ora.asmnet<n>.asmnetwork and converts between that name
 * and its number. Its attributes are read through ListenerImpl.attr, which turns unset values into
 * empty strings and CRS errors into ListenerException.
 */
package oracle.cluster.impl.nodeapps;

import oracle.cluster.crs.CRSException;
import oracle.cluster.impl.common.SoftwareModuleImpl;
import oracle.cluster.impl.crs.CRSFactoryImpl;
import oracle.cluster.impl.crs.ResourceType;
import oracle.cluster.nodeapps.ASMNetwork;
import oracle.cluster.nodeapps.ListenerException;
import oracle.cluster.util.NotExistsException;

/**
 * A storage network resource ora.asmnet<number>.asmnetwork; its subnet is its SUBNET attribute,
 * its dependency type its DEPTYPE attribute.
 */
public class ASMNetworkImpl extends SoftwareModuleImpl implements ASMNetwork
{
    private static final String PREFIX = "ora.asmnet", SUFFIX = ".asmnetwork";

    ASMNetworkImpl(String resName) throws NotExistsException, ListenerException
    {
        m_name = resName;
        // The constructor assumes resName has the full form. "ora.asmnet1.asmnetwork" gives the
        // display name "asmnet1".
        m_displayName = resName.substring(4, resName.length() - SUFFIX.length());
        try
        {
            CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();
            m_crsResource = crsFactory.get(
                crsFactory.create(ResourceType.ASMNetwork.NAME.name(), resName));
        }
        catch (CRSException e)
        {
            throw new ListenerException(e);
        }
    }

    static String getResourceName(int number)
    {
        // getResourceName(2) gives "ora.asmnet2.asmnetwork", which isResourceName accepts and
        // getNumber reads back as 2.
        return PREFIX + number + SUFFIX;
    }

    static boolean isResourceName(String resName)
    {
        // Only names with one or more digits between "ora.asmnet" and ".asmnetwork" match. Other
        // names, such as listener names found in dependencies, are rejected.
        return resName.matches("ora\\.asmnet\\d+\\.asmnetwork");
    }

    public int getNumber()
    {
        // getNumber parses the text between PREFIX and SUFFIX of m_name as an int.
        return Integer.parseInt(m_name.substring(PREFIX.length(), m_name.length() - SUFFIX.length()));
    }

    public String subnetStr() throws ListenerException
    {
        return ListenerImpl.attr(m_crsResource, ResourceType.ASMNetwork.SUBNET.name());
    }

    /** OPTIONAL unless the network says MANDATORY. */
    public ASMNetwork.DepType depType() throws ListenerException
    {
        String v = ListenerImpl.attr(m_crsResource, ResourceType.ASMNetwork.DEPTYPE.name());
        // The comparison is trimmed and case-insensitive, so " mandatory " counts as MANDATORY.
        // Empty or any other value gives OPTIONAL.
        return ASMNetwork.DepType.MANDATORY.name().equalsIgnoreCase(v.trim())
            ? ASMNetwork.DepType.MANDATORY : ASMNetwork.DepType.OPTIONAL;
    }
}
