package oracle.cluster.impl.asm;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import oracle.cluster.asm.ASM;
import oracle.cluster.asm.ASMException;
import oracle.cluster.asm.ASMMode;
import oracle.cluster.asm.AsmBaseFileSystem;
import oracle.cluster.asm.AsmClusterFileSystem;
import oracle.cluster.asm.AsmClusterFileSystemException;
import oracle.cluster.asm.DiskGroup;
import oracle.cluster.asm.FSEnums;
import oracle.cluster.asm.FileSystemOptionalArgs;
import oracle.cluster.asm.Volume;
import oracle.cluster.asm.VolumeException;
import oracle.cluster.cmdtools.ADVMUtil;
import oracle.cluster.cmdtools.CmdToolUtilException;
import oracle.cluster.common.InvalidArgsException;
import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.common.UpgradePhase;
import oracle.cluster.crs.CRSException;
import oracle.cluster.impl.crs.CRSEntity;
import oracle.cluster.impl.crs.CRSFactoryImpl;
import oracle.cluster.impl.crs.CRSResourceImpl;
import oracle.cluster.impl.crs.Filter;
import oracle.cluster.impl.crs.ResourceAttribute;
import oracle.cluster.impl.crs.ResourceLiterals;
import oracle.cluster.impl.crs.ResourceType;
import oracle.cluster.impl.crs.cops.EntityOperations;
import oracle.cluster.impl.util.Utils;
import oracle.cluster.resources.PrCaMsgID;
import oracle.cluster.resources.PrCcMsgID;
import oracle.cluster.resources.PrCrMsgID;
import oracle.cluster.server.Node;
import oracle.cluster.util.AlreadyExistsException;
import oracle.cluster.util.AlreadyRunningException;
import oracle.cluster.util.CompositeOperationException;
import oracle.cluster.util.NotExistsException;
import oracle.ops.mgmt.cluster.Cluster;
import oracle.ops.mgmt.cluster.Constants;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.has.ClusterUtil;
import oracle.ops.mgmt.has.ClusterUtilException;
import oracle.ops.mgmt.has.Util;
import oracle.ops.mgmt.has.UtilException;
import oracle.ops.mgmt.nodeapps.NodeException;
import oracle.ops.mgmt.trace.Trace;

public class ASMFactoryImpl 
{
	private static ASMFactoryImpl s_instance;
	private static String m_crsHome;
	private static ASMMode m_asmmode = null;
	private String m_autostart = null;

	// Number of trials to wait for the original start/stop operation
	// on the filesystem.

	private static final int s_trialLimit = 30;

	private static final String DEVICE_REGEX = 
		"" + ResourceLiterals.PATHSEP.toString() + "dev" + ResourceLiterals.PATHSEP.toString() +
		ResourceLiterals.ASM.toString() + ResourceLiterals.PATHSEP.toString() + "[a-z0-9]+\\-[0-9]+";

	private static final String CRS_ALREADY_RUNNING = "CRS-5702";

	private static final int ACFS_REQUIRED_SIZE_MB = 162;
	private static final int ACFS_ADDITIONAL_SIZE = 144;
	private static final int ACFS_MIN_SIZE_MB = 512;
	private static final int NODES_FOR_AFCS_MIN = 2;

	private static final String EXC_DEVICE_PREFIX = "/dev/exc/";

	private ASMFactoryImpl()
	throws SoftwareModuleException
	{
		try {
			// m_crsHome is static but set from this constructor, so static users such as
			// getVolumes depend on getInstance having run first.
			m_crsHome = (new Util()).getCRSHome();
		} catch (UtilException e) {
			throw new SoftwareModuleException(e);
		}
	}

	/**
	 * The singleton is created lazily under the class lock. A failed CRS home lookup leaves it
	 * null, so the next call tries again.
	 */
	public static synchronized ASMFactoryImpl getInstance()
	throws SoftwareModuleException
	{
		if (null == s_instance)
			s_instance = new ASMFactoryImpl();

		return s_instance;
	}

