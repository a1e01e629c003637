/*
 * Looks up and registers listeners and storage networks through the resource manager factory
 * singleton. The three list methods share resourcesOfType, which searches for resources whose TYPE
 * attribute equals one type name. Each returned name is wrapped in an implementation object, and
 * an empty result becomes NotExistsException, so those methods never return an empty list.
 * createASMNetwork checks its arguments, refuses a taken number or subnet, then registers the
 * resource from an attribute list. One lazily built instance is shared by all callers.
 */
package oracle.cluster.impl.nodeapps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.crs.CRSException;
import oracle.cluster.impl.crs.CRSEntity;
import oracle.cluster.impl.crs.CRSFactoryImpl;
import oracle.cluster.impl.crs.Filter;
import oracle.cluster.impl.crs.ResourceAttribute;
import oracle.cluster.impl.crs.ResourceLiterals;
import oracle.cluster.impl.crs.ResourceType;
import oracle.cluster.impl.network.GlobalNetworkClassificationImpl;
import oracle.cluster.nodeapps.ASMNetwork;
import oracle.cluster.nodeapps.Listener;
import oracle.cluster.nodeapps.ListenerException;
import oracle.cluster.nodeapps.NodeAppsFactory;
import oracle.cluster.resources.PrCcMsgID;
import oracle.cluster.resources.PrCnMsgID;
import oracle.cluster.util.AlreadyExistsException;
import oracle.cluster.util.NotExistsException;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.nativesystem.NativeSystem;
import oracle.ops.mgmt.nativesystem.SystemFactory;
import oracle.ops.mgmt.trace.Trace;

/**
 * Listeners and storage networks are the registered resources of their types, found by
 * searching the resource manager.
 */
public class NodeAppsFactoryImpl extends NodeAppsFactory
{
    /**
     * The one shared instance; it stays null until the first getInstance call.
     */
    private static NodeAppsFactoryImpl s_instance;

    private NodeAppsFactoryImpl()
    {
    }

    /**
     * Synchronized so that concurrent first calls cannot each build an instance; the private
     * constructor leaves this as the only way to get one.
     */
    public static synchronized NodeAppsFactoryImpl getInstance()
    {
        if (s_instance == null)
            s_instance = new NodeAppsFactoryImpl();
        return s_instance;
    }

    @Override
    public List<Listener> getListeners() throws NotExistsException, ListenerException
    {
        List<Listener> l = new ArrayList<Listener>();
        for (String name : resourcesOfType(ResourceType.Listener.NAME.toString()))
            l.add(new ListenerImpl(name));
        // An empty search is thrown rather than returned, so callers must catch NotExistsException
        // to handle a cluster with no listeners.
        if (l.isEmpty())
            throw new NotExistsException(PrCnMsgID.LISTENER_NOT_EXIST, ResourceType.Listener.NAME.toString());
        return l;
    }

    @Override
    public List<Listener> getASMListeners() throws NotExistsException, ListenerException
    {
        List<Listener> l = new ArrayList<Listener>();
        for (String name : resourcesOfType(ResourceType.ASMListener.NAME.toString()))
            l.add(new ListenerImpl(name));
        if (l.isEmpty())
            throw new NotExistsException(PrCnMsgID.CLUSTER_ASM_LSNR_NOT_EXIST);
        return l;
    }

    @Override
    public Listener getListener(String name) throws NotExistsException, ListenerException
    {
        // A null or blank name is refused before anything else. Unlike the list methods, no search
        // is made: the object is built from the trimmed name alone, whatever the listener's type.
        if (name == null || name.trim().isEmpty())
            throw new ListenerException(PrCcMsgID.PARAM_CANNOT_BE_NULL, "listener");
        return new ListenerImpl(ListenerImpl.getResourceName(name.trim()));
    }

    /** The registered storage networks; NotExistsException when there is none. */
    public List<ASMNetwork> getASMNetworks() throws NotExistsException, ListenerException
    {
        List<ASMNetwork> l = new ArrayList<ASMNetwork>();
        for (String name : resourcesOfType(ResourceType.ASMNetwork.NAME.toString()))
            l.add(new ASMNetworkImpl(name));
        if (l.isEmpty())
            throw new NotExistsException(PrCnMsgID.ASMNETWORK_NOT_EXIST);
        return l;
    }

