package oracle.cluster.impl.asm;
import java.util.List;

import oracle.cluster.asm.ACFSAppsException;
import oracle.cluster.asm.ACFSFactory;
import oracle.cluster.asm.ASMException;
import oracle.cluster.asm.AsmClusterFileSystem;
import oracle.cluster.asm.AsmClusterFileSystemException;
import oracle.cluster.asm.FSEnums;
import oracle.cluster.asm.FileSystem;
import oracle.cluster.asm.FileSystemOptionalArgs;
import oracle.cluster.asm.Volume;
import oracle.cluster.asm.VolumeException;
import oracle.cluster.cmdtools.ADVMUtil;
import oracle.cluster.cmdtools.CmdToolUtilException;
import oracle.cluster.cmdtools.OFSUtil;
import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.crs.CRSException;
import oracle.cluster.impl.crs.CRSFactoryImpl;
import oracle.cluster.impl.crs.CRSResourceImpl;
import oracle.cluster.impl.crs.ResourceAttribute;
import oracle.cluster.impl.crs.ResourceType;
import oracle.cluster.impl.nodeapps.NodeAppsFactoryImpl;
import oracle.cluster.impl.util.Utils;
import oracle.cluster.install.InstallException;
import oracle.cluster.resources.PrCaMsgID;
import oracle.cluster.resources.PrCcMsgID;
import oracle.cluster.util.AlreadyExistsException;
import oracle.cluster.util.NotExistsException;
import oracle.cluster.util.UpgradeException;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.trace.Trace;

public class ASMFactoryImpl
{
  private static String  m_crsHome;
  private String         m_autostart   = null;             
                                                           

