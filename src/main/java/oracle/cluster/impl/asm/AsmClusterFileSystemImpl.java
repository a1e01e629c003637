/*
 * Registers an ACFS file system as a cluster (CRS) resource and later changes that resource. The
 * create overloads fill in defaults and all end in the fullest one. That overload checks for root,
 * finds the mount point and canonical volume device with command-line tool helpers, and rejects a
 * device already bound to a mount point. It then builds an ordered attribute list of name, type,
 * devices, paths, options, version, dependencies and ACLs, creates the resource and keeps it in
 * m_crsResource. modifyLocalResource and ntGrantAclsForTransparentHA both work on m_crsResource,
 * so they act only after that field is set. Error messages use the shared m_nameAttr, m_dgName and
 * m_volName.
 */
package oracle.cluster.impl.asm;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.cluster.asm.AsmClusterFileSystem;
import oracle.cluster.asm.AsmClusterFileSystemException;
import oracle.cluster.asm.FSEnums;
import oracle.cluster.asm.FileSystemOptionalArgs;
import oracle.cluster.asm.Volume;
import oracle.cluster.asm.VolumeException;
import oracle.cluster.cmdtools.ADVMUtil;
import oracle.cluster.cmdtools.CmdToolUtilException;
import oracle.cluster.cmdtools.OFSUtil;
import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.crs.CRSException;
import oracle.cluster.impl.crs.CRSEntity;
import oracle.cluster.impl.crs.CRSFactoryImpl;
import oracle.cluster.impl.crs.CRSResourceImpl;
import oracle.cluster.impl.crs.ResourceAttribute;
import oracle.cluster.impl.crs.ResourceLiterals;
import oracle.cluster.impl.crs.ResourcePermissionsImpl;
import oracle.cluster.impl.crs.ResourceType;
import oracle.cluster.impl.nodeapps.NodeAppsFactoryImpl;
import oracle.cluster.resources.PrCaMsgID;
import oracle.cluster.util.AlreadyExistsException;
import oracle.cluster.util.NotExistsException;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.has.Util;
import oracle.ops.mgmt.has.UtilException;
import oracle.ops.mgmt.nativesystem.NativeSystem;
import oracle.ops.mgmt.nativesystem.SystemFactory;
import oracle.ops.mgmt.trace.Trace;
import oracle.ops.util.Utils;

/**
 * Works against one named resource; m_name, m_nameAttr, m_volName, m_dgName and m_crsResource are
 * inherited state that these methods read and set.
 */
public class AsmClusterFileSystemImpl extends AsmBaseFileSystemImpl implements AsmClusterFileSystem
{
    /**
     * Package-private, so only code in this package can build instances; the name attribute given
     * here is what create later writes as the resource NAME.
     */
    AsmClusterFileSystemImpl(ResourceAttribute nameAttr) throws AsmClusterFileSystemException
    {
        super(nameAttr);
    }
    
    /**
     * Shortest form: no options or description, which leaves FS_OPTIONS and FS_DESCRIPTION out of
     * the resource.
     */
    public void create(String volDevice, String mountpointPath, String user, Version version) 
            throws AlreadyExistsException, AsmClusterFileSystemException
    {
        create(volDevice, mountpointPath, user, null, null, version);
    }
    
    public void create(String volDevice, String mountpointPath, String user, String fsOptions, String description, Version version) 
            throws AlreadyExistsException, AsmClusterFileSystemException
    {
        // Wraps the single user in a one-element array and passes no autostart, no auxiliary
        // volumes, ghCreated false and isClientCluster false.
        create(volDevice, mountpointPath, new String [] {user}, fsOptions, description, version, null, null, false /* ghCreated */, false /* isClientCluster */);
    }

    public void create(String volDevice, String mountpointPath, String user, String fsOptions, String description, Version version, String autostart, String[] auxvolumes) throws AlreadyExistsException, AsmClusterFileSystemException
    {
        create(volDevice, mountpointPath, new String [] {user}, fsOptions, description, version, autostart, auxvolumes, false /* ghCreated */, false /* isClientCluster */);
    }