	/**
	 * Checks if the ASM instance is a client instance.
	 * @return True is ASM is in Client mode. Otherwise false.
	 */
	public static boolean isClientMode() throws ASMException
	{
		if (!Cluster.isCluster()) {
			return false;
		}
        // The ASM mode is read once and cached in a static field for the life of the process. A
        // non-cluster host returns false without querying or caching it.
        if (m_asmmode == null) {
            try {
                m_asmmode =  (new ClusterUtil()).getASMMode();
                Trace.out("ASMMode = " + m_asmmode);
            } catch (ClusterUtilException ce) {
                throw new ASMException(PrCaMsgID.GET_ASM_MODE_FAILED, ce);
            }
        }
        if (m_asmmode == ASMMode.CLIENT) return true;
        return false;
	}

	/**
	 * Sets the CRS upgrade phase.
	 *
	 * @param phase
	 * @ingroup upgrade
	 */
	public static void setUpgradePhase(UpgradePhase phase) 
	{
		CRSFactoryImpl.setUpgradePhase(phase);
	}

	/**
	 * Returns the CRS upgrade phase.
	 * 
	 * @ingroup upgrade
	 */
	public static UpgradePhase getUpgradePhase()
	{
		return CRSFactoryImpl.getUpgradePhase();
	}

	/**
	 * Get the Volume object
	 * @param device the volume device path
	 * @return v the corresponding Volume object
	 * @throws NotExistsException get fails because the volume does not exists any more
	 * @throws VolumeException get fails to find a non null single volume localization and the reason
	 */
	public Volume getVolume(String device)
	throws NotExistsException, VolumeException
	{
		// getVolumes never returns an empty list; the size checks here still enforce exactly one
		// match, and a device matching several resources fails as not unique.
		List<Volume> volumes = getVolumes(device, null, null);
		int volSize = volumes.size();
		if (volSize < 1)
			throw new NotExistsException(PrCaMsgID.VOLUME_DEVICE_NOT_EXIST, new Object[]{device});
		else if (volSize > 1)
			throw new VolumeException(PrCaMsgID.NOT_UNIQUE_VOLUME_DEVICE, device);

		return volumes.iterator().next();
	}

	/**
	 * Get the Volume object
	 * @param volumename the volume name
	 * @param diskgroup the disk group name
	 * @return v the corresponding Volume object
	 * @throws NotExistsException get fails because the volume does not exists any more
	 * @throws VolumeException get fails to find a non null single volume localization and the reason
	 */
	public Volume getVolume(String volumename, String diskgroup)
	throws NotExistsException, VolumeException
	{
		List<Volume> volumes = getVolumes(null, volumename, diskgroup);
		int volSize = volumes.size();
		if (volSize < 1)
			throw new NotExistsException(PrCaMsgID.VOLUME_DG_VOLNAME_NOT_EXIST, new Object[]{diskgroup,volumename});
		else if (volSize > 1)
			throw new VolumeException(PrCaMsgID.NOT_SINGLE_VOLUME_ERROR, diskgroup, volumename);

		return volumes.iterator().next();
	}

	/**
	 * Get all registered volumes.
	 * 
	 * @return volumes All registered volume object.
	 * @throws NotExistsException get fails because the volume does not exists any more
	 * @throws VolumeException get fails to find a non null single volume localization and the reason
	 */
	public List<Volume> getVolumes()
	throws NotExistsException, VolumeException
	{
		return getVolumes(null, null, null);
	}

