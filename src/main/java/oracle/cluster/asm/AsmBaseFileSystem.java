package oracle.cluster.asm;

import java.util.List;

import oracle.cluster.common.SoftwareModule;
import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.crs.CRSResource;
import oracle.cluster.crs.RelocateException;
import oracle.cluster.server.Node;
import oracle.cluster.server.ServerCategory;
import oracle.cluster.util.AlreadyDisabledException;
import oracle.cluster.util.AlreadyEnabledException;
import oracle.cluster.util.AlreadyExistsException;
import oracle.cluster.util.AlreadyRunningException;
import oracle.cluster.util.AlreadyStoppedException;
import oracle.cluster.util.CompositeOperationException;
import oracle.cluster.util.NotExistsException;
import oracle.cluster.util.NotRunningException;
import oracle.ops.mgmt.cluster.Version;

/**
 * Contains functionality common to ASM file systems.
 */
public interface AsmBaseFileSystem extends SoftwareModule
{
    //////////////////////////////////////////////
    ////////////  GENERAL METHODS       //////////
    //////////////////////////////////////////////

    /**
     * @return the disk group for which this Filesystem is defined.
     */
    String getDiskGroup();

    /**
     * Get the device name of the primary volume.
     *
     * @return the device name of the volume for this Filesystem
     */
    String getVolumeDevice() throws AsmClusterFileSystemException;

    /**
     * Returns the canonical name, as opposed to any possible link names, for the primary volume device file.
     */
    String getCanonicalVolumeDevice() throws AsmClusterFileSystemException;

    /**
     * @return the user defined name for this Filesystem
     */
    String getVolumeName();

    /**
     * @return the mountpoint for this Filesystem
     */
    String getMountPoint() throws AsmClusterFileSystemException;

    /**
     * @return the file system options for this Filesystem
     */
    String getFSOptions() throws AsmClusterFileSystemException;

    /**
     * @return the description of this Filesystem
     */
    String getFSDescription() throws AsmClusterFileSystemException;

    /**
     * Returns the names of the nodes where this Filesystem can be started.
     */
    String getNodeNames() throws AsmClusterFileSystemException;

    /**
     * Returns the names of the server pools for which this Filesystem can be started.
     */
    String getServerPools() throws AsmClusterFileSystemException;

    /**
     * Returns the application id for this Filesystem.
     */
    String getApplicationID() throws AsmClusterFileSystemException;

    /**
     * Returns the auxiliary volume devices; the primary volume is reported separately by
     * getVolumeDevice.
     */
    String[] getAuxVolumes() throws AsmClusterFileSystemException;

    /**
     * Reports whether the file system was created through the GH path.
     */
    boolean isGHCreated() throws AsmClusterFileSystemException;

    /**
     * Retrieve the application CRS resource.
     *
     * @return CRS resource
     */
    CRSResource crsResource() throws NotExistsException, AsmClusterFileSystemException;

    /**
     * Determine if this Filesystem CRS resource is local or not
     */
    boolean isLocalResource() throws AsmClusterFileSystemException;

    /**
     * Returns user entries as an array; the setUser overloads below take single user/path pair
     * strings.
     */
    String [] getUsers() throws AsmClusterFileSystemException;

    /**
     * Returns the list of mount users of this file system.
     */
    List<String> getMountUsers() throws AsmClusterFileSystemException;

    /**
     * Owner, group and permissions of the mount point are returned as strings.
     */
    String getMountOwner() throws AsmClusterFileSystemException;

    String getMountGroup() throws AsmClusterFileSystemException;

    String getMountPerms() throws AsmClusterFileSystemException;

    //////////////////////////////////////////////
    ////////////  SETTER METHODS        //////////
    //////////////////////////////////////////////

    void setUser(String userPathPair) throws AsmClusterFileSystemException;