    public void create(String volDevice, String mountpointPath, String user, String fsOptions, String description, Version version, String autostart, List<Volume> auxvolumes) throws AlreadyExistsException, AsmClusterFileSystemException
    {
        // auxvolumes must not be null, because size() is called on it; the names are copied in
        // list order, so a list of volumes vA, vB becomes {"vA","vB"}.
        String [] auxVolArray = new String[auxvolumes.size()];
        int i = 0;
        for (Volume v : auxvolumes)
        {
            auxVolArray[i] = v.getVolumeName();
            i++;
        }
        
        create(volDevice, mountpointPath, new String [] {user}, fsOptions, description, version, autostart, auxVolArray, false /* ghCreated */, false /* isClientCluster */);
    }

    public void create(String volDevice, String mountpointPath,
            String[] users, String fsOptions, String description,
            Version version, String autostart, String[] auxvolumes,
            boolean ghCreated,
            boolean isClientCluster) throws AlreadyExistsException, AsmClusterFileSystemException {
       // Passes null mount owner, group and permission, so on Unix the mount owner falls back to
       // the last user in users.
       create(volDevice, mountpointPath, null, null, null, users, fsOptions,
             description, version, autostart, auxvolumes, ghCreated,
             isClientCluster);
    }

    public void create(String volDevice, String mountpointPath,
            String mountOwner, String mountGroup, String mountPerm, String[] users, 
            String fsOptions, String description, Version version,
            String autostart, String[] auxvolumes, boolean ghCreated,
            boolean isClientCluster) throws AlreadyExistsException,
            AsmClusterFileSystemException {
        // Treats the device as a regular ADVM volume (isEXCDevice false) and passes no vault name.
        create(volDevice, mountpointPath, mountOwner, mountGroup, mountPerm, users, fsOptions,
                description, version, autostart, auxvolumes, ghCreated,
                isClientCluster, false, null);
    }