  /**
   * Actual worker method in the ACFS creation flow.
   * 
   * @param volDevice            - Volume device path
   * @param volName              - Volume name
   * @param dgName               - Disk group name
   * @param mountPoint           - Mount point path
   * @param mountOwner           - Mount owner
   * @param mountGroup           - Mount Group
   * @param mountPerm            - Mount permissions
   * @param users                - List of users
   * @param fsOptions            - File system options
   * @param description          - File system description
   * @param auxvolumes           - List of auxiliary volumes
   * @param ghCreated            - Is GH Created file system?
   * @param isClientCluster      - Add filesystem to client cluster resource
   * @param version              - Version to set for this resource
   * @param chckACFSSupp         - Check if ACFS supported on the machine
   * @return                     - The new ACFS object
   * @throws AlreadyExistsException        if the resource already exists
   * @throws AsmClusterFileSystemException if an unexpected error occurs
   */
  private AsmClusterFileSystem internalCreateAsmClusterFileSystem(String volDevice, String volName, String dgName,
                                String mountPoint, String mountOwner, String mountGroup, String mountPerm, String[] users,
                                String fsOptions, String description, String[] auxvolumes, boolean ghCreated, 
                                boolean isClientCluster, Version  version, boolean chckACFSSupp) 
             throws AlreadyExistsException, AsmClusterFileSystemException
  {
    // 1. Validate input arguments

    if (null == volDevice || volDevice.trim().length() == 0)
      throw new AsmClusterFileSystemException(PrCcMsgID.INVALID_PARAM_VALUE, "volDevice", volDevice);
    if (isClientCluster)
      assertDBAASVolDevice(volDevice);
    boolean isEXC = false;
    try
    {
      // The Exascale path needs both an Exascale system and an Exascale device path. Either one
      // alone keeps the disk group and volume checks below in force.
      isEXC = ACFSFactoryImpl.getInstance().isExascaleSystem() && isEXCDevicePath(volDevice);
    }
    catch (ACFSAppsException aae)
    {
      throw new AsmClusterFileSystemException(aae);
    }
    // Client cluster and Exascale devices are not resolved through a disk group volume, so the
    // volume name and disk group name are only required otherwise.
    if (!isClientCluster && !isEXC &&
        (null == volName || volName.trim().length() == 0))
      throw new AsmClusterFileSystemException(
        PrCcMsgID.INVALID_PARAM_VALUE,  "volName", volName);
    if (!isClientCluster && !isEXC &&
        (null == dgName || dgName.trim().length() == 0))
      throw new AsmClusterFileSystemException(
        PrCcMsgID.INVALID_PARAM_VALUE,  "dgName", dgName);
    if (null == version)
      throw new AsmClusterFileSystemException(PrCcMsgID.INVALID_PARAM_VALUE, "version", version);
    if (chckACFSSupp && (!isACFSSupported(m_crsHome)))
      throw new AsmClusterFileSystemException(PrCaMsgID.ACFS_NOT_SUPPORTED_MSG);
    
    // 2. Validate the volume and canonicalize the device path
    
    Volume vol = null;

    // vol stays null for client cluster and Exascale devices. Every later use of vol is guarded by
    // the same condition.
    if(!isClientCluster && (!isEXC))
    {
      try
      {
         vol = getVolume(volDevice);
      }
      catch (VolumeException ve)
      {
         throw new AsmClusterFileSystemException(ve);
      }
      catch (NotExistsException nee)
      {
         throw new AsmClusterFileSystemException(nee);
      }
    }
    // 2a. Canonicalize the device path unless it is an EXC device
    if(!isEXC)
    {
      Trace.out("Canonicalize volume device " + volDevice);
      // This runs after getVolume, so the volume is looked up with the device path as given.
      // Everything after this line uses the canonical form.
      volDevice = canonicalizeDevicePath(volDevice);
    }

    // 2b. Don't perform the volume/disk group check for the Exascale case
    if(!isClientCluster && (!isEXC) && !isValidVolume(vol, volName))
      throw new AsmClusterFileSystemException(PrCaMsgID.INVALID_VOLUME,  volName, volDevice);

    //3. if (auxvolumes == null) check to see if there are formatted
    //   auxiliary volumes attached to the primary volume device
    
    if (auxvolumes == null) { 
      try { 
        OFSUtil ofs = new OFSUtil(Utils.getACFSUTILPath());
        List<String> formattedAuxVolumes = ofs.getAuxiliaryVolumes(volDevice);
        // An empty list, or one with an empty entry, counts as no auxiliary volumes, so auxvolumes
        // stays null.
        if (formattedAuxVolumes.isEmpty() || formattedAuxVolumes.contains("")) { 
          Trace.out("No formatted auxiliary volumes");
        } else { 
          Trace.out("Primary volume has auxiliary volumes configured");
          auxvolumes = formattedAuxVolumes.toArray(new String[formattedAuxVolumes.size()]);
        }
      } catch (InstallException ie) { 
        Trace.out("failed to retrive CRS home");
        throw new AsmClusterFileSystemException(ie);
      } catch (CmdToolUtilException ctue) { 
        // Failing to list auxiliary volumes does not stop creation. It goes on with no auxiliary
        // volumes, whereas an InstallException is rethrown.
        Trace.out("failed to retrieve auxiliary volumes");
      }
    }

    if(auxvolumes != null && auxvolumes.length > 0)
        assertAuxiliaryVolumes(volDevice, auxvolumes);

    // 3b. Don't perform the volume/disk group check for the Exascale case
    if(!isClientCluster && (!isEXC) && !isValidDiskGroup(vol, dgName))
      throw new AsmClusterFileSystemException(PrCaMsgID.INVALID_DISKGROUP, dgName, volDevice);
    
    // EXC requires a valid vault name
    String vaultName = null;
    String volumeName = null;
    // For Exascale the disk group argument carries the vault name, since
    // createAsmClusterFileSystem passes getVaultName() in as dgName.
    if(isEXC)
    {
        // get the volume name
        volumeName = getEDVVolName(volDevice);
        // set the vault name to the disk group input param
        vaultName = dgName;
    }
    
    // 4. Check if ACFS already exists 
    try
    {
      Trace.out("Check if ACFS resource already exists");
      if (isEXC)
      {
        //... we haven't found an exception: if it exists, throw an AlreadyExistsException
        getAsmClusterFileSystem(volDevice, vaultName, volName);
        // Reaching this line means the lookup returned without NotExistsException, so a resource
        // is already on this device and vault. A missing resource is the normal path and is
        // handled in the catch below.
        throw new AlreadyExistsException(PrCaMsgID.EXC_ACFS_ALREADY_EXISTS, new Object[] {volDevice});
      }
      else
      {
        // For the ASM case the existing resource's disk group and volume name go into the error,
        // which can differ from the names passed in.
        AsmClusterFileSystem fs = getAsmClusterFileSystem(volDevice);
        
        //... we haven't found an exception: if it exists, throw an AlreadyExistsException
        throw new AlreadyExistsException(PrCaMsgID.ACFS_ALREADY_EXISTS, 
                                       new Object[] {fs.getDiskGroup(), fs.getVolumeName()});
      }
    }
    catch (NotExistsException e)
    {
      // 5. Set cluster ACFS mode and validate mount point path

      Boolean isClusterFS = false;

      AsmBaseFileSystemImpl.validateMountPointPath(mountPoint);

      // 6.  Check if the mount point is already used by another FS resource

      if(isFSMountPoint(mountPoint, isClusterFS))
      {
        Trace.out("Mount point path " + mountPoint +
                  " is already in use by another FS resource");
        throw new AsmClusterFileSystemException(PrCaMsgID.FS_MOUNTPOINT_IN_USE, mountPoint);
      }
      // 7a. Generate resource name for the ACFS CRS resource

      String resourceName = null;
      if(isClientCluster)
      {
        resourceName = generateODAFSResourceName(volDevice, true);
      }
      else if(isEXC)
      {
        resourceName = generateEXCFSResourceName(volDevice, vaultName, true);
      }
      else
        resourceName = generateFSResourceName(dgName, volName, true);
      
      Trace.out("resourceName = " + resourceName);

      // 7b. Create ACFS resource and return resource object

      try 
      {
        Trace.out("Ready to create ASM filesystem cluster resource");
        AsmClusterFileSystemImpl acfsImpl = new AsmClusterFileSystemImpl(
           CRSFactoryImpl.getInstance().create(ResourceType.AsmClusterFileSystem.NAME.name(), resourceName));
	// m_autostart is instance state set by createAsmClusterFileSystem and never cleared. A later
	// call on the same instance without an autostart value still passes on the earlier value. An
	// empty string is treated as unset.
	if (null != m_autostart && m_autostart.length() > 0 )
        {
	  // An empty auxiliary volume array is passed as null, the same as when none are given.
	  if(auxvolumes != null && auxvolumes.length > 0)          
            acfsImpl.create(volDevice, mountPoint, mountOwner, mountGroup, mountPerm, users, 
                            fsOptions, description, version, m_autostart, auxvolumes, ghCreated, isClientCluster, isEXC,vaultName);
          else
            acfsImpl.create(volDevice, mountPoint, mountOwner, mountGroup, mountPerm, users, 
                            fsOptions, description, version, m_autostart, null, ghCreated, isClientCluster, isEXC,vaultName);
        }
        else
        {
	  if(auxvolumes != null && auxvolumes.length > 0)          
            acfsImpl.create(volDevice, mountPoint, mountOwner, mountGroup, mountPerm, users, 
                            fsOptions, description, version, null, auxvolumes, ghCreated, isClientCluster, isEXC,vaultName);
          else
            acfsImpl.create(volDevice, mountPoint, mountOwner, mountGroup, mountPerm, users, 
                            fsOptions, description, version, null, null, ghCreated, isClientCluster, isEXC,vaultName);
        }
        
        return acfsImpl;
      }
      catch (CRSException e1)
      {
        // Only CRS failures are wrapped with the resource name and device. Other exceptions from
        // create propagate unchanged.
        throw new AsmClusterFileSystemException(
           PrCaMsgID.ACFS_CREATE_FAILED, e1, new Object[] {resourceName, volDevice});
      }
    }
  }

