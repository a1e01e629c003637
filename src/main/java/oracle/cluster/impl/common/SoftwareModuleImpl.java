/*
 * Gives a software module its lifecycle operations by forwarding them to a CRS resource handle, a
 * CRS resource group handle, or both, which subclasses keep in m_crsResource and
 * m_crsResourceGroup. CRS failures reach callers as SoftwareModuleException. The node-list
 * variants refuse a null or empty list before they touch the CRS. Enable and disable first read
 * the current ENABLED value through getEnabled and write through setEnabled only where that value
 * differs. getEnabled prefers the per-node form ENABLED@SERVERNAME(node) and falls back to the
 * module-wide value. remove unregisters the entity and clears its field, so later calls on the
 * same object report that the module does not exist.
 */
package oracle.cluster.impl.common;

import java.util.List;

import oracle.cluster.common.SoftwareModule;
import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.crs.CRSException;
import oracle.cluster.crs.CRSResource;
import oracle.cluster.crs.CRSResourceGroup;
import oracle.cluster.impl.crs.CRSFactoryImpl;
import oracle.cluster.impl.crs.CRSResourceGroupImpl;
import oracle.cluster.impl.crs.CRSResourceImpl;
import oracle.cluster.impl.crs.ResourceAttribute;
import oracle.cluster.impl.crs.ResourceLiterals;
import oracle.cluster.impl.crs.ResourceType;
import oracle.cluster.resources.PrCcMsgID;
import oracle.cluster.resources.PrCrMsgID;
import oracle.cluster.server.Node;
import oracle.cluster.util.AlreadyDisabledException;
import oracle.cluster.util.AlreadyEnabledException;
import oracle.cluster.util.AlreadyRunningException;
import oracle.cluster.util.AlreadyStoppedException;
import oracle.cluster.util.CompositeOperationException;
import oracle.cluster.util.NotExistsException;
import oracle.ops.mgmt.nodeapps.NodeException;
import oracle.ops.mgmt.trace.Trace;

/**
 * Common implementation of a software module kept as a CRS resource (m_crsResource) and/or a CRS
 * resource group (m_crsResourceGroup). Start and stop go through the group when there is one;
 * enable, disable, remove and the running checks act on the resource when there is one.
 */
public abstract class SoftwareModuleImpl implements SoftwareModule
{
    /** The unique resource (or resource group) name. */
    protected String m_name;
    /** The name the user knows the module by. */
    protected String m_displayName;
    /**
     * Null when the module has no registered resource, and remove sets it back to null after
     * unregistering. When both handles are set, enable, disable, remove and the attribute reads
     * use this one.
     */
    protected CRSResourceImpl m_crsResource;
    /**
     * Null when there is no group. When it is set, start and stop go through it even if
     * m_crsResource is also set, while runningNodes uses it only when m_crsResource is null.
     */
    protected CRSResourceGroupImpl m_crsResourceGroup;

    public String getName()
    {
        return m_name;
    }

    public String getUserAssignedName()
    {
        return m_displayName;
    }

    /** The CRS resource of this module; NotExistsException when it is not registered. */
    public CRSResource crsResource() throws NotExistsException, SoftwareModuleException
    {
        // Unlike res(), this public accessor throws the NotExistsException as it is instead of
        // wrapping it, so callers can catch it by type.
        if (m_crsResource == null)
            throw new NotExistsException(PrCrMsgID.RES_NOT_EXISTS, m_name);
        return m_crsResource;
    }

    public CRSResourceGroup crsResourceGroup() throws NotExistsException, SoftwareModuleException
    {
        // Same contract as crsResource but for the group, and the message also names m_name.
        if (m_crsResourceGroup == null)
            throw new NotExistsException(PrCrMsgID.RES_NOT_EXISTS, m_name);
        return m_crsResourceGroup;
    }

    public boolean isRunning() throws SoftwareModuleException
    {
        try
        {
            // True as soon as any node runs the module. With neither handle set, runningNodes goes
            // through res(), and the missing resource surfaces as SoftwareModuleException.
            return !runningNodes().isEmpty();
        }
        catch (CRSException e)
        {
            throw new SoftwareModuleException(e);
        }
    }

    public boolean isRunning(Node node) throws SoftwareModuleException
    {
        try
        {
            // Membership is decided by List.contains, so a new Node rebuilt from the given node's
            // name must be equal to the entry that runningNodes produced. If the name cannot be
            // read, nodeName turns the failure into SoftwareModuleException.
            return runningNodes().contains(new Node(nodeName(node)));
        }
        catch (CRSException e)
        {
            throw new SoftwareModuleException(e);
        }
    }

    public void start() throws AlreadyRunningException, SoftwareModuleException
    {
        Trace.out("Starting " + m_name);
        try
        {
            // The group wins when both handles exist. With neither, res() throws the wrapped
            // not-exists error and no CRS call is made.
            if (m_crsResourceGroup != null)
                m_crsResourceGroup.start(new ResourceAttribute[0]);
            else
                res().start();
        }
        catch (CRSException e)
        {
            throw new SoftwareModuleException(e);
        }
    }

