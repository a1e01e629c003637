package oracle.cluster.impl.asm;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;
import oracle.cluster.asm.ASM;
import oracle.cluster.asm.ASMException;
import oracle.cluster.asm.ASMMode;
import oracle.cluster.asm.ASMPresence;
import oracle.cluster.asm.AsmBaseFileSystem;
import oracle.cluster.asm.AsmClusterFileSystem;
import oracle.cluster.asm.AsmClusterFileSystemException;
import oracle.cluster.asm.ConnectionInfo;
import oracle.cluster.asm.IOServer;
import oracle.cluster.asm.IOServerInstance;
import oracle.cluster.asm.ProxyASM;
import oracle.cluster.asm.Volume;
import oracle.cluster.asm.VolumeException;
import oracle.cluster.cmdtools.ADVMUtil;
import oracle.cluster.cmdtools.CmdToolUtilException;
import oracle.cluster.cmdtools.USMDriverUtil;
import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.crs.CRSException;
import oracle.cluster.database.InstanceException;
import oracle.cluster.impl.crs.CRSFactoryImpl;
import oracle.cluster.impl.crs.CRSResourceImpl;
import oracle.cluster.impl.crs.ResourceAttribute;
import oracle.cluster.impl.crs.ResourceType;
import oracle.cluster.resources.PrCaMsgID;
import oracle.cluster.resources.PrCcMsgID;
import oracle.cluster.server.Node;
import oracle.cluster.util.AlreadyExistsException;
import oracle.cluster.util.AlreadyStoppedException;
import oracle.cluster.util.EnumConstNotFoundException;
import oracle.cluster.util.NotExistsException;
import oracle.cluster.util.UpgradeException;
import oracle.ops.mgmt.cluster.Cluster;
import oracle.ops.mgmt.cluster.ClusterException;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.has.ClusterUtil;
import oracle.ops.mgmt.has.ClusterUtilException;
import oracle.ops.mgmt.has.Util;
import oracle.ops.mgmt.has.UtilException;
import oracle.ops.mgmt.nativesystem.NativeException;
import oracle.ops.mgmt.nativesystem.NativeSystem;
import oracle.ops.mgmt.nativesystem.SystemFactory;
import oracle.ops.mgmt.nodeapps.NodeException;
import oracle.ops.mgmt.nodeapps.config.NodeApps;
import oracle.ops.mgmt.trace.Trace;

public class ASMFactoryImpl
{
  private static String m_crsHome;
  private static ASMMode m_asmmode = null;
    /* File system and volume upgrade methods */


