/*
 * Serves as the process-wide gateway to the CRS: a lazily created singleton holding one
 * EntityOperations in CRS mode, through which it registers, updates, looks up and searches
 * entities and hands out handles built by entity. Creating the singleton first registers each
 * schema resource type, and the ASM group type, that the daemon lacks. Searches list the entities
 * of a kind, read each one, add a synthesized STATE for resources and groups, then filter and
 * project the requested attributes. The static bulk operations use that search to start, stop or
 * unregister the matching resources, gathering start and stop failures in a
 * CompositeOperationException. Static upgrade state and type-upgrade helpers sit alongside.
 */
package oracle.cluster.impl.crs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.cluster.common.UpgradePhase;
import oracle.cluster.crs.CRSException;
import oracle.cluster.crs.CompositeActionStatus;
import oracle.cluster.impl.crs.cops.EntityOperations;
import oracle.cluster.impl.crs.cops.RTEArg;
import oracle.cluster.impl.crs.cops.RTENativeException;
import oracle.cluster.impl.crs.cops.RTENativeResult;
import oracle.cluster.resources.PrCrMsgID;
import oracle.cluster.server.Node;
import oracle.cluster.util.AlreadyExistsException;
import oracle.cluster.util.AlreadyRunningException;
import oracle.cluster.util.AlreadyStoppedException;
import oracle.cluster.util.CompositeOperationException;
import oracle.cluster.util.NotExistsException;
import oracle.cluster.util.UpgradeException;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.has.Util;
import oracle.ops.mgmt.has.UtilException;
import oracle.ops.mgmt.nativesystem.SystemFactory;
import oracle.ops.mgmt.nodeapps.NodeException;
import oracle.ops.mgmt.trace.Trace;

/**
 * Entry point of the CRS client API: creates, finds and searches the entities registered with
 * the CRS. On first use it registers the types of this library's schema (ResourceType,
 * ResourceGroupType) that the CRS does not have yet.
 */
public class CRSFactoryImpl {

    /**
     * Set only after schema registration succeeds, so a failed first call leaves it null and the
     * next call retries.
     */
    private static CRSFactoryImpl s_instance;
    /**
     * Process-wide, and null until setUpgradePhase is called. Its accessors are not synchronized.
     */
    private static UpgradePhase s_upgradePhase;

    /**
     * The CRS-mode operations shared by the handles this factory creates, except those returned by
     * getResource.
     */
    private final EntityOperations m_ops = new EntityOperations(EntityOperations.EntityOpsMode.CRS);

    private CRSFactoryImpl() {
    }

    /** The factory; on first use it reaches the CRS and registers the schema's missing types. */
    public static synchronized CRSFactoryImpl getInstance() throws CRSException {
        // The whole check-and-create runs under the class lock, so concurrent first callers
        // register the types only once.
        if (s_instance == null) {
            CRSFactoryImpl f = new CRSFactoryImpl();
            try {
                // Types that are already registered are not updated here.
                for (String t : ResourceType.typeNames())
                    if (!f.m_ops.isRegistered(EntityOperations.Kind.ResourceType, t))
                        f.m_ops.register(EntityOperations.Kind.ResourceType, ResourceType.definition(t));
                String g = ResourceGroupType.ASMGroup.NAME.toString();
                if (!f.m_ops.isRegistered(EntityOperations.Kind.ResourceGroupType, g))
                    f.m_ops.register(EntityOperations.Kind.ResourceGroupType, ResourceGroupType.definition(g));
            } catch (RTENativeException e) {
                // Any native failure aborts creation and is reported under the name "resource
                // types".
                throw CRSEntity.error(e, "resource types");
            }
            s_instance = f;
        }
        return s_instance;
    }

    // ------------------------------------------------------------------ upgrade state

    public static UpgradePhase getUpgradePhase() {
        return s_upgradePhase;
    }

    public static void setUpgradePhase(UpgradePhase phase) {
        Trace.out("Upgrade phase is now " + phase);
        s_upgradePhase = phase;
    }

    /** The release the registered resources come from: the storage instance's VERSION. */
    public static Version getUpgradeSourceVersion() {
        try {
            // Reads the storage instance resource's VERSION and matches it against each
            // VersionEnum's string form.
            String v = getInstance().m_ops.read(EntityOperations.Kind.Resource,
                    ResourceLiterals.ASM_RES_NAME.toString()).get(ResourceType.LocalResource.VERSION.name());
            for (Version.VersionEnum e : Version.VersionEnum.values())
                if (e.toString().equals(v))
                    return e.toVersion();
        } catch (RTENativeException | CRSException e) {
            // A read failure, including one from getInstance, ends up here. An unmatched VERSION
            // also leaves the loop, and in both cases the result is a default-constructed Version.
            Trace.out("No storage instance resource, the source release is this one");
        }
        return new Version();
    }

