/*
 * Wraps a listener resource and reads its home, network number, subnet and storage network from
 * its attributes. It starts and stops the resource through the wrapped CRS resource. attr is the
 * shared reader, also used by ASMNetworkImpl, that maps unset values to "" and CRS errors to
 * ListenerException. upgradeASMListenerDepAttrs leaves the resource itself as it is and appends
 * updated copies of the two dependency attributes to the caller's list.
 */
package oracle.cluster.impl.nodeapps;

import java.util.Arrays;
import java.util.List;

import oracle.cluster.crs.CRSException;
import oracle.cluster.impl.common.SoftwareModuleImpl;
import oracle.cluster.impl.crs.CRSFactoryImpl;
import oracle.cluster.impl.crs.CRSResourceImpl;
import oracle.cluster.impl.crs.ResourceAttribute;
import oracle.cluster.impl.crs.ResourceDependency;
import oracle.cluster.impl.crs.ResourceLiterals;
import oracle.cluster.impl.crs.ResourceType;
import oracle.cluster.impl.server.ServerFactoryImpl;
import oracle.cluster.nodeapps.ASMNetwork;
import oracle.cluster.nodeapps.Listener;
import oracle.cluster.nodeapps.ListenerException;
import oracle.cluster.nodeapps.Network;
import oracle.cluster.nodeapps.Subnet;
import oracle.cluster.resources.PrCnMsgID;
import oracle.cluster.server.Node;
import oracle.cluster.server.ServerException;
import oracle.cluster.util.AlreadyRunningException;
import oracle.cluster.util.AlreadyStoppedException;
import oracle.cluster.util.NotExistsException;
import oracle.ops.mgmt.nodeapps.NodeException;
import oracle.ops.mgmt.trace.Trace;

/**
 * A listener resource ora.<name>.lsnr, of the plain or of a storage listener type. The network it
 * listens on is its NETNUM, its subnet its SUBNET attribute; its storage network is the one its
 * start dependencies name.
 */
public class ListenerImpl extends SoftwareModuleImpl implements Listener
{
    /** Looks up the registered listener resource resName. */
    ListenerImpl(String resName) throws NotExistsException, ListenerException
    {
        m_name = resName;
        m_displayName = getUserAssignedName(resName);
        try
        {
            CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();
            // The lookup key is a NAME attribute holding the full resource name.
            m_crsResource = crsFactory.get(
                crsFactory.create(ResourceType.Listener.NAME.name(), resName));
        }
        catch (CRSException e)
        {
            throw new ListenerException(e);
        }
    }

    /** The resource name of the listener lsnrName: ora.<lsnrName>.lsnr */
    public static String getResourceName(String lsnrName)
    {
        // "LISTENER" gives "ora.LISTENER.lsnr", and getUserAssignedName reverses this.
        return "ora." + lsnrName + '.' + ResourceLiterals.LSNR;
    }

    /** The listener name in a resource name ora.<name>.lsnr */
    public static String getUserAssignedName(String resName)
    {
        // The prefix and the suffix are each stripped only when present, so a bare name comes back
        // unchanged.
        String name = resName;
        if (name.startsWith("ora."))
            name = name.substring(4);
        String suffix = "." + ResourceLiterals.LSNR;
        if (name.endsWith(suffix))
            name = name.substring(0, name.length() - suffix.length());
        return name;
    }

    public String getOracleHome() throws ListenerException
    {
        return attr(m_crsResource, ResourceType.Listener.ORACLE_HOME.name());
    }

    public Network network() throws ListenerException
    {
        String num = attr(m_crsResource, ResourceType.Listener.NETNUM.name());
        try
        {
            // An unset NETNUM means network 1, and surrounding whitespace is trimmed. A
            // non-numeric value such as "x" becomes a ListenerException with INVALID_NETNUM. The
            // result is a lambda that returns the number.
            final int number = num.isEmpty() ? 1 : Integer.parseInt(num.trim());
            return () -> number;
        }
        catch (NumberFormatException e)
        {
            throw new ListenerException(PrCnMsgID.INVALID_NETNUM, m_name, num);
        }
    }

    public Subnet subnet() throws ListenerException
    {
        return new Subnet(attr(m_crsResource, ResourceType.Listener.SUBNET.name()));
    }