    /**
      * Sets the mount owner for this file system.
      * @throws AsmClusterFileSystemException
      * @throws NotExistsException
      */
    void setMountOwner(String mountOwner) throws AsmClusterFileSystemException, NotExistsException;

    /**
     * Array form of setUser(String); each element is one user/path pair.
     */
    void setUser(String[] userPathPairList) throws AsmClusterFileSystemException;

    /**
      * Adds a mount user for this file system.
      * @param user The mount user name
      */
    void addUser(String user) throws AlreadyExistsException, AsmClusterFileSystemException;

    /**
     * Throws NotExistsException when the user is not a mount user.
     */
    void removeUser(String user) throws NotExistsException, AsmClusterFileSystemException;

    /**
     * Server category deciding where the resource may be placed.
     */
    void setCategory(ServerCategory category) throws AsmClusterFileSystemException;

    //////////////////////////////////////////////
    ////////////  CRS RESOURCE METHODS  //////////
    //////////////////////////////////////////////

    void modifyClusterResource(FileSystemOptionalArgs optArgs)
            throws AsmClusterFileSystemException;

    /**
     * Version is given alongside the optional arguments when the CRS resource is created.
     * AlreadyExistsException is thrown if it already exists.
     */
    void createClusterResource(FileSystemOptionalArgs optArgs, Version version)
            throws AlreadyExistsException, AsmClusterFileSystemException;

    //////////////////////////////////////////////
    ////////////  CRS RELATED METHODS   //////////
    //////////////////////////////////////////////

    /**
     * Start this file system on the collection of nodes.
     *
     * @param nodes - the nodes on which to start this file system.
     * @throws AlreadyRunningException - thrown if already running.
     * @throws CompositeOperationException - diagnostic thrown if any failures
     * @throws SoftwareModuleException
     */
    void start(final List<Node> nodes)
       throws AlreadyRunningException,
              CompositeOperationException,
              SoftwareModuleException;

    /**
     * Stop this file system on the collection of nodes.
     *
     * @param nodes - the nodes on which to stop this file system.
     * @param force - whether to force the stop
     * @throws AlreadyStoppedException - thrown if already stopped.
     * @throws CompositeOperationException - diagnostic thrown if any failures
     * @throws SoftwareModuleException
     */
    void stop(final List<Node> nodes, final boolean force)
       throws AlreadyStoppedException, 
              CompositeOperationException,
              SoftwareModuleException;

    /**
     * Remove this file system from further cluster-application management.
     *
     * @param force - whether to force the removal
     * @throws AlreadyRunningException - thrown if already running.
     * @throws AsmClusterFileSystemException
     */
    void remove(final boolean force)
       throws AlreadyRunningException,
              AsmClusterFileSystemException;

    /**
     * stopAll is passed to the implementation along with the relocation. relocate picks the
     * target; relocateTo names it.
     */
    void relocate(boolean stopAll) throws NotRunningException, RelocateException, AsmClusterFileSystemException;
    void relocateTo(Node destination, boolean stopAll) throws NotRunningException, RelocateException, AsmClusterFileSystemException;

    //////////////////////////////////////////////
    ////////////  ENABLE & DISABLE       /////////
    //////////////////////////////////////////////

    void enable(final List<Node> nodes)
       throws AlreadyEnabledException, CompositeOperationException, SoftwareModuleException;

    /**
     * Enable and disable act per node, and partial failure is reported through
     * CompositeOperationException.
     */
    void disable(final List<Node> nodes)
       throws AlreadyDisabledException, CompositeOperationException, SoftwareModuleException;

    //////////////////////////////////////////////
    ////////////  CONSTANTS             //////////
    //////////////////////////////////////////////

    public enum FileSystemResourceType
    {
        /**
         * Kinds of file system resource: local ACFS, cluster ACFS, and cluster non-ACFS.
         */
        ACFS_LOCAL_RES,
        ACFS_CLUSTER_RES,
        NON_ACFS_CLUSTER_RES;
    }
}