    public void create(String volDevice, String mountpointPath,
            String mountOwner, String mountGroup, String mountPerm, String[] users,
            String fsOptions, String description, Version version,
            String autostart, String[] auxvolumes, boolean ghCreated,
            boolean isClientCluster, boolean isEXCDevice, String vaultName
    ) throws AlreadyExistsException,
            AsmClusterFileSystemException {
        try {
            // Root is required before any tool or CRS call; a failure here is wrapped so callers
            // see only AsmClusterFileSystemException.
            NodeAppsFactoryImpl.getInstance().assertRoot();
        } catch (SoftwareModuleException e) {
            throw new AsmClusterFileSystemException(e);
        }
        try {
            // Get the instance of ACFS utilities. 
            NativeSystem nativeSystem = new SystemFactory().CreateSystem();
            // crsHome is needed for the tool location on non-Unix systems, for the mount point
            // lookup and for ADVMUtil.
            String crsHome = new Util().getCRSHome();
            OFSUtil acfsutil;
            // On Unix the default OFSUtil is used; on other systems it is pointed at the bin
            // directory under crsHome.
            if (nativeSystem.isUnixSystem()) {
                acfsutil = new OFSUtil();
            } else {
                acfsutil = new OFSUtil(crsHome + File.separator + "bin");
            }
            // A local copy is used so that a blank argument can be replaced by the mount point the
            // tool reports for the device.
            String mountPointPath = mountpointPath;
            
            // If the mount point path is null or empty string, find out the real
            // mount point path for this volume, and save it 
            if (mountPointPath == null || mountPointPath.trim().length() == 0) {
                // Get the mount point path for the given volume device file.
                mountPointPath = acfsutil.getMtPtFromVolDev(volDevice, crsHome);
                Trace.out("mountPoint = " + mountPointPath);
            }

            String canVolDevice = volDevice;
            // An EXC device keeps its given path as the canonical device; only ADVM devices are
            // resolved through ADVMUtil, for example /dev/asm/vol6-300 to /Volumes/extend/vol6.
            if (!isEXCDevice) {
                // Get the canonical volume device (eg. /Volumes/extend/vol6) for a given 
                // any volume device (eg. /dev/asm/vol6-300).
                ADVMUtil advmutil = new ADVMUtil(crsHome);
                canVolDevice = advmutil.getCanonicalVolume(volDevice);
                Trace.out("Canonical form of the volume device = " + canVolDevice);
            }

            // Fail if the volume device is already registered with a mount point.
            try {
                // A CmdToolUtilException from the lookup is swallowed, so only a successful lookup
                // that returns a mount point stops creation. The exception thrown here is not
                // caught by any catch below and leaves create unchanged.
                String mtPt = acfsutil.getMountPointFromVolDevice(volDevice);
                if (mtPt != null)
                    throw new AsmClusterFileSystemException(PrCaMsgID.FILESYSTEM_IN_ACFS_REG, volDevice);
            } catch (CmdToolUtilException e) {
            }

            // Initialize members.
            CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();
            // Attributes are appended in this order and passed together to the resource factory in
            // a single create call.
            List<ResourceAttribute> attrList = new ArrayList<ResourceAttribute>();
            ResourceAttribute attr;

            // AsmClusterFileSystem: Name.
            attr = new ResourceAttribute(ResourceType.AsmClusterFileSystem.NAME.name(),
                    m_nameAttr.getValue());
            Trace.out("   Resource attribute: " + attr.getName() + "="
                    + attr.getValue());
            attrList.add(attr);

            // AsmClusterFileSystem: TYPE
            if (!isClientCluster && !isEXCDevice) {
                // The ACFS resource type is used only for a normal cluster on an ADVM device; a
                // client cluster or an EXC device gets the DBAASFSLocal type instead.
                attr = new ResourceAttribute(ResourceLiterals.TYPE.name(),
                    ResourceType.AsmClusterFileSystem.NAME.toString());
            } else {
                attr = new ResourceAttribute(ResourceLiterals.TYPE.name(),
                    ResourceType.DBAASFSLocal.NAME.toString());
            }
            Trace.out("   Resource attribute: " + attr.getName() + "="
                    + attr.getValue());
            attrList.add(attr);

            // Volume device.
            attr = new ResourceAttribute(
                    ResourceType.AsmClusterFileSystem.VOLUME_DEVICE.name(), volDevice);
            Trace.out("   Resource attribute: " + attr.getName() + "="
                    + attr.getValue());
            attrList.add(attr);

            // Canonical Volume device.
            attr = new ResourceAttribute(
                    ResourceType.AsmClusterFileSystem.CANONICAL_VOLUME_DEVICE.name(),
                    canVolDevice);
            Trace.out("   Resource attribute: " + attr.getName() + "="
                    + attr.getValue());
            attrList.add(attr);

            // Record the names of all the auxiliary volumes.
            if (auxvolumes != null && auxvolumes.length > 0) {
                // Auxiliary Volume device.
                attr = new ResourceAttribute(ResourceType.BaseFileSystem.AUX_VOLUMES
                        .name(), Utils.getString(auxvolumes, ","));
                Trace.out("   Resource attribute: " + attr.getName() + "="
                        + attr.getValue());
                attrList.add(attr);
            }

            // mountPointPath can still be null here if the tool lookup returned null; then neither
            // mount point attribute is set. It is trimmed before validation so surrounding spaces
            // are neither checked nor stored.
            if (mountPointPath != null) {
                // Mount point path.
                mountPointPath = mountPointPath.trim();
                validateMountPointPath(mountPointPath);
                attr = new ResourceAttribute(
                        ResourceType.AsmClusterFileSystem.MOUNTPOINT_PATH.name(),
                        mountPointPath);
                Trace.out("   Resource attribute: " + attr.getName() + "="
                        + attr.getValue());
                attrList.add(attr);

                // Internal Mount point path.
                attr = new ResourceAttribute(
                        ResourceType.AsmClusterFileSystem.INTERNAL_MOUNTPOINT_PATH
                                .name(),
                        ASMFactoryImpl.getInternalMountPoint(mountPointPath));
                // The internal mount point is derived from the same trimmed path, so the two
                // attributes always describe one location.
                attrList.add(attr);
            }

            // File system mount/unmount options.
            if (fsOptions != null) {
                attr = new ResourceAttribute(
                        ResourceType.AsmClusterFileSystem.FS_OPTIONS.name(), fsOptions);
                Trace.out("   Resource attribute: " + attr.getName() + "="
                        + attr.getValue());
                attrList.add(attr);
            }

            // File system description.
            if (description != null) {
                attr = new ResourceAttribute(
                        ResourceType.AsmClusterFileSystem.FS_DESCRIPTION
                                .name(), description);
                Trace.out("Modifying resource attribute \""
                        + attr.getName() + "\". New value: \"" + attr.getValue()
                        + "\"");
                attrList.add(attr);
            }

            // File system version.
            Trace.out("Adding Version attribute");
            // version must be non-null, since toString() is called on it; this attribute is built
            // by the factory rather than constructed directly.
            attrList.add(crsFactory.create(ResourceType.ClusterResource.VERSION
                    .name(), version.toString()));

            // Auto start
            if (autostart != null && autostart.length() > 0) {
                attr = new ResourceAttribute(
                        ResourceType.ClusterResource.AUTO_START.name(), autostart);
                Trace.out("   Resource attribute: " + attr.getName() + "="
                        + attr.getValue());
                attrList.add(attr);
            }

            // GH_CREATED is written only as "true"; when the flag is false the attribute is absent
            // rather than "false".
            if (ghCreated) {
                Trace.out("File system created in Gridhomes");
                attr = new ResourceAttribute(
                        ResourceType.AsmClusterFileSystem.GH_CREATED.name(), "true");
                Trace.out("   Resource attribute: " + attr.getName() + "="
                        + attr.getValue());
                attrList.add(attr);
            }

            // Get Volume from ASM factory.
            Volume volume = null;
            ASMFactoryImpl afImpl = ASMFactoryImpl.getInstance();
            
            // File systems on a client cluster or an EXC device have no
            // dependency on a volume resource.
            if (!isClientCluster && !isEXCDevice) {
                // Only a normal cluster on an ADVM device looks up a volume resource, by device,
                // volume name and disk group. Lookup failures become AsmClusterFileSystemException
                // directly, without the ACFS_RES_ADD_FAILED wrapping used below.
                try {
                    List<Volume> volList = afImpl.getVolumes(volDevice, m_volName, m_dgName);
                    if (volList.size() != 1) {
                        Object[] args = { m_volName, m_dgName };
                        // Multiple volume resources are only traced; the first one is used.
                        Trace.out("Found multiple volume resource. Number of volume resource is " + volList.size());
                    }
                    // When more than one volume resource matches, the count is only traced and the
                    // first entry is used.
                    volume = volList.get(0);
                } catch (VolumeException ve) {
                    throw new AsmClusterFileSystemException(ve);
                } catch (NotExistsException nee) {
                    Trace.out("Get NotExistsException for volume resource");
                    throw new AsmClusterFileSystemException(nee);
                }
            }

            // Construct parent and child relationship between fs resources based on
            // nested mount points.
            AsmBaseFileSystemImpl parentFS = (AsmBaseFileSystemImpl) getNestedFS(mountPointPath);

            // One of three dependency sets is used: client-cluster (DBAASFS), EXC-device, or
            // volume-based, which also covers the auxiliary volumes.
            if (isClientCluster) {
                attrList.addAll(generateDBAASFSDependencies(parentFS));
            } else {
                if (isEXCDevice) {
                    attrList.addAll(generateEXCFSDependencies(parentFS));
                }else {
                    attrList.addAll(generateFSDependencies(volume, auxvolumes, parentFS));
                } 
            }
            
            Trace.out("Generating ACL attribute ...");
            
            boolean isUnix = new SystemFactory().CreateSystem().isUnixSystem();
            // A non-null, non-empty users array counts as defined; it controls the mount owner
            // default on Unix and user validation on other systems.
            boolean isUsersDefined = users != null && users.length > 0;
                
            if (isUnix) {
                // On Unix the ACL attribute is built from users, with null passed through when
                // there are none. A mount ACL follows, whose owner defaults to the last user; for
                // example, users {"grid","oracle"} with no mountOwner gives owner "oracle".
                attrList.add(generateACL(users != null ? Arrays.asList(users) : null));

                // default mount owner is the last user if no mount owner is given
                if (mountOwner == null && isUsersDefined) {
                      mountOwner = users[users.length-1];
                }
                
                Trace.out("Mountowner is %s", mountOwner);
                attrList.add(crsFactory.createMountACL(mountOwner, mountGroup, mountPerm));
            } else {
                // verify users on windows
                if (isUsersDefined) {
                    // On non-Unix systems every user is checked with Util.isUserValid, and the
                    // first invalid one aborts before any resource is created.
                    for (String user : users) {
                        if (!(new Util().isUserValid(user))) {
                            throw new AsmClusterFileSystemException(
                                    PrCaMsgID.INVALID_USER, user);
                        }
                    }
                }
            }

                
            // Register the ACFS with Oracle CRS.
            m_crsResource = (CRSResourceImpl) (Object) crsFactory.create(
                    CRSEntity.Type.Resource, attrList);

            Trace.out("Successfully created acfs filesystem resource");

            // These Windows steps change permissions and users on the resource just created, so
            // they must run after the create call.
            if (! isUnix) {
                ntGrantAclsForTransparentHA();
                if (isUsersDefined) {
                    setUser(users);
                }
            }                            
        } catch (AlreadyExistsException aexists) {
            // The duplicate error is reported again with the disk group and volume, and the
            // original exception is kept as a message argument.
            throw new AlreadyExistsException(PrCaMsgID.ACFS_ALREADY_EXISTS, new Object[] { m_dgName, m_volName, aexists});
        } catch (CmdToolUtilException cte) {
            // Tool, CRS, lookup, module and utility failures are all reported as
            // ACFS_RES_ADD_FAILED with the resource name, disk group and volume, and the cause is
            // kept.
            throw new AsmClusterFileSystemException(
                    PrCaMsgID.ACFS_RES_ADD_FAILED, cte, new Object[] {
                            m_nameAttr.getValue(), m_dgName, m_volName });
        } catch (CRSException crse) {
            throw new AsmClusterFileSystemException(
                    PrCaMsgID.ACFS_RES_ADD_FAILED, crse, new Object[] {
                            m_nameAttr.getValue(), m_dgName, m_volName });
        } catch (NotExistsException nee) {
            throw new AsmClusterFileSystemException(
                    PrCaMsgID.ACFS_RES_ADD_FAILED, nee, new Object[] {
                            m_nameAttr.getValue(), m_dgName, m_volName });
        } catch (SoftwareModuleException sme) {
            throw new AsmClusterFileSystemException(
                    PrCaMsgID.ACFS_RES_ADD_FAILED, sme, new Object[] {
                            m_nameAttr.getValue(), m_dgName, m_volName });
        } catch (UtilException ue) {
            throw new AsmClusterFileSystemException(
                    PrCaMsgID.ACFS_RES_ADD_FAILED, ue, new Object[] {
                            m_nameAttr.getValue(), m_dgName, m_volName });
        }
    }


