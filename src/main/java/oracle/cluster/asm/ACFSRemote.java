/*
 * Lifecycle contract for the ACFSRemote software module as a CRS resource. It covers resource
 * lookup, start and stop on chosen nodes, removal, and per-node enable and disable.
 */
package oracle.cluster.asm;

import java.util.List;

import oracle.cluster.common.SoftwareModule;
import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.crs.CRSResource;
import oracle.cluster.server.Node;
import oracle.cluster.util.AlreadyDisabledException;
import oracle.cluster.util.AlreadyEnabledException;
import oracle.cluster.util.AlreadyRunningException;
import oracle.cluster.util.AlreadyStoppedException;
import oracle.cluster.util.CompositeOperationException;
import oracle.cluster.util.NotExistsException;

public interface ACFSRemote extends SoftwareModule
{
    //////////////////////////////////////////////
    ////////////  CRS RELATED METHODS    /////////
    //////////////////////////////////////////////

    CRSResource crsResource() throws NotExistsException, SoftwareModuleException;

    /**
     * The final on parameters binds only within an implementation's own body and places no demand
     * on callers.
     */
    void start(final List<Node> nodes)
       throws AlreadyRunningException,
              CompositeOperationException, SoftwareModuleException;

    /**
     * The force flag is passed with the node list, and its effect is left to the implementation.
     */
    void stop(final List<Node> nodes, final boolean force)
       throws AlreadyStoppedException,
              CompositeOperationException, SoftwareModuleException;

    /**
     * Removal covers the whole module and declares AlreadyRunningException for a module still
     * running.
     */
    void remove(final boolean force)
       throws AlreadyRunningException,
              SoftwareModuleException;

    //////////////////////////////////////////////
    ////////////  ENABLE & DISABLE       /////////
    //////////////////////////////////////////////

    void enable(final List<Node> nodes)
       throws AlreadyEnabledException,
              CompositeOperationException, SoftwareModuleException;

    /**
     * Like the other node-list operations, this can raise CompositeOperationException to report
     * failures on several nodes together.
     */
    void disable(final List<Node> nodes)
       throws AlreadyDisabledException,
              CompositeOperationException, SoftwareModuleException;
}
