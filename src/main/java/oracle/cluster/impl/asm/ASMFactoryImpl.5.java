package oracle.cluster.impl.asm;
import oracle.cluster.asm.ACFSRM;
import oracle.cluster.asm.ACFSRemote;
import oracle.cluster.asm.ASM;
import oracle.cluster.asm.ASMException;
import oracle.cluster.asm.ASMMode;
import oracle.cluster.asm.ASMPresence;
import oracle.cluster.asm.AsmClusterFileSystem;
import oracle.cluster.asm.AsmClusterFileSystemException;
import oracle.cluster.asm.CCMB;
import oracle.cluster.asm.ClusterASM;
import oracle.cluster.asm.FSEnums;
import oracle.cluster.asm.FileSystemOptionalArgs;
import oracle.cluster.asm.IOServer;
import oracle.cluster.asm.ProxyASM;
import oracle.cluster.cmdtools.ASMCMDUtil;
import oracle.cluster.cmdtools.CmdToolUtilException;
import oracle.cluster.cmdtools.OFSUtil;
import oracle.cluster.common.InvalidArgsException;
import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.crs.CRSException;
import oracle.cluster.crs.CRSResource;
import oracle.cluster.impl.crs.CRSFactoryImpl;
import oracle.cluster.impl.crs.CRSResourceImpl;
import oracle.cluster.impl.crs.ResourceAttribute;
import oracle.cluster.impl.crs.ResourceLiterals;
import oracle.cluster.impl.crs.ResourceType;
import oracle.cluster.impl.nodeapps.NodeAppsFactoryImpl;
import oracle.cluster.impl.util.Utils;
import oracle.cluster.nodeapps.Listener;
import oracle.cluster.resources.PrCaMsgID;
import oracle.cluster.resources.PrCcMsgID;
import oracle.cluster.resources.PrCrMsgID;
import oracle.cluster.resources.PrCzMsgID;
import oracle.cluster.util.AlreadyExistsException;
import oracle.cluster.util.AlreadyRunningException;
import oracle.cluster.util.NotExistsException;
import oracle.ops.mgmt.cluster.Cluster;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.has.Util;
import oracle.ops.mgmt.has.UtilException;
import oracle.ops.mgmt.trace.Trace;

public class ASMFactoryImpl
{

  private ProxyASM doCreateProxyASM(
    final String                       pfile
  , final Version              asmVersion
  , final boolean                                      clusterstor
  ) throws
    AlreadyExistsException
  , ASMException
  {
    try {
      Trace.out("Construct proxyAsmImpl");
      ProxyASMImpl  proxyAsmImpl  =
        new ProxyASMImpl  (CRSFactoryImpl.getInstance().create(ResourceType.ProxyASM.NAME.name(),
          ProxyASMImpl.getResourceName()));
      Trace.out("Creating proxyAsm");
      // The resource name is fixed by ProxyASMImpl, so only one proxy ASM resource can exist. A
      // second create is expected to surface as AlreadyExistsException.
      proxyAsmImpl.create (pfile, asmVersion, clusterstor);
      return                      proxyAsmImpl;
    } catch (CRSException e) {
      // The message arguments are the resource name and the requested version; asmVersion must not
      // be null, or this handler itself throws.
      Object args[] = {ProxyASMImpl.getResourceName(), asmVersion.toString()};
      throw new ASMException (PrCaMsgID.ASM_CREATE_FAILED, e, args);
    }
  }

  public IOServer createIOServer(String pfile, int iomem, Version asmVersion) throws AlreadyExistsException, ASMException
  {
    // With no listener given, null is passed for lsnr.
    return createIOServer(pfile, iomem, null, asmVersion);
  }

  public IOServer createIOServer(int iomem, Listener lsnr, Version asmVersion) throws AlreadyExistsException, ASMException
  {
    // With no pfile given, null is passed for pfile.
    return createIOServer(null, iomem, lsnr, asmVersion);
  }