	public List<Volume> getVolumes(String device, String volumename, String diskgroup)
	throws NotExistsException, VolumeException
	{
		Trace.out("Get volume(s) for device (" + device + "), volume name (" + volumename + "), diskgroup (" + diskgroup + ")");
		try
		{
			CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();

			Filter allVolumeFilter = crsFactory.getFilter(Filter.Comparator.EQ, ResourceLiterals.TYPE.name(), ResourceType.Volume.NAME.toString());
			if (diskgroup != null)
			{
				// Volume resource names are matched by prefix "ora.<DG>." and suffix ".<VOL>.<ADVM
				// literal>", both upper-cased, so lookups by disk group and volume name ignore
				// case.
				Filter startsWith = crsFactory.getFilter(Filter.Comparator.STARTS_WITH, ResourceType.Volume.NAME.name(), "ora." + diskgroup.toUpperCase() +'.');
				allVolumeFilter = crsFactory.getFilter(Filter.Operator.AND, allVolumeFilter, startsWith);
			}
			if (volumename != null)
			{
				Filter endsWith = crsFactory.getFilter(Filter.Comparator.ENDS_WITH, ResourceType.Volume.NAME.name(), '.' + volumename.toUpperCase() + '.' + ResourceLiterals.ADVM);
				allVolumeFilter = crsFactory.getFilter(Filter.Operator.AND, allVolumeFilter, endsWith);
			}
			if (device != null)
			{
				String canonicalDevice = device;
				try
				{
					// A failure to canonicalize is not fatal; the lookup goes on with the path as
					// given.
					ADVMUtil advmutil = new ADVMUtil(m_crsHome);
					canonicalDevice = advmutil.getCanonicalVolume(device);
					Trace.out("canonical volume device = " + canonicalDevice);
				}
				catch (CmdToolUtilException e)
				{
					// fall back to the given device path
					Trace.out("Failed to get the canonical volume device for " + device);
					Trace.out("Got CmdToolUtilException " + e.getMessage());
				}

				// Matching on either the given path or its canonical form finds a volume whichever
				// form was registered. If canonicalization failed, both filters compare against
				// the original path.
				Filter deviceFilter = crsFactory.getFilter(Filter.Comparator.EQ, ResourceType.Volume.VOLUME_DEVICE.name(), device);
				Filter canonicalDeviceFilter = crsFactory.getFilter(Filter.Comparator.EQ, ResourceType.Volume.CANONICAL_VOLUME_DEVICE.name(), canonicalDevice);
				allVolumeFilter = crsFactory.getFilter(Filter.Operator.AND, allVolumeFilter, crsFactory.getFilter(Filter.Operator.OR, deviceFilter, canonicalDeviceFilter));
			}
			Trace.out("Using the filter: " + allVolumeFilter.toString());
			// No matching resource raises NotExistsException, so callers never receive an empty
			// list.
			Map<String, Map<String, String>> resList = crsFactory.searchEntities(CRSEntity.Type.Resource, false, allVolumeFilter, new String[0]);
			if(resList.size() == 0)
			{
				Trace.out("Could not find any resource of " + ResourceLiterals.TYPE.name() + "=" + ResourceType.Volume.NAME.toString());
				throw new NotExistsException(PrCaMsgID.VOLUME_RES_NOT_EXIST, new Object[]{resList.toString()});
			}

			List<Volume> volumeList = new ArrayList<Volume>();
			for(Map.Entry<String, Map<String,String>> entry:resList.entrySet())
			{
				String vName = entry.getKey();
				ResourceAttribute attr =  new ResourceAttribute(ResourceType.Volume.NAME.name(), vName);
				Volume volume = new VolumeImpl(attr);
				volumeList.add(volume);
			}

			if (volumeList.size() <= 0)
			{
				Trace.out("Could not find any resource of " + ResourceLiterals.TYPE.name() + "=" + ResourceType.Volume.NAME.toString());
				throw new NotExistsException(PrCaMsgID.VOLUME_RES_NOT_EXIST, new Object[]{resList.toString()});
			}

			return Collections.unmodifiableList(volumeList);
		} catch (VolumeException e)
		{
			// A VolumeException from building a VolumeImpl is rewrapped as a lookup failure for
			// the volume type.
			throw new VolumeException(PrCrMsgID.RES_LOOKUP_FAILED_TYPE, e, new Object[]{ResourceType.Volume.NAME.toString()});
		}
		catch (CRSException e)
		{
			throw new VolumeException(PrCrMsgID.RES_LOOKUP_FAILED_TYPE, e, new Object[]{ResourceType.Volume.NAME.toString()});
		}
	}