    public void start(List<Node> nodes)
        throws AlreadyRunningException, CompositeOperationException, SoftwareModuleException
    {
        // The list is validated before the trace line, because nodes.size() there would fail on
        // null.
        checkNodes(nodes);
        Trace.out("Starting " + m_name + " on " + nodes.size() + " node(s)");
        try
        {
            if (m_crsResourceGroup != null)
                m_crsResourceGroup.start(nodes, new ResourceAttribute[0]);
            else
                res().start(nodes, new ResourceAttribute[0]);
        }
        catch (CRSException e)
        {
            throw new SoftwareModuleException(e);
        }
    }

    public void stop(boolean force) throws AlreadyStoppedException, SoftwareModuleException
    {
        Trace.out("Stopping " + m_name + ", force=" + force);
        try
        {
            if (m_crsResourceGroup != null)
                m_crsResourceGroup.stop(force);
            else
                res().stop(force);
        }
        catch (CRSException e)
        {
            throw new SoftwareModuleException(e);
        }
    }

    public void stop(List<Node> nodes, boolean force)
        throws AlreadyStoppedException, CompositeOperationException, SoftwareModuleException
    {
        checkNodes(nodes);
        Trace.out("Stopping " + m_name + " on " + nodes.size() + " node(s), force=" + force);
        try
        {
            // The group's stop takes an extra boolean, passed as false here; the resource variant
            // has no such argument.
            if (m_crsResourceGroup != null)
                m_crsResourceGroup.stop(nodes, force, false, new ResourceAttribute[0]);
            else
                res().stop(nodes, force, new ResourceAttribute[0]);
        }
        catch (CRSException e)
        {
            throw new SoftwareModuleException(e);
        }
    }

    public void enable() throws AlreadyEnabledException, SoftwareModuleException
    {
        // getEnabled(null) reads only the module-wide ENABLED value, so per-node values play no
        // part in this check. The write in setEnabled is forced, so it applies even while the
        // module runs.
        if (ResourceLiterals.ENABLED_VALUE.toString().equals(getEnabled(null)))
            throw new AlreadyEnabledException(PrCrMsgID.RES_ALREADY_ENABLED, m_name);
        setEnabled(null, ResourceLiterals.ENABLED_VALUE.toString());
    }

    public void disable() throws AlreadyDisabledException, SoftwareModuleException
    {
        // Mirrors enable: only the module-wide value is compared and written.
        if (ResourceLiterals.DISABLED_VALUE.toString().equals(getEnabled(null)))
            throw new AlreadyDisabledException(PrCrMsgID.RES_ALREADY_DISABLED, m_name);
        setEnabled(null, ResourceLiterals.DISABLED_VALUE.toString());
    }

    /**
     * Enables the module on each listed node (attribute ENABLED@SERVERNAME(node)).
     * AlreadyEnabledException when it is enabled on all of them already.
     */
    public void enable(List<Node> nodes)
        throws AlreadyEnabledException, CompositeOperationException, SoftwareModuleException
    {
        // The exception is raised only when every listed node already had the value. If only some
        // had it, the others are changed and the call returns normally.
        if (!setEnabledOn(nodes, ResourceLiterals.ENABLED_VALUE.toString()))
            throw new AlreadyEnabledException(PrCrMsgID.RES_ALREADY_ENABLED, m_name, nodes);
    }

    public void disable(List<Node> nodes)
        throws AlreadyDisabledException, CompositeOperationException, SoftwareModuleException
    {
        if (!setEnabledOn(nodes, ResourceLiterals.DISABLED_VALUE.toString()))
            throw new AlreadyDisabledException(PrCrMsgID.RES_ALREADY_DISABLED, m_name, nodes);
    }

    /** Sets ENABLED on the nodes where it differs; false when it differed on none. */
    private boolean setEnabledOn(List<Node> nodes, String value) throws SoftwareModuleException
    {
        // A null or empty list is refused before any read or write.
        checkNodes(nodes);
        boolean changed = false;
        for (Node node : nodes)
        {
            // Example: for nodes [n1, n2], where n1 already has the requested value and n2 does
            // not, n1 is skipped with a trace line, n2 is updated, and the method returns true.
            // Each node is read and written separately, so a failure on a later node leaves the
            // earlier nodes changed.
            if (value.equals(getEnabled(node)))
            {
                Trace.out(m_name + " has ENABLED=" + value + " on " + node + " already");
                continue;
            }
            setEnabled(node, value);
            changed = true;
        }
        return changed;
    }