  public IOServer createIOServer(String pfile, int iomem, Listener lsnr, Version asmVersion) throws AlreadyExistsException, ASMException
  {
    try {
      Trace.out("Construct ioserverImpl");
      IOServerImpl ioserverImpl = new IOServerImpl(CRSFactoryImpl.getInstance().create(ResourceType.IOServer.NAME.name(),
        IOServerImpl.getResourceName()));
      Trace.out("Creating ioserver");
      ioserverImpl.create(pfile, iomem, lsnr, asmVersion);
      return ioserverImpl;
    }
    catch(CRSException e)
    {
      // asmVersion must be non-null here as well, or building the error arguments fails.
      Object args[] = {IOServerImpl.getResourceName(), asmVersion.toString()};
      throw new ASMException(PrCaMsgID.ASM_CREATE_FAILED, e, args);
    }
  }

  /**
  * Create CCM daemon resource
  */
  public CCMB createCCMB()
  throws AlreadyExistsException, ASMException {
    // The no-argument form always enforces the client-mode check.
    return createCCMB(false);
  }

  public CCMB createCCMB(boolean force)
    throws AlreadyExistsException, ASMException
  {
    try
    {
      // When force is true the client-mode check is skipped, and the resource is created whatever
      // the ASM mode.
      if (! force)
      {
        // unsupported unless in client mode
        if (! isClientMode())
        {
          Trace.out("CCMB is not supported in client ASM");
          throw new ASMException(PrCaMsgID.UNSUPPORTED_CCMB_ASM_CLUSTER, true);
        }
      }
      Trace.out("Construct CCMBImpl");
      CCMBImpl ccmImpl = new CCMBImpl(CRSFactoryImpl.getInstance().create(ResourceType.CCMB.NAME.name(),
                                                                          CCMBImpl.getResourceName()));
      Trace.out("Creating CCMB");
      ccmImpl.create();
      return ccmImpl;
    }
    catch (CRSException ce)
    {
      throw new ASMException(ce);
    }
  }

  /**
  * Create ACFSRemote resource.
  * @throws AlreadyExistsException if resource already exists.
  * @throws ASMException on failure to create resource.
  */
  public ACFSRemote createACFSRemote()
  throws AlreadyExistsException, ASMException {
    // The no-argument form always enforces the client-mode check.
    return createACFSRemote(false);
  }

  public ACFSRemote createACFSRemote(boolean force)
  throws AlreadyExistsException, ASMException {
    try {
      // When force is true the client-mode check is skipped.
      if (! force) {
        // unsupported unless in client mode
        if (! isClientMode()) {
          Trace.out ("ACFSRemote is not supported in client ASM");
          throw new ASMException (
            PrCzMsgID.UNSUPPORTED_ACFSREMOTE_ASM_CLUSTER, true);
        }
      }
      Trace.out ("Construct ACFSRemoteImpl");
      ACFSRemoteImpl  acfsRemote  = new ACFSRemoteImpl (
        CRSFactoryImpl.getInstance().create (
          ResourceType.ACFSREMOTE.NAME.name()
        , ACFSRemoteImpl.getResourceName ()));
      Trace.out ("Creating ACFSREMOTE");
      acfsRemote.create ();
      return           acfsRemote;
    } catch (CRSException ce) {

      throw new ASMException (ce);
    }
  }

  /**
  * Create ACFSRM daemon resource
  */
  public ACFSRM createACFSRM()
  throws AlreadyExistsException, ASMException {
    // The no-argument form always enforces the client-mode check.
    return createACFSRM(false);
  }

