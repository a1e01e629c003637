/*
 * Lifecycle contract for the ACFSRM software module as a CRS resource. It covers lookup of that
 * resource, start and stop on chosen nodes, removal of the whole module, and per-node enable and
 * disable.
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

public interface ACFSRM extends SoftwareModule
{
    //////////////////////////////////////////////
    ////////////  CRS RELATED METHODS    /////////
    //////////////////////////////////////////////

    CRSResource crsResource() throws NotExistsException, SoftwareModuleException;

    /**
     * Node-list operations declare CompositeOperationException beside the already-in-that-state
     * exception, so one call can report failures spread over several nodes.
     */
    void start(List<Node> nodes)
       throws AlreadyRunningException,
              CompositeOperationException,
              SoftwareModuleException;

    /**
     * force travels with the node list, and each implementation decides how it alters the stop.
     */
    void stop(List<Node> nodes, boolean force)
       throws AlreadyStoppedException, 
              CompositeOperationException,
              SoftwareModuleException;

    /**
     * Removal takes no node list and acts on the module as a whole. AlreadyRunningException is
     * declared for when it is still running.
     */
    void remove(boolean force)
       throws AlreadyRunningException,
              SoftwareModuleException;

    //////////////////////////////////////////////
    ////////////  ENABLE & DISABLE       /////////
    //////////////////////////////////////////////

    void enable(List<Node> nodes)
       throws AlreadyEnabledException,
              CompositeOperationException,
              SoftwareModuleException;

    void disable(List<Node> nodes)
       throws AlreadyDisabledException,
              CompositeOperationException,
              SoftwareModuleException;
}
