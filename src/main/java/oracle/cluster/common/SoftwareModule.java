/*
 * Life-cycle contract for a module managed by the cluster resource manager. A module can be looked
 * up as its resource, asked whether it runs anywhere or on one node, started, stopped, enabled,
 * disabled and removed. Each form that takes a list of nodes also declares
 * CompositeOperationException, which the forms without a node list do not.
 */
package oracle.cluster.common;

import java.util.List;

import oracle.cluster.crs.CRSResource;
import oracle.cluster.server.Node;
import oracle.cluster.util.AlreadyDisabledException;
import oracle.cluster.util.AlreadyEnabledException;
import oracle.cluster.util.AlreadyRunningException;
import oracle.cluster.util.AlreadyStoppedException;
import oracle.cluster.util.CompositeOperationException;
import oracle.cluster.util.NotExistsException;

/**
 * A software module managed as a resource (or resource group) of the cluster resource manager.
 */
public interface SoftwareModule
{
    /** The unique resource name, e.g. "ora.DATA.dg". */
    String getName();

    /** The name the user knows the module by, e.g. "DATA". */
    String getUserAssignedName();

    /**
     * NotExistsException when no resource is registered for the module.
     */
    CRSResource crsResource() throws NotExistsException, SoftwareModuleException;

    boolean isRunning() throws SoftwareModuleException;

    /**
     * Asks about one node only; isRunning() takes no node argument.
     */
    boolean isRunning(Node node) throws SoftwareModuleException;

    void start() throws AlreadyRunningException, SoftwareModuleException;

    /**
     * Unlike start(), declares CompositeOperationException in addition to the already-running
     * case.
     */
    void start(List<Node> nodes)
        throws AlreadyRunningException, CompositeOperationException, SoftwareModuleException;

    void stop(boolean force) throws AlreadyStoppedException, SoftwareModuleException;

    /**
     * Same contract as stop(force), restricted to the listed nodes.
     */
    void stop(List<Node> nodes, boolean force)
        throws AlreadyStoppedException, CompositeOperationException, SoftwareModuleException;

    void enable() throws AlreadyEnabledException, SoftwareModuleException;

    void disable() throws AlreadyDisabledException, SoftwareModuleException;

    void enable(List<Node> nodes)
        throws AlreadyEnabledException, CompositeOperationException, SoftwareModuleException;

    void disable(List<Node> nodes)
        throws AlreadyDisabledException, CompositeOperationException, SoftwareModuleException;

    /**
     * Declares AlreadyRunningException; force is passed by the caller and its effect is left to
     * the implementation.
     */
    void remove(boolean force) throws AlreadyRunningException, SoftwareModuleException;
}