  public ACFSRM createACFSRM(boolean force)
    throws AlreadyExistsException, ASMException
  {
    try
    {
      // When force is true the client-mode check is skipped.
      if (! force)
      {
        // unsupported unless in client mode
        if (! isClientMode())
        {
          Trace.out ("ACFSRM is not supported in client ASM");
          throw new ASMException (
            PrCzMsgID.UNSUPPORTED_ACFSREMOTE_ASM_CLUSTER, true);
        }
      }
      Trace.out ("Construct CCMBImpl");
      ACFSRMImpl  acfsRM  = new ACFSRMImpl (
        CRSFactoryImpl.getInstance().create (
          ResourceType.ACFSRM.NAME.name()
        , ACFSRMImpl.getResourceName ()));
      Trace.out ("Creating ACFSRM");
      acfsRM.create ();
      return        acfsRM;
    } catch (CRSException ce) {

      throw new ASMException (ce);
    }
  }

  public ASM getASM()
    throws NotExistsException, ASMException
  {
    try
    {
      // The ASM mode is read only on a cluster. On a standalone node the mode stays null and
      // neither mode branch below runs.
      boolean clusterASM = Cluster.isCluster();
      ASMMode mode = null;
      if(clusterASM)
      {
        mode = getASMMode();
      }
      ASMImpl  asmImpl = null;
      // Build the base ASMImpl first as the default handle. It is replaced only when the node is
      // clustered and the mode is REMOTE; every other case returns this object.
      asmImpl = new ASMImpl(CRSFactoryImpl.getInstance().create(ResourceType.ClusterASM.NAME.name(), ASMImpl.getResourceName()));
      if(clusterASM)
      {
        if (mode == ASMMode.REMOTE)
        {
          Trace.out("ASM mode is near-ASM");
          // In REMOTE mode the same resource type and name are wrapped in ClusterASMImpl, so
          // callers get the ClusterASM view of the same CRS resource.
          asmImpl = new ClusterASMImpl(CRSFactoryImpl.getInstance().create(ResourceType.ClusterASM.NAME.name(),
                    ASMImpl.getResourceName()));
        }
        else if (mode == ASMMode.CLIENT)
        {
          Trace.out("ASM mode is CLIENT");
          try {
            // In CLIENT mode the lookup is done here so that a missing resource is reported with
            // the client-cluster message, not the generic lookup failure.
            asmImpl.crsResource();
          } catch (NotExistsException nee) {
            throw new NotExistsException(PrCaMsgID.ASM_CLIENT_CLUSTER, nee,
              new Object[] { clusterASM });
          }
        }
      }
      // This runs in every mode, including right after the CLIENT check, so a missing resource
      // always ends in NotExistsException before anything is returned.
      asmImpl.crsResource();
      return asmImpl;
    }
    catch(CRSException e)
    {
      // CRS errors are wrapped without a message id of their own, so the cause carries the detail.
      throw new ASMException(e);
    }
  } // end getASM()

  public ClusterASM getClusterASM()
    throws NotExistsException, ASMException
  {
    try
    {
      ClusterASMImpl  asmImpl = new ClusterASMImpl(CRSFactoryImpl.getInstance().create(ResourceType.ClusterASM.NAME.name(), ClusterASMImpl.getResourceName()));

      CRSResource crsRes = asmImpl.crsResource();
      // Reading the TYPE attribute requires the concrete CRSResourceImpl; the cast relies on
      // crsResource() returning that class.
      ResourceAttribute attr = ((CRSResourceImpl)crsRes).getAttribute(ResourceLiterals.TYPE.name());


      Trace.out("Resource type is " + attr.getValue());

      attr.getValue();

      // A resource that exists but whose presence is not REMOTE is reported as a failed lookup.
      // Callers cannot tell this case apart from a missing resource.
      if(asmImpl.getPresence() != ASMPresence.REMOTE)
      {
        throw new NotExistsException(PrCrMsgID.RES_LOOKUP_FAILED,
          new Object[]{ClusterASMImpl.getResourceName(), ResourceType.ClusterASM.NAME.toString()});
      }
      return  asmImpl;

    }
    catch(CRSException e)
    {
      throw new ASMException(e);
    }
  }

