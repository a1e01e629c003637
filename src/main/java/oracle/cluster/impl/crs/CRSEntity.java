/*
 * Represents a CRS entity as a handle that holds only its type, its name and the EntityOperations
 * it talks through, so every call goes to the daemon. Each call maps the Type to an
 * EntityOperations.Kind. Native RTENativeException failures are translated by error, or by the
 * start, stop and relocate helpers into AlreadyRunningException, AlreadyStoppedException or
 * RelocateException. Attribute access, updates, permissions and unregistering are public. The
 * package-private start and stop helpers take node names as a string list, which names() builds
 * from Node objects.
 */
package oracle.cluster.impl.crs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.cluster.crs.CRSException;
import oracle.cluster.crs.RelocateException;
import oracle.cluster.impl.crs.cops.EntityOperations;
import oracle.cluster.impl.crs.cops.RTENativeException;
import oracle.cluster.resources.PrCrMsgID;
import oracle.cluster.server.Node;
import oracle.cluster.util.AlreadyExistsException;
import oracle.cluster.util.AlreadyRunningException;
import oracle.cluster.util.AlreadyStoppedException;
import oracle.ops.mgmt.nodeapps.NodeException;
import oracle.ops.mgmt.trace.Trace;

/**
 * An entity registered with the CRS (resource, resource group, or their types), known by its
 * name. Its attributes are read from the CRS on every call, so a handle sees the changes that
 * other handles make.
 */
public abstract class CRSEntity {

    /**
     * ResourceInstance has no Kind of its own; kind maps it to Resource.
     */
    public enum Type { Resource, ResourceGroup, ResourceInstance, ResourceType, ResourceGroupType }

    protected final Type m_type;
    protected final String m_name;
    /**
     * All daemon calls go through this object; the factory's getResource can pass in one built for
     * another mode.
     */
    protected final EntityOperations m_ops;

    protected CRSEntity(Type type, String name, EntityOperations ops) {
        m_type = type;
        m_name = name;
        m_ops = ops;
    }

    static EntityOperations.Kind kind(Type t) {
        // Every other Type is mapped by its identical constant name through valueOf, so a new Type
        // needs a Kind of the same name or valueOf throws IllegalArgumentException.
        return t == Type.ResourceInstance ? EntityOperations.Kind.Resource : EntityOperations.Kind.valueOf(t.name());
    }

    EntityOperations.Kind kind() {
        return kind(m_type);
    }

    public String getName() {
        return m_name;
    }

    /** The daemon's failure as a CRSException naming the entity and carrying the daemon's message. */
    static CRSException error(RTENativeException e, String name) {
        // Code 2613 is reported as RES_NOT_EXISTS and any other code as CRS_OPERATION_FAILED. Both
        // keep the native exception as the cause and pass its message as an argument.
        if (e.getCode() == 2613)
            return new CRSException(PrCrMsgID.RES_NOT_EXISTS, e, name, e.getMessage());
        return new CRSException(PrCrMsgID.CRS_OPERATION_FAILED, e, name, e.getMessage());
    }

    Map<String, String> read() throws CRSException {
        try {
            // Each caller gets a new round trip; nothing is cached.
            return m_ops.read(kind(), m_name);
        } catch (RTENativeException e) {
            throw error(e, m_name);
        }
    }

    public ResourceAttribute getAttribute(String name) throws CRSException {
        Map<String, String> attrs = read();
        // containsKey is used, so an attribute present with a null value is still returned. Only
        // an absent name raises CRSAttributeNotFoundException, which is a CRSException subtype.
        if (!attrs.containsKey(name))
            throw new CRSAttributeNotFoundException(PrCrMsgID.RES_ATTR_NOT_FOUND, name, m_name);
        return new ResourceAttribute(name, attrs.get(name));
    }

    public List<ResourceAttribute> getAttributes() throws CRSException {
        List<ResourceAttribute> l = new ArrayList<>();
        // The list follows the order of the map that read returns.
        for (Map.Entry<String, String> a : read().entrySet())
            l.add(new ResourceAttribute(a.getKey(), a.getValue()));
        return l;
    }

    public void update(ResourceAttribute attr) throws CRSException {
        // Both short forms pass force as false.
        update(false, new ResourceAttribute[] { attr });
    }

    public void update(ResourceAttribute[] attrs) throws CRSException {
        update(false, attrs);
    }

    /** As update, where a NAME among the attributes may not name another entity. */
    public void update(List<ResourceAttribute> attrs) throws AlreadyExistsException, CRSException {
        // Only a NAME that differs from m_name is checked. Example: renaming r1 to r2 throws
        // AlreadyExistsException when r2 is registered and RES_ATTR_VALUE_INVALID otherwise, so a
        // rename never reaches the daemon, while a NAME equal to r1 passes through.
        for (ResourceAttribute a : attrs)
            if (a.getName().equals(ResourceLiterals.NAME.name()) && !a.getValue().equals(m_name)) {
                if (m_ops.isRegistered(kind(), a.getValue()))
                    throw new AlreadyExistsException(PrCrMsgID.RES_ALREADY_EXISTS, a.getValue());
                throw new CRSException(PrCrMsgID.RES_ATTR_VALUE_INVALID, a.getName(), a.getValue());
            }
        update(false, attrs.toArray(new ResourceAttribute[attrs.size()]));
    }

