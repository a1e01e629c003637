package oracle.cluster.impl.asm;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import oracle.cluster.asm.ASMException;
import oracle.cluster.asm.ASMPresence;
import oracle.cluster.asm.AsmBaseFileSystem;
import oracle.cluster.asm.AsmClusterFileSystemException;
import oracle.cluster.asm.DiskGroup;
import oracle.cluster.asm.FSEnums;
import oracle.cluster.cmdtools.ADVMUtil;
import oracle.cluster.cmdtools.CmdToolUtilException;
import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.common.UpgradePhase;
import oracle.cluster.crs.CRSException;
import oracle.cluster.database.DatabaseException;
import oracle.cluster.database.DatabaseFactory;
import oracle.cluster.database.MgmtDatabase;
import oracle.cluster.impl.crs.CRSEntity;
import oracle.cluster.impl.crs.CRSFactoryImpl;
import oracle.cluster.impl.crs.CRSResourceImpl;
import oracle.cluster.impl.crs.Filter;
import oracle.cluster.impl.crs.ResourceAttribute;
import oracle.cluster.impl.crs.ResourceDependency;
import oracle.cluster.impl.crs.ResourceLiterals;
import oracle.cluster.impl.crs.ResourceType;
import oracle.cluster.resources.PrCaMsgID;
import oracle.cluster.resources.PrCcMsgID;
import oracle.cluster.resources.PrCrMsgID;
import oracle.cluster.server.Node;
import oracle.cluster.server.ServerException;
import oracle.cluster.server.ServerFactory;
import oracle.cluster.server.Site;
import oracle.cluster.server.SiteException;
import oracle.cluster.util.AlreadyExistsException;
import oracle.cluster.util.AlreadyRunningException;
import oracle.cluster.util.NotExistsException;
import oracle.ops.mgmt.cluster.Cluster;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.has.ClusterUtil;
import oracle.ops.mgmt.has.ClusterUtilException;
import oracle.ops.mgmt.nativesystem.DeterminePlatform;
import oracle.ops.mgmt.nativesystem.NativeException;
import oracle.ops.mgmt.nativesystem.NativeSystem;
import oracle.ops.mgmt.nativesystem.OCRNative;
import oracle.ops.mgmt.nativesystem.SystemFactory;
import oracle.ops.mgmt.nodeapps.NodeException;
import oracle.ops.mgmt.rawdevice.OCRResult;
import oracle.ops.mgmt.trace.Trace;

public class ASMFactoryImpl {
  private static String m_crsHome = null;
  private static final String DEVICE_REGEX = ResourceLiterals.PATHSEP.toString() + "dev" + ResourceLiterals.PATHSEP.toString() +
     ResourceLiterals.ASM.toString() + ResourceLiterals.PATHSEP.toString() + "[a-z0-9]+\\-[0-9]+";