    // ------------------------------------------------------------------ attributes

    public ResourceAttribute create(String name, String value) {
        // No validation is done; the value is stored as given.
        return new ResourceAttribute(name, value);
    }

    public ResourceDependency createResourceDependency(ResourceAttribute resAttr, ResourceDependency.DepType type,
                                                       ResourceDependency.DepModifier... mods) {
        // Only the value of resAttr is used, as the dependency's target name; its attribute name
        // is ignored.
        return new ResourceDependency(resAttr.getValue(), type, mods);
    }

    /** The ACTIONS value for the actions of the template, each allowed to the user (the CRS user if null). */
    public String createActionsAttr(String resName, String user, String template) throws CRSException {
        // The CRS user is looked up only when user is null. Example: template " start, stop " with
        // user grid is trimmed and split on runs of spaces or commas into start and stop, giving
        // "start,user:grid stop,user:grid". An empty template gives an empty string.
        try {
            String u = user != null ? user : new Util().getCRSUser();
            StringBuilder sb = new StringBuilder();
            for (String a : template.trim().split("[\\s,]+"))
                if (!a.isEmpty())
                    sb.append(sb.length() == 0 ? "" : " ").append(a).append(",user:").append(u);
            return sb.toString();
        } catch (UtilException e) {
            throw new CRSException(PrCrMsgID.CRS_OPERATION_FAILED, e, resName, e.getMessage());
        }
    }

    /** The file system's mount owner, group and permissions, as one attribute. */
    public ResourceAttribute createMountACL(String owner, String group, String perm) {
        // Null parts become empty. Example: owner a, group null and perm 0750 give
        // "owner:a,pgrp:,perm:0750".
        return new ResourceAttribute(ResourceType.BaseFileSystem.MOUNT_ACL.name(), "owner:" + (owner == null ? "" : owner)
                + ",pgrp:" + (group == null ? "" : group) + ",perm:" + (perm == null ? "" : perm));
    }

    /**
     * Fills a dependency template: ${arg} in a clause becomes the argument's resource names, each
     * with the clause's modifiers. The hint records the template and its arguments.
     */
    public RTENativeResult rteEvalAttrValue(String template, Map<String, RTEArg> args, Map<String, String> vars,
                                            Map<String, String> conds, String entityName) throws CRSException {
        try {
            // Native failures are reported under entityName.
            return m_ops.rteEvalAttrValue(template, args, vars, conds, entityName);
        } catch (RTENativeException e) {
            throw CRSEntity.error(e, entityName);
        }
    }

    // ------------------------------------------------------------------ registration

    public CRSEntity create(CRSEntity.Type type, List<ResourceAttribute> attrs)
            throws AlreadyExistsException, CRSException {
        // Both short forms only register (update false), so an existing name fails with
        // AlreadyExistsException.
        return create(type, attrs, null, false, false);
    }

    public CRSEntity create(CRSEntity.Type type, List<ResourceAttribute> attrs, ResourceType.ACL_CREATOR creator)
            throws AlreadyExistsException, CRSException {
        return create(type, attrs, creator, false, false);
    }