	public List<DiskGroup> getDiskGroups()
	throws NotExistsException, ASMException
	{
		try
		{
			CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();

			List<ResourceAttribute> resList = crsFactory.searchResources(crsFactory.create(ResourceLiterals.TYPE.name(), ResourceLiterals.DISKGROUP_TYPE.toString()));
			if(resList.size() == 0)
			{
				Trace.out("Could not find any resource of " + ResourceLiterals.TYPE.name() + "=" + ResourceLiterals.DISKGROUP_TYPE.toString());
				throw new NotExistsException(PrCaMsgID.DG_RES_NOT_EXIST, new Object[]{resList.toString()});
			}

			List<DiskGroup> dgList = new ArrayList<DiskGroup>(resList.size());
			for(ResourceAttribute attr : resList)
			{
				try
				{
					dgList.add(new DiskGroupImpl(attr));
				} catch (NotExistsException nee)
				{
					// skip disk groups that do not exist
					continue;
				}
			}

			if (dgList.size() <= 0)
			{
				Trace.out("Could not find any resource of " + ResourceLiterals.TYPE.name() + "=" + ResourceLiterals.DISKGROUP_TYPE.toString());
				throw new NotExistsException(PrCaMsgID.DG_RES_NOT_EXIST, new Object[]{resList.toString()});
			}

			return Collections.unmodifiableList(dgList);
		} catch (CRSException e)
		{
			throw new ASMException(PrCrMsgID.RES_LOOKUP_FAILED_TYPE, e, new Object[]{ResourceLiterals.DISKGROUP_TYPE.toString()});
		}

	}

	public DiskGroup getDiskGroup(String dgName)
	throws NotExistsException, ASMException
	{
		if (null == dgName)
			throw new ASMException(PrCcMsgID.INVALID_PARAM_VALUE, "dgName", dgName);

		try
		{
			// In ASM client mode the disk group is handled through local entity operations instead
			// of CRS.
			EntityOperations.EntityOpsMode mode = EntityOperations.EntityOpsMode.CRS;
			if (ASMFactoryImpl.isClientMode())
				mode = EntityOperations.EntityOpsMode.Local;

			return new DiskGroupImpl(CRSFactoryImpl.getInstance().create(ResourceType.DiskGroup.NAME.name(), DiskGroupImpl.getResourceName(dgName)), dgName, mode);
		} catch (CRSException e)
		{
			throw new ASMException(PrCaMsgID.DG_NOT_EXIST, e, new Object[]{dgName});
		}
	}

	/**
	 * @ingroup noapi
	 */
	public void startDiskGroup(String dgName, Node node)
	throws ASMException, AlreadyRunningException
	{
		// Names that are blank after trimming are rejected as well as null.
		if (null == dgName || dgName.trim().length() == 0)
			throw new ASMException(PrCcMsgID.INVALID_PARAM_VALUE, "dgName", dgName);
		if (null == node)
			throw new ASMException(PrCcMsgID.INVALID_PARAM_VALUE, "node", dgName);

		try
		{
			CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();
			ResourceAttribute ra = crsFactory.create(ResourceType.DiskGroup.NAME.name(), DiskGroupImpl.getResourceName(dgName));
			// getRegisteredOrNot yields a resource object even when the disk group is not
			// registered; the start itself then reports any failure.
			CRSResourceImpl dg = (CRSResourceImpl)crsFactory.getRegisteredOrNot(ra);
			dg.start(node);
			return;
		}
		catch (CRSException ce)
		{
			throw new ASMException(ce);
		}
		catch (NodeException ne)
		{
			throw new ASMException(ne);
		}
	}