  /**
   * Utility function to update the dependencies for MgmtDB on the ASM resource.
   * @param toFlex
   * @throws NotExistsException
   * @throws CRSException
   * @throws AlreadyExistsException
   * @throws SoftwareModuleException
   * @throws ASMException
   * @throws DatabaseException
   */
  private void updateMgmtDBDepASM(boolean toFlex) throws NotExistsException, CRSException, AlreadyExistsException, SoftwareModuleException, ASMException, DatabaseException {
    try {
      List<ResourceAttribute> attrList = new ArrayList<>();
      DatabaseFactory daf = DatabaseFactory.getInstance();
      MgmtDatabase mdb = daf.getMgmtDatabase();
      List<DiskGroup> dList = mdb.diskGroups();

      CRSResourceImpl dbRes = (CRSResourceImpl)mdb.crsResource();
      ResourceAttribute startDep = dbRes.getAttribute(ResourceType.LocalResource.START_DEPENDENCIES.name());
      ResourceAttribute stopDep = dbRes.getAttribute(ResourceType.LocalResource.STOP_DEPENDENCIES.name());
      ResourceAttribute asmAttr = CRSFactoryImpl.getInstance().create(ResourceType.LocalASM.NAME.name(),
          ClusterASMImpl.getResourceName());
      ResourceAttribute dgAttr = null;
      // dgAttr is rebuilt for each disk group. The ASM stop dependency is applied once per disk
      // group, so it depends on the updater not duplicating an existing entry.
      for (DiskGroup dg: dList) {
        dgAttr = CRSFactoryImpl.getInstance().create(ResourceType.DiskGroup.NAME.name(),
             dg.crsResource().getName());

        // The flex branch adds these dependencies and the other branch removes the same set, so
        // both lists have to stay identical.
        if (toFlex) {
           ResourceDependency.updateDependencyAttrModifier(
               true, startDep, dgAttr, ResourceDependency.DepType.HARD_DEP,
               new ResourceDependency.DepModifier[]{ResourceDependency.DepModifier.UNIFORM_MODIFIER_DEP,
               ResourceDependency.DepModifier.GLOBAL_MODIFIER_DEP});
           ResourceDependency.updateDependencyAttrModifier(
               true, startDep, dgAttr, ResourceDependency.DepType.PULLUP_DEP,
               new ResourceDependency.DepModifier[]{ResourceDependency.DepModifier.GLOBAL_MODIFIER_DEP});
           
           ResourceDependency.updateDependencyAttrModifier(
               true, stopDep, dgAttr, ResourceDependency.DepType.HARD_DEP,
               new ResourceDependency.DepModifier[]{ResourceDependency.DepModifier.GLOBAL_MODIFIER_DEP});
           ResourceDependency.updateDependencyAttrModifier(
               true, stopDep, asmAttr, ResourceDependency.DepType.HARD_DEP,
               new ResourceDependency.DepModifier[]{ResourceDependency.DepModifier.GLOBAL_MODIFIER_DEP});
        } else {
           ResourceDependency.updateDependencyAttrModifier(
               false, startDep, dgAttr, ResourceDependency.DepType.HARD_DEP,
               new ResourceDependency.DepModifier[]{ResourceDependency.DepModifier.UNIFORM_MODIFIER_DEP,
               ResourceDependency.DepModifier.GLOBAL_MODIFIER_DEP});
           ResourceDependency.updateDependencyAttrModifier(
               false, startDep, dgAttr, ResourceDependency.DepType.PULLUP_DEP,
               new ResourceDependency.DepModifier[]{ResourceDependency.DepModifier.GLOBAL_MODIFIER_DEP});
           
           ResourceDependency.updateDependencyAttrModifier(
               false, stopDep, dgAttr, ResourceDependency.DepType.HARD_DEP,
               new ResourceDependency.DepModifier[]{ResourceDependency.DepModifier.GLOBAL_MODIFIER_DEP});
           ResourceDependency.updateDependencyAttrModifier(
               false, stopDep, asmAttr, ResourceDependency.DepType.HARD_DEP,
               new ResourceDependency.DepModifier[]{ResourceDependency.DepModifier.GLOBAL_MODIFIER_DEP});
        }
      }

      Trace.out(startDep.getName()+"="+startDep.getValue());
      Trace.out(stopDep.getName()+"="+stopDep.getValue());

      attrList.add(startDep);
      attrList.add(stopDep);

      // Start and stop dependencies are written together in one update. With no MgmtDB the whole
      // method does nothing.
      dbRes.update(attrList);
    } catch (NotExistsException nee) {
      Trace.out("No MgmtDB was found");
    }
  }

