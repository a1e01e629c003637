package oracle.cluster.impl.asm;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import oracle.cluster.asm.ASMException;
import oracle.cluster.asm.AsmBaseFileSystem;
import oracle.cluster.asm.AsmClusterFileSystem;
import oracle.cluster.asm.AsmClusterFileSystemException;
import oracle.cluster.asm.FSEnums;
import oracle.cluster.asm.FileSystemOptionalArgs;
import oracle.cluster.asm.Volume;
import oracle.cluster.asm.VolumeException;
import oracle.cluster.cmdtools.ADVMUtil;
import oracle.cluster.cmdtools.ASMCMDUtil;
import oracle.cluster.cmdtools.CmdToolUtilException;
import oracle.cluster.cmdtools.EDVUtil;
import oracle.cluster.cmdtools.OFSUtil;
import oracle.cluster.common.InvalidArgsException;
import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.crs.CRSException;
import oracle.cluster.deployment.EDVUtilVolumeInfo;
import oracle.cluster.deployment.VolumeInfo;
import oracle.cluster.impl.crs.CRSEntity;
import oracle.cluster.impl.crs.CRSFactoryImpl;
import oracle.cluster.impl.crs.Filter;
import oracle.cluster.impl.crs.FilterFactoryImpl;
import oracle.cluster.impl.crs.ResourceAttribute;
import oracle.cluster.impl.crs.ResourceLiterals;
import oracle.cluster.impl.crs.ResourceType;
import oracle.cluster.impl.nodeapps.NodeAppsFactoryImpl;
import oracle.cluster.impl.util.Utils;
import oracle.cluster.install.InstallException;
import oracle.cluster.nodeapps.Listener;
import oracle.cluster.resources.PrCaMsgID;
import oracle.cluster.resources.PrCcMsgID;
import oracle.cluster.resources.PrCtMsgID;
import oracle.cluster.server.ServerException;
import oracle.cluster.server.ServerFactory;
import oracle.cluster.util.NotExistsException;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.has.ClusterUtil;
import oracle.ops.mgmt.has.ClusterUtilException;
import oracle.ops.mgmt.has.Util;
import oracle.ops.mgmt.has.UtilException;
import oracle.ops.mgmt.nativesystem.DeterminePlatform;
import oracle.ops.mgmt.trace.Trace;

public class ASMFactoryImpl {

  // Search CRS for file system resources whose type is the DBaaS file system
  // type, the DBaaS cluster file system type, or ends with the application
  // file system type suffix.
  private List<AsmBaseFileSystem> getDBAASFSList()
          throws AsmClusterFileSystemException, NotExistsException {
    List<AsmBaseFileSystem> fileSystemList
        = new ArrayList<AsmBaseFileSystem>(0);
    // Suffix built as '_' + FS + '.' + TYPE literals, matched with ENDS_WITH so any resource type
    // with this ending is included.
    String appId_res_suffix = '_' + ResourceLiterals.FS.toString()
            + '.' + ResourceLiterals.TYPE.toString();
    List<ResourceAttribute> resList;
    try {
      CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();
      Filter filter_eqDbaasfstype = crsFactory.getFilter(Filter.Comparator.EQ,
              ResourceLiterals.TYPE_ATTR.toString(),
              ResourceLiterals.DBAASFS_TYPE.toString());
      Filter filter_eqCDbaasfstype = crsFactory.getFilter(Filter.Comparator.EQ,
              ResourceLiterals.TYPE_ATTR.toString(),
              ResourceLiterals.DBAASFS_CLUSTER_TYPE.toString());
      Filter filter_ewAppidtype
              = crsFactory.getFilter(Filter.Comparator.ENDS_WITH,
              ResourceLiterals.TYPE_ATTR.toString(), appId_res_suffix);
      Filter fsFilter = crsFactory.getFilter(Filter.Operator.OR,
              filter_eqDbaasfstype,
              filter_eqCDbaasfstype);
      Filter finalFilter
              = crsFactory.getFilter(Filter.Operator.OR, fsFilter,
              filter_ewAppidtype);
      Trace.out("Find file system resources");
      resList = crsFactory.searchResources(CRSEntity.Type.Resource, finalFilter);
    } catch (CRSException crse) {
      throw new AsmClusterFileSystemException(crse);
    }

    if (resList != null && resList.size() > 0) {
      fileSystemList = new ArrayList<AsmBaseFileSystem>(resList.size());
      for (ResourceAttribute currNameAttr : resList) {
        String currNameAttrValue = currNameAttr.getValue();
        // Resources with a null name value are skipped, so a non-empty search result can still end
        // in NotExistsException.
        if (currNameAttrValue != null) {
          currNameAttrValue = currNameAttrValue.trim();
          Trace.out("Found a filesystem resource -- Resource name: "
                  + currNameAttrValue);
          // Resource names ending in the ACFS literal, compared in lower case, become ACFS
          // objects; all other matches become plain file systems.
          if (currNameAttrValue.toLowerCase().endsWith(
                  ResourceLiterals.ACFS.toString())) {
            fileSystemList.add(new AsmClusterFileSystemImpl(currNameAttr));
          } else {
            fileSystemList.add(new FileSystemImpl(currNameAttr));
          }
        }
      }
    }
    // An empty result is reported as NotExistsException rather than returned as an empty list.
    if (fileSystemList.size() == 0) {
      throw new NotExistsException(PrCaMsgID.FILESYSTEM_RES_NOT_FOUND);
    }
    return fileSystemList;
  }