	/**
	 * @ingroup noapi
	 */
	public void startDiskGroup(String dgName)
	throws ASMException, AlreadyRunningException
	{
		if (null == dgName || dgName.trim().length() == 0)
			throw new ASMException(PrCcMsgID.INVALID_PARAM_VALUE, "dgName", dgName);

		try
		{
			CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();
			ResourceAttribute ra = crsFactory.create(ResourceType.DiskGroup.NAME.name(), DiskGroupImpl.getResourceName(dgName));
			CRSResourceImpl dg = (CRSResourceImpl)crsFactory.getRegisteredOrNot(ra);
			dg.start();
			return;
		}
		catch (CRSException ce)
		{
			throw new ASMException(ce);
		}
	}

	/**
	 * @ingroup noapi
	 */
	public void startDiskGroupByName(String dgName, Node node)
	throws ASMException
	{
		try
		{
			startDiskGroup(dgName, node);
			return;
		}
		catch (AlreadyRunningException ar)
		{
			throw new ASMException(ar);
		}
	}

	public void startDiskGroupByName(String dgName)
	throws ASMException
	{
		try
		{
			startDiskGroup(dgName);
			return;
		}
		catch (AlreadyRunningException ar)
		{
			throw new ASMException(ar);
		}
	}

	public void startFileSystems(String[] volNames, String[] dgNames)
	throws AsmClusterFileSystemException, NotExistsException, AlreadyRunningException
	{
		startFileSystems(volNames, dgNames, null);
	}

	public void startFileSystems(String[] volNames, String[] dgNames, Node node)
	throws AsmClusterFileSystemException, NotExistsException, AlreadyRunningException
	{
		try
		{
			Utils.assertInput(volNames, "volume names");
			Utils.assertInput(dgNames, "disk group names");
			// Volume and disk group names are paired by index, so both arrays must have the same
			// length.
			if (volNames.length != dgNames.length)
			{
				Trace.out("Unmatching size for volume names and disk group names");
				throw new AsmClusterFileSystemException(PrCaMsgID.UNMATCHING_VOLDG_NAME);
			}

			ArrayList <AsmBaseFileSystem> fsList = new ArrayList <AsmBaseFileSystem>(volNames.length);
			for (int i = 0; i < volNames.length; i++)
			{
				fsList.add(getFileSystem(volNames[i], dgNames[i]));
			}

			startFileSystems(fsList, node);
			return;
		}
		catch (InvalidArgsException iae)
		{
			throw new AsmClusterFileSystemException(iae);
		}
		catch (ASMException ae)
		{
			throw new AsmClusterFileSystemException(ae);
		}
		catch (CompositeOperationException coe)
		{
			throw new AsmClusterFileSystemException(coe);
		}
	}

	/**
	 * @ingroup noapi
	 */
	public static void startFileSystems(List<AsmBaseFileSystem> baseFSList, Node node)
	throws CompositeOperationException, ASMException, AlreadyRunningException
	{
		try
		{
			CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();
			// get the filter
			String resName = null;
			Filter filter = null;
			Filter resFilter = null;
			for(AsmBaseFileSystem baseFS :  baseFSList)
			{
				resName = baseFS.getName();
				Trace.out("resname is " + resName);
				resFilter = crsFactory.getFilter(Filter.Comparator.EQ, ResourceType.BaseFileSystem.NAME.name(), resName);
				if (filter == null) {
					filter = resFilter;
				} else {
					filter = crsFactory.getFilter(Filter.Operator.OR, filter, resFilter);
				}
			}
			// An empty list leaves the filter null, so nothing is started and no error is raised.
			if (filter != null) {
				// A null node starts the resources without a target node name.
				if (node == null) {
					CRSFactoryImpl.startResources( filter, null, null);
				} else {
					CRSFactoryImpl.startResources( filter, node.getName(), null);
				}
			}
		}
		catch (NodeException ne)
		{
			throw new ASMException(ne);
		}
		catch (CRSException ce)
		{
			throw new ASMException(ce);
		} catch (CompositeOperationException coe){
			// A CompositeOperationException is reported as AlreadyRunningException only when every
			// line of the composite message carries CRS-5702; any other line makes the whole start
			// fail with START_FILESYSTEMS_FAIL. A null message set is treated as empty, and an
			// empty string splits into one empty line without that code, so it also fails.
			Trace.out("CompositeOperationException, check if the cause is from mixed disabled/running FS");
			String outMsg = (coe.getCompositeMessages() != null ? coe.getCompositeMessages(): "");
			for (String message : outMsg.split(Constants.NEWLINE)) {
				if (!message.contains(CRS_ALREADY_RUNNING)) {
					throw new ASMException(PrCaMsgID.START_FILESYSTEMS_FAIL, outMsg);
				}
			}
			throw new AlreadyRunningException(PrCrMsgID.RES_ALREADY_RUNNING, new Object[]{outMsg});
		}
	}