  /**
   * Internal API to recreate ASM
   * @param sourceVersion
   * @param destVersion
   * @throws ASMException
   */
  public void recreateASM(Version.VersionEnum sourceVersion, Version.VersionEnum destVersion) throws ASMException {
    boolean isCluster = Cluster.isCluster();
    String spfile = null;
    String diskstring = null;
    String pwfile = "";

    Trace.out("Calling recreateASM for source version " + sourceVersion.toString()
              + " dest version " + destVersion.toString());
    try {
      ASMImpl asmi = (ASMImpl) getASM();
      // A non-cluster keeps its spfile and disk string. A legacy cluster keeps only the password
      // file, and a remote one keeps the password file and spfile. pwfile starts as "" rather than
      // null.
      if (!isCluster) {
        spfile = asmi.getSPFile();
        diskstring = asmi.getDiskString();
      } else if (asmi.getPresence() == ASMPresence.LEGACY) {
        pwfile = asmi.getPWFile();
      } else if (asmi.getPresence() == ASMPresence.REMOTE) {
        pwfile = asmi.getPWFile();
        spfile = asmi.getSPFile();
      }
      // The settings must be read before removal, because they are what the new ASM is created
      // with. A running ASM makes removal fail and is rethrown as ASMException.
      asmi.remove(true);
    } catch (NotExistsException nee) {
      Trace.out("ASM did not exist.");
    } catch (AlreadyRunningException are) {
      Trace.out("ASM is running...");
      throw new ASMException(are);
    }

    try {
      if (isCluster) {
        // Below 12.2 a plain ASM is recreated; from 12.2 on, a flex ASM is created after the
        // upgrade phase is set to FIRST.
        if (destVersion.compareTo(Version.VersionEnum.V12200) < 0) {
          createASM(new Version());
        } else {
          Trace.out("Create flex asm in reCreateASM");
          setUpgradePhase(UpgradePhase.FIRST);
          // -1 is passed through unchanged when the source is 12c or later.
          int asmCount = -1;
          // pre-12c sources get one ASM instance per node, at least two
          if (Version.isPre12c(sourceVersion.toVersion())) {
            ClusterUtil clusterUtil = new ClusterUtil();
            String[] nodes = clusterUtil.getNodeNames();
            asmCount = nodes.length;
            Trace.out("The cluster has " + asmCount + " nodes.");
            // A single-node pre-12c cluster is still given two ASM instances.
            if (asmCount == 1) {
              asmCount = 2;
            }
          }
          createClusterASM(pwfile, spfile, asmCount, new Version());
        }
      } else {
        createASM(spfile, diskstring, new Version());
      }
    } catch (AlreadyExistsException aee) {
      Trace.out("AlreadyExistsException encountered. Should not happpen.");
      throw new ASMException(aee);
    } catch (ClusterUtilException cue) {
      Trace.out("ClusterUtilException encountered.");
      throw new ASMException(cue);
    }

    try {
      // Only a pre-12.2 ASM is started here, and only when at least one disk group exists; an ASM
      // that is already running is not an error.
      if (destVersion.compareTo(Version.VersionEnum.V12200) < 0) {
        ASMImpl asmi = (ASMImpl) getASM();

        List<DiskGroup> dgList = null;
        try {
          dgList = getDiskGroups();
          if (dgList != null && dgList.size() > 0) {
            asmi.start();
          }
        } catch (NotExistsException nee) {
          Trace.out("Diskgroup does not exist. Do not call asmi.start().");
        }
      }
    } catch (AlreadyRunningException are) {
      Trace.out("ASM is already running. Not a problem.");
    } catch (NotExistsException nee) {
      Trace.out("ASM did not exist, when it should.");
      throw new ASMException(nee);
    } catch (SoftwareModuleException sme) {
      Trace.out("SoftwareModuleException encountered...");
      throw new ASMException(sme);
    }
  }