  public ProxyASM getProxyASM()
    throws NotExistsException, ASMException
  {
    try
    {
      ProxyASMImpl proxyasmImpl = new ProxyASMImpl(CRSFactoryImpl.getInstance().create(ResourceType.ProxyASM.NAME.name(),
        ProxyASMImpl.getResourceName()));

      // The lookup exists to fail early with NotExistsException; its result is not kept.
      proxyasmImpl.crsResource();
    return proxyasmImpl;
    }
    catch(CRSException e)
    {
      throw new ASMException(e);
    }
  }
  public IOServer getIOServer()
    throws NotExistsException, ASMException
  {
    try
    {
      IOServerImpl ioserverImpl = new IOServerImpl(CRSFactoryImpl.getInstance().create(ResourceType.IOServer.NAME.name(),
        IOServerImpl.getResourceName()));

      // The lookup only proves the resource exists; the returned handle is built from the resource
      // name, not from this result.
      ioserverImpl.crsResource();
      return ioserverImpl;

    }
    catch(CRSException e)
    {
      throw new ASMException(e);
    }
  }
  public CCMB getCCMB()
    throws NotExistsException, ASMException
  {
    try
    {
      ResourceAttribute nameAttr = CRSFactoryImpl.getInstance().create(ResourceType.CCMB.NAME.name(),
        CCMBImpl.getResourceName());
      // The get call only confirms that the resource is registered, and its result is discarded.
      // The handle is then built from the name attribute, so it holds no cached state.
      CRSFactoryImpl.getInstance().get(nameAttr);
      CCMBImpl ccmImpl = new CCMBImpl(nameAttr);
      return  ccmImpl;
    }
    catch (CRSException e)
    {
      throw new ASMException(e);
    }
    catch (SoftwareModuleException sme)
    {
      throw new ASMException(sme);
    }
  }

  /**
  *  Get the ACFSRemote resource if it exists
  */
  public ACFSRemote getACFSRemote()
  throws NotExistsException, ASMException {
    try {
      ResourceAttribute nameAttr = CRSFactoryImpl.getInstance().create(
        ResourceType.ACFSREMOTE.NAME.name(), ACFSRemoteImpl.getResourceName());
      // This is the same existence check as for CCMB; a SoftwareModuleException from the lookup is
      // also wrapped as ASMException.
      CRSFactoryImpl.getInstance().get(nameAttr);
      ACFSRemoteImpl acfsRemote = new ACFSRemoteImpl(nameAttr);
      return acfsRemote;
    } catch (CRSException e) {
      throw new ASMException(e);
    } catch (SoftwareModuleException sme) {
      throw new ASMException(sme);
    }
  }

  /**
  * Get ACFSRM daemon resource
  */
  public ACFSRM getACFSRM()
  throws NotExistsException, ASMException {
    try {
      ResourceAttribute nameAttr = CRSFactoryImpl.getInstance().create(
        ResourceType.ACFSRM.NAME.name(), ACFSRMImpl.getResourceName());
      // This is the same existence check as for CCMB.
      CRSFactoryImpl.getInstance().get(nameAttr);
      ACFSRMImpl acfsRm = new ACFSRMImpl(nameAttr);
      return acfsRm;
    } catch (CRSException e) {
      throw new ASMException(e);
    } catch (SoftwareModuleException sme) {
      throw new ASMException(sme);
    }
  }

  /**
   * Create a file system on a specified ASM disk group, mount the file system
   * and create a file system resource in Oracle Clusterware.
   *
   * @param dgName   name of disk group on which the file system is to be created
   * @param fsName   name of the file system to be created
   * @param mountPath  full path of the mount point for the file system
   * @param sizeMb     size in megabytes of file system
   *
   * @exception AsmClusterFileSystemException on failure to create the file system
   */
  public void createACFSFileSystem (
      String dgName, String fsName, String mountPath, int sizeMb)