  /**
   * Upgrade the ACFS resources
   *
   * @throws UpgradeException
   */
  public void upgradeACFS11204To12101LastPhase() throws UpgradeException
  {
    try
    {
      boolean isClientCluster = isClientMode();
      if (isClientCluster)
      {
        Trace.out("Client cluster has no volume resource. No upgrade is needed.");
        return;
      }
      CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();
      // The type is upgraded before the ACFS support check, so it is upgraded even on hosts where
      // ACFS resources are then skipped.
      crsFactory.upgradeType(ResourceType.AsmClusterFileSystem.class);

      // Check if ACFS is supported
      if (!isACFSSupported(m_crsHome))
      {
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
        // There is no ACFS resource to upgrade
        return;
      }
      if (acfsList != null && acfsList.size() > 0)
      {
        List<ResourceAttribute> attrList = new ArrayList<ResourceAttribute>();
        // This array is never filled or read; the attributes go through attrList.
        ResourceAttribute ral[] = new ResourceAttribute[4];
        // set the version attribute to the current version
        Trace.out("Adding Version attribute");
        // VERSION is common to every file system, so it is built once and copied into each
        // per-file-system list.
        attrList.add(crsFactory.create(ResourceType.ClusterResource.VERSION.name(),
                                       new Version().toString()));
        for (AsmClusterFileSystem acfs : acfsList)
        {
          String volname = acfs.getVolumeName();
          String voldev = acfs.getVolumeDevice();
          String dgname = acfs.getDiskGroup();
          Volume volume = null;
          try
          {
            volume = getVolume(volname, dgname);
          }
          catch (NotExistsException e)
          {
            // create the volume if not already existing
            Trace.out("Volume does not exists, creating a new volume");
            volume = createVolume(voldev, dgname, volname);
          } 
          // attributes of this file system only, on top of the common ones
          List<ResourceAttribute> fsAttrList = new ArrayList<ResourceAttribute>(attrList);
          AsmBaseFileSystemImpl abfsImpl = (AsmBaseFileSystemImpl)acfs;
          AsmBaseFileSystemImpl parentFS = (AsmBaseFileSystemImpl)abfsImpl.getNestedFS(abfsImpl.getMountPoint());
          fsAttrList.addAll(abfsImpl.generateFSDependencies(volume, null, parentFS));
          // add the INTERNAL_MOUNTPOINT_PATH attribute for the file system
          fsAttrList.add(crsFactory.create(ResourceType.AsmClusterFileSystem.INTERNAL_MOUNTPOINT_PATH.name(),
                                         abfsImpl.getInternalMountPoint()));
          
          CRSResourceImpl crsResImpl = (CRSResourceImpl)acfs.crsResource();
          crsResImpl.update(fsAttrList.toArray(new ResourceAttribute[fsAttrList.size()]));
        }
      }
    }
    catch (AsmClusterFileSystemException e)
    {
      throw new UpgradeException(PrCaMsgID.ACFS_UPGRADE_FAILED, e,
                                 Version.VersionEnum.V11204.toString(),
                                 Version.VersionEnum.V12101.toString());
    }
    catch (AlreadyExistsException e)
    {
      Trace.out(e);
    }
    catch (VolumeException e)
    {
      throw new UpgradeException(PrCaMsgID.ACFS_UPGRADE_FAILED, e,
                                 Version.VersionEnum.V11204.toString(),
                                 Version.VersionEnum.V12101.toString());
    }
    catch (ASMException e)
    {
      throw new UpgradeException(PrCaMsgID.ACFS_UPGRADE_FAILED, e,
                                 Version.VersionEnum.V11204.toString(),
                                 Version.VersionEnum.V12101.toString());
    }
    catch (CRSException e)
    {
      throw new UpgradeException(PrCaMsgID.ACFS_UPGRADE_FAILED, e,
                                 Version.VersionEnum.V11204.toString(),
                                 Version.VersionEnum.V12101.toString());
    }
    catch (NotExistsException e)
    {
      throw new UpgradeException(PrCaMsgID.ACFS_UPGRADE_FAILED, e,
                                 Version.VersionEnum.V11204.toString(),
                                 Version.VersionEnum.V12101.toString());
    }
    catch (SoftwareModuleException e)
    {
      throw new UpgradeException(PrCaMsgID.ACFS_UPGRADE_FAILED, e,
                                 Version.VersionEnum.V11204.toString(),
                                 Version.VersionEnum.V12101.toString());
    }
    catch (CmdToolUtilException e)
    {
      throw new UpgradeException(PrCaMsgID.ACFS_UPGRADE_FAILED, e,
                                 Version.VersionEnum.V11204.toString(),
                                 Version.VersionEnum.V12101.toString());
    }
  }