  /**
   * Internal API to set OHASD depedencies
   * @param asmmode
   * @throws ASMException
   */
  public void setOHASDDependencies(int asmmode) throws ASMException {
    NativeSystem system = new SystemFactory().CreateSystem();
    try {
      // The OCR native library must be loaded before OCRNative is called; it is loaded only once
      // per process state.
      if (!system.isOCRLibraryLoaded()) {
        Trace.out("Going to load the ocr library");
        system.loadOCRNativeLibrary();
        Trace.out("loaded ocr libraries");
      }
    } catch (NativeException ne) {
      Trace.out(ne);
      throw new ASMException(PrCcMsgID.SET_OHASD_DEP_FAILED, ne, new Object[0]);
    }

    OCRResult result = new OCRResult();
    OCRNative.setOHASDDependencies(asmmode, result);
    // A false status carries the native message as the cause.
    if (!result.getStatus()) {
      Trace.out("Native result string: " + result.getNativeResultString());
      throw new ASMException(PrCcMsgID.SET_OHASD_DEP_FAILED, new Throwable(result.getNativeResultString()),
          new Object[0]);
    }
  }

  /**
   * Internal API to check whether the current platform supports a file system type
   * @param fstype Filesystem type
   */
  public boolean isSupportedFSType(FSEnums.FSTypeEnum fstype) {
    Trace.out("Start platform support for FS type " + fstype.getValue());
    FSEnums.PlatformEnum platform;
    try {
      Trace.out("Platform name: " + DeterminePlatform.getOSName());
      // Any Windows variant maps to WINDOWS. Other OS names that are not in the enum fall back to
      // LINUX.
      platform = (!DeterminePlatform.getOSGroup().equalsIgnoreCase(FSEnums.PlatformEnum.WINDOWS.getValue())) ?
                  FSEnums.PlatformEnum.getMember(DeterminePlatform.getOSName()) : FSEnums.PlatformEnum.WINDOWS;
    } catch(EnumConstantNotPresentException e) {
      Trace.out("Platform name not found, defaulting to Linux.");
      platform = FSEnums.PlatformEnum.LINUX;
    }
    return platform.supportedFSType().contains(fstype);
  }

  /*
   * Internal helper method to convert a mountpoint path into an internal format.
   * Just a front-end to an os-specific method
   */
  static String getInternalMountPoint(String mountPointPath) throws AsmClusterFileSystemException {
    mountPointPath = mountPointPath.trim();
    // Only one trailing separator is removed. Windows paths are lowercased and not canonicalized,
    // while Unix paths are canonicalized, which also resolves symlinks.
    boolean isWindows = !(new SystemFactory()).CreateSystem().isUnixSystem();

    // Strip a trailing separator, a backslash on Windows
    if (mountPointPath.endsWith(File.separator)) {
      mountPointPath = mountPointPath.substring(0, mountPointPath.length()-1);
    }

    if (isWindows) {
      // convert to lowercase
      mountPointPath = mountPointPath.toLowerCase();
    }

    if (!isWindows) { // Unix-like system
      mountPointPath = getCanonicalMountPointPath(mountPointPath);
    }

    Trace.out("internal mountpoint = " + mountPointPath);

    return mountPointPath;
  }

  /*
   * Returns the canonical form of the mount point path.
   */
  static String getCanonicalMountPointPath(String mountPointPath) throws AsmClusterFileSystemException {
    try {
      return new File(mountPointPath).getCanonicalPath();
    } catch (IOException e) {
      Trace.out("Canonicalize volume device path failed: " + e.getMessage());
      throw new AsmClusterFileSystemException(e);
    }
  }