  /**
   * Create an ACFS file system resource
   *
   * @param  fsOptionalArgs        - FileSystem Optional Arguments
   * @param  version               - Version to set for this resource
   * @return                       - The new ACFS object
   * @throws AlreadyExistsException if the resource already exists
   * @throws AsmClusterFileSystemException if an unexpected error occurs
   */
  public AsmClusterFileSystem createAsmClusterFileSystem(
      FileSystemOptionalArgs fsOptionalArgs, Version version) 
         throws AlreadyExistsException, AsmClusterFileSystemException
  {  
    // Validate the file system type
    
    if (fsOptionalArgs.getFSType() != FSEnums.FSTypeEnum.ACFS)
    {
      Trace.out("ERROR! createAsmClusterFileSystem() is used only for ACFS filesystems");
      throw new AsmClusterFileSystemException(PrCcMsgID.FSTYPE_MUST_BE_ACFS, fsOptionalArgs.getFSType().getValue().toUpperCase());
    }
    
    // check if more than 1 aux vol is found in fs options;
    // more than one aux vol is not supported.
    if (fsOptionalArgs.getAuxVolumes() != null && fsOptionalArgs.getAuxVolumes().length > 1)
    {
        Trace.out("Multiple auxiliary volumes were found");
        throw new AsmClusterFileSystemException(PrCaMsgID.UNSUPPORTED_MULTI_AUX_VOLS);
    }
    // check if it Client Cluster Mode
    try
    {
      fsOptionalArgs.setIsClientCluster(isClientMode());
    }
    catch(ASMException ae)
    {
      Trace.out("failed to determine ASM mode to check for member cluster configuration");
      throw new AsmClusterFileSystemException(ae);
    }
    
    // check Exascale system and set respective flags in FileSystemOptionalArgs
    try
    {
      ACFSFactory acfsFactory = ACFSFactory.getInstance();
      // make sure the ACFS isExascale flag is set
      if(fsOptionalArgs.isExascale() == null)
        fsOptionalArgs.setIsExascale(ACFSFactory.getInstance().isExascaleSystem());

      // make sure the EXC device path flag is set - non-EXC cases are false
      if(fsOptionalArgs.isExascale() && (fsOptionalArgs.getVolumeDevicePath() != null))
      {
        // only set the device type if it wasnt provided
        if(fsOptionalArgs.isEXCDevicePath() == null && fsOptionalArgs.getVolumeDevicePath() != null)
          fsOptionalArgs.setIsEXCDevicePath(isEXCDevicePath(fsOptionalArgs.getVolumeDevicePath()));
      }
      else
        fsOptionalArgs.setIsEXCDevicePath(false);

      // make sure the clustered mode flag is set
      if(fsOptionalArgs.getACFSClusterMode() == null)
        fsOptionalArgs.setACFSclusterMode(acfsFactory.getACFSClusterMode());
    }
    catch (ACFSAppsException ae)
    {
      Trace.out("failed to set Exascale flags: " + ae);
      throw new AsmClusterFileSystemException(ae);
    }
    
    // get vol device and disk group name
    
    if (!fsOptionalArgs.isClientCluster())
    {
      try
      {
        // isEXCDevicePath() is never null here, because the block above always sets it when it was
        // null.
        if(fsOptionalArgs.isEXCDevicePath())
        {
          // verify that the user is root
          NodeAppsFactoryImpl.getInstance().assertRoot();
          // This fills in the vault and volume fields of fsOptionalArgs. getVolDgDevice fills in
          // the disk group and volume fields instead.
          getVolVaultDevice(fsOptionalArgs);
        }
        else
          getVolDgDevice(fsOptionalArgs);
      }
      catch (NotExistsException nee)
      {
        throw new AsmClusterFileSystemException(nee);
      }
      catch (SoftwareModuleException se)
      {
        throw new AsmClusterFileSystemException(se);
      }

    }

    // check if it a volume based ACFS
    // not an Exascale volume device
    if (!fsOptionalArgs.isEXCDevicePath())
    {
      Trace.out("Checking volume size for ACFS");
      // The size check runs for client clusters too, but never for Exascale device paths.
      validateACFSSize(fsOptionalArgs);
    }
    
    // Giving either node names or server pools makes a cluster resource. With neither, a local
    // resource is created through the worker method.
    boolean isClusterResource = (fsOptionalArgs.getNodeNames()!=null || fsOptionalArgs.getServerPools()!=null);
    if (isClusterResource)
    {
      Trace.out("Detected that we should create an ACFS cluster resource");
      return  (AsmClusterFileSystem) createClusterResource(fsOptionalArgs, version);
    }
    else
    {
      Trace.out("Detected that we should create a ACFS local resource");
      String volDevice = fsOptionalArgs.getVolumeDevicePath();
      String volName = fsOptionalArgs.getVolumeName();
      String dgName = fsOptionalArgs.getDiskGroupName();
      String mountPointPath = fsOptionalArgs.getMountPointPath();
      String mountOwner = fsOptionalArgs.getMountOwner();
      String mountGroup = fsOptionalArgs.getMountGroup();
      String mountPerm = fsOptionalArgs.getMountPerm();
      String[] users = fsOptionalArgs.getUsers();
      String fsOptions = fsOptionalArgs.getFSOptions();
      String description = fsOptionalArgs.getDescription();
      String[] auxvolumes = fsOptionalArgs.getAuxVolumes();
      boolean ghCreated = fsOptionalArgs.getGHCreated();
      boolean isClientCluster = fsOptionalArgs.isClientCluster();
      // The vault name goes in through the dgName parameter, which the worker method reads as the
      // vault for Exascale devices.
      if(fsOptionalArgs.isEXCDevicePath())
        dgName = fsOptionalArgs.getVaultName();
      if(fsOptionalArgs.getAutostart() != null)
          m_autostart = fsOptionalArgs.getAutostart().getValue();
      // The final true makes the worker method check that ACFS is supported under m_crsHome.
      return internalCreateAsmClusterFileSystem(volDevice, volName, dgName,
                                    mountPointPath, mountOwner, mountGroup, 
                                    mountPerm, users, fsOptions, description,
                                    auxvolumes, ghCreated, isClientCluster, version, true);
    }
  }

  
  /**
   * Create File System
   *
   * @param  fsOptionalArgs        - FileSystem Optional Arguments
   * @param  version               - Version to set for this resource
   * @return                       - The new FileSystem object
   * @throws AlreadyExistsException   if the resource already exists
   * @throws AsmClusterFileSystemException if an unexpected error occurs
   */
  public FileSystem createFileSystem(FileSystemOptionalArgs fsOptionalArgs, Version version) 
    throws AlreadyExistsException, AsmClusterFileSystemException
  {  
    // isEXCDevicePath() may still be null here. Unlike createAsmClusterFileSystem, this method
    // does not fill it in, so the unboxing at the step 3 check needs it set by the caller.
    Trace.out("isEXCDevice"+ fsOptionalArgs.isEXCDevicePath());

    if (fsOptionalArgs.getFSType() == FSEnums.FSTypeEnum.ACFS)
    {
      Trace.out("ERROR! Detected that we should create a ACFS local resource while calling createFileSystem() instead of createAsmClusterFileSystem().");
      throw new AsmClusterFileSystemException(PrCcMsgID.FSTYPE_MUST_BE_NON_ACFS);
    }
    
    // Any auxiliary volume array, even an empty one, is rejected for non-ACFS types.
    if (fsOptionalArgs.getAuxVolumes() != null)
    {
      Trace.out("Auxiliary volumes specified for a non-ACFS file system");
      throw new AsmClusterFileSystemException(PrCaMsgID.INVALID_LOCAL_AUX_VOL);
    }
    
    // Non-ACFS file systems can only be cluster resources, so node names or server pools are
    // required.
    boolean isLocalResource = (fsOptionalArgs.getNodeNames()==null && fsOptionalArgs.getServerPools()==null);
    if (isLocalResource)
    {
      Trace.out("ERROR! Detected that we should create an non-ACFS local resource which is not supported.");
      throw new AsmClusterFileSystemException(PrCcMsgID.CANNOT_CREATE_NON_ACFS_LOCAL_RESOURCE);
    }
    
    // 1. Validate FSTypeEnum
    if(!isSupportedFSType(fsOptionalArgs.getFSType()))
    {
      Trace.out("Unsupported file system type: " + fsOptionalArgs.getFSType().getValue());
      throw new AsmClusterFileSystemException(PrCaMsgID.UNSUPPORTED_PLATFORM_FS_TYPE, fsOptionalArgs.getFSType().getValue());
    }
    
    // 2. Ensure Non-ACFS are supported in client cluster
    try
    {
      if(isClientMode())
      {
        Trace.out("Non-ACFS are not supported for Client Clusters");
        throw new AsmClusterFileSystemException(PrCaMsgID.NONACFS_UNSUPPORTED_DOMU, true);
      }
    }
    catch(ASMException ae)
    {
      Trace.out("failed to check ASM mode to validate support in member clusters");
      throw new AsmClusterFileSystemException(ae);
    }

    // 3. Resolve the volume device and its vault or disk group
    if (fsOptionalArgs.isEXCDevicePath())
    {
      try
      {
        getVolVaultDevice(fsOptionalArgs);
      }
      catch (NotExistsException ne)
      {
        Trace.out("failed to get the vault name");
        throw new AsmClusterFileSystemException(ne);
      }

    }
    else
    {
      try
      {
        getVolDgDevice(fsOptionalArgs);
      }
      catch (NotExistsException nee)
      {
        throw new AsmClusterFileSystemException(nee);
      }
    }
    
    // 4. Invoke worker method 
    return  (FileSystemImpl) createClusterResource(fsOptionalArgs, version);
  }
  