  /*
   * Resolves the volume name and vault name of the given EDV volume device
   * path and stores them in the optional arguments.
   */
  private void getVolVaultDevice(FileSystemOptionalArgs fOpt)
          throws NotExistsException, AsmClusterFileSystemException {

    String vaultName = null;
    String volName = null;
    // Nothing is resolved or set when no device path is given; the option values are left
    // unchanged.
    if (fOpt.getVolumeDevicePath() != null) {
      try {
        final EDVUtil edvutil = new EDVUtil();
        final EDVUtilVolumeInfo volinfo
                = edvutil.getEDVUtilVolumeInfo(fOpt.getVolumeDevicePath());
        volName = volinfo.getVolumeName();
        vaultName = volinfo.getVaultName();
        fOpt.setVolumeName(volName);
        fOpt.setVaultName(vaultName);

      } catch (CmdToolUtilException ve) {
        throw new AsmClusterFileSystemException(ve);
      }

    }
  }

  /*
   * Returns the element at index 3 of the EXC volume device path split on '/'.
   */
  protected static String getEDVVolName(String volDevicePath)
          throws AsmClusterFileSystemException {
      Trace.out("volDevicePath: " + volDevicePath);
    // A null or empty path is rejected; otherwise the fourth '/'-separated element is returned,
    // where the leading '/' yields an empty first element.
    if (volDevicePath != null && !volDevicePath.isEmpty()) {
      return volDevicePath.split("/")[3];
    } else {
      throw new AsmClusterFileSystemException(PrCcMsgID.PARAM_CANNOT_BE_NULL,
              "volDevicePath");
    }
  }

  // Given either VolumeDevice Path or VolumeName + DiskgroupName,
  // this method is called to set those values.
  // Also a sanity checking is performed.
  private void getVolDgDevice(FileSystemOptionalArgs fOpt)
          throws NotExistsException, AsmClusterFileSystemException {
    String volName = fOpt.getVolumeName();
    String dgName = fOpt.getDiskGroupName();

    // A given device path wins: it is canonicalized and the volume and disk group names are
    // derived from it, or, if already set, must match it ignoring case.
    if (fOpt.getVolumeDevicePath() != null) {
      Trace.out("Canonicalize volume device " + fOpt.getVolumeDevicePath());
      fOpt.setVolumeDevicePath(canonicalizeDevicePath(
              fOpt.getVolumeDevicePath()));
      Trace.out("Device specified, resolve diskgroup and volume name");
      try {
        final Volume vol = getVolume(fOpt.getVolumeDevicePath());
        if (volName == null) {
          fOpt.setVolumeName(vol.getVolumeName());
        } else if (!volName.equalsIgnoreCase(vol.getVolumeName())) {
          throw new AsmClusterFileSystemException(PrCaMsgID.INVALID_VOLUME,
                  volName,
                  fOpt.getVolumeDevicePath());
        }
        if (dgName == null) {
          fOpt.setDiskGroupName(vol.getDiskGroup());
        } else if (!dgName.equalsIgnoreCase(vol.getDiskGroup())) {
          throw new AsmClusterFileSystemException(PrCaMsgID.INVALID_DISKGROUP,
                  dgName,
                  fOpt.getVolumeDevicePath());
        }
      } catch (VolumeException ve) {
        throw new AsmClusterFileSystemException(ve);
      }
    } else {
      Trace.out("Volume and diskgroup name specified, resolve device path");
      // Without a device path both disk group and volume name are required; resolveDevicePath
      // rejects a missing one before looking up the volume.
      fOpt.setVolumeDevicePath(resolveDevicePath(dgName, volName));
    }
  }