  /**
   * Add the crs user to each ACFS
   *
   * @throws UpgradeException
   *
   */
  public void upgradeACFS18000To19000FirstPhase() throws UpgradeException
  {
    try
    {
      CRSFactoryImpl.getInstance();
      List<AsmClusterFileSystem> acfsList = null;
      try
      {
        acfsList = getAsmClusterFileSystems();
      }
      catch (NotExistsException e)
      {
        // There is no ACFS resource to upgrade
        Trace.out("There is no ACFS resource to upgrade");
        return;
      }
      if (acfsList != null && acfsList.size() > 0)
      {  
        // The CRS user comes from node applications in a cluster and from the Oracle home owner
        // otherwise.
        String crsUser = "";
        if (Cluster.isCluster()) 
        {
          NodeApps nodeApps = new NodeApps(Cluster.getLocalNode());
          crsUser = nodeApps.getUserName();
          Trace.out("Is cluster. crsUser is %s", crsUser );
        }
        else
        {
          Util util = new Util();
          crsUser = util.getOracleUser(m_crsHome, null);
          Trace.out("Not cluster. crsUser is %s", crsUser );
        }
        for (AsmClusterFileSystem acfs : acfsList)
        {
          acfs.addUser(crsUser);
        }
      }
    }
    catch (AsmClusterFileSystemException e)
    {
      throw new UpgradeException(PrCaMsgID.ACFS_UPGRADE_FAILED, e,
                                 Version.VersionEnum.V18000.toString(),
                                 Version.VersionEnum.V19000.toString());
    }
    catch (AlreadyExistsException e)
    {
      Trace.out(e);
    }
    catch (UtilException e)
    {
      throw new UpgradeException(PrCaMsgID.ACFS_UPGRADE_FAILED, e,
                                 Version.VersionEnum.V18000.toString(),
                                 Version.VersionEnum.V19000.toString());
    }
    catch (NodeException e)
    {
      throw new UpgradeException(PrCaMsgID.ACFS_UPGRADE_FAILED, e,
                                 Version.VersionEnum.V18000.toString(),
                                 Version.VersionEnum.V19000.toString());
    }
    catch (CRSException e)
    {
      throw new UpgradeException(PrCaMsgID.ACFS_UPGRADE_FAILED, e,
                                 Version.VersionEnum.V18000.toString(),
                                 Version.VersionEnum.V19000.toString());
    }
    catch (ClusterException e)
    {
      throw new UpgradeException(PrCaMsgID.ACFS_UPGRADE_FAILED, e,
                                 Version.VersionEnum.V18000.toString(),
                                 Version.VersionEnum.V19000.toString());
    }

  }