  /**
   * Upgrade ACFS CRS resources from 11.2.0.2 to 11.2.0.3 for the first phase. 
   * 
   * The following steps are performed:
   * 1. Upgrades AsmClusterFileSystem resource type
   * 2. Updates version of all AsmClusterFileSystem resources to the current version
   * 3. Updates CANONICAL_VOLUME_DEVICE attribute of all AsmClusterFileSystem
   *    resources to the canonical form of the volume device path
   * 
   * Skips the resource updates if ACFS is not supported.
   * 
   * @throws UpgradeException
   */

  public void upgradeACFS11202To11203FirstPhase() throws UpgradeException
  {
    try
    {
      CRSFactoryImpl cf = CRSFactoryImpl.getInstance();
      // The resource type is upgraded even when ACFS is unsupported. Only the updates to
      // individual resources are skipped.
      cf.upgradeType(ResourceType.AsmClusterFileSystem.class);
      
      if (!isACFSSupported(m_crsHome)) {
        Trace.out("ACFS is not supported, skipping upgrade of ACFS resources ...");
        return;
      }
      
      List<AsmClusterFileSystem> acfsList = null;
      try
      {
        acfsList = getAsmClusterFileSystems();
      }
      catch (NotExistsException e)
      { 
        // Having no ACFS resources is not an error, and there is nothing to update.
        return;
      }
      
      if (acfsList != null && acfsList.size() > 0) 
      {
        // The same attribute array is reused for every resource. The version is the same for all
        // of them, while the canonical device is overwritten on each pass before the update.
        ResourceAttribute[] ral = new ResourceAttribute[2];
        ral[0] = cf.create(ResourceType.LocalResource.VERSION.name(), 
                           new Version().toString());
        // The empty value is a placeholder that is replaced for each resource inside the loop.
        ral[1] = cf.create(ResourceType.AsmClusterFileSystem.CANONICAL_VOLUME_DEVICE.name(), 
                           "");
        ADVMUtil advmutil = new ADVMUtil(m_crsHome);
        for (AsmClusterFileSystem acfs : acfsList) 
        {
          String canVolDevice = advmutil.getCanonicalVolume(acfs.getVolumeDevice());
          Trace.out("Canonical form of the volume device = " + canVolDevice);
          ral[1].setValue(canVolDevice);
          // need to cast to the right type to update
          CRSResourceImpl crsResImpl = (CRSResourceImpl) acfs.crsResource();
          // The first failing update ends the loop with an UpgradeException. Resources updated
          // before it keep their new values.
          crsResImpl.update(ral);
        }
      }
    }
    catch (CRSException e)
    {
      throw new UpgradeException(PrCaMsgID.ACFS_UPGRADE_FAILED, e, new Object[] { 
                                 Version.VersionEnum.V11202.toString(),
                                 Version.VersionEnum.V11203.toString()});
    }
    catch (AsmClusterFileSystemException e)
    {
      throw new UpgradeException(PrCaMsgID.ACFS_UPGRADE_FAILED, e, new Object[] { 
                                 Version.VersionEnum.V11202.toString(),
                                 Version.VersionEnum.V11203.toString()});
    }
    catch (CmdToolUtilException e)
    {
      throw new UpgradeException(PrCaMsgID.ACFS_UPGRADE_FAILED, e, new Object[] { 
                                 Version.VersionEnum.V11202.toString(),
                                 Version.VersionEnum.V11203.toString()});
    }
    catch (NotExistsException e)
    {
      throw new UpgradeException(PrCaMsgID.ACFS_UPGRADE_FAILED, e, new Object[] { 
                                 Version.VersionEnum.V11202.toString(),
                                 Version.VersionEnum.V11203.toString()});
    }
  }
  
}