  private String resolveDevicePath(String dgName, String volName)
          throws NotExistsException, AsmClusterFileSystemException {
    try {
      // Argument errors are wrapped so callers only see AsmClusterFileSystemException or
      // NotExistsException.
      Utils.assertInput(dgName, "disk group name");
      Utils.assertInput(volName, "volume name");
    } catch (InvalidArgsException iae) {
      throw new AsmClusterFileSystemException(iae);
    }
    try {
      final Volume vol = getVolume(volName, dgName);
      return vol.getCanonicalVolumeDevice();
    } catch (VolumeException ve) {
      throw new AsmClusterFileSystemException(ve);
    }
  }

  // Check if the auxiliary volume devices are valid.
  // Each device must not be the primary volume device, must be formatted
  // as an auxiliary volume for the primary volume device, and must not be
  // in use as a primary volume device of another file system.
  private void assertAuxiliaryVolumes(String primaryVolDevice,
          String[] auxiliaryVolDevices) throws AsmClusterFileSystemException {
    try {
      // The OS name is matched exactly and case-sensitively, while the Windows group is matched
      // ignoring case.
      if (!(DeterminePlatform.getOSName().equals("Linux")
              || DeterminePlatform.getOSName().equals("SunOS")
              || DeterminePlatform.getOSName().equals("Solaris")
              || DeterminePlatform.getOSName().equals("AIX")
              || DeterminePlatform.getOSGroup().equalsIgnoreCase(
              FSEnums.PlatformEnum.WINDOWS.getValue()))) {
        Trace.out("Unsupported OS platform for auxiliary volumes");
        throw new AsmClusterFileSystemException(
                PrCaMsgID.UNSUPPORTED_PLATFORM_AUXVOLS);
      }

      String canAVol = "";
      OFSUtil ofs = new OFSUtil(Utils.getACFSUTILPath());
      Map<String, List<String>> volumes = new HashMap<String, List<String>>();

      List<String> formattedAuxVolumes
              = ofs.getAuxiliaryVolumes(primaryVolDevice);

      try {
        List<AsmBaseFileSystem> fsList = getFileSystems();
        volumes = new HashMap<String, List<String>>();
        boolean isACFS = false;
        for (AsmBaseFileSystem fs : fsList) {
          // Only ACFS entries record auxiliary volumes; other file systems map to an empty list,
          // but their devices still count as primary devices.
          isACFS = (fs instanceof AsmClusterFileSystem);
          if (isACFS) {
            volumes.put(fs.getCanonicalVolumeDevice(),
                    Arrays.asList(fs.getAuxVolumes()));
          } else {
            volumes.put(fs.getCanonicalVolumeDevice(), new ArrayList<String>());
          }
        }
      } catch (NotExistsException nee) {
        Trace.out("No FS resources");
      }

      // Every auxiliary device must pass; the first failing device ends the check with an
      // exception, so the order of the array decides which error is reported.
      for (String auxiliaryVolDevice : auxiliaryVolDevices) {
        //1. Get path to volume device and canonicalize it, fix passed volume
        // device
        canAVol = canonicalizeDevicePath(auxiliaryVolDevice);

        //2. Verify that the passed device is not the primary volume device
        if (primaryVolDevice.equalsIgnoreCase(canAVol)) {
          Trace.out("Primary volume device found in auxiliary volume list");
          throw new AsmClusterFileSystemException(
                  PrCaMsgID.PRIMARY_VOLUME_IN_AUX_LIST,
                  canAVol);
        }
        //3. Make sure the passed volume device is formatted as an aux volume
        if (ofs.isAuxiliaryVolume(canAVol)) {
          //3a. If so, make sure the volume device is formatted for the primary
          //volume
          // device
          if (formattedAuxVolumes.contains(canAVol)) {
            Trace.out("Device " + canAVol + " is a valid auxiliary volume");
          } else {
            throw new AsmClusterFileSystemException(
                    PrCaMsgID.AUXILIARY_VOLUME_NOT_FORMATTED,
                    canAVol,
                    primaryVolDevice);
          }
        } else {
          //4. Make sure the device is not used as a primary volume device
          // already
          if (!volumes.isEmpty() && volumes.containsKey(canAVol)) {
            Trace.out(
                    "Volume device " + canAVol + " is in use as a primary volume device");
            throw new AsmClusterFileSystemException(
                    PrCaMsgID.AUXILIARY_VOLUME_IS_PRIMARY, canAVol);
          } else {
            Trace.out("Volume device " + canAVol
                    + " is not formatted as auxiliary volume yet");
            throw new AsmClusterFileSystemException(
                    PrCaMsgID.AUXILIARY_VOLUME_NOT_FORMATTED,
                    canAVol,
                    primaryVolDevice);
          }
        }
      }
    } catch (InstallException | CmdToolUtilException e) {
      throw new AsmClusterFileSystemException(e);
    }
  }