    public ASMNetwork asmnetwork() throws ListenerException
    {
        try
        {
            ResourceAttribute startDep =
                m_crsResource.getAttribute(ResourceType.LocalResource.START_DEPENDENCIES.name());
            // The first hard dependency whose name has the storage-network form wins. If none has
            // it, the method returns null.
            for (String resName : ResourceDependency.getResourceNames(startDep, ResourceDependency.DepType.HARD_DEP))
            {
                if (ASMNetworkImpl.isResourceName(resName))
                    return new ASMNetworkImpl(resName);
            }
            return null;
        }
        catch (NotExistsException e)
        {
            // A storage network named in the dependencies but not registered is treated as absent,
            // giving null rather than an error.
            Trace.out("Storage network of " + m_name + " is not registered");
            return null;
        }
        catch (CRSException e)
        {
            throw new ListenerException(e);
        }
    }

    public void start(Node node) throws AlreadyRunningException, NodeException, ListenerException
    {
        try
        {
            m_crsResource.start(node);
        }
        catch (CRSException e)
        {
            throw new ListenerException(e);
        }
    }

    public void stop(Node node, boolean force) throws AlreadyStoppedException, NodeException, ListenerException
    {
        try
        {
            // The node is looked up through the server factory first, and a ServerException from
            // that lookup is turned into NodeException before anything is stopped.
            ServerFactoryImpl.getInstance().getNode(node.getName(), true);
            m_crsResource.stop(Arrays.asList(node), force, null);
        }
        catch (ServerException e)
        {
            throw new NodeException(e.getMessage(), e);
        }
        catch (CRSException e)
        {
            throw new ListenerException(e);
        }
    }

    /**
     * Adds to attrList the listener's start and stop dependencies with a dependency on the storage
     * network: it starts with the network (hard, pullup) and stops with it (hard). A null network
     * adds nothing.
     */
    public void upgradeASMListenerDepAttrs(List<ResourceAttribute> attrList, ASMNetwork asmNetwork)
        throws ListenerException
    {
        if (asmNetwork == null)
        {
            Trace.out("No storage network for " + m_name + ", dependencies left as they are");
            return;
        }
        try
        {
            CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();
            // netAttr names the storage network's resource. The three calls below add it as hard
            // and pullup in the start copy and as hard in the stop copy.
            ResourceAttribute netAttr = crsFactory.create(ResourceType.ASMNetwork.NAME.name(), asmNetwork.getName());
            // Both dependency attributes are copied from their current values, and only the copies
            // are updated and appended to attrList.
            ResourceAttribute startDep = copy(ResourceType.LocalResource.START_DEPENDENCIES.name());
            ResourceAttribute stopDep = copy(ResourceType.LocalResource.STOP_DEPENDENCIES.name());
            ResourceDependency.updateDependencyAttr(startDep, netAttr, ResourceDependency.DepType.HARD_DEP, true);
            ResourceDependency.updateDependencyAttr(startDep, netAttr, ResourceDependency.DepType.PULLUP_DEP, true);
            ResourceDependency.updateDependencyAttr(stopDep, netAttr, ResourceDependency.DepType.HARD_DEP, true);
            Trace.out("Dependencies of " + m_name + ": " + startDep + ", " + stopDep);
            attrList.add(startDep);
            attrList.add(stopDep);
        }
        catch (CRSException e)
        {
            throw new ListenerException(e);
        }
    }

    private ResourceAttribute copy(String name) throws CRSException
    {
        // The new attribute is built with the listener's current value, so the updates above work
        // on it rather than on the attribute read from the resource.
        return CRSFactoryImpl.getInstance().create(name, m_crsResource.getAttribute(name).getValue());
    }

    /** The attribute's value, empty when unset (for the listener and the network alike). */
    static String attr(CRSResourceImpl res, String name) throws ListenerException
    {
        try
        {
            // A null value becomes "", which is why network() can test isEmpty() and depType() can
            // call trim().
            String v = res.getAttribute(name).getValue();
            return v == null ? "" : v;
        }
        catch (CRSException e)
        {
            throw new ListenerException(e);
        }
    }
}