	/**
	 * Creates the asm fs cluster resource with the given device path, dgName and volName
	 * @param fsOptionalArgs the collection of optional attributes to create resource
	 * @param version the version to be used to create the cluster resource
	 *
	 * @throws AlreadyExistsException if create fails because a fs cluster resource already exists
	 * @throws AsmClusterFileSystemException Exception encountered while creating ACFS or validating the input parameters along with reason.
	 *
	 * @returns the object which maps to the newly created asm cluster fs
	 * @ingroup noapi
	 */
	private AsmBaseFileSystem createClusterResource(FileSystemOptionalArgs fsOptionalArgs, Version version)
	throws AlreadyExistsException, AsmClusterFileSystemException
	{
		if (version == null)
		{
			throw new AsmClusterFileSystemException(PrCcMsgID.INVALID_PARAM_VALUE, "version", version);
		}

		String volDevicePath = fsOptionalArgs.getVolumeDevicePath();
		String volName = fsOptionalArgs.getVolumeName();
		String dgName = fsOptionalArgs.getDiskGroupName();
		String mountPoint = fsOptionalArgs.getMountPointPath();
		String[] nodeNames = fsOptionalArgs.getNodeNames();
		boolean isACFS = (fsOptionalArgs.getFSType() == FSEnums.FSTypeEnum.ACFS);
		boolean isEXCDevicePath = fsOptionalArgs.isEXCDevicePath();
		String vaultName = fsOptionalArgs.getVaultName();

		// Canonicalize only if it is not an exc volume
		if (!isEXCDevicePath)
		{
			Trace.out("Canonicalize volume device " + volDevicePath);
			volDevicePath = canonicalizeDevicePath(volDevicePath);
		}

		if (isACFS && !isACFSSupported(m_crsHome))
		{
			throw new AsmClusterFileSystemException(
					PrCaMsgID.ACFS_NOT_SUPPORTED_MSG);
		}

		// look up an fs resource for the path; an existing one is not treated as an error
		try
		{
			// The result is discarded and NotExistsException is the expected outcome; any other
			// exception from this lookup aborts creation.
			getFileSystem(volDevicePath);
		} catch (NotExistsException nee)
		{
			Trace.out("No filesystem resource found (as expected) for the volume device path \"" + volDevicePath + "\"");
		}

		AsmBaseFileSystemImpl.validateMountPointPath(mountPoint);

		// check if there are any existing filesystem resource with the same
		// mountpoint path
		Boolean isClusterFS = true;
		// With explicit node names, the mount point is checked against node-local FS resources on
		// each node. Without them, it is checked against cluster FS resources.
		if( nodeNames != null) {
			for (String node : nodeNames) {
				if (isLocalFSMountPoint(mountPoint, node)) {
					Trace.out("Mount point path " + mountPoint +" is already in use by another node local FS resource in the node " + node);
					throw new AsmClusterFileSystemException(PrCaMsgID.FS_MOUNTPOINT_IN_USE_ON_NODE, mountPoint, node );
				}
			}
		} else {
			if (isFSMountPoint(mountPoint, isClusterFS)) {
				Trace.out("Mount point path " + mountPoint +" is already in use by another ACFS resource");
				throw new AsmClusterFileSystemException(PrCaMsgID.FS_MOUNTPOINT_IN_USE, mountPoint );
			}
		}

		String resourceName = null;
		// Resource naming depends on the kind of target: a client cluster uses the device path, an
		// EXC device uses the path plus vault name, and all others use the disk group and volume
		// names.
		if (fsOptionalArgs.isClientCluster()) {
			resourceName = generateODAFSResourceName(volDevicePath, isACFS);
		} else if (isEXCDevicePath) {
			resourceName = generateEXCFSResourceName(volDevicePath, vaultName, isACFS);
		} else {
			resourceName = generateFSResourceName(dgName, volName, isACFS);
		}
		Trace.out("resourceName = " + resourceName);

		try
		{
			Trace.out("Ready to create filesystem cluster resource");

			AsmBaseFileSystem clusterFS = null;
			// ACFS gets an AsmClusterFileSystemImpl and every other type a FileSystemImpl; both
			// are bound to a BaseFileSystem resource of the chosen name before it is registered.
			if (isACFS)
			{
				clusterFS = new AsmClusterFileSystemImpl(CRSFactoryImpl.getInstance().create(ResourceType.BaseFileSystem.NAME.name(), resourceName));
			}
			else
			{
				clusterFS = new FileSystemImpl(CRSFactoryImpl.getInstance().create(ResourceType.BaseFileSystem.NAME.name(), resourceName));
			}

			//create the cluster resource
			clusterFS.createClusterResource(fsOptionalArgs, version);
			return clusterFS;
		} catch (CRSException crse)
		{
			throw new AsmClusterFileSystemException(PrCaMsgID.ACFS_CREATE_FAILED, crse, new Object[]{resourceName, volDevicePath});
		}
	}