  /**
   * Checks that the size of the volume device is at least the size ACFS
   * requires for the number of nodes, taken from the node names, the server
   * pools or the cluster.
   *
   * @param fsOptionalArgs
   * @throws AsmClusterFileSystemException
   */
  private void validateACFSSize(FileSystemOptionalArgs fsOptionalArgs)
          throws AsmClusterFileSystemException {

    Trace.out("Starting ACFS size validation before adding");
    try {
      // Runs before any lookup, so a caller without root permissions fails here before cluster or
      // volume queries are made.
      NodeAppsFactoryImpl.getInstance().assertRoot(); // make sure we have root
      // permissions

      int nodes;

      // Node names take precedence over server pools: pools are used only when no node names are
      // given, and the whole cluster only when both are null.
      if (fsOptionalArgs.getNodeNames() == null
              && fsOptionalArgs.getServerPools()
                              == null) { // no nodes or server pools given:
        // use all cluster nodes
        ClusterUtil cl = new ClusterUtil();
        nodes = cl.getNodeNames().length;
      } else if (fsOptionalArgs.getNodeNames() != null) {
        nodes = fsOptionalArgs.getNodeNames().length;
      } else {
        final String[] serverPools = fsOptionalArgs.getServerPools();
        // The count is the sum of the pools' current sizes, so it can be zero for empty pools,
        // which makes getACFSRequiredVolumeSize throw.
        nodes = getServerPoolSize(serverPools);
      }
      Util util = new Util();
      String crsHome = util.getCRSHome();
      VolumeInfo volumeInfo = null;
      String volDevice = fsOptionalArgs.getVolumeDevicePath();
      int volSize;

      boolean isClientMode = isClientMode();
      if (!isClientMode) {
        Trace.out("Using ASMCMD to retrieve volume info");
        ASMCMDUtil asmcmd = new ASMCMDUtil(crsHome, null, new Version());
        String asmOwner = asmcmd.getASMOwner();
        // Falls back to the CRS user when ASMCMD reports no owner; only when both are null is an
        // internal error raised.
        if (asmOwner == null) {
          asmOwner = util.getCRSUser();
        }
        if (asmOwner == null) {
          Trace.out("ASM Owner is null ...");
          throw new AsmClusterFileSystemException(
                  PrCtMsgID.UNEXPECTED_INTERNAL_ERROR,
                  "ASMOwner-error_1");
        }
        List<VolumeInfo> volumes = asmcmd.getVolumes(asmOwner);

        // Both sides are canonicalized before comparison so that different spellings of the same
        // device match; the canonical form is also what later messages report.
        volDevice = canonicalizeDevicePath(volDevice);
        for (VolumeInfo volume: volumes) {
          final String volInfo = canonicalizeDevicePath(volume.getDevice());
          Trace.out("volDevice : " + volDevice);
          Trace.out("volInfo: " + volInfo);
          // The first volume whose canonical device matches is taken; if none matches, the check
          // fails rather than skipping the size test.
          if (volInfo.equals(volDevice)) {
            volumeInfo = volume;
            break;
          }
        }
        if (volumeInfo == null) {
          throw new AsmClusterFileSystemException(
                  PrCaMsgID.VOLDEVICE_CHECK_FAILED, volDevice);
        }
        volSize = volumeInfo.getSize();
      } else {
        Trace.out("Using ADVMUTIL to retrieve volume info on MC");
        ADVMUtil advmutil = new ADVMUtil(crsHome);
        volSize = advmutil.getVolumeSize(volDevice);
      }

      int reqSize = getACFSRequiredVolumeSize(nodes);
      Trace.out("The voldevice for size check: " + volDevice);
      Trace.out("Number of nodes: " + nodes);
      Trace.out("The size of volume is: " + volSize);
      Trace.out("The required size is: " + reqSize);

      if (volSize < reqSize) {
        throw new AsmClusterFileSystemException(
                PrCaMsgID.SMALL_VOLUME_SIZE_FOR_ACFS, volDevice, reqSize);
      }
    } catch (CmdToolUtilException | NotExistsException | ClusterUtilException
            | UtilException | SoftwareModuleException e) {
      throw new AsmClusterFileSystemException(e);
    }

    Trace.out("Check of ACFS size passed successfully");
  }