    /**
     * Registers storage network number on the classification's subnet, the listeners depending
     * on it as depType says (an ASMNetwork.DepType name). A network of that number, or one on that
     * subnet, that is already there is refused.
     */
    public ASMNetwork createASMNetwork(GlobalNetworkClassificationImpl net, int number, String depType,
                                       Version version) throws AlreadyExistsException, ListenerException
    {
        // A null classification yields a null subnet, so the same check refuses it as a blank
        // subnet.
        String subnet = net == null ? null : net.getSubnet();
        if (subnet == null || subnet.trim().isEmpty())
            throw new ListenerException(PrCcMsgID.INVALID_PARAM_VALUE, "subnet", subnet);
        // Network numbers start at 1; zero and negatives are refused.
        if (number < 1)
            throw new ListenerException(PrCcMsgID.INVALID_PARAM_VALUE, "number", number);
        ASMNetwork.DepType type;
        try
        {
            // String.valueOf turns a null depType into "null", which matches no constant, so null
            // ends in the same ListenerException as an unknown name. Case and surrounding blanks
            // are ignored, e.g. " optional" becomes OPTIONAL.
            type = ASMNetwork.DepType.valueOf(String.valueOf(depType).trim().toUpperCase());
        }
        catch (IllegalArgumentException e)
        {
            throw new ListenerException(PrCcMsgID.INVALID_PARAM_VALUE, "depType", depType);
        }
        String resName = ASMNetworkImpl.getResourceName(number);
        try
        {
            CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();
            // First duplicate check: the resource name derived from the number is already
            // registered.
            if (crsFactory.isRegistered(resName, CRSEntity.Type.Resource))
                throw new AlreadyExistsException(PrCnMsgID.ASMNETWORK_ALREADY_EXISTS, resName);
            try
            {
                // Second duplicate check, by exact string equality with the trimmed subnet, so two
                // spellings of one subnet do not match. With no network yet, getASMNetworks throws
                // NotExistsException, which here only means there is nothing to compare.
                for (ASMNetwork other : getASMNetworks())
                {
                    if (other.subnetStr().equals(subnet.trim()))
                        throw new AlreadyExistsException(PrCnMsgID.ASMNETWORK_ALREADY_EXISTS, other.getName(), subnet);
                }
            }
            catch (NotExistsException e)
            {
                Trace.out("No storage network yet");
            }
            Trace.out("Creating storage network " + resName + " on subnet " + subnet + ", " + type);
            List<ResourceAttribute> attrs = new ArrayList<ResourceAttribute>();
            // The attributes carry the name, the storage network type that resourcesOfType later
            // matches on, the trimmed subnet, the canonical dependency type name and the version
            // text.
            attrs.add(crsFactory.create(ResourceLiterals.NAME.name(), resName));
            attrs.add(crsFactory.create(ResourceLiterals.TYPE.name(), ResourceType.ASMNetwork.NAME.toString()));
            attrs.add(crsFactory.create(ResourceType.ASMNetwork.SUBNET.name(), subnet.trim()));
            attrs.add(crsFactory.create(ResourceType.ASMNetwork.DEPTYPE.name(), type.name()));
            attrs.add(crsFactory.create(ResourceType.LocalResource.VERSION.name(), version.toString()));
            // Registration happens only after both duplicate checks pass; the returned object
            // refers to the new resource by name.
            crsFactory.create(CRSEntity.Type.Resource, attrs, ResourceType.ACL_CREATOR.CRS_USER);
            return new ASMNetworkImpl(resName);
        }
        catch (CRSException | NotExistsException e)
        {
            // Resource manager failures and NotExistsException are wrapped, so callers see only
            // AlreadyExistsException or ListenerException.
            throw new ListenerException(e);
        }
    }

    /** Refuses a caller that does not run as root (on Unix; Windows has no root). */
    public void assertRoot() throws SoftwareModuleException
    {
        // Only Unix systems check the user, and any user passes elsewhere; the comparison is
        // exact, so the name must be "root" as written.
        NativeSystem system = new SystemFactory().CreateSystem();
        String user = system.getCurrentUser();
        if (system.isUnixSystem() && !"root".equals(user))
            throw new SoftwareModuleException(PrCnMsgID.USER_NOT_ROOT, user);
    }

    /** The names of the registered resources of exactly that type. */
    private static List<String> resourcesOfType(String type) throws ListenerException
    {
        try
        {
            CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();
            // Matches the TYPE attribute against the given type name exactly; the keys of the
            // result map are taken as the resource names.
            Map<String, Map<String, String>> found = crsFactory.searchEntities(CRSEntity.Type.Resource, false,
                crsFactory.getFilter(Filter.Comparator.EQ, ResourceLiterals.TYPE.name(), type), new String[0]);
            // The keys are copied into a new list, so an empty search gives an empty list, which
            // the callers turn into NotExistsException.
            return new ArrayList<String>(found.keySet());
        }
        catch (CRSException e)
        {
            throw new ListenerException(e);
        }
    }
}