    /**
     * Registers an entity from its attributes; its ACL names the creator (the CRS user, or the
     * current user when creator is null) unless the attributes give one. With update, an entity
     * already registered has the attributes changed instead (with force, also while it runs).
     */
    public CRSEntity create(CRSEntity.Type type, List<ResourceAttribute> attrs, ResourceType.ACL_CREATOR creator,
                            boolean update, boolean force) throws AlreadyExistsException, CRSException {
        // Attributes are copied in order, and a repeated name keeps its last value.
        Map<String, String> m = new LinkedHashMap<>();
        for (ResourceAttribute a : attrs)
            m.put(a.getName(), a.getValue());
        // TYPE_NAME, when present, names the entity; otherwise NAME does.
        String name = m.containsKey(ResourceLiterals.TYPE_NAME.name()) ? m.get(ResourceLiterals.TYPE_NAME.name())
                                                                      : m.get(ResourceLiterals.NAME.name());
        EntityOperations.Kind kind = CRSEntity.kind(type);
        // Without update, an existing entity is refused before anything is written.
        if (!update && m_ops.isRegistered(kind, name))
            throw new AlreadyExistsException(PrCrMsgID.RES_ALREADY_EXISTS, name);
        // Type entities carry their ACL in TYPE_ACL, and all others in
        // ResourcePermissionsImpl.ACL.
        String aclAttr = type == CRSEntity.Type.ResourceType || type == CRSEntity.Type.ResourceGroupType
                ? ResourceLiterals.TYPE_ACL.name() : ResourcePermissionsImpl.ACL;
        try {
            Trace.out("Registering " + type + " " + name + ": " + m);
            // The update path writes the attributes as given and fills in no ACL.
            if (update && m_ops.isRegistered(kind, name)) {
                m_ops.update(kind, name, m, force);
            } else {
                // A missing or empty ACL is filled in with an owner. CRS_USER selects the CRS
                // user; any other creator, null included, selects the current OS user, which
                // ResourcePermissionsImpl.create turns into the ACL.
                if (!m.containsKey(aclAttr) || m.get(aclAttr).isEmpty()) {
                    String owner = creator == ResourceType.ACL_CREATOR.CRS_USER ? new Util().getCRSUser()
                            : new SystemFactory().CreateSystem().getCurrentUser();
                    m.put(aclAttr, ResourcePermissionsImpl.create(owner, null));
                }
                m_ops.register(kind, m);
            }
        } catch (RTENativeException e) {
            throw CRSEntity.error(e, name);
        } catch (UtilException e) {
            throw new CRSException(PrCrMsgID.CRS_OPERATION_FAILED, e, name, e.getMessage());
        }
        // Returns a new handle; nothing is read back from the daemon.
        return entity(type, name, m_ops);
    }

    static CRSEntity entity(CRSEntity.Type type, String name, EntityOperations ops) {
        // ResourceInstance is handled as a Resource, and both type kinds fall through to
        // CRSResourceTypeEntity.
        switch (type) {
        case Resource:
        case ResourceInstance:
            return new CRSResourceImpl(name, ops);
        case ResourceGroup:
            return new CRSResourceGroupImpl(name, ops);
        default:
            return new CRSResourceTypeEntity(type, name, ops);
        }
    }

    public boolean isRegistered(String name, CRSEntity.Type type) {
        // Uses CRSEntity.kind, so a ResourceInstance is checked as a Resource.
        return m_ops.isRegistered(CRSEntity.kind(type), name);
    }

    /** Registers again, with their schema definition, the types that the upgrade rewrites. */
    public void recreateResourceTypes(List<String> typeNames) throws CRSException {
        // Types are processed in list order, and the first failure stops the loop with the earlier
        // types already changed. A name without a schema definition is refused before the daemon
        // is asked about it, and a registered type gets a forced update with its full definition.
        for (String t : typeNames) {
            Map<String, String> def = ResourceType.definition(t);
            if (def == null)
                throw new CRSException(PrCrMsgID.RES_NOT_EXISTS, t);
            Trace.out("Recreating type " + t);
            try {
                if (m_ops.isRegistered(EntityOperations.Kind.ResourceType, t))
                    m_ops.update(EntityOperations.Kind.ResourceType, t, def, true);
                else
                    m_ops.register(EntityOperations.Kind.ResourceType, def);
            } catch (RTENativeException e) {
                throw CRSEntity.error(e, t);
            }
        }
    }

    /** Gives a registered type the attributes its schema enum has now and it lacks. */
    public void upgradeType(Class<?> typeEnum) throws CRSException {
        String t = ResourceType.typeName(typeEnum);
        try {
            // Only the attributes the registered type lacks are added; existing values are kept
            // even when they differ from the schema. Example: a registered type with {A, B} and a
            // schema of {A, B, C} sends just {C}. When nothing is missing, an empty forced update
            // is still sent.
            Map<String, String> have = m_ops.read(EntityOperations.Kind.ResourceType, t);
            Map<String, String> add = new LinkedHashMap<>();
            for (Map.Entry<String, String> a : ResourceType.definition(t).entrySet())
                if (!have.containsKey(a.getKey()))
                    add.put(a.getKey(), a.getValue());
            Trace.out("Upgrading type " + t + " with " + add);
            m_ops.update(EntityOperations.Kind.ResourceType, t, add, true);
        } catch (RTENativeException e) {
            throw CRSEntity.error(e, t);
        }
    }