  /**
   * Fill volume device canonical form for 12101 to 12102
   * during last phase of the upgrade
   *
   * @throws UpgradeException
   */
  public void upgradeVolume12101To12102LastPhase() throws UpgradeException
  {
    try
    {
      CRSFactoryImpl cf = CRSFactoryImpl.getInstance();
      cf.upgradeType(ResourceType.Volume.class);

      // Check if ACFS is supported
      if (!isACFSSupported(m_crsHome))
      {
        Trace.out("ACFS is not supported, skipping upgrade of ADVM resources ...");
        return;
      }
      HashMap<String, ResourceAttribute> attrMap = null;
      List<Volume> volList = null;
      try 
      {
        volList = getVolumes(null, null, null);
      }
      catch(NotExistsException nee)
      {
        Trace.out("No Volume resources found to upgrade");
        return;
      }
      if (volList.size() > 0 && volList != null)
      {
        attrMap = new HashMap<String, ResourceAttribute>();
        // One attribute object is reused for every volume; its value is overwritten before each
        // update.
        attrMap.put(ResourceType.Volume.CANONICAL_VOLUME_DEVICE.name(),
          cf.create(ResourceType.Volume.CANONICAL_VOLUME_DEVICE.name(), ""));
        for (Volume vol : volList)
        {
          // The canonical device form comes from the ADVM tools in the CRS home.
          ADVMUtil advmutil = new ADVMUtil(m_crsHome);
          String canVolDevice = advmutil.getCanonicalVolume(vol.getVolumeDevice());  
          Trace.out("Canonical form of the volume device = " + canVolDevice);
          attrMap.get(ResourceType.Volume.CANONICAL_VOLUME_DEVICE.name()).setValue(canVolDevice);
          
          ResourceAttribute[] attrArr = attrMap.values().toArray(new ResourceAttribute[attrMap.size()]);
          if (attrArr.length > 0)
          {
            CRSResourceImpl crsResImpl = (CRSResourceImpl) vol.crsResource();
            crsResImpl.update(attrArr);
          }
        }
      }
    }
    catch(VolumeException e)
    {
      throw new UpgradeException(PrCaMsgID.VOLUME_UPGRADE_FAILED, e,
          Version.VersionEnum.V12101, Version.VersionEnum.V12102);
    }
    catch(CmdToolUtilException e)
    {
      throw new UpgradeException(PrCaMsgID.VOLUME_UPGRADE_FAILED, e,
          Version.VersionEnum.V12101, Version.VersionEnum.V12102);
    }
    catch(CRSException e)
    {
      throw new UpgradeException(PrCaMsgID.VOLUME_UPGRADE_FAILED, e,
          Version.VersionEnum.V12101, Version.VersionEnum.V12102);
    }
    catch(NotExistsException e)
    {
      throw new UpgradeException(PrCaMsgID.VOLUME_UPGRADE_FAILED, e,
          Version.VersionEnum.V12101, Version.VersionEnum.V12102);
    }
    catch(AsmClusterFileSystemException e)
    {
      throw new UpgradeException(PrCaMsgID.VOLUME_UPGRADE_FAILED, e,
          Version.VersionEnum.V12101, Version.VersionEnum.V12102);
    }
  }
  /**
   * UpdateDependency when upgrading 12.1.0.2 to 12.2.0.1
   *
   * @throws UpgradeException
   */
  public void updateDependency12102To12201LastPhase() throws UpgradeException
  {
    List<Volume> volumeList = null;
    ProxyASM proxyasm = null;

    Trace.out("Calling updateDependency12102To12201LastPhase()");
    try
    {
      // A missing volume or proxy ASM resource only skips its own dependency update; the ASM
      // conversion update always runs.
      try
      {
        volumeList = getVolumes();
      }
      catch (NotExistsException e)
      {
        volumeList = null;
      }
      try
      {
        proxyasm = getProxyASM();
      }
      catch (NotExistsException e)
      {
        proxyasm = null;
      }
      if (proxyasm != null)
      {
        updateProxyASMDependencyOnASM(proxyasm, true);
      }
      if (volumeList != null)
      {
        updateFSDependencyOnVolumes(volumeList);
      }
      Trace.out("Calling updateDependenciesASMConversion(true)");
      updateDependenciesASMConversion(true);
    }
    catch (VolumeException e)
    {
      throw new UpgradeException(e);
    }
    catch (ASMException e)
    {
      throw new UpgradeException(e);
    }
  }

  /* FileSystem and volume validation routines */

  /** Checks if acfs is supported or not
   * @param oraHome
   *           -- specifies the oracle home
   * @return true if supported, otherwise false
   * @throws AsmClusterFileSystemException
   */
  public boolean isACFSSupported(String oraHome)
    throws AsmClusterFileSystemException
  {
    Trace.out("Entry: " + "oraHome=" + oraHome+", m_crsHome=" + m_crsHome);
    // if not unix, acfs should not be supported
    if (!(new SystemFactory()).CreateSystem().isUnixSystem())
      return false;

    try 
    {
      Trace.out("Checking if ACFS now...");
      // The driver state is checked with the tools of m_crsHome against the given oraHome.
      return (new USMDriverUtil(m_crsHome)).checkACFSState(
                              USMDriverUtil.ACFSDriverState.SUPPORTED, oraHome);
    }
    catch (CmdToolUtilException e)
    {
      throw new AsmClusterFileSystemException(e);
    }
  }

  /** Validates a diskgroup.
   * @param volume specifies the volume to be validated
   * @param dgName
   *           -- specifies the diskgroup name to be verified.
   * @return true if diskgroup name matches, otherwise false
   * @throws AsmClusterFileSystemException
   */
  private boolean isValidDiskGroup(Volume volume, String dgName)
    throws AsmClusterFileSystemException
  {
    // A null or blank disk group name is rejected rather than reported as a mismatch.
    if (null == dgName || dgName.trim().length() == 0)
    {
      throw new AsmClusterFileSystemException(
        PrCcMsgID.INVALID_PARAM_VALUE, "dgName", dgName);
    }
    String dName = volume.getDiskGroup().trim();
    Trace.out("Validate diskgroup " + dgName);
    // Both names are trimmed and compared case-insensitively, so " DATA" matches "data".
    return dgName.trim().equalsIgnoreCase(dName);
  }

