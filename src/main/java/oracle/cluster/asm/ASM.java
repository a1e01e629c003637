package oracle.cluster.asm;

import java.util.ArrayList;
import java.util.List;

import oracle.cluster.common.SoftwareModule;
import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.crs.CRSResource;
import oracle.cluster.database.StartOptions;
import oracle.cluster.database.StopOptions;
import oracle.cluster.nodeapps.Listener;
import oracle.cluster.server.Node;
import oracle.cluster.util.AlreadyDisabledException;
import oracle.cluster.util.AlreadyEnabledException;
import oracle.cluster.util.AlreadyRunningException;
import oracle.cluster.util.AlreadyStoppedException;
import oracle.cluster.util.CompositeOperationException;
import oracle.cluster.util.NotExistsException;

/**
 * Management contract for the ASM software module: instances, listeners, files, disk string and
 * CRS lifecycle.
 */
public interface ASM  extends SoftwareModule
{
    //
    // Constants
    //

    public static final String S_UNSPECIFIED_DISKSTRING = "++no-value-at-resource-creation--never-updated-through-ASM++";

    //
    // ASM instance management methods
    //

    List<ASMInstance> instances()
    throws AlreadyStoppedException, ASMException;

    /**
     * instances() may throw AlreadyStoppedException; allInstances() declares only ASMException.
     */
    List<ASMInstance> allInstances()
    throws ASMException;

    //
    // Cluster Listener management
    //

    Listener listener() throws ASMException;

    List<Listener> listeners() throws ASMException;

    void setListener(Listener listener)
            throws ASMException;

    /**
     * Same as setListener(Listener), but the flag lets the caller mark whether the change is worth
     * logging.
     */
    void setListener(Listener listener, boolean importanttolog)
            throws ASMException;

    //
    // ASM attributes
    //

    /*
     * Get the location of password file for ASM instances
     * @return the password file location
     */
    String getPWFile() throws ASMException;

    /*
     * Set the location of password file for ASM instances.
     *
     * @param pwfile the location of the password file
     */
    void setPWFile(String pwfile)
            throws ASMException;

    /*
     * Get the location of backup password file for ASM instances
     * @return the backup password file location
     */
    String getPWFileBackup() throws ASMException;

    /*
     * Set the location of backup password file for ASM instances.
     *
     * @param pwfileBackup the location of the backup password file
     */
    void setPWFileBackup(String pwfileBackup)
            throws ASMException;

    String getSPFile() throws ASMException;

    void setSPFile(String spfile) throws ASMException;

    //
    // ASM disk group management
    //

    /*
     * Get the disk discovery string used in the ASM_DISKSTRING
     * parameter.
     *
     * @return the current disk string
     */
    String getDiskString() throws ASMException;

    /*
     * Set the disk string used in the ASM_DISKSTRING parameter.
     */
    void setDiskString(String diskString)
            throws ASMException;

    //
    // Other related methods
    //

    ASMPresence getPresence() throws ASMException;

    /*
     * Retrieve the ASM CRS resource.
     *
     * @return CRS resource
     */
    CRSResource crsResource() throws NotExistsException, ASMException;

    void enable(List<Node> nodes)
       throws AlreadyEnabledException, CompositeOperationException, SoftwareModuleException;

    void disable(List<Node> nodes)
       throws AlreadyDisabledException, CompositeOperationException, SoftwareModuleException;

    void start(Node node)
            throws AlreadyRunningException, ASMException;

    /**
     * Node-list start and stop may fail on only some nodes, reported through
     * CompositeOperationException. start(Node) throws ASMException instead.
     */
    void start(List<Node> nodes)
       throws AlreadyRunningException,
              CompositeOperationException,
              SoftwareModuleException;

    void stop(List<Node> nodes, boolean force)
       throws AlreadyStoppedException, 
              CompositeOperationException,
              SoftwareModuleException;

    /**
     * Takes a concrete ArrayList, unlike the List overloads, so callers must pass that exact type.
     */
    void start(ArrayList<StartOptions> startOptions)
       throws AlreadyRunningException,
              CompositeOperationException, SoftwareModuleException;

    void start(List<Node> nodes, List<StartOptions> startOptions)
       throws AlreadyRunningException,
              CompositeOperationException,
              SoftwareModuleException;

    /**
     * Options and force apply together to the listed nodes.
     */
    void stop(List<Node> nodes, List<StopOptions> stopOptions, boolean force)
       throws AlreadyStoppedException, 
              CompositeOperationException,
              SoftwareModuleException;

    void stop(ArrayList<StopOptions> stopOptions, boolean force)
       throws AlreadyStoppedException, 
              CompositeOperationException,
              SoftwareModuleException;

    /**
     * Removal can be refused with AlreadyRunningException.
     */
    void remove(boolean force)
            throws AlreadyRunningException, ASMException;

    void ntGrantAclsForTransparentHA()
            throws ASMException;
}
