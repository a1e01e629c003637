/*
 * Manages the proxy storage resource through the cluster resource factory. The constructor checks
 * the name attribute and looks up any existing registration. create registers the resource from
 * its type's profile, adding start and stop dependencies on the storage instance resource. The
 * query, start, stop and remove methods then act on that registration. Instance lists come from a
 * filtered search over resource instances, and each result is wrapped in an ASMInstanceImpl. Start
 * and stop use the inherited option-free calls when no mode applies; otherwise they pass an open
 * or stop mode attribute to m_crsResource.
 */
package oracle.cluster.impl.asm;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import oracle.cluster.asm.ASMException;
import oracle.cluster.asm.ASMInstance;
import oracle.cluster.asm.ASMPresence;
import oracle.cluster.asm.ProxyASM;
import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.crs.CRSException;
import oracle.cluster.database.StartOptions;
import oracle.cluster.database.StopOptions;
import oracle.cluster.impl.crs.CRSEntity;
import oracle.cluster.impl.crs.CRSFactoryImpl;
import oracle.cluster.impl.crs.CRSResourceImpl;
import oracle.cluster.impl.crs.Filter;
import oracle.cluster.impl.crs.FilterFactoryImpl;
import oracle.cluster.impl.crs.ResourceAttribute;
import oracle.cluster.impl.crs.ResourceDependency;
import oracle.cluster.impl.crs.ResourceDependency.DepModifier;
import oracle.cluster.impl.crs.ResourceLiterals;
import oracle.cluster.impl.crs.ResourceType;
import oracle.cluster.impl.server.ServerFactoryImpl;
import oracle.cluster.impl.util.Utils;
import oracle.cluster.resources.PrCaMsgID;
import oracle.cluster.resources.PrCrMsgID;
import oracle.cluster.server.Node;
import oracle.cluster.server.ServerException;
import oracle.cluster.util.AlreadyExistsException;
import oracle.cluster.util.AlreadyRunningException;
import oracle.cluster.util.AlreadyStoppedException;
import oracle.cluster.util.CompositeOperationException;
import oracle.cluster.util.NotExistsException;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.nodeapps.NodeException;
import oracle.ops.mgmt.trace.Trace;

/**
 * Implements interface oracle.cluster.asm.ProxyASM: the proxy resource that serves the storage
 * instances of a flex cluster to the nodes' volumes and file systems. It has a global hard
 * dependency on the storage instance resource.
 */
public class ProxyASMImpl extends BaseASMImpl implements ProxyASM
{
    /**
     * Only the proxy type's NAME attribute is accepted, and its value must equal
     * getResourceName(). So only the single proxy resource name is valid, and any other attribute
     * name or value throws ASMException before anything is looked up.
     */
    ProxyASMImpl(ResourceAttribute nameAttr) throws ASMException
    {
        if (!nameAttr.getName().equalsIgnoreCase(ResourceType.ProxyASM.NAME.name()))
            throw new ASMException(PrCrMsgID.RES_ATTR_NAME_INVALID,
                                   ResourceType.ProxyASM.NAME.name(), nameAttr.getName());
        String attVal = nameAttr.getValue();
        if (!getResourceName().equals(attVal))
            throw new ASMException(PrCrMsgID.RES_ATTR_VALUE_INVALID,
                                   ResourceType.ProxyASM.NAME.name(), attVal);
        m_name = attVal;
        // ora.<display name>
        m_displayName = attVal.substring(attVal.indexOf('.') + 1);
        try
        {
            m_crsResource = CRSFactoryImpl.getInstance().get(nameAttr);
        }
        catch (NotExistsException e)
        {
            // A missing registration is not an error here. m_crsResource is left unset, so the
            // object can still be used to register the resource through create.
            Trace.out("Proxy resource " + attVal + " is not registered yet");
        }
        catch (CRSException e)
        {
            throw new ASMException(e);
        }
    }