    /** Registers (or brings up to date) the resource group types that an upgrade introduces. */
    public void createUpgradeResourceGroupTypes() throws UpgradeException {
        // The same ASM group type that getInstance registers. Here an existing one is overwritten
        // with its definition by a forced update, and failures become UpgradeException.
        String g = ResourceGroupType.ASMGroup.NAME.toString();
        try {
            if (m_ops.isRegistered(EntityOperations.Kind.ResourceGroupType, g))
                m_ops.update(EntityOperations.Kind.ResourceGroupType, g, ResourceGroupType.definition(g), true);
            else
                m_ops.register(EntityOperations.Kind.ResourceGroupType, ResourceGroupType.definition(g));
        } catch (RTENativeException e) {
            throw new UpgradeException(PrCrMsgID.CRS_OPERATION_FAILED, e, g, e.getMessage());
        }
    }

    // ------------------------------------------------------------------ lookup

    private String registered(EntityOperations.Kind kind, ResourceAttribute nameAttr) throws NotExistsException {
        // Only the value of nameAttr is used; its attribute name is not checked.
        if (!m_ops.isRegistered(kind, nameAttr.getValue()))
            throw new NotExistsException(PrCrMsgID.RES_NOT_EXISTS, nameAttr.getValue());
        return nameAttr.getValue();
    }

    /** The registered resource that the attribute names; NotExistsException when there is none. */
    public CRSResourceImpl get(ResourceAttribute nameAttr) throws NotExistsException, CRSException {
        return new CRSResourceImpl(registered(EntityOperations.Kind.Resource, nameAttr), m_ops);
    }

    /** As get, through the stack that the mode names. */
    public CRSResourceImpl getResource(ResourceAttribute nameAttr, EntityOperations.EntityOpsMode mode)
            throws NotExistsException, CRSException {
        // A separate EntityOperations for the mode is built on each call and kept by the returned
        // handle, so that handle's later calls use this mode rather than the factory's m_ops.
        EntityOperations ops = new EntityOperations(mode);
        if (!ops.isRegistered(EntityOperations.Kind.Resource, nameAttr.getValue()))
            throw new NotExistsException(PrCrMsgID.RES_NOT_EXISTS, nameAttr.getValue());
        return new CRSResourceImpl(nameAttr.getValue(), ops);
    }

    /** A handle on the resource the attribute names, whether it is registered or not. */
    public CRSResourceImpl getRegisteredOrNot(ResourceAttribute nameAttr) {
        // No registration check is made; calls on a handle for an unregistered name fail later
        // through CRSEntity.error.
        return new CRSResourceImpl(nameAttr.getValue(), m_ops);
    }

    public CRSResourceImpl getRelocatable(ResourceAttribute nameAttr) throws NotExistsException, CRSException {
        // Behaves exactly like get.
        return get(nameAttr);
    }

    public CRSResourceGroupImpl getResourceGroup(ResourceAttribute nameAttr) throws NotExistsException, CRSException {
        return new CRSResourceGroupImpl(registered(EntityOperations.Kind.ResourceGroup, nameAttr), m_ops);
    }

    public CRSResourceTypeEntity getResourceTypeEntity(ResourceAttribute nameAttr) throws CRSException {
        return typeEntity(CRSEntity.Type.ResourceType, nameAttr.getValue());
    }

    public CRSResourceTypeEntity getResourceGroupTypeEntity(ResourceAttribute nameAttr) throws CRSException {
        return typeEntity(CRSEntity.Type.ResourceGroupType, nameAttr.getValue());
    }

    private CRSResourceTypeEntity typeEntity(CRSEntity.Type type, String name) throws CRSException {
        // A name known to the schema is accepted without asking the daemon; any other name must be
        // registered.
        boolean known = type == CRSEntity.Type.ResourceType ? ResourceType.definition(name) != null
                                                           : ResourceGroupType.definition(name) != null;
        if (!known && !m_ops.isRegistered(CRSEntity.kind(type), name))
            throw new CRSException(PrCrMsgID.RES_NOT_EXISTS, name);
        return new CRSResourceTypeEntity(type, name, m_ops);
    }

    // ------------------------------------------------------------------ search

    public Filter getFilter(Filter.Comparator comp, String attrName, String value) {
        return FilterFactoryImpl.getSimpleFilter(comp, attrName, value);
    }