  /*
  * Get the canonicalized path for volume device
  */
  private String canonicalizeDevicePath(String volumeDevice) throws AsmClusterFileSystemException {
    try {
      boolean isWindows = !(new SystemFactory()).CreateSystem().isUnixSystem();
      String canVolDevice = null;

      if (!isWindows) {
        File file = new File(volumeDevice);
        canVolDevice = file.getCanonicalPath();
        Trace.out("File canonicalized path: " + canVolDevice);
      } else {
        Trace.out("Windows platform, do not canonicalize file path");
        canVolDevice = volumeDevice;
      }

      // advmutil is skipped in sandbox environments, so there the result is only the
      // file-canonical path.
      if (!oracle.ops.util.Utils.isSandboxEnv()) {
        Trace.out("Execute advmutil to get the canonical volume device");
        canVolDevice = new ADVMUtil(m_crsHome).getCanonicalVolume(canVolDevice);
      }
      Trace.out("ADVM canonicalized path: " + canVolDevice);
      return canVolDevice;
    } catch (IOException io) {
      Trace.out("Canonicalize volume device path failed: " + io.getMessage());
      throw new AsmClusterFileSystemException(io);
    } catch (CmdToolUtilException ctue) {
      Trace.out("Canonicalize volume device path failed: " + ctue.getMessage());
      throw new AsmClusterFileSystemException(ctue);
    }
  }
  /**
   * Utility function to generate resource name using device string for ODA Client Cluster FS
   * Example: /dev/asm/db112-18 returns ora.18.db112.acfs
   *
   * @param device device string
   * @param acfs If true, uses the acfs fs type, else the fs type.
   * @return resourcename
   * @throws AsmClusterFileSystemException
   */
  public String generateODAFSResourceName(String device, boolean acfs) throws AsmClusterFileSystemException {
    if(device == null || device.trim().length() == 0) {
      throw new AsmClusterFileSystemException(PrCrMsgID.INVALID_PARAM_VALUE , "device");
    }
    Trace.out("Generating resource name for Client Cluster FS");
    boolean isWindows = !(new SystemFactory()).CreateSystem().isUnixSystem();
    String [] splitStr = null;
    String volDeviceStr = null;

    if (isWindows) {
      volDeviceStr = canonicalizeDevicePath(device);
    } else {
      // Only Unix paths are checked against DEVICE_REGEX; the Windows branch relies on
      // canonicalization instead.
      if (!Pattern.matches(DEVICE_REGEX, device))
        throw new AsmClusterFileSystemException(PrCrMsgID.INVALID_PARAM_VALUE , "device");
      splitStr = device.split(ResourceLiterals.PATHSEP.toString());
      Trace.out("Device split " + splitStr.length);
      // With the path matching DEVICE_REGEX, the split on the separator gives an empty leading
      // element, then "dev", the ASM literal and the volume name, so index 3 is the "name-number"
      // part, e.g. "db112-18" for /dev/asm/db112-18.
      volDeviceStr = splitStr[3];
    }

    // The regex allows exactly one hyphen, so on Unix this split always yields two parts; on
    // Windows the canonical path comes from advmutil and an input without a hyphen fails here with
    // ArrayIndexOutOfBoundsException.
    splitStr = volDeviceStr.split(String.valueOf('-'));
    Trace.out("Device split " + splitStr.length);
    String diskID = splitStr[1];
    String volumeName = splitStr[0];
    String fstype = acfs? ResourceLiterals.ACFS.toString() : ResourceLiterals.FS.toString();

    // Disk ID comes before the volume name, the reverse of the device path: "db112-18" with acfs
    // true becomes "ora.18.db112.acfs". Only the volume name is lowercased.
    return "ora." + diskID + '.' + volumeName.toLowerCase() + '.' + fstype;
  }