    /**
     * Registers the proxy resource from its type's profile, with the given SPFILE and VERSION,
     * enabled or not, and with its dependencies on the storage instance resource.
     */
    void create(String spfile, Version version, boolean enabled)
        throws AlreadyExistsException, ASMException
    {
        Trace.out("Creating " + m_name + ": spfile=" + spfile + ", version=" + version +
                  ", enabled=" + enabled);
        try
        {
            CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();
            // A second registration is refused before any profile work. The resulting
            // AlreadyExistsException is not a CRSException, so the catch below does not wrap it.
            if (crsFactory.isRegistered(m_name, CRSEntity.Type.Resource))
                throw new AlreadyExistsException(PrCaMsgID.ASM_ALREADY_EXISTS, m_name);

            // typeAttr is a NAME attribute whose value is the proxy type name. It is used both to
            // fetch the type's attribute definitions and as the TYPE value of the new resource.
            ResourceAttribute typeAttr = crsFactory.create(ResourceLiterals.NAME.name(),
                                                           ResourceType.ProxyASM.NAME.toString());
            List<ResourceAttribute> attrList = new ArrayList<ResourceAttribute>();
            for (ResourceAttribute attr :
                 ResourceType.getProfile(crsFactory.getResourceTypeEntity(typeAttr).getAttributes()))
            {
                // Each profile attribute is kept with its default value, except that NAME and TYPE
                // are overwritten, and SPFILE is overwritten only when spfile is non-null.
                // ENABLED, VERSION and both dependency attributes are skipped here because they
                // are appended below from the arguments, so each appears exactly once in attrList.
                String attrName = attr.getName();
                if (attrName.equalsIgnoreCase(ResourceLiterals.NAME.name()))
                    attr.setValue(m_name);
                else if (attrName.equalsIgnoreCase(ResourceLiterals.TYPE.name()))
                    attr.setValue(typeAttr.getValue());
                else if (attrName.equalsIgnoreCase(ResourceType.ProxyASM.SPFILE.name()) && spfile != null)
                    attr.setValue(spfile);
                else if (attrName.equalsIgnoreCase(ResourceType.LocalResource.ENABLED.name()) ||
                         attrName.equalsIgnoreCase(ResourceType.LocalResource.VERSION.name()) ||
                         attrName.equalsIgnoreCase(ResourceType.LocalResource.START_DEPENDENCIES.name()) ||
                         attrName.equalsIgnoreCase(ResourceType.LocalResource.STOP_DEPENDENCIES.name()))
                    continue;
                attrList.add(attr);
            }
            attrList.add(crsFactory.create(ResourceType.LocalResource.VERSION.name(), version.toString()));
            // ENABLED takes the enabled or disabled literal chosen by the flag; with enabled false
            // the resource is registered but disabled.
            attrList.add(crsFactory.create(ResourceType.LocalResource.ENABLED.name(),
                         (enabled ? ResourceLiterals.ENABLED_VALUE : ResourceLiterals.DISABLED_VALUE).toString()));

            // hard(global:uniform:ora.asm) pullup:always(global:ora.asm), stop hard(global:intermediate:ora.asm)
            ResourceAttribute asmAttr = crsFactory.create(ResourceType.ClusterASM.NAME.name(),
                                                          ClusterASMImpl.getResourceName());
            // All three dependencies target asmAttr, the storage instance resource named by
            // ClusterASMImpl.getResourceName(); they differ only in type and modifier set.
            ResourceDependency hardDep = crsFactory.createResourceDependency(asmAttr,
                ResourceDependency.DepType.HARD_DEP,
                new DepModifier[]{DepModifier.UNIFORM_MODIFIER_DEP, DepModifier.GLOBAL_MODIFIER_DEP});
            ResourceDependency pullupDep = crsFactory.createResourceDependency(asmAttr,
                ResourceDependency.DepType.PULLUP_ALWAYS_DEP, new DepModifier[]{DepModifier.GLOBAL_MODIFIER_DEP});
            ResourceDependency stopDep = crsFactory.createResourceDependency(asmAttr,
                ResourceDependency.DepType.HARD_DEP,
                new DepModifier[]{DepModifier.GLOBAL_MODIFIER_DEP, DepModifier.INTERMEDIATE_MODIFIER_DEP});
            // The two start dependencies are serialized into one START_DEPENDENCIES value, hard
            // before pullup. The stop dependency alone forms STOP_DEPENDENCIES.
            attrList.add(crsFactory.create(ResourceType.LocalResource.START_DEPENDENCIES.name(),
                         ResourceDependency.toString(new ResourceDependency[]{hardDep, pullupDep})));
            attrList.add(crsFactory.create(ResourceType.LocalResource.STOP_DEPENDENCIES.name(),
                         ResourceDependency.toString(new ResourceDependency[]{stopDep})));

            // The resource is created with the cluster software user as ACL creator. The result is
            // kept as m_crsResource, so later calls on this object act on the new registration.
            m_crsResource = (CRSResourceImpl) crsFactory.create(CRSEntity.Type.Resource, attrList,
                                                                ResourceType.ACL_CREATOR.CRS_USER);
        }
        catch (CRSException e)
        {
            // Any cluster failure, including reading the type profile, becomes ASM_CREATE_FAILED
            // carrying the resource name and the requested version.
            throw new ASMException(PrCaMsgID.ASM_CREATE_FAILED, e, m_name, version);
        }
    }

