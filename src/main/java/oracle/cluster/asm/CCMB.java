/*
 * Lifecycle contract for the CCMB software module as a CRS resource. It covers resource lookup,
 * start and stop on chosen nodes, removal, and per-node enable and disable.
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

public interface CCMB  extends SoftwareModule
{
    //////////////////////////////////////////////
    ////////////  CRS RELATED METHODS           //
    //////////////////////////////////////////////

    /**
     * Retrieve the CCMB CRS resource.
     *
     * @return CRS resource
     */
    CRSResource crsResource() throws NotExistsException, SoftwareModuleException;

    /**
     * Starting on a node list can raise CompositeOperationException to report failures on several
     * nodes at once.
     */
    void start(List<Node> nodes)
       throws AlreadyRunningException,
              CompositeOperationException,
              SoftwareModuleException;

    /**
     * force goes in with the node list, and its effect on the stop is left to the implementation.
     */
    void stop(List<Node> nodes, boolean force)
       throws AlreadyStoppedException, 
              CompositeOperationException,
              SoftwareModuleException;

    /**
     * Removal takes no node list and declares AlreadyRunningException for when the module is still
     * running.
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

    /**
     * Disabling mirrors enable, raising AlreadyDisabledException or CompositeOperationException
     * for failures across the listed nodes.
     */
    void disable(List<Node> nodes)
       throws AlreadyDisabledException,
              CompositeOperationException,
              SoftwareModuleException;
}