  /** Validates a volume name
   * @param volume specifies the volume to be validated
   * @param volName
   *           -- specifies the volume name to be verified.
   * @return true if volume name matches, otherwise false
   * @throws AsmClusterFileSystemException
   */
  private boolean isValidVolume(Volume volume, String volName)
    throws AsmClusterFileSystemException
  {
    // A null or blank volume name is rejected rather than reported as a mismatch.
    if (null == volName || volName.trim().length() == 0)
    {
      throw new AsmClusterFileSystemException(
        PrCcMsgID.INVALID_PARAM_VALUE, "volName", volName);
    }
    String vName = volume.getVolumeName().trim();
    Trace.out("Validate volume name " + volName);
    // Both names are trimmed and compared case-insensitively.
    return volName.trim().equalsIgnoreCase(vName);
  }

  // Checks whether a file system uses the given mount point
  private boolean isFSMountPoint(String mountpoint, Boolean isClusterFS)
    throws AsmClusterFileSystemException
  {
    // A null or blank mount point is rejected; otherwise any matching file system, cluster or not
    // by isClusterFS, means in use.
    if ((null == mountpoint) || (mountpoint.trim().length() == 0))
    {
      throw new AsmClusterFileSystemException(
        PrCcMsgID.INVALID_PARAM_VALUE, "mountpointpath", mountpoint);
    }
    try
    {
      List<AsmBaseFileSystem> fsList = getValidationFileSystems(mountpoint, isClusterFS);
      if (fsList == null || fsList.size() <=0 )
      {
        return false;
      }
      Trace.out("Mount point in use by a file system");
      return true;
    }
    catch (NotExistsException nee)
    {
      Trace.out("No file systems where found for the specified mount point");
      return false;
    }
  }

  // Checks whether a file system resource on the given node uses the given
  // mount point
  private boolean isLocalFSMountPoint(String mountpoint, String nodeName)
    throws AsmClusterFileSystemException
  {
    // A null or blank mount point is rejected before the node lookup.
    if ((null == mountpoint) || (mountpoint.trim().length() == 0))
    {
      throw new AsmClusterFileSystemException(
        PrCcMsgID.INVALID_PARAM_VALUE, "mountpointpath", mountpoint);
    }
    try
    {
      List<AsmBaseFileSystem> fsList = getNLocalFileSystems(mountpoint, nodeName);
      if (fsList == null || fsList.size() <=0 )
      {
        return false;
      }
      Trace.out("Mount point path in use by a fle system resource in node "
                + nodeName);
      return true;
    }
    catch (NotExistsException nee)
    {
      Trace.out("No file system resources where found with the specified mount point and node");
      return false;
    }
  }

  /**
   * Not implemented yet; always reports that the cluster is not a DBAAS cluster
   * @return false
   */
  public static boolean isDBAASCluster()
  {
    Trace.out("isDBAASCluster: Not implemented yet");
    return false;
  }

  /**
   * Matches name=value pairs where the value is a single word, a double-quoted string or a
   * single-quoted string; quoted values may hold spaces but not their own quote character, e.g.
   * a="x y" or b='z'.
   */
  public static Pattern getParamPattern() {
    return  Pattern.compile("((\\w+\\s*)=(\\s*\\w+))|((\\w+\\s*)=\\s*\"(([^\"])*)\")|((\\w+\\s*)=\\s*'(([^'])*)')");
  }

  
  /**
   * The fixed default count of ASM instances is 3.
   */
  public int getDefaultASMCount() {
    return 3;
  }

  /**
   * A missing ASM resource is reported as NONE instead of an exception.
   */
  public ASMPresence getASMPresence() throws ASMException {
    try
    {
      ASM asm = getASM();
      return asm.getPresence();
    }
    catch(NotExistsException e)
    {
      return ASMPresence.NONE;
    }
  }
  