    /** NONE when the proxy is not registered, else REMOTE: it serves the remote instances. */
    @Override
    public ASMPresence getPresence() throws ASMException
    {
        try
        {
            // Only whether the lookup succeeds matters here; the returned resource is discarded.
            crsResource();
            return ASMPresence.REMOTE;
        }
        catch (NotExistsException e)
        {
            return ASMPresence.NONE;
        }
    }

    @Override
    public List<ASMInstance> allInstances() throws ASMException
    {
        try
        {
            // The filter matches instances by resource name alone, so every instance is listed
            // whatever its state. instances() instead restricts the search to running ones.
            return getInstances(CRSFactoryImpl.getInstance().getFilter(Filter.Comparator.EQ,
                                ResourceLiterals.NAME.name(), getName()));
        }
        catch (CRSException e)
        {
            throw new ASMException(PrCaMsgID.GET_ASMINSTANCE_LIST_FAILED, e, getUserAssignedName());
        }
    }

    @Override
    public List<ASMInstance> instances() throws AlreadyStoppedException, ASMException
    {
        try
        {
            // Only running instances are searched. An empty result therefore means the proxy runs
            // nowhere, and it is reported as AlreadyStoppedException rather than as an empty list;
            // that exception is not caught below.
            List<ASMInstance> insts = getInstances(FilterFactoryImpl.getFilter4RunningResource(
                                      (CRSResourceImpl) crsResource(), null));
            if (insts.isEmpty())
                throw new AlreadyStoppedException(PrCaMsgID.NO_RUNNING_ASMINSTANCE, getUserAssignedName());
            return insts;
        }
        catch (CRSException | NotExistsException e)
        {
            // Here an unregistered proxy becomes ASMException, whereas getPresence turns the same
            // NotExistsException into NONE.
            throw new ASMException(PrCaMsgID.GET_ASMINSTANCE_LIST_FAILED, e, getUserAssignedName());
        }
    }

    /**
     * Asks for three attributes per matching instance: last server, instance name and state. Each
     * result key, the instance id, becomes one ASMInstanceImpl owned by this proxy, with its node
     * resolved through ServerFactoryImpl. An empty search gives an empty list. A failure resolving
     * any node aborts the whole listing with GET_ASMINSTANCE_LIST_FAILED.
     */
    private List<ASMInstance> getInstances(Filter filter) throws ASMException
    {
        String nodeAttr = ResourceLiterals.CRS_LAST_SERVER.toString();
        String instAttr = ResourceType.ClusterASM.USR_ORA_INST_NAME.name();
        String stateAttr = ResourceLiterals.STATE_ATTR_NAME.toString();
        try
        {
            Map<String, Map<String, String>> resultData = CRSFactoryImpl.getInstance().searchEntities(
                CRSEntity.Type.ResourceInstance, true, filter, new String[]{nodeAttr, instAttr, stateAttr});
            ServerFactoryImpl sfImpl = ServerFactoryImpl.getInstance();
            List<ASMInstance> insts = new LinkedList<ASMInstance>();
            for (Map.Entry<String, Map<String, String>> e : resultData.entrySet())
            {
                Map<String, String> result = e.getValue();
                insts.add(new ASMInstanceImpl(this, e.getKey(), result.get(instAttr),
                          sfImpl.getNode(result.get(nodeAttr), false), result.get(stateAttr)));
            }
            return insts;
        }
        catch (CRSException | NodeException | ServerException e)
        {
            throw new ASMException(PrCaMsgID.GET_ASMINSTANCE_LIST_FAILED, e, getUserAssignedName());
        }
    }