    throws AsmClusterFileSystemException {

    try {

      String crsHome      = "";
      try {

        // The root check and input validation run before anything is created, so a bad call leaves
        // no volume behind.
        NodeAppsFactoryImpl.getInstance().assertRoot ();
        Utils.assertInput (dgName,       "dgName");
        Utils.assertInput (fsName,       "fsName");
        Utils.assertInput (mountPath,    "mountPath");
        // crsHome is always assigned when this block completes, because every failure above it
        // throws.
        crsHome     = new Util ().getCRSHome ();
      } catch (InvalidArgsException iae) {

        Trace.out ("Empty or null input");
        throw new AsmClusterFileSystemException (iae);
      } catch (UtilException ue) {

        Trace.out ("failed to retrieve CRS home");
        throw new AsmClusterFileSystemException (ue);
      } catch (SoftwareModuleException sme) {
        Trace.out("failed to assert root");
        throw new AsmClusterFileSystemException (sme);
      }
      // The ASMCMD helper is bound to the CRS home found above.
      ASMCMDUtil  asmcmdUtil  = new ASMCMDUtil (crsHome, null, new Version());
      OFSUtil     ofsUtil     = new OFSUtil (true);
      String voldevice      = "";
      String crsUser        = new Util().getCRSUser ();

      /*
       * Create the volume on the specified ASM disk group.
       */
      asmcmdUtil.createVolumeMB (dgName, fsName, crsUser, sizeMb);
      try {

        // A volume that was just created but has no device path is treated as a create failure.
        // The volume is not removed.
        voldevice   = asmcmdUtil.getVolumeDevice (dgName, fsName, crsUser);
      } catch (NotExistsException nee) {

        Trace.out ("Volume device not found for volume " + fsName);
        throw new AsmClusterFileSystemException (PrCaMsgID.CREATE_ACFS_FAILED,
          nee);
      }
      /*
       * Format the file system onto the volume.
       */
      ofsUtil.createACFSfs (voldevice);
      /*
       * Create resource for the new file system in Oracle Clusterware.
       */
      AsmClusterFileSystem  acfs  = null;
      try {

        Trace.out ("Creating file system resource");
        FileSystemOptionalArgs  fsopts    = new FileSystemOptionalArgs ();

        fsopts.setVolumeDevicePath (voldevice);
        fsopts.setMountPointPath (mountPath);
        fsopts.setFSType (FSEnums.FSTypeEnum.ACFS);
        // Only the device, mount path and ACFS type are set; users, options and description stay
        // at their defaults.
        acfs   =
          createAsmClusterFileSystem (fsopts, new Version ());
      } catch (AsmClusterFileSystemException ae) {

        Trace.out ("failed to create file system resource");
        throw new AsmClusterFileSystemException (
          PrCaMsgID.CREATE_ACFS_FAILED, ae);
      }
      /*
       * Invoke start to ensure that file system is mounted.
       */
      try {

        Trace.out ("Mounting new file system in mount path " + mountPath);
        // Starting the resource is what mounts the file system. No earlier step is undone if this
        // fails.
        acfs.start ();
      } catch (AlreadyRunningException are) {

        // A resource that is already running is treated as a failure of the whole create, not as
        // success.
        Trace.out ("file system already running");
        throw new AsmClusterFileSystemException (
          PrCaMsgID.CREATE_ACFS_FAILED, are);
      } catch (SoftwareModuleException sme) {

        Trace.out ("failed to mount file system");
        throw new AsmClusterFileSystemException (
          PrCaMsgID.CREATE_ACFS_FAILED, sme);
      }
    } catch (UtilException ue) {

      Trace.out ("failed to retrieve the CRS user");
      throw new AsmClusterFileSystemException (
        PrCaMsgID.CREATE_ACFS_FAILED, ue);
    } catch (CmdToolUtilException ctue) {

      Trace.out ("failed to initiate util");
      throw new AsmClusterFileSystemException (
        PrCaMsgID.CREATE_ACFS_FAILED, ctue);
    } catch (AlreadyExistsException aee) {

      // AlreadyExistsException from the volume step is reported as a creation failure for this
      // file system.
      Trace.out ("Volume" + fsName + " already exists");
      throw new AsmClusterFileSystemException (
        PrCaMsgID.CREATE_ACFS_FAILED, aee);
    } catch (NotExistsException nee) {

      Trace.out ("Disk group" + dgName + " not found");
      throw new AsmClusterFileSystemException (
        PrCaMsgID.CREATE_ACFS_FAILED, nee);
    }
  }