  /**
   * Utility function to generate resource name using device string for Exascale CFS
   * @param devicePath Exascale device path example: /dev/exc/vol1
   * @param vault example: @vault
   * @param acfs If true, uses the acfs fs type, else the fs type.
   * @return resourcename
   * @throws AsmClusterFileSystemException
   */
  public String generateEXCFSResourceName (String devicePath, String vault, boolean acfs) throws AsmClusterFileSystemException {
    if (devicePath == null || devicePath.trim().length() == 0) {
      throw new AsmClusterFileSystemException(PrCrMsgID.INVALID_PARAM_VALUE , "device");
    }
    Trace.out("Generating FS resource name for Exascale");
    String fstype = acfs ? ResourceLiterals.ACFS.toString() : ResourceLiterals.FS.toString();
    if (!devicePath.startsWith("/dev/exc/")) {
      throw new AsmClusterFileSystemException(PrCrMsgID.INVALID_PARAM_VALUE, "device");
    }
    // A leading "@" is dropped, so "@Vault1" yields "vault1" in the name. A null vault throws
    // NullPointerException here.
    if (vault.startsWith("@")) {
       vault = vault.substring(1);
    }
    // For "/dev/exc/vol1" the split gives "", "dev", "exc", "vol1", so index 3 is the volume.
    // Anything after a further "/" is ignored.
    String [] splitStr = devicePath.split(String.valueOf("/"));
    // Gives "ora.<vault>.<volume>.<fstype>", with both vault and volume lowercased.
    return "ora." + vault.toLowerCase() + '.' + splitStr[3].toLowerCase() + '.' + fstype;
  }

  /**
   * Utility function to generate resource name using diskgroup and volumename passed.
   *
   * ora.data.vol1.fs is the resource name generated for diskgroup=DATA
   * volume=vol1
   * @param diskgroup disk group name
   * @param volumeName ASM volume name
   * @param acfs If true, uses the acfs fs type, else the fs type.
   * @return resourcename
   * @throws AsmClusterFileSystemException
   */
  public String generateFSResourceName(String diskgroup, String volumeName, boolean acfs)
    throws AsmClusterFileSystemException {
    if(diskgroup == null || diskgroup.trim().length() == 0) {
      throw new AsmClusterFileSystemException(PrCrMsgID.INVALID_PARAM_VALUE , "diskgroup");
    }
    if(volumeName == null || volumeName.trim().length() == 0) {
      throw new AsmClusterFileSystemException(PrCrMsgID.INVALID_PARAM_VALUE , "volumeName");
    }
    String fstype = acfs? ResourceLiterals.ACFS.toString() : ResourceLiterals.FS.toString();
    return "ora." + diskgroup.toLowerCase() + '.' + volumeName.toLowerCase() + '.' + fstype;
  }

  /**
   * Utility function to get total asm count for stretch cluster
   * @return asmcount count of ASM
   * @throws ASMException
   */
  public int getDefaultCardinality() throws ASMException { 
    // Returns 0 for a non-cluster. A cluster defaults to 3, and an extended cluster with more than
    // one site gets 2 per site, e.g. 3 sites give 6.
    if (!Cluster.isCluster()) return 0;
    int siteNum = 0;
    int count = 3;
    try {
      ServerFactory sf = ServerFactory.getInstance();
      if (sf.isExtendedCluster()) {
        ClusterUtil clusterUtil = new ClusterUtil();
        // Get site number for cluster
        String[] nodeNames = clusterUtil.getNodeNames();  
        List<Node> nodeList = new ArrayList<Node>(nodeNames.length);  
        for (String nodeName: nodeNames) {
          Node node = sf.getNode(nodeName);
          nodeList.add(node);
        }
        List<Site> sites = sf.getSitesForNodes(nodeList);
        if (sites != null) {
          siteNum = sites.size();
          Trace.out("Got site number " + siteNum);
        }
        if (siteNum > 1) { 
          // 2 for each site
          count = siteNum * 2;
        } 
      } 
      Trace.out("ASM count is " + count);
      return count;
    } catch (SiteException e) {
      throw new ASMException(e);
    }  catch (ServerException e) {
      throw new ASMException(e);
    } catch (ClusterUtilException e) {
      throw new ASMException(e);
    } catch (NodeException e) {
      throw new ASMException(e); 
    }
  } 

  private void assertDBAASVolDevice(String volDevice) throws AsmClusterFileSystemException {
    File devicePath = new File(volDevice);
    // Only existence is checked, not the device type.
    if(!devicePath.exists()) {
      throw new AsmClusterFileSystemException(PrCaMsgID.VOLDEVICE_NOT_EXIST, volDevice);
    }
  }