  /**
   * Return minimum size of the ACFS volume for all nodes of the cluster.
   *
   * @return the required size of the ACFS volume
   * @throws AsmClusterFileSystemException
   */
  public static int getACFSRequiredVolumeSize()
          throws AsmClusterFileSystemException {
    return doGetACFSRequiredVolumeSize(0);
  }

  /**
   * Return minimum size of the ACFS volume for the given number of nodes.
   *
   * @param nodes
   * @return the required size of the ACFS volume
   * @throws AsmClusterFileSystemException any internal exception
   * @throws InvalidArgsException          any invalid argument exception
   */
  public static int getACFSRequiredVolumeSize(int nodes)
          throws AsmClusterFileSystemException, InvalidArgsException {
    // Zero and negative counts are refused so callers cannot trigger the whole-cluster lookup in
    // doGetACFSRequiredVolumeSize by passing zero.
    if (nodes < 1) {
      throw new AsmClusterFileSystemException(
              PrCtMsgID.UNEXPECTED_INTERNAL_ERROR,
              "REQSIZE-error_1");
    }
    return doGetACFSRequiredVolumeSize(nodes);
  }

  private static int doGetACFSRequiredVolumeSize(int nodes)
          throws AsmClusterFileSystemException {
    try {
      // Zero is how the public no-argument overload asks for the whole cluster, so the count is
      // read from the cluster node list here; the public int overload rejects values below 1
      // before reaching this point.
      if (nodes == 0) {
        final ClusterUtil cl = new ClusterUtil();
        nodes = cl.getNodeNames().length;
      }
      Trace.out("nodes: " + nodes);
      // the required size grows linearly with the number of nodes
      return nodes * 162 + nodes * 144;
    } catch (ClusterUtilException e) {
      throw new AsmClusterFileSystemException(e);
    }
  }