  /**
  * Create an AsmClusterFileSystem object without a mount point.
  * @param volDevice Volume device, e.g. /dev/asm/volume_host_acfs1-164
  * @return A new <code>AsmClusterFileSystem</code> object is created.
  * @exception AlreadyExistsException if the <code>AsmClusterFileSystem</code>
  *            object already exists.
  * @exception AsmClusterFileSystemException on failure to create
  *            AsmClusterFileSystem object.
  */
  public AsmClusterFileSystem createAsmClusterFileSystem(String volDevice,
    String volName, String dgName, Version version)
  throws AlreadyExistsException, AsmClusterFileSystemException {
    // There is no mount point and an empty user list; the ACFS support check stays on, through the
    // overload it delegates to.
    return createAsmClusterFileSystem(volDevice, volName, dgName, null,
      new String[0], null, null, null, version);
  }

  public AsmClusterFileSystem createAsmClusterFileSystem(String volDevice,
    String volName, String dgName, String mountPoint, Version version)
  throws AlreadyExistsException, AsmClusterFileSystemException {
    // A blank or whitespace-only mount point is rejected here, because this overload exists to
    // require one.
    if ((null == mountPoint) || (mountPoint.trim().length() == 0)) {
      throw new AsmClusterFileSystemException (
        PrCcMsgID.INVALID_PARAM_VALUE, "mountPoint", mountPoint);
    }
    return createAsmClusterFileSystem(volDevice, volName, dgName, mountPoint,
      new String[0], null, null, null, version);
  }

  public AsmClusterFileSystem createAsmClusterFileSystem(String volDevice,
    String volName, String dgName, Version version, String user)
  throws AlreadyExistsException, AsmClusterFileSystemException {
    // A blank user is rejected before delegating, so the one-element user array never holds an
    // empty name.
    if ((null == user) || (user.trim().length() == 0)) {
      throw new AsmClusterFileSystemException (
        PrCcMsgID.INVALID_PARAM_VALUE, "user", user);
    }
    return createAsmClusterFileSystem(volDevice, volName, dgName, null,
      new String[] { user }, null, null, null, version);
  }

  public AsmClusterFileSystem createAsmClusterFileSystem(String volDevice,
    String volName, String dgName, String mountPoint, String user,
    Version version)
  throws AlreadyExistsException, AsmClusterFileSystemException {
    // The user is not validated in this form, so a null user becomes a one-element array holding
    // null.
    return createAsmClusterFileSystem(volDevice, volName, dgName, mountPoint,
      new String[] {user}, null, null, null, version);
  }

  public AsmClusterFileSystem createAsmClusterFileSystem(String volDevice,
    String volName, String dgName, String mountPoint, String user,
    Version version, boolean chckACFSSupp)
  throws AlreadyExistsException, AsmClusterFileSystemException {
    // This form is the only simple overload that lets the caller turn the ACFS support check off;
    // ghCreated and isClientCluster are forced to false.
    return internalCreateAsmClusterFileSystem(volDevice, volName, dgName,
      mountPoint,
      null, null, null,
      new String[] {user}, null, null, null,
      false, false, version, chckACFSSupp);
  }

  public AsmClusterFileSystem createAsmClusterFileSystem(String volDevice,
    String volName, String dgName, String mountPoint,
    String user, String fsOptions, String description, Version version)
  throws AlreadyExistsException, AsmClusterFileSystemException {
    return createAsmClusterFileSystem(volDevice, volName, dgName, mountPoint,
      new String[] { user }, fsOptions, description, null, version);
  }