    /* (non-Javadoc)
     * @see oracle.cluster.asm.AsmClusterFileSystem#ntGrantAclsForTransparentHA()
     * 
     * On Windows, grants the OraInstall permissions on the file system resource.
     */
    @Override
    public void ntGrantAclsForTransparentHA() throws AsmClusterFileSystemException
    {
        try {
            // Does nothing on Unix or when no resource has been created or loaded yet. Otherwise
            // the current permissions are read, the OraInstall grant is added, and the changed set
            // is written back with setPermissions.
            if (!(new SystemFactory().CreateSystem().isUnixSystem()) && (m_crsResource != null)) {
                ResourcePermissionsImpl perm = (ResourcePermissionsImpl)m_crsResource.getPermissions();
                perm.ntGrantOraInstallPermissions();
                m_crsResource.setPermissions(perm);
            }
        } catch (CRSException e) {
            throw new AsmClusterFileSystemException(e);
        }
    }

    /**
     * Applies only the optional arguments that are present: attribute changes are collected and
     * sent in one update, while mount ACL and users are applied through their own setters.
     */
    public void modifyLocalResource(FileSystemOptionalArgs fsOptionalArgs) throws AsmClusterFileSystemException
    {
        try {
            // List of attributes to be updated.
            List<ResourceAttribute>  attrList = new ArrayList<ResourceAttribute>();

            // Mount point path.
            String mountPointPath = fsOptionalArgs.getMountPointPath();
            if (mountPointPath != null) {
                // A running resource cannot have its mount point changed; this check comes before
                // setMountACL, setUsers and update, so a rejected call changes nothing.
                if (isRunning()) {
                    Trace.out("Resource is running, unable to modify the mount point path.");
                    throw new AsmClusterFileSystemException(PrCaMsgID.FS_RUNNING_MOD_MTPT);
                }

                // Mount point path.
                mountPointPath = mountPointPath.trim();
                validateMountPointPath(mountPointPath);
                ResourceAttribute attr = new ResourceAttribute(
                        ResourceType.BaseFileSystem.MOUNTPOINT_PATH.name(), mountPointPath);
                Trace.out("Modifying resource attribute \""+ attr.getName() + "\". New value: \"" + attr.getValue() + "\"");
                attrList.add(attr);

                // Internal Mount point path.
                attr = new ResourceAttribute(
                        ResourceType.AsmClusterFileSystem.INTERNAL_MOUNTPOINT_PATH.name(),
                        ASMFactoryImpl.getInternalMountPoint(mountPointPath));
                Trace.out("Modifying resource attribute \""+ attr.getName() + "\". New value: \"" + attr.getValue() + "\"");
                attrList.add(attr);
            }
            
            // FS options.
            String fsOptions = fsOptionalArgs.getFSOptions();
            if (fsOptions != null) {
                ResourceAttribute attr = new ResourceAttribute(
                        ResourceType.BaseFileSystem.FS_OPTIONS.name(), fsOptions);
                Trace.out("Modifying resource attribute \""+ attr.getName() + "\". New value: \"" + attr.getValue() + "\"");
                attrList.add(attr);
            }

            // Description.
            String description = fsOptionalArgs.getDescription();
            if (description != null) {
                ResourceAttribute attr = new ResourceAttribute(
                        ResourceType.BaseFileSystem.FS_DESCRIPTION.name(), description);
                Trace.out("Modifying resource attribute \""+ attr.getName() + "\". New value: \"" + attr.getValue() + "\"");
                attrList.add(attr);
            }

            // AUTO_START
            FSEnums.AutostartEnum autostart = fsOptionalArgs.getAutostart();
            if (autostart != null) {
                // The enum is stored through its getValue() string under the local-resource
                // AUTO_START attribute name.
                ResourceAttribute attr = new ResourceAttribute(
                        ResourceType.LocalResource.AUTO_START.name(),autostart.getValue());
                Trace.out("Modifying resource attribute \""+ attr.getName() + "\". New value: \"" + attr.getValue() + "\"");
                // Add to update structure
                attrList.add(attr);
            }
            
            // FS mountpoint acl 
            setMountACL(fsOptionalArgs.getMountOwner(), 
                    fsOptionalArgs.getMountGroup(), 
                    fsOptionalArgs.getMountPerm(), 
                    fsOptionalArgs.getForceFlag());
            
            // Users.
            if (fsOptionalArgs.getUsers() != null && fsOptionalArgs.getUsers().length > 0){
                // Users are replaced only when a non-empty array is given; null or empty leaves
                // them as they are.
                setUsers(Arrays.asList(fsOptionalArgs.getUsers()));
            }
                       
            // Finally perform update.
            if (attrList.size() > 0) {
                // With no attribute changes the update call is skipped, so a modify that carries
                // only ACL or user changes never calls update.
                m_crsResource.update(attrList.toArray(new ResourceAttribute[attrList.size()]));
            }
        } catch (CRSException crse) {
            throw new AsmClusterFileSystemException(
                    PrCaMsgID.MODIFY_FILESYSTEM_FAILED, crse, new Object[] {
                            m_nameAttr.getValue(), m_dgName, m_volName });
        } catch (SoftwareModuleException sme) {
            throw new AsmClusterFileSystemException(
                    PrCaMsgID.MODIFY_FILESYSTEM_FAILED, sme, new Object[] {
                            m_nameAttr.getValue(), m_dgName, m_volName });
        }
    }

    @Override
    public boolean equals(Object obj)
    {
        // Equality requires the exact same runtime class and a non-null m_name equal to the other
        // object's getName(). An instance with a null m_name equals only itself.
        if (this == obj)
            return true;

        if (obj != null && obj.getClass() == this.getClass()) {
            AsmClusterFileSystemImpl fs = (AsmClusterFileSystemImpl)obj;
            
            return (m_name != null && m_name.equals(fs.getName()));
        }
        
        return false;
    }
}