  private int getServerPoolSize(String[] serverPools)
          throws AsmClusterFileSystemException {
    try {
      final ServerFactory serverFactory = ServerFactory.getInstance();
      int size = 0, totalSize = 0;
      for (String serverPool: serverPools) {
        size = serverFactory.getServerPool(serverPool).getCurrentSize();
        totalSize += size;
        Trace.out(" Size of serverpool %s is %s", serverPool, size);
      }
      Trace.out("Total size of serverpools %d", totalSize);
      return totalSize;
    } catch (ServerException | NotExistsException e) {
      throw new AsmClusterFileSystemException(e);
    }
  }

  public AsmClusterFileSystem getAsmClusterFileSystemMtPnt(String mountPoint)
          throws NotExistsException, AsmClusterFileSystemException {
    // Null and empty mount points are rejected; the mount point is trimmed and compared
    // case-insensitively against the resource attribute.
    if (mountPoint == null || mountPoint.isEmpty()) {
      throw new AsmClusterFileSystemException(PrCcMsgID.PARAM_CANNOT_BE_NULL,
              "mountpoint");
    }
    try {
      final CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();
      // DBaaS file system filter
      Filter dbaasfsFilter
              = crsFactory.getFilter(Filter.Operator.OR,
              crsFactory.getFilter(Filter.Comparator.EQ,
              ResourceLiterals.TYPE.name(),
              ResourceType.DBAASFSLocal.NAME.toString()),
              crsFactory.getFilter(Filter.Comparator.EQ,
              ResourceLiterals.TYPE.name(),
              ResourceType.DBAASFSLocal.NAME.toString()));

      // append asmclusterfilesystem filter to DBaaS file system filter
      Filter finalFilter
              = crsFactory.getFilter(Filter.Operator.OR,
              crsFactory.getFilter(Filter.Comparator.EQ,
              ResourceLiterals.TYPE.name(),
              ResourceType.AsmClusterFileSystem.NAME.toString()),
              dbaasfsFilter);

      // filter on mountpoint
      Filter mtPntFilter
              = FilterFactoryImpl.getSimpleFilter(Filter.Comparator.EQI,
              ResourceType.AsmClusterFileSystem.INTERNAL_MOUNTPOINT_PATH.name(),
              mountPoint.trim());

      // append the mountpoint filter to expression
      finalFilter
              = crsFactory.getFilter(Filter.Operator.AND, finalFilter, mtPntFilter);
      Trace.out("About to query resources using filter: "
              + finalFilter.toString());

      // Instances are searched, and the first match is returned when several resource instances
      // share the mount point.
      List<ResourceAttribute> resList = CRSFactoryImpl.getInstance()
              .searchResources(CRSEntity.Type.ResourceInstance,
              finalFilter);
      if (resList.isEmpty()) {
        Trace.out("Could not find any resource.");
        throw new NotExistsException(PrCaMsgID.ACFS_RES_NOT_EXIST_MTPNT,
                mountPoint);
      }
      return new AsmClusterFileSystemImpl(resList.get(0));
    } catch (CRSException e) {
      throw new AsmClusterFileSystemException(e);
    }
  }

  /**
   * Remove the given listener from the ASM group dependencies, unless it is
   * the default listener.
   *
   * @param listener
   * @throws ASMException
   * @throws NotExistsException
   */
  public void updateASMGroupDependency4Listener(Listener listener) throws
          ASMException, NotExistsException {
    final ASMGroupImpl asmgrpImpl = (ASMGroupImpl) getASMGroup();
    // Update ASMGroup dependencies to exclude passed listener
    if (listener.getUserAssignedName().equals(
            ResourceLiterals.LISTENER.name())) {
      Trace.out("Do not remove %s from ASMGroup dependencies", listener.
              getName());
    } else {
      Trace.out("About to remove listener: " + listener.getName());
      asmgrpImpl.removeListenerFromDeps(listener);
    }
  }

  public static boolean isEXCDevicePath(String volDevice) throws
          AsmClusterFileSystemException {
    Trace.out("volDevice: " + volDevice);
    if (volDevice == null || volDevice.isEmpty()) {
      throw new AsmClusterFileSystemException(
              PrCcMsgID.PARAM_CANNOT_BE_NULL,
              "volDevice");
    }
    // Only the prefix is checked; the remainder of the path is not validated.
    return volDevice.startsWith("/dev/exc/");
  }
}