	/**
	 * get the Cluster File system by volume name and disk group name
	 * @param volName the volume name
	 * @param dgName the disk group name
	 * @return AsmClusterFileSystem the AsmClusterFileSystem object that maps to an asm cluster fs
	 * @throws NotExistsException if get cluster filesystem fails because cluster fs does not exists any more
	 * @throws AsmClusterFileSystemException get fails to find a non null cluster filesystem and the reason.
	 *
	 * @ingroup noapi
	 */
	public AsmClusterFileSystem getACFS(String volName, String dgName) throws NotExistsException,  AsmClusterFileSystemException
	{
		return (AsmClusterFileSystemImpl) doGetFileSystem( volName,  dgName,  true);
	}


	/**
	 * Gets the AsmClusterFileSystem object
	 * This is equivalent of getAsmClusterFileSystem(volDevice, CRS_HOME);
	 * @param volDevice the volume device path
	 * @return the corresponding AsmClusterFileSystem object for this volume
	 * @throws NotExistsException if get cluster filesystem fails because cluster fs does not exists any more
	 * @throws AsmClusterFileSystemException get fails to find a non null cluster filesystem and the reason.
	 */
	public AsmClusterFileSystem getAsmClusterFileSystem(String volDevice)
	throws NotExistsException, AsmClusterFileSystemException
	{
		String crsHome;
		try
		{
			// The CRS home is read again on each call here rather than taken from the cached
			// static value.
			crsHome = (new Util()).getCRSHome();
		} catch (UtilException e)
		{
			throw new AsmClusterFileSystemException(e);
		}

		return getAsmClusterFileSystem(volDevice, crsHome);
	}

	/**
	 * Get asm cluster file system
	 * @param volDevice the volume device path
	 * @param vault vault
	 * @param volName volume name
	 * @return fs the corresponding AsmClusterFileSystem object
	 * @throws NotExistsException asm cluster fs does not exist any more
	 * @throws AsmClusterFileSystemException process fails for other reason
	 */
	public AsmClusterFileSystem getAsmClusterFileSystem(String volDevice, String vault, String volName)
	throws NotExistsException, AsmClusterFileSystemException
	{
		String crsHome;
		try
		{
			crsHome = (new Util()).getCRSHome();
		} catch (UtilException e)
		{
			throw new AsmClusterFileSystemException(e);
		}

		return getAsmClusterFileSystem(volDevice, vault, volName, crsHome);
	}

}