  /**
   * Get ASM mode
   * @return ASM registration mode
   * @throws ASMException.
   */
  public ASMMode getASMMode() throws ASMException
  {
    // The mode is cached in a static field, so it is read from ClusterUtil once per JVM and shared
    // by all instances; a failed read leaves it null and the next call tries again.
    if (m_asmmode == null)
    {
      try 
      {
        m_asmmode = new ClusterUtil().getASMMode();
        Trace.out("ASMMode = "+m_asmmode);
      }
      catch(ClusterUtilException ce)
      {
        throw new ASMException(PrCaMsgID.GET_ASM_MODE_FAILED, ce);
      }
    }

    return m_asmmode;
  }
  
  /**
   * Get connection info from a certain IO Server instance or local ASM instance
   * @param isIOServer Whether to get from a certain IO Server instance.
   *                   If it is true, get connection info from a certain
   *                   IO Server instance specified by svcName or instName
   *                   otherwise, get from the ASM instance
   * @param svcName database service name
   * @param instName IOServer instance name
   * @param connID client ID
   * @return ConnectionInfo connection info
   * @throws ASMException if failed to get connection info
   */
  public ConnectionInfo getConnectionInfo(boolean isIOServer, 
                                          String svcName, 
                                          String instName, 
                                          String connID)
    throws ASMException
  {
    // A timeout of 30 tries is used when none is given.
    return getConnectionInfo(isIOServer, svcName, instName, connID, 30);
  }

  public ConnectionInfo getConnectionInfoFromASMListener(boolean isIOServer, 
                                                         String svcName, 
                                                         String instName, 
                                                         String connID,
                                                         int timeout)
    throws ASMException
  {
    return getConnectionInfoInt(isIOServer, svcName, instName, connID, timeout, true);
  }

  public ConnectionInfo getConnectionInfo(boolean isIOServer, 
                                          String svcName, 
                                          String instName, 
                                          String connID,
                                          int timeout)
    throws ASMException
  {
    return getConnectionInfoInt(isIOServer, svcName, instName, connID, timeout, false);
  }

  public ConnectionInfo getConnectionInfoInt(boolean isIOServer,
                                             String svcName, 
                                             String instName,
                                             String connID, 
                                             int timeout,
                                             boolean useASMListener)
    throws ASMException
  {
    // The native HAS library is loaded once per JVM and only when absent; ConnNative calls below
    // depend on it being loaded first.
    NativeSystem m_system = (new SystemFactory()).CreateSystem();
    try
    {
      if (!m_system.isLibraryLoaded())
        m_system.loadSRVMHASNativeLibrary();
    }
    catch (NativeException ne)
    {
      throw new ASMException(ne);
    }

    ConnNativeResult result = null;
    String connStr = null;
    if (!isIOServer)
    {
      Trace.out( "Get connection info from ASM for service: " + svcName + 
                 ", instance: " + instName + ", connection id: " + connID);
    }
    else
    {
      Trace.out( "Get connection info from IOServer for service: " + svcName + 
                 ", instance: " + instName + ", connection id: " + connID);
    }

    try
    {
      // Stays 0 unless a native call sets it.
      int clusterType = 0; 
      HashMap<String, String> credMap = null;
      boolean isClientCluster = isClientMode();
      if (isClientCluster)
      {
        // Client cluster: get the connection info directly, no retry
        try
        {
          result = new ConnNativeResult();
          clusterType = ConnNative.getConnectionInfoInt(result, isIOServer, svcName, instName, connID, useASMListener);

          connStr = result.getConnectionStr();
          Trace.out( "Connection string in client cluster is " +connStr);
          credMap = result.getCredMap();
        }
        catch (ConnNativeException e)
        {
          throw new ASMException(e);
        }
      }
      else // Get connection string from local ASM instance, retry
      {
        boolean isASM = false;
        // Non-client clusters poll for a running ASM resource up to timeout tries, sleeping 10
        // seconds between failed tries; the default timeout of 30 gives about 300 seconds in all.
        for (int indx = 1; indx <= timeout; indx++)
        {
          try
          {
            Trace.out( "ASM resource check. Trial " + indx);
            ASM asm = getASM();
            if (asm != null && asm.isRunning())
            {
              isASM = true;
              result = new ConnNativeResult();

              clusterType = ConnNative.getConnectionInfoInt(result, isIOServer, svcName, instName, connID, useASMListener);
    
              if (result != null)
              {
                connStr = result.getConnectionStr();
                Trace.out( "Connection string is " +connStr);
                credMap = result.getCredMap();
                break;
              }
            }
          }
          catch(Exception e)
          {
            // Running ASM resource not found yet
            if (indx == timeout)
            {
              Trace.out("Timeout, throw exception");
              throw new ASMException(e);
            }
            Trace.out("Running ASM resource not found yet in trial " + indx + ". Not an error");
          }
          // No sleep follows a try where ASM was found running, so a found ASM without a result
          // loops again at once.
          if (!isASM)
          {
            try
            {
              Thread.sleep(10000);
            }
            catch(InterruptedException e)
            {
              throw new ASMException(e);
            }
          }
        }
      }
      // The native call returns the cluster type as an int, mapped to an ASMMode; it stays 0 if
      // the loop ends without reaching ASM, and an unmapped value becomes an ASMException.
      ASMMode asmMode = ASMMode.getEnumMember(clusterType);
      return new ConnectionInfo(connStr, credMap, connID, asmMode);
    }
    catch(EnumConstNotFoundException e)
    {
      throw new ASMException(e);
    }
  }