    public Filter getFilter(Filter.Operator op, Filter left, Filter right) {
        return FilterFactoryImpl.getExpressionFilter(op, left, right);
    }

    /**
     * The entities of the kind that match the filter, keyed by name (by ID for resource
     * instances), each with the attributes asked for. A resource or group shows STATE ONLINE
     * when it runs somewhere. With eval, instance values are evaluated for their node.
     */
    public Map<String, Map<String, String>> searchEntities(CRSEntity.Type type, boolean eval, Filter filter,
                                                           String... attrNames) throws CRSException {
        // Insertion order follows m_ops.list.
        Map<String, Map<String, String>> res = new LinkedHashMap<>();
        EntityOperations.Kind kind = CRSEntity.kind(type);
        for (String name : m_ops.list(kind)) {
            try {
                List<Map<String, String>> rows = new ArrayList<>();
                if (type == CRSEntity.Type.ResourceInstance) {
                    // Instance rows are fetched with the eval flag, while other kinds get one row
                    // each from a plain read.
                    rows.addAll(m_ops.instances(kind, name, eval));
                } else {
                    Map<String, String> m = m_ops.read(kind, name);
                    // STATE is synthesized only for resources and groups: ONLINE when at least one
                    // node runs the entity, OFFLINE otherwise. Types get no STATE.
                    if (kind == EntityOperations.Kind.Resource || kind == EntityOperations.Kind.ResourceGroup)
                        m.put(ResourceLiterals.STATE_ATTR_NAME.toString(),
                              m_ops.runningNodes(kind, name).isEmpty() ? "OFFLINE" : "ONLINE");
                    rows.add(m);
                }
                for (Map<String, String> m : rows) {
                    // A null filter lets every row through.
                    if (filter != null && !filter.matches(m))
                        continue;
                    Map<String, String> out = new LinkedHashMap<>();
                    // Requested attributes that a row lacks map to null, and null attrNames gives
                    // empty maps.
                    for (String a : attrNames == null ? new String[0] : attrNames)
                        out.put(a, m.get(a));
                    // Rows are keyed by name, or by ID for instances, and a row with the same key
                    // overwrites the earlier one.
                    res.put(type == CRSEntity.Type.ResourceInstance ? m.get(ResourceLiterals.ID.name()) : name, out);
                }
            } catch (RTENativeException e) {
                // An entity that vanishes or fails between listing and reading is skipped instead
                // of failing the whole search.
                Trace.out(name + " went away during the search: " + e.getMessage());
            }
        }
        return res;
    }

    /** The NAME attributes of the entities (or, for ResourceInstance, of the instances) that match. */
    public List<ResourceAttribute> searchResources(CRSEntity.Type type, Filter filter) throws CRSException {
        List<ResourceAttribute> l = new ArrayList<>();
        // Only NAME is projected. For instances the map is keyed by ID, but the NAME value is what
        // is returned.
        for (Map<String, String> m : searchEntities(type, false, filter, ResourceLiterals.NAME.name()).values())
            l.add(new ResourceAttribute(ResourceLiterals.NAME.name(), m.get(ResourceLiterals.NAME.name())));
        return l;
    }

    /** The resources whose attribute has the value. */
    public List<ResourceAttribute> searchResources(ResourceAttribute attr) throws CRSException {
        return searchResources(CRSEntity.Type.Resource, getFilter(Filter.Comparator.EQ, attr.getName(), attr.getValue()));
    }

    /** The resources that have every one of the attributes with its value. */
    public List<ResourceAttribute> searchResources_matchAll(String[] attrNames, String[] attrValues)
            throws CRSException {
        // Pairs names and values by index and nests them left to right, so [A, B, C] gives
        // AND(AND(A, B), C). Empty arrays leave the filter null, so every resource matches.
        Filter f = null;
        for (int i = 0; i < attrNames.length; i++) {
            Filter s = getFilter(Filter.Comparator.EQ, attrNames[i], attrValues[i]);
            f = f == null ? s : getFilter(Filter.Operator.AND, f, s);
        }
        return searchResources(CRSEntity.Type.Resource, f);
    }

    // ------------------------------------------------------------------ bulk operations

    private static List<CRSResourceImpl> matching(Filter filter) throws CRSException {
        // Uses the singleton's operations, because the callers are static.
        CRSFactoryImpl f = getInstance();
        List<CRSResourceImpl> l = new ArrayList<>();
        for (ResourceAttribute a : f.searchResources(CRSEntity.Type.Resource, filter))
            l.add(new CRSResourceImpl(a.getValue(), f.m_ops));
        return l;
    }

