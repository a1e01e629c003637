/*
 * Wraps the generic software-module resource lookup in storage exceptions and manages the
 * listeners recorded in the resource's START_DEPENDENCIES attribute. Reads go through
 * startDependencies() and listenerResNames(), which keep only names ending in "." plus the LSNR
 * literal; listeners() then maps each name to a registered Listener through NodeAppsFactory.
 * setListener edits that same attribute object in memory and sends it back to the CRS with one
 * update on m_crsResource. SPFILE reads and writes use the SPFILE attribute name of the ProxyASM
 * type.
 */
package oracle.cluster.impl.asm;

import java.util.ArrayList;
import java.util.List;

import oracle.cluster.asm.ASMException;
import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.crs.CRSException;
import oracle.cluster.crs.CRSResource;
import oracle.cluster.impl.common.SoftwareModuleImpl;
import oracle.cluster.impl.crs.CRSFactoryImpl;
import oracle.cluster.impl.crs.CRSResourceImpl;
import oracle.cluster.impl.crs.ResourceAttribute;
import oracle.cluster.impl.crs.ResourceDependency;
import oracle.cluster.impl.crs.ResourceLiterals;
import oracle.cluster.impl.crs.ResourceType;
import oracle.cluster.impl.nodeapps.ListenerImpl;
import oracle.cluster.nodeapps.Listener;
import oracle.cluster.nodeapps.NodeAppsFactory;
import oracle.cluster.resources.PrCaMsgID;
import oracle.cluster.resources.PrCcMsgID;
import oracle.cluster.resources.PrCnMsgID;
import oracle.cluster.util.NotExistsException;
import oracle.ops.mgmt.trace.Trace;

/**
 * Common part of the storage instance resources (the instance itself, its proxy, the I/O
 * server): the resource lookup with storage errors, and the listeners the resource depends on
 * through its START_DEPENDENCIES.
 */
public abstract class BaseASMImpl extends SoftwareModuleImpl
{
    @Override
    public CRSResource crsResource() throws NotExistsException, ASMException
    {
        try
        {
            return super.crsResource();
        }
        catch (SoftwareModuleException e)
        {
            // Only SoftwareModuleException is converted; NotExistsException passes through
            // unchanged, so callers can still tell an unregistered resource apart from other
            // failures.
            throw new ASMException(e);
        }
    }

    /** The resource's SPFILE attribute (every storage resource type names it so). */
    public String getSPFile() throws ASMException
    {
        try
        {
            return ((CRSResourceImpl) crsResource()).getAttribute(ResourceType.ProxyASM.SPFILE.name()).getValue();
        }
        catch (CRSException | NotExistsException e)
        {
            // A CRS failure and a missing registration both become GET_SPFILE_FAILED, reported
            // with the user-assigned name.
            throw new ASMException(PrCaMsgID.GET_SPFILE_FAILED, e, getUserAssignedName());
        }
    }

    public void setSPFile(String spfile) throws ASMException
    {
        // Only null is rejected before the CRS is contacted; any other string, empty included,
        // goes to the update unchanged.
        if (spfile == null)
            throw new ASMException(PrCcMsgID.INVALID_PARAM_VALUE, "spfile", spfile);
        try
        {
            ((CRSResourceImpl) crsResource()).update(CRSFactoryImpl.getInstance().create(
                    ResourceType.ProxyASM.SPFILE.name(), spfile));
        }
        catch (CRSException | NotExistsException e)
        {
            throw new ASMException(PrCaMsgID.SET_SPFILE_FAILED, e, spfile, getUserAssignedName());
        }
    }

    /** The first listener the resource depends on. */
    public Listener listener() throws ASMException
    {
        // "First" follows listenerResNames order: dependency types in enum order, then names in
        // attribute order.
        List<Listener> lsnrs = listeners();
        if (lsnrs.isEmpty())
            throw new ASMException(PrCnMsgID.CLUSTER_ASM_LSNR_NOT_EXIST);
        return lsnrs.get(0);
    }