    /** Changes the attributes; force lets the change apply while the entity runs. */
    public void update(boolean force, ResourceAttribute[] attrs) throws CRSException {
        // A LinkedHashMap keeps the caller's order, and when a name appears twice the later value
        // replaces the earlier one.
        Map<String, String> m = new LinkedHashMap<>();
        for (ResourceAttribute a : attrs)
            m.put(a.getName(), a.getValue());
        Trace.out("Updating " + m_name + ": " + m);
        try {
            m_ops.update(kind(), m_name, m, force);
        } catch (RTENativeException e) {
            throw error(e, m_name);
        }
    }

    public void unregister(boolean force) throws CRSException {
        Trace.out("Unregistering " + m_type + ' ' + m_name + ", force=" + force);
        try {
            m_ops.unregister(kind(), m_name, force);
        } catch (RTENativeException e) {
            throw error(e, m_name);
        }
    }

    public ResourcePermissionsImpl getPermissions() throws CRSException {
        // An entity without an ACL attribute gets an empty permission string.
        String acl = read().get(ResourcePermissionsImpl.ACL);
        return new ResourcePermissionsImpl(acl == null ? "" : acl);
    }

    public void setPermissions(ResourcePermissionsImpl perm) throws CRSException {
        // Forced, so the permissions change even while the entity runs.
        update(true, new ResourceAttribute[] { new ResourceAttribute(ResourcePermissionsImpl.ACL, perm.toString()) });
    }

    // ---- instance control, for resources and resource groups

    /** The name, refused when it is not a node of the cluster. */
    static String clusterNode(String name) throws NodeException {
        // EntityOperations.nodes() is queried on every call, and the name must match exactly.
        if (!EntityOperations.nodes().contains(name))
            throw new NodeException("'" + name + "' is not a node of the cluster");
        return name;
    }

    static List<String> names(List<Node> nodes) {
        // A null list passes through as null to m_ops, and doStart and doStop then log no node
        // list. Each node is named by its toString.
        if (nodes == null)
            return null;
        List<String> l = new ArrayList<>();
        for (Node n : nodes)
            l.add(n.toString());
        return l;
    }

    static Map<String, String> env(ResourceAttribute[] opts) {
        Map<String, String> m = new LinkedHashMap<>();
        // Null options become an empty map, and a repeated name keeps its last value.
        for (ResourceAttribute a : opts == null ? new ResourceAttribute[0] : opts)
            m.put(a.getName(), a.getValue());
        return m;
    }

    void doStart(List<String> nodes, ResourceAttribute[] opts) throws AlreadyRunningException, CRSException {
        Trace.out("Starting " + m_name + (nodes == null ? "" : " on " + nodes));
        try {
            m_ops.start(kind(), m_name, nodes, env(opts));
        } catch (RTENativeException e) {
            // Code 5702 becomes AlreadyRunningException, which CRSFactoryImpl.startResources
            // counts; every other code goes through error.
            if (e.getCode() == 5702)
                throw new AlreadyRunningException(PrCrMsgID.RES_ALREADY_RUNNING, e, m_name, e.getMessage());
            throw error(e, m_name);
        }
    }

    void doStop(List<String> nodes, boolean force, boolean cascade, ResourceAttribute[] opts)
            throws AlreadyStoppedException, CRSException {
        Trace.out("Stopping " + m_name + (nodes == null ? "" : " on " + nodes) + ", force=" + force);
        try {
            m_ops.stop(kind(), m_name, nodes, force, cascade, env(opts));
        } catch (RTENativeException e) {
            // Code 2500 becomes AlreadyStoppedException, which stopResources counts but does not
            // record.
            if (e.getCode() == 2500)
                throw new AlreadyStoppedException(PrCrMsgID.RES_NOT_RUNNING, e, m_name, e.getMessage());
            throw error(e, m_name);
        }
    }

    void doRelocate(Node src, Node tgt, boolean force) throws RelocateException {
        Trace.out("Relocating " + m_name + " from " + src + " to " + tgt + ", force=" + force);
        try {
            // A null source or target is passed as null instead of a name. Every native failure
            // becomes RelocateException, without the 2613 mapping that error applies.
            m_ops.relocate(kind(), m_name, src == null ? null : src.toString(), tgt == null ? null : tgt.toString(), force);
        } catch (RTENativeException e) {
            throw new RelocateException(PrCrMsgID.RES_RELOCATE_FAILED, e, m_name, e.getMessage());
        }
    }

    public List<Node> runningNodes() throws CRSException {
        List<Node> l = new ArrayList<>();
        try {
            // A new list of Node objects is built from the daemon's names, and it is empty when
            // nothing runs.
            for (String n : m_ops.runningNodes(kind(), m_name))
                l.add(new Node(n));
        } catch (RTENativeException e) {
            throw error(e, m_name);
        }
        return l;
    }

    @Override
    public String toString() {
        // Example: a resource named r1 prints as "Resource r1".
        return m_type + " " + m_name;
    }
}