    /**
     * Unregisters the resource (or, for a pure group, the resource group). A running module is
     * removed only with force.
     */
    public void remove(boolean force) throws AlreadyRunningException, SoftwareModuleException
    {
        Trace.out("Removing " + m_name + ", force=" + force);
        try
        {
            // Here the resource takes priority over the group, the reverse of start and stop. Only
            // the resource path checks whether the module is running.
            if (m_crsResource != null)
            {
                // Without force, any running node blocks removal. With force, the running check is
                // skipped and the flag is also passed to unregister.
                if (!force && !m_crsResource.fetchRunningNodes().isEmpty())
                    throw new AlreadyRunningException(PrCrMsgID.RES_ALREADY_RUNNING, m_crsResource.getName());
                m_crsResource.unregister(force);
                // Cleared so that later calls through this object see the module as gone.
                m_crsResource = null;
            }
            else if (m_crsResourceGroup != null)
            {
                m_crsResourceGroup.unregister(force);
                m_crsResourceGroup = null;
            }
            else
                throw new NotExistsException(PrCrMsgID.RES_NOT_EXISTS, m_name);
        }
        catch (CRSException | NotExistsException e)
        {
            // The not-exists error from the final else branch is wrapped here too, so callers get
            // SoftwareModuleException when neither handle is set.
            throw new SoftwareModuleException(e);
        }
    }

    /** The value of ENABLED for the node (its per-node value, else the module's), null for "all". */
    private String getEnabled(Node node) throws SoftwareModuleException
    {
        // This resolves to "ENABLED", since name() returns the enum constant's name.
        String attr = ResourceType.LocalResource.ENABLED.name();
        String perNode = node == null ? null : perNodeName(attr, node);
        // The call is made only for its check: with neither a group nor a resource, res() throws
        // before entityAttr would dereference a null group.
        if (m_crsResourceGroup == null)
            res();
        try
        {
            if (perNode != null)
            {
                try
                {
                    // Any CRSException on this per-node read falls back to the module-wide
                    // attribute, including CRSAttributeNotFoundException when the node has no
                    // value of its own. Example: for node n1, ENABLED@SERVERNAME(n1) is read
                    // first, then ENABLED.
                    return entityAttr(perNode);
                }
                catch (CRSException e)
                {
                    Trace.out("No " + perNode + ", using " + attr);
                }
            }
            return entityAttr(attr);
        }
        catch (CRSException e)
        {
            throw new SoftwareModuleException(e);
        }
    }

    private String entityAttr(String name) throws CRSException
    {
        // The resource is read when it is present, otherwise the group.
        return m_crsResource != null ? m_crsResource.getAttribute(name).getValue()
                                     : m_crsResourceGroup.getAttribute(name).getValue();
    }

    private void setEnabled(Node node, String value) throws SoftwareModuleException
    {
        // With a node, the written attribute becomes ENABLED@SERVERNAME(node); with null, it is
        // the module-wide ENABLED.
        String name = ResourceType.LocalResource.ENABLED.name();
        if (node != null)
            name = perNodeName(name, node);
        try
        {
            // The update is forced (true) so the change applies even while the module runs. The
            // public callers reach this only after getEnabled, which has already refused a module
            // with neither handle.
            ResourceAttribute attr = CRSFactoryImpl.getInstance().create(name, value);
            if (m_crsResource != null)
                m_crsResource.update(true, new ResourceAttribute[]{attr});
            else
                m_crsResourceGroup.update(true, new ResourceAttribute[]{attr});
        }
        catch (CRSException e)
        {
            throw new SoftwareModuleException(e);
        }
    }

    /** The registered resource; SoftwareModuleException (not exists) when there is none. */
    private CRSResourceImpl res() throws SoftwareModuleException
    {
        // Wraps NotExistsException in SoftwareModuleException, so the private callers throw a
        // single checked type.
        if (m_crsResource == null)
            throw new SoftwareModuleException(new NotExistsException(PrCrMsgID.RES_NOT_EXISTS, m_name));
        return m_crsResource;
    }

    /** The nodes where the resource runs; where the module has only its resource group, the group's. */
    private List<Node> runningNodes() throws CRSException, SoftwareModuleException
    {
        // The group is consulted only when there is no resource. With neither, res() throws.
        return m_crsResource == null && m_crsResourceGroup != null ? m_crsResourceGroup.runningNodes()
                                                                   : res().fetchRunningNodes();
    }

    /** The name of the per-node value of an attribute: ATTR@SERVERNAME(node). */
    private static String perNodeName(String attr, Node node) throws SoftwareModuleException
    {
        // Example: attribute ENABLED and a node named n1 give ENABLED@SERVERNAME(n1).
        return attr + "@SERVERNAME(" + nodeName(node) + ")";
    }

    private static String nodeName(Node node) throws SoftwareModuleException
    {
        try
        {
            // Node.getName can throw NodeException, which is rewrapped so that callers deal only
            // with SoftwareModuleException.
            return node.getName();
        }
        catch (NodeException e)
        {
            throw new SoftwareModuleException(e);
        }
    }

    private static void checkNodes(List<Node> nodes) throws SoftwareModuleException
    {
        // The offending list itself, possibly null, is passed as the message argument.
        if (nodes == null || nodes.isEmpty())
            throw new SoftwareModuleException(PrCcMsgID.INVALID_PARAM_VALUE, "nodes", nodes);
    }
}