    /**
     * Starts the resources that match, on the node (or where the CRS places them). The failures
     * are reported together; AlreadyRunningException when every one was running already.
     */
    public static void startResources(Filter filter, String nodeName, ResourceAttribute[] options)
            throws AlreadyRunningException, NodeException, CompositeOperationException, CRSException {
        // An unknown node is refused with NodeException before any resource is touched.
        if (nodeName != null)
            CRSEntity.clusterNode(nodeName);
        CompositeOperationException coe = new CompositeOperationException();
        List<CRSResourceImpl> resources = matching(filter);
        int running = 0;
        for (CRSResourceImpl r : resources) {
            try {
                // A named node becomes a one-element list, and null passes no node list.
                r.doStart(nodeName == null ? null : List.of(nodeName), options);
            } catch (AlreadyRunningException e) {
                running++;
                // Already-running resources are both counted and recorded, flagged true, whereas
                // plain failures are flagged false.
                coe.addException(e, true);
            } catch (CRSException e) {
                coe.addException(e, false);
            }
        }
        // Example: if all 3 matches were already running, AlreadyRunningException is thrown. If 2
        // were running and 1 failed, the composite is thrown with all 3 entries. With no matches,
        // running stays 0, neither check fires, and the call returns normally.
        if (running > 0 && running == resources.size())
            throw new AlreadyRunningException(PrCrMsgID.RES_ALREADY_RUNNING, coe.getCompositeMessages());
        if (!coe.getResultMap().isEmpty())
            throw coe;
    }

    /** Stops the resources that match; AlreadyStoppedException when none of them was running. */
    public static void stopResources(Filter filter, ResourceAttribute[] options)
            throws AlreadyStoppedException, CompositeOperationException, CRSException {
        CompositeOperationException coe = new CompositeOperationException();
        List<CRSResourceImpl> resources = matching(filter);
        int stopped = 0;
        for (CRSResourceImpl r : resources) {
            try {
                // Each resource is stopped on all nodes (null), with force and cascade both true.
                r.doStop(null, true, true, options);
            } catch (AlreadyStoppedException e) {
                // Counted but not recorded, so the composite holds only other failures.
                stopped++;
            } catch (CRSException e) {
                coe.addException(e, false);
            }
        }
        // With no match, both counts are 0 and AlreadyStoppedException is thrown; its message uses
        // filter.toString().
        if (stopped == resources.size())
            throw new AlreadyStoppedException(PrCrMsgID.RES_NOT_RUNNING, filter.toString(), "");
        if (!coe.getResultMap().isEmpty())
            throw coe;
    }

    /** Unregisters the resources that match; NotExistsException when none does. */
    public static void removeResources(Filter filter, boolean force) throws NotExistsException, CRSException {
        List<CRSResourceImpl> resources = matching(filter);
        if (resources.isEmpty())
            throw new NotExistsException(PrCrMsgID.RES_NOT_EXISTS, filter.toString());
        // Resources are unregistered in search order. The first failure propagates and leaves the
        // earlier ones removed.
        for (CRSResourceImpl r : resources)
            r.unregister(force);
    }

    // ------------------------------------------------------------------ actions

    /**
     * Asks the running instances of the resource for their target status (their clients and the
     * instance they are connected to); null when no instance runs.
     */
    public CompositeActionStatus requestTargetStatus(CRSResourceImpl res, String targetType, String targetName)
            throws CRSException {
        // Returns null rather than an empty status when no node runs the resource.
        if (res.fetchRunningNodes().isEmpty())
            return null;
        Map<String, String> args = new LinkedHashMap<>();
        args.put("TARGET_TYPE", targetType);
        args.put("TARGET_NAME", targetName);
        CompositeActionStatusImpl status = new CompositeActionStatusImpl();
        try {
            // The action result is keyed by node name. Each entry becomes one ActionStatusImpl,
            // whose success depends on the entry having no ACTION_ERROR value.
            for (Map.Entry<String, Map<String, String>> r : m_ops.action(res.getName(), "TARGET_STATUS", args, null)
                                                                  .entrySet())
                status.add(new ActionStatusImpl(new Node(r.getKey()), r.getValue()));
        } catch (RTENativeException e) {
            throw CRSEntity.error(e, res.getName());
        }
        return status;
    }
}