    /** The listeners named in the resource's start dependencies, of any dependency type. */
    public List<Listener> listeners() throws ASMException
    {
        List<Listener> lsnrs = new ArrayList<Listener>();
        try
        {
            // A null type asks for every dependency type; a listener named under two types is
            // returned once, because listenerResNames drops duplicates.
            for (String resName : listenerResNames(startDependencies(), null))
            {
                try
                {
                    lsnrs.add(NodeAppsFactory.getInstance().getListener(
                              ListenerImpl.getUserAssignedName(resName)));
                }
                catch (NotExistsException e)
                {
                    // An unregistered listener is skipped rather than failing the call, so the
                    // result can be shorter than the names in the attribute, or empty.
                    Trace.out("Listener " + resName + " is not registered, skipped");
                }
            }
        }
        catch (CRSException | SoftwareModuleException | NotExistsException e)
        {
            throw new ASMException(e);
        }
        return lsnrs;
    }

    public void setListener(Listener listener) throws ASMException
    {
        setListener(listener, true);
    }

    /**
     * Replaces the listeners of the weak start dependencies with the given one.
     * importanttolog asks for the change to be traced.
     */
    public void setListener(Listener listener, boolean importanttolog) throws ASMException
    {
        if (listener == null)
            throw new ASMException(PrCcMsgID.INVALID_PARAM_VALUE, "listener", listener);
        try
        {
            CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();
            ResourceAttribute startDep = startDependencies();
            // Only WEAK_DEP listener entries are taken out; hard or other listener dependencies
            // stay in the attribute.
            for (String resName : listenerResNames(startDep, ResourceDependency.DepType.WEAK_DEP))
            {
                ResourceDependency.updateDependencyAttr(startDep,
                    crsFactory.create(ResourceType.Listener.NAME.name(), resName),
                    ResourceDependency.DepType.WEAK_DEP, false);
            }
            // The new listener is added after the removals, so it stays in the attribute even when
            // it was already one of the weak dependencies that were just taken out.
            ResourceDependency.updateDependencyAttr(startDep,
                crsFactory.create(ResourceType.Listener.NAME.name(), listener.getName()),
                ResourceDependency.DepType.WEAK_DEP, true);
            if (importanttolog)
                Trace.out("Setting listener of " + m_name + " to " + listener.getName() +
                          ": " + startDep.getValue());
            // Every edit above touched only the in-memory attribute; the registered resource
            // changes with this single update, so a failure before it leaves the registration as
            // it was.
            m_crsResource.update(startDep);
        }
        catch (CRSException | SoftwareModuleException | NotExistsException e)
        {
            throw new ASMException(e);
        }
    }

    private ResourceAttribute startDependencies() throws CRSException, NotExistsException, ASMException
    {
        // The return value is discarded; the call does the lookup and raises NotExistsException or
        // ASMException before m_crsResource is read.
        crsResource();
        return m_crsResource.getAttribute(ResourceType.LocalResource.START_DEPENDENCIES.name());
    }

    /** The listener resources (ora.*.lsnr) named by the dependencies of type depType (null: all). */
    private static List<String> listenerResNames(ResourceAttribute depAttr, ResourceDependency.DepType depType)
        throws CRSException
    {
        List<String> names = new ArrayList<String>();
        // A null depType widens the search to every DepType value.
        ResourceDependency.DepType[] types = depType != null ? new ResourceDependency.DepType[]{depType}
                                                             : ResourceDependency.DepType.values();
        for (ResourceDependency.DepType type : types)
        {
            for (String name : ResourceDependency.getResourceNames(depAttr, type))
            {
                // Only names ending in "." plus the LSNR literal count as listener resources;
                // contains() keeps a name that appears under several dependency types from being
                // added twice.
                if (name.endsWith('.' + ResourceLiterals.LSNR.toString()) && !names.contains(name))
                    names.add(name);
            }
        }
        return names;
    }
}