    /** Empty nodes mean every node; empty options mean the default open mode. */
    @Override
    public void start(List<Node> nodes, List<StartOptions> options)
        throws AlreadyRunningException, CompositeOperationException, SoftwareModuleException
    {
        // A null list and an empty list of nodes are treated alike.
        boolean allNodes = nodes == null || nodes.isEmpty();
        // Without options no open mode attribute is sent, and the inherited start overloads run
        // instead.
        if (options == null || options.isEmpty())
        {
            if (allNodes)
                start();
            else
                start(nodes);
            return;
        }
        try
        {
            // Called first so that an unregistered proxy fails, and is wrapped as
            // SoftwareModuleException, before m_crsResource is used.
            crsResource();
            // All options are combined by Utils.getEnumString with a space separator into one
            // USR_ORA_OPEN_MODE value, which is passed with the start request.
            ResourceAttribute[] attrs = new ResourceAttribute[]{CRSFactoryImpl.getInstance().create(
                ResourceType.ClusterASM.USR_ORA_OPEN_MODE.name(),
                Utils.getEnumString(options.toArray(new StartOptions[options.size()]), " "))};
            if (allNodes)
                m_crsResource.start(attrs);
            else
                m_crsResource.start(nodes, attrs);
        }
        catch (CRSException | NotExistsException e)
        {
            throw new SoftwareModuleException(e);
        }
    }

    @Override
    public void stop(List<Node> nodes, List<StopOptions> options, boolean force)
        throws AlreadyStoppedException, CompositeOperationException, SoftwareModuleException
    {
        // The node list is forwarded unchanged; stopHelper treats null or empty as all nodes.
        stopHelper(nodes, options, force);
    }

    @Override
    public void stop(boolean force, List<StopOptions> options)
        throws AlreadyStoppedException, CompositeOperationException, SoftwareModuleException
    {
        // Passes null nodes, which stopHelper treats as every node.
        stopHelper(null, options, force);
    }

    /**
     * Empty nodes mean every node. The options become USR_ORA_STOP_MODE; force without options
     * stops with ABORT.
     */
    private void stopHelper(List<Node> nodes, List<StopOptions> options, boolean force)
        throws AlreadyStoppedException, CompositeOperationException, SoftwareModuleException
    {
        boolean allNodes = nodes == null || nodes.isEmpty();
        String mode = null;
        if (options != null && !options.isEmpty())
            mode = Utils.getEnumString(options.toArray(new StopOptions[options.size()]), " ");
        else if (force)
            mode = StopOptions.ABORT.toString();
        // mode stays null only when there are no options and force is false, so the plain stop
        // overloads then run with force false.
        if (mode == null)
        {
            if (allNodes)
                stop(force);
            else
                stop(nodes, force);
            return;
        }
        try
        {
            // Checked first so that an unregistered proxy fails before m_crsResource is used.
            crsResource();
            ResourceAttribute[] attrs = new ResourceAttribute[]{CRSFactoryImpl.getInstance().create(
                ResourceType.ClusterASM.USR_ORA_STOP_MODE.name(), mode)};
            // force is passed along with the mode. For example, force true with no options stops
            // forcibly with ABORT, while force true with options stops forcibly using the options'
            // modes instead of ABORT.
            if (allNodes)
                m_crsResource.stop(force, attrs);
            else
                m_crsResource.stop(nodes, force, attrs);
        }
        catch (CRSException | NotExistsException e)
        {
            throw new SoftwareModuleException(e);
        }
    }

    @Override
    public void remove(boolean force) throws AlreadyRunningException, ASMException
    {
        try
        {
            // Delegates to the base removal and rewraps its SoftwareModuleException as
            // ASM_REMOVE_FAILED, naming both the resource name and the user-assigned name.
            super.remove(force);
        }
        catch (SoftwareModuleException e)
        {
            throw new ASMException(PrCaMsgID.ASM_REMOVE_FAILED, e, getName(), getUserAssignedName());
        }
    }

    /**
     * Static so that other classes, such as VolumeImpl when building dependencies, can name the
     * proxy resource without an instance.
     */
    public static String getResourceName()
    {
        return ResourceLiterals.PROXY_ASM_RES_NAME.toString();
    }
}