  public AsmClusterFileSystem createAsmClusterFileSystem(String volDevice,
    String volName, String dgName, String mountPoint, String user,
    String fsOptions, String description, String[] auxvolumes,
    Version version)
  throws AlreadyExistsException, AsmClusterFileSystemException {
    return createAsmClusterFileSystem(volDevice, volName, dgName, mountPoint,
      new String[] { user }, fsOptions, description, auxvolumes, version);
  }

  public AsmClusterFileSystem createAsmClusterFileSystem(String volDevice,
    String volName, String dgName, String mountPoint, String[] users,
    String fsOptions, String description, String[] auxvolumes,
    Version version)
  throws AlreadyExistsException, AsmClusterFileSystemException {
    return createAsmClusterFileSystem(volDevice, volName, dgName, mountPoint,
      users, fsOptions, description, auxvolumes, false, false, version);
  }

  public AsmClusterFileSystem createAsmClusterFileSystem(String volDevice,
    String mountPoint, String[] users,
    String fsOptions, String description, String[] auxvolumes,
    boolean ghCreated, boolean isClientCluster, Version version)
  throws AlreadyExistsException, AsmClusterFileSystemException {
    // Volume and disk group names are passed as null; only the device path identifies the volume.
    return createAsmClusterFileSystem(volDevice, null, null, mountPoint,
      users, fsOptions, description, auxvolumes,
      ghCreated, isClientCluster, version);
  }

  public AsmClusterFileSystem createAsmClusterFileSystem(String volDevice,
    String volName, String dgName, String mountPoint, String[] users,
    String fsOptions, String description, String[] auxvolumes,
    boolean ghCreated, Version version)
  throws AlreadyExistsException, AsmClusterFileSystemException {
    return createAsmClusterFileSystem(volDevice, volName, dgName, mountPoint,
      users, fsOptions, description, auxvolumes, ghCreated, false, version);
  }

  public AsmClusterFileSystem createAsmClusterFileSystem(String volDevice,
    String volName, String dgName, String mountPoint, String[] users,
    String fsOptions, String description, String[] auxvolumes,
    boolean ghCreated, boolean isClientCluster, Version version)
  throws AlreadyExistsException, AsmClusterFileSystemException {
    // Mount owner, group and permissions are left null, and the ACFS support check is always on.
    return internalCreateAsmClusterFileSystem(volDevice, volName, dgName,
      mountPoint,
      null, null, null,
      users, fsOptions, description, auxvolumes,
      ghCreated, isClientCluster, version, true);
  }

  public AsmClusterFileSystem createAsmClusterFileSystem(String volDevice,
    String volName, String dgName, String mountPoint,
    String mntOwner, String mntGroup, String mntPerm, String[] users,
    String fsOptions, String description, String[] auxvolumes,
    boolean ghCreated, Version version)
  throws AlreadyExistsException, AsmClusterFileSystemException {
    // This form sets owner, group and permissions, never marks a client cluster, and always checks
    // ACFS support.
    return internalCreateAsmClusterFileSystem(volDevice, volName, dgName,
      mountPoint,
      mntOwner, mntGroup, mntPerm,
      users, fsOptions, description, auxvolumes,
      ghCreated, false, version, true);
  }

  public AsmClusterFileSystem createAsmClusterFileSystem(String volDevice,
    String volName, String dgName, String mountPoint,
    String mntOwner, String mntGroup, String mntPerm, String[] users,
    String fsOptions, String description, String[] auxvolumes,
    boolean ghCreated, boolean isClientCluster, Version version,
    boolean chckACFSSupp)
  throws AlreadyExistsException, AsmClusterFileSystemException {
    // This is the full form; every argument passes through unchanged.
    return internalCreateAsmClusterFileSystem(volDevice, volName, dgName,
      mountPoint,
      mntOwner, mntGroup, mntPerm,
      users, fsOptions, description, auxvolumes,
      ghCreated, isClientCluster, version, chckACFSSupp);
  }
}