  /**
   * Utility method to get ASMFileSystem for the resourcename generated for the given volume device.
   *
   * @param volDevice volume device
   * @param isEXCDevicePath whether the device is an Exascale device path
   * @return AsmBaseFileSystem
   * @throws NotExistsException NotExistsException
   * @throws AsmClusterFileSystemException AsmClusterFileSystemException 
   */
  private AsmBaseFileSystem getDBAASFS(String volDevice, boolean isEXCDevicePath) 
      throws NotExistsException, AsmClusterFileSystemException {
    return getDBAASFS(volDevice, null, null, isEXCDevicePath);
  }

  /**
   * Utility method to get ASMFileSystem for the volume device or vault, volume.
   * Vault is used only if isEXCDevicePath is true and volDevice is null
   * @param volDevice volume device
   * @param vault Exascale vault
   * @param volume Exascale volume
   * @param isEXCDevicePath whether the input is an Exascale device
   * @return AsmBaseFileSystem
   * @throws NotExistsException NotExistsException
   * @throws AsmClusterFileSystemException AsmClusterFileSystemException
   */
  private AsmBaseFileSystem getDBAASFS(String volDevice, String vault, String volume, boolean isEXCDevicePath) 
      throws NotExistsException, AsmClusterFileSystemException {
    try {
      String resourceName = null;
      ResourceAttribute nameAttr = null;
      boolean queryDevice = false;
      if (!isEXCDevicePath) {
        resourceName = generateODAFSResourceName(volDevice, true);
      } else if (volDevice != null){
        queryDevice = true;
      } else {
        // This branch only runs when volDevice is null, so generateEXCFSResourceName rejects it
        // with INVALID_PARAM_VALUE before the vault is used.
        resourceName = generateEXCFSResourceName(volDevice, vault, false);
      }

      // Matching either VOLUME_DEVICE or CANONICAL_VOLUME_DEVICE case-insensitively finds the
      // resource whichever form was stored. There must be exactly one match: none throws
      // NotExistsException, more than one throws NOT_UNIQUE_VOLUME_DEVICE.
      if (queryDevice) {
        Filter deviceFilter = CRSFactoryImpl.getInstance().getFilter(Filter.Comparator.EQI, 
           ResourceType.AsmClusterFileSystem.VOLUME_DEVICE.name(), volDevice);
        Filter canDeviceFilter = CRSFactoryImpl.getInstance().getFilter(Filter.Comparator.EQI,
           ResourceType.AsmClusterFileSystem.CANONICAL_VOLUME_DEVICE.name(), volDevice);
        Filter filter = CRSFactoryImpl.getInstance().getFilter(Filter.Operator.OR,
           deviceFilter, canDeviceFilter);
        List<ResourceAttribute> resources =
           CRSFactoryImpl.getInstance().searchResources(CRSEntity.Type.Resource, filter);
        if (resources.isEmpty())
          throw new NotExistsException(PrCaMsgID.ACFS_RES_NOT_EXIST, new Object[] {volDevice});
        else if (resources.size() > 1)
          throw new AsmClusterFileSystemException(PrCaMsgID.NOT_UNIQUE_VOLUME_DEVICE, volDevice);
        resourceName = resources.get(0).getValue();
        Trace.out("resourcename: " + resourceName);
      }

      nameAttr = CRSFactoryImpl.getInstance().create(ResourceType.DBAASFSCluster.NAME.name(), resourceName);
      // Called for its exception, so a missing resource is reported before the file system object
      // is built.
      CRSFactoryImpl.getInstance().get(nameAttr);

      return new AsmClusterFileSystemImpl(nameAttr);
    } catch (CRSException cre) {
      throw new AsmClusterFileSystemException(cre);
    }
  }
}