  /**
   * Change the target instance value for specified IOServer instances
   * 
   * @param targetInst  The new target instance value
   * @param instNames   The array of the IOServer instance names to be set
   */
  public void updateIosTargetForInstances(String targetInst, String [] instNames)
    throws ASMException
  {
    try
    {
      Trace.out("Update target instance for specified IOServer instances ...");
      IOServerImpl iosImpl = new IOServerImpl(CRSFactoryImpl.getInstance().create(
                                     ResourceType.IOServer.NAME.name(), IOServerImpl.getResourceName()));
      CRSResourceImpl crsRes = (CRSResourceImpl)iosImpl.crsResource();
      List<IOServerInstance> iosInsts = iosImpl.instances();
      ArrayList<Node> runningNodeList = new ArrayList<Node>();
      StringBuilder notRunningInsts = new StringBuilder();
      // Every requested name must match an instance's user-assigned name exactly, case included;
      // unmatched names are gathered as a comma-separated list, e.g. "ios1,ios3".
      for (String instName: instNames)
      {
        boolean found= false;
        for (IOServerInstance inst : iosInsts)
        {
          String runningInstName = inst.getUserAssignedName();
          if (instName.equals(runningInstName))
          {
            Node runningNode = inst.node();
            Trace.out("Found IOServer instance: " + runningInstName + " running on node " + runningNode.getName());
            runningNodeList.add(runningNode);
            found = true;
            break;
          }
        }
        if (!found)
        {
          if (notRunningInsts.length() != 0)
          {
            notRunningInsts.append(",");
          }
          notRunningInsts.append(instName);
        }
      }

      // If any name is not running, nothing is updated; the target changes only when all instances
      // were found.
      if (notRunningInsts.length() > 0)
      {
        throw new ASMException(PrCaMsgID.IOS_INSTANCES_NOT_RUNNING, notRunningInsts.toString()); 
      }

      updateIosTarget(iosImpl, targetInst, runningNodeList); 
    }
    catch(CRSException e)
    {
      throw new ASMException(e);
    }
    catch(AlreadyStoppedException ase)
    {
      throw new ASMException(ase);
    }
    catch(InstanceException e)
    {
      throw new ASMException(e);
    }
    catch(NotExistsException e)
    {
      throw new ASMException(e);
    }
    catch(NodeException e)
    {
      throw new ASMException(e);
    }
  }

}
