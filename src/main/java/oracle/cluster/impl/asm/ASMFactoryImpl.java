/*
 * Maps ASM, disk group, volume, file system, IO server and helper-daemon requests onto CRS
 * resources, using CRSFactoryImpl for every lookup, registration and attribute update. Callers get
 * the single instance from getInstance; its constructor reads the CRS home into a static field
 * that the ADVM, USM driver and canonicalization calls share. Lookups build a Filter tree, search
 * CRS and wrap each matching resource name in an implementation object such as VolumeImpl,
 * DiskGroupImpl, AsmClusterFileSystemImpl or FileSystemImpl, and raise NotExistsException when
 * nothing matches. File system creation resolves the device and the disk group or vault, checks
 * mount point, size and auxiliary volumes, picks a resource name, and leaves registration to the
 * implementation object. A statically cached ASM mode decides whether client-cluster DBAAS
 * resource types and local entity operations are used, and the upgrade and conversion methods
 * rewrite start and stop dependencies according to the CRS upgrade phase.
 */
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
import oracle.cluster.asm.ACFSInfo;
import oracle.cluster.asm.ClusterASM;
import oracle.cluster.nodeapps.Listener;
import oracle.cluster.resources.PrCtMsgID;
import oracle.cluster.server.ServerException;
import oracle.cluster.server.ServerFactory;
import oracle.ops.mgmt.cluster.ClusterException;
import java.util.HashMap;
import oracle.cluster.asm.ASMGroup;
import oracle.cluster.asm.ProxyASM;
import oracle.cluster.impl.crs.FilterFactoryImpl;
import oracle.cluster.impl.crs.ResourceGroupType;
import oracle.cluster.impl.network.GlobalNetworkClassificationImpl;
import oracle.cluster.impl.nodeapps.ListenerImpl;
import oracle.cluster.impl.nodeapps.NodeAppsFactoryImpl;
import oracle.cluster.nodeapps.ASMNetwork;
import oracle.cluster.util.AlreadyDisabledException;
import oracle.cluster.util.AlreadyEnabledException;
import oracle.cluster.util.AlreadyStoppedException;
import oracle.cluster.util.UpgradeException;
import oracle.cluster.asm.ACFSRM;
import oracle.cluster.asm.ACFSRemote;
import oracle.cluster.asm.ASMPresence;
import oracle.cluster.asm.CCMB;
import oracle.cluster.asm.IOServer;
import oracle.cluster.cmdtools.ASMCMDUtil;
import oracle.cluster.cmdtools.OFSUtil;
import oracle.cluster.crs.CRSResource;
import oracle.cluster.resources.PrCzMsgID;
import oracle.cluster.asm.ACFSAppsException;
import oracle.cluster.asm.ACFSFactory;
import oracle.cluster.asm.FileSystem;
import oracle.cluster.install.InstallException;
import java.util.regex.Pattern;
import oracle.cluster.asm.ConnectionInfo;
import oracle.cluster.asm.IOServerInstance;
import oracle.cluster.cmdtools.USMDriverUtil;
import oracle.cluster.database.InstanceException;
import oracle.cluster.util.EnumConstNotFoundException;
import oracle.ops.mgmt.nativesystem.NativeException;
import oracle.ops.mgmt.nativesystem.NativeSystem;
import oracle.ops.mgmt.nativesystem.SystemFactory;
import oracle.ops.mgmt.nodeapps.config.NodeApps;
import java.util.HashSet;
import oracle.cluster.asm.ASMInstance;
import oracle.cluster.crs.ActionAttribute;
import oracle.cluster.crs.ActionStatus;
import oracle.cluster.crs.CompositeActionException;
import oracle.cluster.crs.CompositeActionStatus;
import oracle.cluster.database.Database;
import oracle.cluster.database.DatabaseException;
import oracle.cluster.database.DatabaseFactory;
import oracle.cluster.impl.crs.ActionListenerImpl;
import oracle.cluster.impl.crs.ActionStatusImpl;
import oracle.cluster.impl.crs.CRSResourceGroupImpl;
import oracle.cluster.impl.crs.CompositeActionStatusImpl;
import oracle.cluster.impl.crs.ResourceDependency;
import oracle.cluster.impl.crs.ResourceDependency.DepModifier;
import java.io.File;
import java.io.IOException;
import oracle.cluster.database.MgmtDatabase;
import oracle.cluster.server.Site;
import oracle.cluster.server.SiteException;
import oracle.ops.mgmt.nativesystem.DeterminePlatform;
import oracle.ops.mgmt.nativesystem.OCRNative;
import oracle.ops.mgmt.rawdevice.OCRResult;
import java.util.Arrays;
import oracle.cluster.cmdtools.EDVUtil;
import oracle.cluster.deployment.EDVUtilVolumeInfo;
import oracle.cluster.deployment.VolumeInfo;

public class ASMFactoryImpl 
{
	/**
	 * The single shared instance, created lazily by getInstance. The private constructor means
	 * callers cannot build their own, so m_autostart below is effectively process-wide state.
	 */
	private static ASMFactoryImpl s_instance;
	/**
	 * CRS home read once by the constructor. The instance methods that run ADVM, USM driver and
	 * other command utilities read it: canonicalization, ACFS support checks and the upgrade
	 * steps.
	 */
	private static String m_crsHome;
	/**
	 * ASM mode cache shared by isClientMode and getASMMode. Whichever method queries first stores
	 * the result, and nothing in this class resets it, so later calls reuse the first answer for
	 * the life of the process. A failed query leaves it null so the next call retries.
	 */
	private static ASMMode m_asmmode = null;
	/**
	 * Autostart value copied from FileSystemOptionalArgs by createAsmClusterFileSystem and read by
	 * internalCreateAsmClusterFileSystem. It is assigned only when the options carry an autostart,
	 * so once set on the shared instance it stays in effect for later creations that do not supply
	 * one.
	 */
	private String m_autostart = null;

	// Number of trials to wait for the original start/stop operation
	// on the filesystem.

	private static final int s_trialLimit = 30;

	/**
	 * Pattern for client-cluster device paths, assembled from the PATHSEP and ASM literals: dev
	 * and ASM directory segments, then lowercase letters or digits, a hyphen and digits.
	 * generateODAFSResourceName needs that hyphen to split the last segment into volume name and
	 * number.
	 */
	private static final String DEVICE_REGEX = 
		"" + ResourceLiterals.PATHSEP.toString() + "dev" + ResourceLiterals.PATHSEP.toString() +
		ResourceLiterals.ASM.toString() + ResourceLiterals.PATHSEP.toString() + "[a-z0-9]+\\-[0-9]+";

	/**
	 * CRS message code that startFileSystems looks for in each line of a composite failure, to
	 * tell starts that failed only because the file system was already running from real failures.
	 */
	private static final String CRS_ALREADY_RUNNING = "CRS-5702";

	/**
	 * Per-node figures that doGetACFSRequiredVolumeSize adds together: each node needs 162 plus
	 * 144, so 306 per node. For example, two nodes need 612 and four nodes need 1224.
	 */
	private static final int ACFS_REQUIRED_SIZE_MB = 162;
	private static final int ACFS_ADDITIONAL_SIZE = 144;
	private static final int ACFS_MIN_SIZE_MB = 512;
	private static final int NODES_FOR_AFCS_MIN = 2;

	private static final String EXC_DEVICE_PREFIX = "/dev/exc/";

	/**
	 * Private so that instances come only from getInstance. If the CRS home cannot be read, the
	 * UtilException is wrapped in SoftwareModuleException and s_instance stays null, so the next
	 * getInstance call tries again.
	 */
	private ASMFactoryImpl()
	throws SoftwareModuleException
	{
		try {
			m_crsHome = (new Util()).getCRSHome();
		} catch (UtilException e) {
			throw new SoftwareModuleException(e);
		}
	}

	/**
	 * Synchronized lazy singleton. The null check and the assignment both run under the class
	 * lock, so concurrent first calls build only one instance and all of them see the same CRS
	 * home.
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
		// Outside a cluster the answer is false, and no mode is queried or cached. A later
		// getASMMode call outside a cluster therefore still does its own query.
		if (!Cluster.isCluster()) {
			return false;
		}
        // The mode is fetched once and stored in the static cache shared with getASMMode. A
        // ClusterUtilException is reported as GET_ASM_MODE_FAILED and leaves the cache empty for a
        // retry.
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
		// The phase is stored in CRSFactoryImpl, so setting it here changes what every
		// getUpgradePhase caller sees. That includes createClusterASM, which blanks the server
		// category in the FIRST phase, and the dependency conversion helpers further down.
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
		// Looks up by device alone. getVolumes matches either the given path or its ADVM canonical
		// form, so a symbolic link and the device it points to find the same volume. Several
		// matches are reported as not unique rather than resolved by picking one.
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
		// The disk group becomes a name prefix and the volume a name suffix inside getVolumes,
		// both upper-cased there, so the caller's case does not matter. Zero matches and several
		// matches get messages that name both the disk group and the volume.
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
		// All three criteria null leaves only the volume type test, so every registered volume
		// resource is returned.
		return getVolumes(null, null, null);
	}

	/**
	 * Builds one CRS filter: resource type equals the volume type, ANDed with a name prefix for
	 * the disk group, a name suffix for the volume and a device test, each clause only when its
	 * argument is non-null. Each match is wrapped in a VolumeImpl keyed by its resource name, and
	 * the list is returned unmodifiable. An empty search raises NotExistsException; CRS and volume
	 * failures become VolumeException with the lookup-failed message for the volume type.
	 */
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
				// The trailing dot anchors the whole disk group name. Disk group data gives the
				// prefix ora.DATA., which matches names in DATA but not names such as
				// ora.DATA2.VOL1.
				Filter startsWith = crsFactory.getFilter(Filter.Comparator.STARTS_WITH, ResourceType.Volume.NAME.name(), "ora." + diskgroup.toUpperCase() +'.');
				allVolumeFilter = crsFactory.getFilter(Filter.Operator.AND, allVolumeFilter, startsWith);
			}
			if (volumename != null)
			{
				// The leading dot and the ADVM suffix anchor the volume as a whole name segment.
				// Volume vol1 gives the suffix .VOL1. plus the ADVM literal, which a name ending
				// in .MYVOL1. plus the ADVM literal does not end with.
				Filter endsWith = crsFactory.getFilter(Filter.Comparator.ENDS_WITH, ResourceType.Volume.NAME.name(), '.' + volumename.toUpperCase() + '.' + ResourceLiterals.ADVM);
				allVolumeFilter = crsFactory.getFilter(Filter.Operator.AND, allVolumeFilter, endsWith);
			}
			if (device != null)
			{
				String canonicalDevice = device;
				try
				{
					// ADVM turns the path into its canonical volume device. If that fails, the
					// given path is kept as canonicalDevice, so both tests below then compare
					// against the raw string.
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

				// A resource can record the device in either attribute. The raw path is compared
				// with VOLUME_DEVICE and the canonical path with CANONICAL_VOLUME_DEVICE, and the
				// two tests are ORed so that volumes registered under either form are found.
				Filter deviceFilter = crsFactory.getFilter(Filter.Comparator.EQ, ResourceType.Volume.VOLUME_DEVICE.name(), device);
				Filter canonicalDeviceFilter = crsFactory.getFilter(Filter.Comparator.EQ, ResourceType.Volume.CANONICAL_VOLUME_DEVICE.name(), canonicalDevice);
				allVolumeFilter = crsFactory.getFilter(Filter.Operator.AND, allVolumeFilter, crsFactory.getFilter(Filter.Operator.OR, deviceFilter, canonicalDeviceFilter));
			}
			Trace.out("Using the filter: " + allVolumeFilter.toString());
			// An empty attribute-name array is passed. Only the keys of the result map, which are
			// the resource names, are used below.
			Map<String, Map<String, String>> resList = crsFactory.searchEntities(CRSEntity.Type.Resource, false, allVolumeFilter, new String[0]);
			if(resList.size() == 0)
			{
				Trace.out("Could not find any resource of " + ResourceLiterals.TYPE.name() + "=" + ResourceType.Volume.NAME.toString());
				throw new NotExistsException(PrCaMsgID.VOLUME_RES_NOT_EXIST, new Object[]{resList.toString()});
			}

			List<Volume> volumeList = new ArrayList<Volume>();
			// Each resource name becomes a VolumeImpl keyed by the Volume NAME attribute, so the
			// getters on the returned objects resolve against CRS by that name.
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

			// The list is unmodifiable; callers such as updateDependenciesASMConversion and the
			// upgrade methods only iterate it.
			return Collections.unmodifiableList(volumeList);
		} catch (VolumeException e)
		{
			throw new VolumeException(PrCrMsgID.RES_LOOKUP_FAILED_TYPE, e, new Object[]{ResourceType.Volume.NAME.toString()});
		}
		catch (CRSException e)
		{
			throw new VolumeException(PrCrMsgID.RES_LOOKUP_FAILED_TYPE, e, new Object[]{ResourceType.Volume.NAME.toString()});
		}
	}

	/**
	 * Searches by the disk group resource type and wraps each match in a DiskGroupImpl. A disk
	 * group whose wrapper reports NotExistsException while being built is skipped. The call fails
	 * with NotExistsException only if no disk group remains, and CRS failures become ASMException
	 * with the lookup-failed message.
	 */
	public List<DiskGroup> getDiskGroups()
	throws NotExistsException, ASMException
	{
		try
		{
			CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();

			// A single TYPE equality on the disk group type selects the resources; searchResources
			// returns their name attributes, which the wrappers below are keyed by.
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

	/**
	 * Builds a handle without searching CRS, so only the null check happens here and a missing
	 * disk group surfaces when the handle is used. In client mode the handle uses local entity
	 * operations instead of CRS ones. The resource name comes from DiskGroupImpl.getResourceName
	 * applied to the user-facing name.
	 */
	public DiskGroup getDiskGroup(String dgName)
	throws NotExistsException, ASMException
	{
		if (null == dgName)
			throw new ASMException(PrCcMsgID.INVALID_PARAM_VALUE, "dgName", dgName);

		try
		{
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
		// A blank or null name is refused before any CRS call. The name is mapped to the CRS
		// resource name by DiskGroupImpl.getResourceName, and start(node) runs the disk group on
		// that single node. NodeException and CRSException become ASMException, while
		// AlreadyRunningException reaches the caller unchanged.
		if (null == dgName || dgName.trim().length() == 0)
			throw new ASMException(PrCcMsgID.INVALID_PARAM_VALUE, "dgName", dgName);
		if (null == node)
			throw new ASMException(PrCcMsgID.INVALID_PARAM_VALUE, "node", dgName);

		try
		{
			CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();
			ResourceAttribute ra = crsFactory.create(ResourceType.DiskGroup.NAME.name(), DiskGroupImpl.getResourceName(dgName));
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
		// Same as the node variant, but start is called without a node argument.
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
		// Turns AlreadyRunningException into ASMException, for callers that treat an already
		// running disk group like any other failure.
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
		// A null node is passed on, so the list variant starts the file systems without naming a
		// node.
		startFileSystems(volNames, dgNames, null);
	}

	public void startFileSystems(String[] volNames, String[] dgNames, Node node)
	throws AsmClusterFileSystemException, NotExistsException, AlreadyRunningException
	{
		try
		{
			// Both arrays must pass Utils.assertInput and have the same length, because entry i of
			// each names one file system. For example, volNames {v1, v2} with dgNames {data, fra}
			// pairs v1 with data and v2 with fra.
			Utils.assertInput(volNames, "volume names");
			Utils.assertInput(dgNames, "disk group names");
			if (volNames.length != dgNames.length)
			{
				Trace.out("Unmatching size for volume names and disk group names");
				throw new AsmClusterFileSystemException(PrCaMsgID.UNMATCHING_VOLDG_NAME);
			}

			ArrayList <AsmBaseFileSystem> fsList = new ArrayList <AsmBaseFileSystem>(volNames.length);
			for (int i = 0; i < volNames.length; i++)
			{
				// getFileSystem tries the ACFS resource name first and falls back to the plain
				// file system name, so both kinds can be mixed in one call. A file system that
				// cannot be found stops the call before anything is started.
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
			// ORs one name-equality clause per file system into a single filter, so CRS starts all
			// of them in one request. For the list [a, b, c] the filter is ((a OR b) OR c). An
			// empty list leaves filter null, and nothing is started or reported.
			for(AsmBaseFileSystem baseFS :  baseFSList)
			{
				resName = baseFS.getName();
				Trace.out("resname is " + resName);
				// The BaseFileSystem NAME attribute is compared, which covers both ACFS and plain
				// file system resources.
				resFilter = crsFactory.getFilter(Filter.Comparator.EQ, ResourceType.BaseFileSystem.NAME.name(), resName);
				if (filter == null) {
					filter = resFilter;
				} else {
					filter = crsFactory.getFilter(Filter.Operator.OR, filter, resFilter);
				}
			}
			if (filter != null) {
				// Without a node, no node name is passed to startResources; otherwise only the
				// node's name is passed.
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
			// A composite failure is checked line by line. If every line carries CRS-5702, the
			// file systems were only already running and AlreadyRunningException is raised; any
			// other line turns the whole failure into START_FILESYSTEMS_FAIL. A null composite
			// message becomes the empty string, whose split yields one empty line, so it counts as
			// a real failure.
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
		// Only version is checked here. The other values come from fsOptionalArgs, which
		// createAsmClusterFileSystem or createFileSystem has already filled in and checked.
		if (version == null)
		{
			throw new AsmClusterFileSystemException(PrCcMsgID.INVALID_PARAM_VALUE, "version", version);
		}

		// Every input is read once from fsOptionalArgs. For non-Exascale devices volDevicePath is
		// then replaced by its canonical form, so the name, the lookups and the stored attributes
		// all use that form.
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
			// Exascale paths are kept as given; every other path is canonicalized through the file
			// system and ADVM, so later comparisons with stored canonical devices match.
			Trace.out("Canonicalize volume device " + volDevicePath);
			volDevicePath = canonicalizeDevicePath(volDevicePath);
		}

		// The ACFS driver support check runs only for the ACFS type; other file system types skip
		// it.
		if (isACFS && !isACFSSupported(m_crsHome))
		{
			throw new AsmClusterFileSystemException(
					PrCaMsgID.ACFS_NOT_SUPPORTED_MSG);
		}

		// look up an fs resource for the path; an existing one is not treated as an error
		try
		{
			getFileSystem(volDevicePath);
		} catch (NotExistsException nee)
		{
			Trace.out("No filesystem resource found (as expected) for the volume device path \"" + volDevicePath + "\"");
		}

		// An invalid mount point path is refused here, before the in-use checks below query CRS
		// with it.
		AsmBaseFileSystemImpl.validateMountPointPath(mountPoint);

		// check if there are any existing filesystem resource with the same
		// mountpoint path
		Boolean isClusterFS = true;
		// With node names, each node is checked against node-local resources whose hosting members
		// include it. Without node names the check is cluster-wide, and isClusterFS true limits
		// getValidationFileSystems to ora.*.acfs names of the plain ACFS type.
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
		// The naming scheme follows the device kind. Client clusters derive the name from the ASM
		// device path, Exascale devices from vault and volume, and all others from disk group and
		// volume, such as ora.data.vol1 followed by the type literal.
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
			// ACFS gets an AsmClusterFileSystemImpl and every other type a FileSystemImpl, both
			// keyed by the BaseFileSystem NAME attribute. The object's own createClusterResource
			// then registers the resource from the options and version.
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
			// The failure message names both the chosen resource name and the device path, which
			// by now may be the canonical form.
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
		// Looks up only the .acfs-suffixed name built from the lower-cased disk group and volume.
		// Unlike getFileSystem, it does not fall back to the plain file system name.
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
			// The CRS home is read again here instead of using m_crsHome; a failed read becomes
			// AsmClusterFileSystemException.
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


    public AsmClusterFileSystem getAsmClusterFileSystem(String volDevice, String oracleHome)
            throws NotExistsException, AsmClusterFileSystemException {

        return getAsmClusterFileSystem(volDevice, null, null, oracleHome);
    }

    public AsmClusterFileSystem getAsmClusterFileSystem(String volDevice, String vault, String volName,
            String oracleHome)
            throws NotExistsException, AsmClusterFileSystemException {

        // A blank device is refused first, because both the Exascale prefix test and
        // canonicalizeDevicePath need a path.
        if (null == volDevice || volDevice.trim().length() == 0) {
            throw new AsmClusterFileSystemException(PrCcMsgID.INVALID_PARAM_VALUE, "volDevice", volDevice);
        }

        Trace.out("Getting Asm Cluster file system for volume device " + volDevice);

        // Exascale paths keep their form. Other paths are canonicalized so the comparison below
        // against each resource's canonical device also matches paths reached through symbolic
        // links.
        boolean isEXCDevicePath = isEXCDevicePath(volDevice);
        if (!isEXCDevicePath) {
            Trace.out("Canonicalize volume device " + volDevice);
            volDevice = canonicalizeDevicePath(volDevice);
            Trace.out("new volume device = " + volDevice);
        }

        try {
            // Client clusters and Exascale devices use the DBAAS resource lookup in getDBAASFS, by
            // generated name or by device query, instead of the scan below. The vault and volume
            // arguments are used only on that path.
            if (isClientMode() || isEXCDevicePath) {
                return (AsmClusterFileSystem) getDBAASFS(volDevice, vault, volName, isEXCDevicePath);
            }
        } catch (ASMException ae) {
            Trace.out("failed to determine ASM mode");
            throw new AsmClusterFileSystemException(ae);
        }

        // The scan lists every ACFS resource and compares each canonical device with the path,
        // ignoring case; the first match wins. getAsmClusterFileSystems raises NotExistsException
        // when there are none, and no match ends with NotExistsException naming the canonical
        // path.
        List<AsmClusterFileSystem> fslist = getAsmClusterFileSystems();
        String canVolDevice;

        for (AsmClusterFileSystem fs : fslist) {
            canVolDevice = fs.getCanonicalVolumeDevice();

            Trace.out("canonical form of volume device = " + canVolDevice);
            if (volDevice.equalsIgnoreCase(canVolDevice)) {

                Trace.out("Getting Asm Cluster file system for volume device, " + fs.getVolumeDevice()
                        + " disk group name, " + fs.getDiskGroup() + " volume name, " + fs.getVolumeName()
                        + " and resource name, " + fs.getName());
                return fs;
            }
        }

        throw new NotExistsException(PrCaMsgID.ACFS_RES_NOT_EXIST, new Object[] { volDevice });
    }

    /**
     * In client mode the DBAAS file system list is returned, with each entry cast to
     * AsmClusterFileSystem. Otherwise one CRS search selects ACFS-kind resource types whose
     * FS_TYPE attribute is ACFS or empty, and the matches come back as an unmodifiable list.
     */
    public List<AsmClusterFileSystem> getAsmClusterFileSystems()
            throws NotExistsException, AsmClusterFileSystemException {

        try {
            if (isClientMode()) {
                Trace.out("ACFS-Remote cluster, looking for dbaasfs resources");

                List<AsmBaseFileSystem> dbaasFSList = getDBAASFSList();

                ArrayList<AsmClusterFileSystem> fsList = new ArrayList<AsmClusterFileSystem>(dbaasFSList.size());
                for (AsmBaseFileSystem fs : dbaasFSList) {
                    fsList.add((AsmClusterFileSystem) fs);
                }

                return fsList;
            }
        } catch (ASMException ae) {
            Trace.out("failed to determine ASM mode");
            throw new AsmClusterFileSystemException(ae);
        }

        try {
            CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();

            // Also matches any resource type name that ends with an underscore, the FS literal, a
            // dot and the TYPE literal, compared on TYPE_ATTR.
            String appId_res_suffix = '_' + ResourceLiterals.FS.toString() + '.' + ResourceLiterals.TYPE.toString();
            // Create the type filters
            Filter filter_eqAcfstype = crsFactory.getFilter(Filter.Comparator.EQ, ResourceLiterals.TYPE_ATTR.toString(),
                    ResourceLiterals.ACFS_TYPE.toString());

            Filter filter_eqCAcfstype = crsFactory.getFilter(Filter.Comparator.EQ,
                    ResourceLiterals.TYPE_ATTR.toString(), ResourceLiterals.CLUSTER_ACFS_TYPE.toString());

            Filter filter_enWAppIdtype = crsFactory.getFilter(Filter.Comparator.ENDS_WITH,
                    ResourceLiterals.TYPE_ATTR.toString(), appId_res_suffix);
            Filter filter_orAcfsType = crsFactory.getFilter(Filter.Operator.OR, filter_eqAcfstype, filter_eqCAcfstype);

            // The two DBAAS types are compared on the TYPE attribute name, while the ACFS types
            // above are compared on TYPE_ATTR.
            Filter filter_dbasType = crsFactory.getFilter(Filter.Operator.OR,
                    crsFactory.getFilter(Filter.Comparator.EQ, ResourceLiterals.TYPE.name(),
                            ResourceType.DBAASFSLocal.NAME.toString()),
                    crsFactory.getFilter(Filter.Comparator.EQ, ResourceLiterals.TYPE.name(),
                            ResourceType.DBAASFSCluster.NAME.toString()));

            // The final type filter accepts ACFS, cluster ACFS, both DBAAS types, or any type ending
            // with the suffix above.
            filter_orAcfsType = crsFactory.getFilter(Filter.Operator.OR, filter_orAcfsType, filter_dbasType);

            Filter filter_orType = crsFactory.getFilter(Filter.Operator.OR, filter_orAcfsType, filter_enWAppIdtype);

            Filter filter_FSTYPE = crsFactory.getFilter(Filter.Comparator.EQ,
                    ResourceType.AsmClusterFileSystem.FS_TYPE.name(), FSEnums.FSTypeEnum.ACFS.name());

            // FS_TYPE equal to the empty string is accepted alongside ACFS, so resources with an
            // empty FS_TYPE still count while resources with any other FS_TYPE are excluded.
            Filter filter_emptyFSTYPE = crsFactory.getFilter(Filter.Comparator.EQ,
                    ResourceType.AsmClusterFileSystem.FS_TYPE.name(), "");

            Filter filter_orFSTYPE = crsFactory.getFilter(Filter.Operator.OR, filter_FSTYPE, filter_emptyFSTYPE);

            // The final filter is (type clause) AND (FS_TYPE is ACFS or empty). For example, a
            // resource of the cluster ACFS type with any other FS_TYPE value is left out.
            Filter filter_fs = crsFactory.getFilter(Filter.Operator.AND, filter_orType, filter_orFSTYPE);

            List<ResourceAttribute> resList = crsFactory.searchResources(CRSEntity.Type.Resource, filter_fs);

            if (resList.size() == 0) {

                Trace.out("Could not find any resource of " + ResourceLiterals.TYPE.name() + "="
                        + ResourceType.AsmClusterFileSystem.NAME.toString());

                throw new NotExistsException(PrCaMsgID.ACFS_RES_NOT_EXIST_CLUSTER, new Object[0]);
            }

            List<AsmClusterFileSystem> fsList = new ArrayList<AsmClusterFileSystem>(resList.size());
            for (ResourceAttribute attr : resList) {
                // Every match is wrapped as AsmClusterFileSystemImpl whatever its name suffix,
                // because the FS_TYPE clause has already limited the search to ACFS.
                fsList.add(new AsmClusterFileSystemImpl(attr));
            }

            if (fsList.size() <= 0) {
                Trace.out("Could not find any resource of " + ResourceLiterals.TYPE.name() + "="
                        + ResourceType.AsmClusterFileSystem.NAME.toString());
                throw new NotExistsException(PrCaMsgID.ACFS_RES_NOT_EXIST_CLUSTER, new Object[0]);
            }

            return Collections.unmodifiableList(fsList);

        } catch (CRSException e) {

            throw new AsmClusterFileSystemException(PrCrMsgID.RES_LOOKUP_FAILED_TYPE, e,
                    new Object[] { ResourceType.AsmClusterFileSystem.NAME.toString() });
        }
    }

    /*************************************************************/
    /* Methods to get File system objects */

    public AsmBaseFileSystem getFileSystem(String volName, String dgName)
            throws NotExistsException, AsmClusterFileSystemException {

        // The ACFS name is tried first. Only its NotExistsException leads to the second lookup
        // under the plain file system name, so any other failure ends the call at the first
        // attempt.
        try {
            return doGetFileSystem(volName, dgName, true);
        } catch (NotExistsException nee) {
            Trace.out("Volume and diskgroup are not for an ACFS resource");
            return doGetFileSystem(volName, dgName, false);
        }
    }

    /**
     * Both names are lower-cased before building ora.<dg>.<vol>.<suffix>; for example DATA and
     * Vol1 give ora.data.vol1 followed by the ACFS or FS literal. The result of the CRS get is not
     * kept and serves only as an existence check, whose NotExistsException getFileSystem uses to
     * fall back. The handle is built from the name attribute.
     */
    private AsmBaseFileSystem doGetFileSystem(String volName, String dgName, boolean isACFS)
            throws NotExistsException, AsmClusterFileSystemException {

        try {
            Utils.assertInput(dgName, "disk group name");
            Utils.assertInput(volName, "volume name");
            volName = volName.toLowerCase();
            dgName = dgName.toLowerCase();

            String resName = isACFS ? "ora." + dgName + '.' + volName + '.' + ResourceLiterals.ACFS.toString()
                    : "ora." + dgName + '.' + volName + '.' + ResourceLiterals.FS.toString();

            ResourceAttribute nameAttr = CRSFactoryImpl.getInstance()
                    .create(ResourceType.AsmClusterFileSystem.NAME.name(), resName);

            CRSFactoryImpl.getInstance().get(nameAttr);

            if (isACFS) {
                return new AsmClusterFileSystemImpl(nameAttr);
            }

            return new FileSystemImpl(nameAttr);

        } catch (InvalidArgsException iae) {
            throw new AsmClusterFileSystemException(iae);
        } catch (CRSException ce) {
            throw new AsmClusterFileSystemException(ce);
        }
    }

    /**
     * Makes two attempts: CANONICAL_VOLUME_DEVICE compared with the canonical path, then
     * VOLUME_DEVICE compared with the path as given, so resources that record only the raw device
     * are still found. Only NotExistsException from the first attempt leads to the second.
     */
    public AsmBaseFileSystem getFileSystem(String volumeDevicePath)
            throws NotExistsException, AsmClusterFileSystemException {
        AsmBaseFileSystem abfs = null;

        try {
            abfs = getFileSystem(volumeDevicePath, true);
        } catch (NotExistsException ne1) {
            Trace.out("Failed to match canonical_volume_device path . Exception : " + ne1.getMessage());
            Trace.out("Retrying with volume_device path");

            try {
                abfs = getFileSystem(volumeDevicePath, false);
            } catch (NotExistsException ne2) {
                Trace.out("Failed to match device_path as well." + "Exception :" + ne2.getMessage());
                throw ne2;
            }

        }
        return abfs;
    }

    /**
     * Searches for resources whose chosen device attribute equals the path. Each hit must be a
     * NAME attribute. Names not ending in a dot plus the ACFS or FS literal are ignored, and
     * exactly one remaining hit is required; its suffix picks AsmClusterFileSystemImpl or
     * FileSystemImpl.
     */
    private AsmBaseFileSystem getFileSystem(String volumeDevicePath, boolean canonical)
            throws NotExistsException, AsmClusterFileSystemException {

        CRSFactoryImpl crsFactory = null;
        List<ResourceAttribute> resList = null;

        String attrNames[] = { ResourceType.BaseFileSystem.VOLUME_DEVICE.name() };
        String attrValues[] = { volumeDevicePath };

        boolean isEXCDevicePath = isEXCDevicePath(volumeDevicePath);

        // With canonical false, or for an Exascale path, the raw path is searched against
        // VOLUME_DEVICE; otherwise the canonical path is searched against CANONICAL_VOLUME_DEVICE.
        if (!isEXCDevicePath && canonical) {
            volumeDevicePath = canonicalizeDevicePath(volumeDevicePath);
            Trace.out("Canonicalize volume device " + volumeDevicePath);

            attrNames[0] = ResourceType.BaseFileSystem.CANONICAL_VOLUME_DEVICE.name();
            attrValues[0] = volumeDevicePath;
        }

        try {
            // As in the other lookups, client mode and Exascale paths skip the attribute search
            // and use the DBAAS lookup; for an Exascale path that lookup queries by device.
            if (isClientMode() || isEXCDevicePath)
                return getDBAASFS(volumeDevicePath, isEXCDevicePath);
        } catch (ASMException ae) {
            Trace.out("failed to determine ASM mode");
            throw new AsmClusterFileSystemException(ae);
        }

        try {
            crsFactory = CRSFactoryImpl.getInstance();
            resList = crsFactory.searchResources_matchAll(attrNames, attrValues);
        } catch (CRSException crse) {
            // There was some problem in communicating with CRS
            throw new AsmClusterFileSystemException(crse);
        }

        int numOfMatchingFSResources = 0;
        ResourceAttribute nameAttrForMatchingFSResource = null;

        if (resList != null && resList.size() > 0) {
            String currNameAttrValue;
            for (ResourceAttribute currNameAttr : resList) {
                // Every hit is expected to be a NAME attribute. Any other attribute name stops the
                // lookup with RES_ATTR_NAME_INVALID instead of being guessed at.
                if (!currNameAttr.getName().equalsIgnoreCase(ResourceType.BaseFileSystem.NAME.name())) {
                    throw new AsmClusterFileSystemException(PrCrMsgID.RES_ATTR_NAME_INVALID,
                            new Object[] { ResourceType.AsmClusterFileSystem.NAME.name(), currNameAttr.getName() });
                }

                currNameAttrValue = currNameAttr.getValue();
                if (currNameAttrValue == null) {
                    continue;
                }

                currNameAttrValue = currNameAttrValue.trim();

                // Only file system resources count. A resource sharing the device attribute but
                // carrying another name suffix, such as a volume resource, is skipped.
                if (!currNameAttrValue.endsWith('.' + ResourceLiterals.ACFS.toString())
                        && !currNameAttrValue.endsWith('.' + ResourceLiterals.FS.toString())) {
                    continue;
                }

                Trace.out("Found a matching filesystem resource with " + ResourceType.BaseFileSystem.VOLUME_DEVICE.name()
                        + "=" + volumeDevicePath + " -- Resource name: " + currNameAttrValue);

                // The last qualifying attribute is remembered, and the count decides below whether
                // it may be used.
                nameAttrForMatchingFSResource = currNameAttr;
                numOfMatchingFSResources++;
            }
        }

        if (numOfMatchingFSResources > 0) {
            // Two or more file systems on one device are reported as ambiguous instead of being
            // resolved.
            if (numOfMatchingFSResources != 1) {

                throw new AsmClusterFileSystemException(PrCaMsgID.NOT_UNIQUE_FILESYSTEM_FOR_GIVEN_VOLUME_DEVICE,
                        volumeDevicePath);
            }

            // The name is lower-cased before the ACFS suffix test that chooses between the two
            // wrapper classes.
            if (nameAttrForMatchingFSResource.getValue().toLowerCase().endsWith(ResourceLiterals.ACFS.toString())) {

                return new AsmClusterFileSystemImpl(nameAttrForMatchingFSResource);
            }

            return new FileSystemImpl(nameAttrForMatchingFSResource);

        } else {
            throw new NotExistsException(PrCaMsgID.NO_FILESYSTEM_FOUND_FOR_VOLUME_DEVICE,
                    new Object[] { volumeDevicePath });
        }
    }

    /**
     * Lists every file system resource. Names must start with ora. and either end in the FS
     * literal, or end in the ACFS literal and have an ACFS, cluster ACFS, DBAASFS, DBAASFS cluster
     * or _FS.TYPE-suffixed type. Client mode returns the DBAAS list instead. The name suffix picks
     * the wrapper class, and the list is returned mutable; an empty result raises
     * NotExistsException.
     */
    public List<AsmBaseFileSystem> getFileSystems() throws NotExistsException, AsmClusterFileSystemException {

        List<AsmBaseFileSystem> fileSystemList = new ArrayList<AsmBaseFileSystem>();
        CRSFactoryImpl crsFactory = null;
        List<ResourceAttribute> resList = null;

        String acfs_res_suffix = '.' + ResourceLiterals.ACFS.toString();
        String fs_res_suffix = '.' + ResourceLiterals.FS.toString();
        String appId_res_suffix = '_' + ResourceLiterals.FS.toString() + '.' + ResourceLiterals.TYPE.toString();

        try {
            if (isClientMode()) {
                Trace.out("ACFS-remote, looking for dbaasfs resources");
                return getDBAASFSList();
            }
        } catch (ASMException ae) {
            Trace.out("failed to determine ASM mode");
            throw new AsmClusterFileSystemException(ae);
        }

        try {
            crsFactory = CRSFactoryImpl.getInstance();

            Filter filter_stWOra = crsFactory.getFilter(Filter.Comparator.STARTS_WITH, ResourceLiterals.NAME.toString(),
                    "ora.");

            Filter filter_enWAcfs = crsFactory.getFilter(Filter.Comparator.ENDS_WITH, ResourceLiterals.NAME.toString(),
                    acfs_res_suffix);

            // Create the type filters
            Filter filter_eqAcfstype = crsFactory.getFilter(Filter.Comparator.EQ, ResourceLiterals.TYPE_ATTR.toString(),
                    ResourceLiterals.ACFS_TYPE.toString());

            Filter filter_eqCAcfstype = crsFactory.getFilter(Filter.Comparator.EQ,
                    ResourceLiterals.TYPE_ATTR.toString(), ResourceLiterals.CLUSTER_ACFS_TYPE.toString());

            Filter filter_eqDbaastype = crsFactory.getFilter(Filter.Comparator.EQ,
                    ResourceLiterals.TYPE_ATTR.toString(), ResourceLiterals.DBAASFS_TYPE.toString());

            Filter filter_eqCDbaastype = crsFactory.getFilter(Filter.Comparator.EQ,
                    ResourceLiterals.TYPE_ATTR.toString(), ResourceLiterals.DBAASFS_CLUSTER_TYPE.toString());

            Filter filter_enWAppIdtype = crsFactory.getFilter(Filter.Comparator.ENDS_WITH,
                    ResourceLiterals.TYPE_ATTR.toString(), appId_res_suffix);

            Filter filter_orAcfsType = crsFactory.getFilter(Filter.Operator.OR, filter_eqAcfstype, filter_eqCAcfstype);

            Filter filter_orType = crsFactory.getFilter(Filter.Operator.OR, filter_orAcfsType, filter_enWAppIdtype);

            Filter filter_orDType = crsFactory.getFilter(Filter.Operator.OR, filter_orType, filter_eqDbaastype);

            Filter filter_orCType = crsFactory.getFilter(Filter.Operator.OR, filter_orDType, filter_eqCDbaastype);

            Filter filter_andAcfs = crsFactory.getFilter(Filter.Operator.AND, filter_enWAcfs, filter_orCType);

            Filter filter_enWFS = crsFactory.getFilter(Filter.Comparator.ENDS_WITH, ResourceLiterals.NAME.toString(),
                    fs_res_suffix);

            // Plain file system names are accepted without a type test, while ACFS names need one
            // of the listed types.
            Filter filter_enOR = crsFactory.getFilter(Filter.Operator.OR, filter_andAcfs, filter_enWFS);

            Filter fsFilter = crsFactory.getFilter(Filter.Operator.AND, filter_stWOra, filter_enOR);

            Trace.out("Find file system resources");
            resList = crsFactory.searchResources(CRSEntity.Type.Resource, fsFilter);

        } catch (CRSException crse) {
            // There was some problem in communicating with CRS
            throw new AsmClusterFileSystemException(crse);
        }

        String currNameAttrValue;
        if (resList != null && resList.size() > 0) {
            for (ResourceAttribute currNameAttr : resList) {
                currNameAttrValue = currNameAttr.getValue();
                // Resources whose name value is null are skipped instead of wrapped.
                if (currNameAttrValue == null) {
                    continue;
                }

                currNameAttrValue = currNameAttrValue.trim();

                Trace.out("Found a filesystem resource" + " -- Resource name: " + currNameAttrValue);

                if (currNameAttrValue.toLowerCase().endsWith(ResourceLiterals.ACFS.toString())) {
                    fileSystemList.add(new AsmClusterFileSystemImpl(currNameAttr));
                } else {
                    fileSystemList.add(new FileSystemImpl(currNameAttr));
                }
            }
        }

        if (fileSystemList.size() == 0) {
            throw new NotExistsException(PrCaMsgID.FILESYSTEM_RES_NOT_FOUND, new Object[0]);
        }

        return fileSystemList;
    }


  /**
   * Get valid mountable file system entities.
   *
   * @param mountPoint mountPoint to search for, or null for any mount points
   * @param isClusterFS true to search on cluster path; false to search on local path
   * @return List a list of file systems
   * @throws oracle.cluster.util.NotExistsException Valid searchable file system does not exist exception
   * @throws oracle.cluster.asm.AsmClusterFileSystemException ASM file system exception
   */
  public List<AsmBaseFileSystem> getValidationFileSystems(String mountPoint, boolean isClusterFS )
    throws NotExistsException, AsmClusterFileSystemException {
    List<AsmBaseFileSystem> fileSystemList = new ArrayList<AsmBaseFileSystem>();
    CRSFactoryImpl crsFactory = null;
    String acfs_res_suffix = '.' + ResourceLiterals.ACFS.toString();
    String fs_res_suffix = '.' + ResourceLiterals.FS.toString();
    String appId_res_suffix = '_' + ResourceLiterals.FS.toString() + '.' +
                              ResourceLiterals.TYPE.toString();
    // A null or empty mount point means no mount point clause. Otherwise it is converted to the
    // internal form stored in INTERNAL_MOUNTPOINT_PATH, so the equality compares like with like;
    // on Unix /u01/app/ becomes /u01/app.
    boolean hasMountPt = (mountPoint != null && mountPoint.length() > 0);
    if( hasMountPt ) {
      mountPoint = getInternalMountPoint(mountPoint);
      Trace.out("Transform mount point to internal form: " + mountPoint);
    }
    String mountPointAttr = ResourceType.BaseFileSystem.INTERNAL_MOUNTPOINT_PATH.name();
    List<ResourceAttribute> resList;
    try
    {
      crsFactory = CRSFactoryImpl.getInstance();
      Filter fsFilter = null;
      // The cluster search is the narrow one, taking only ora.*.acfs names of the plain ACFS type.
      // The other branch also takes cluster ACFS and _FS.TYPE-suffixed types, plus any ora.*.fs
      // name regardless of type.
      if( isClusterFS ) {
        Filter filter_stWOra = crsFactory.getFilter (Filter.Comparator.STARTS_WITH,
                                     ResourceLiterals.NAME.toString(), "ora.");
        Filter filter_enWAcfs = crsFactory.getFilter(Filter.Comparator.ENDS_WITH,
                                     ResourceLiterals.NAME.toString(), acfs_res_suffix);
        Filter filter_eqAcfsType = crsFactory.getFilter(Filter.Comparator.EQ,
                                     ResourceLiterals.TYPE_ATTR.toString(), ResourceLiterals.ACFS_TYPE.toString());
        Filter filter_clause = crsFactory.getFilter(Filter.Operator.AND, filter_enWAcfs, filter_eqAcfsType);
  
        fsFilter = crsFactory.getFilter(Filter.Operator.AND, filter_clause, filter_stWOra);
      } else {
        Filter filter_stWOra = crsFactory.getFilter (Filter.Comparator.STARTS_WITH,
                              ResourceLiterals.NAME.toString(), "ora.");
        Filter filter_enWAcfs = crsFactory.getFilter(Filter.Comparator.ENDS_WITH,
                              ResourceLiterals.NAME.toString(), acfs_res_suffix);
        Filter filter_eqAcfstype = crsFactory.getFilter(Filter.Comparator.EQ,
                            ResourceLiterals.TYPE_ATTR.toString(), ResourceLiterals.ACFS_TYPE.toString());
        Filter filter_eqCAcfstype = crsFactory.getFilter(Filter.Comparator.EQ,
                              ResourceLiterals.TYPE_ATTR.toString(), ResourceLiterals.CLUSTER_ACFS_TYPE.toString());
        Filter filter_enWAppIdtype = crsFactory.getFilter(Filter.Comparator.ENDS_WITH,
                              ResourceLiterals.TYPE_ATTR.toString(), appId_res_suffix);
        Filter filter_orAcfsType = crsFactory.getFilter(Filter.Operator.OR, filter_eqAcfstype,
                              filter_eqCAcfstype);
        Filter filter_orType = crsFactory.getFilter(Filter.Operator.OR, filter_orAcfsType, filter_enWAppIdtype);
        Filter filter_andAcfs = crsFactory.getFilter(Filter.Operator.AND, filter_enWAcfs, filter_orType);
  
        Filter filter_enWFS = crsFactory.getFilter(Filter.Comparator.ENDS_WITH,
                                     ResourceLiterals.NAME.toString(), fs_res_suffix);
        Filter filter_enOR = crsFactory.getFilter(Filter.Operator.OR, filter_andAcfs, filter_enWFS);
  
        fsFilter = crsFactory.getFilter(Filter.Operator.AND, filter_stWOra, filter_enOR);
      }
      Filter filter_eqMtPoint = ( hasMountPt ?
                   crsFactory.getFilter (Filter.Comparator.EQ, mountPointAttr, mountPoint) : null);
      // The mount point clause is ANDed last, so it narrows whichever type filter was chosen.
      if( hasMountPt )
        fsFilter =  crsFactory.getFilter(Filter.Operator.AND, fsFilter, filter_eqMtPoint);
      Trace.out("Find file system resources");
      resList = crsFactory.searchResources(CRSEntity.Type.Resource, fsFilter);
    }
    catch (CRSException crse)
    {
      throw new AsmClusterFileSystemException(crse);
    }

    if (resList != null && resList.size() > 0)
    {
      for (ResourceAttribute currNameAttr : resList )
      {
        String currNameAttrValue = currNameAttr.getValue();
        if (currNameAttrValue != null)
        {
          currNameAttrValue = currNameAttrValue.trim();
          Trace.out("Found a filesystem resource -- Resource name: " + currNameAttrValue);
          if (currNameAttrValue.toLowerCase().endsWith(ResourceLiterals.ACFS.toString()))
          {
            fileSystemList.add(new AsmClusterFileSystemImpl(currNameAttr));
          }
          else
            fileSystemList.add(new FileSystemImpl(currNameAttr));
        }
      }
    }

    // An empty result throws, and isFSMountPoint turns that into false.
    if( fileSystemList.size() == 0 )
      throw new NotExistsException(PrCaMsgID.FILESYSTEM_RES_NOT_FOUND);

    return fileSystemList;
  }

  /**
   * Get node-local file system entities according to a mount point
   *
   * @param mountPoint mountPoint to search for, or null for any mount points
   * @param nodeName nodeName for which the file systems are searched
   * @return List a list of file systems
   * @throws oracle.cluster.util.NotExistsException Valid searchable file system does not exist exception
   * @throws oracle.cluster.asm.AsmClusterFileSystemException ASM file system exception
   */
  private List<AsmBaseFileSystem> getNLocalFileSystems(String mountPoint, String nodeName)
    throws NotExistsException, AsmClusterFileSystemException {
    List<AsmBaseFileSystem> fileSystemList = new ArrayList<AsmBaseFileSystem>();
    CRSFactoryImpl crsFactory = null;
    String appId_res_suffix = '_' + ResourceLiterals.FS.toString() + '.' +
                              ResourceLiterals.TYPE.toString();
    // Same mount point handling as getValidationFileSystems: a null or empty value adds no clause,
    // and any other value is compared in its internal form.
    boolean hasMountPt = (mountPoint != null && mountPoint.length() > 0);
    if( hasMountPt ) {
      mountPoint = getInternalMountPoint(mountPoint);
      Trace.out("Transform mount point to internal form: " + mountPoint);
    }
    String mountPointAttr = ResourceType.BaseFileSystem.INTERNAL_MOUNTPOINT_PATH.name();

    List<ResourceAttribute> resList;
    try
    {
      crsFactory = CRSFactoryImpl.getInstance();

      // Types searched here are cluster ACFS, the type named ora. plus the FS literal, a dot and
      // the TYPE literal, and any type ending in the _FS.TYPE suffix.
      Filter filter_eqAcfsCType = crsFactory.getFilter(Filter.Comparator.EQ,
                    ResourceLiterals.TYPE_ATTR.toString(), ResourceLiterals.CLUSTER_ACFS_TYPE.toString());
      Filter filter_eqFsType = crsFactory.getFilter(Filter.Comparator.EQ,
                    ResourceLiterals.TYPE_ATTR.toString(),
                    "ora." + ResourceLiterals.FS.toString() + '.' + ResourceLiterals.TYPE.toString());
      Filter filter_enWAppIdtype = crsFactory.getFilter(Filter.Comparator.ENDS_WITH,
                    ResourceLiterals.TYPE_ATTR.toString(), appId_res_suffix);

      // The hosting member list is space separated: nodeName must be one whole member of it, so a
      // node name that is part of a longer node name does not match.
      String hostingMembers = ResourceLiterals.HOSTING_MEMBERS.toString();
      // Example for node n1: members n1 n12 match through the prefix n1 plus a space, n0 n1
      // matches through the suffix, a lone n1 through equality, and n0 n1 n2 through the enclosed
      // form. A member list of just n12 matches none of the four.
      Filter filter_cntNode = crsFactory.getFilter(Filter.Operator.OR,
          crsFactory.getFilter(Filter.Operator.OR,
              crsFactory.getFilter(Filter.Comparator.EQ, hostingMembers, nodeName),
              crsFactory.getFilter(Filter.Comparator.STARTS_WITH, hostingMembers, nodeName + ' ')),
          crsFactory.getFilter(Filter.Operator.OR,
              crsFactory.getFilter(Filter.Comparator.ENDS_WITH, hostingMembers, ' ' + nodeName),
              crsFactory.getFilter(Filter.Comparator.CONTAINS, hostingMembers, ' ' + nodeName + ' ')));

      Filter filter_eqMtPoint = ( hasMountPt ?
          crsFactory.getFilter (Filter.Comparator.EQ, mountPointAttr, mountPoint) : null);

      Filter filter_ORType = crsFactory.getFilter(Filter.Operator.OR, filter_eqAcfsCType, filter_eqFsType);
      Filter filter_ORAll = crsFactory.getFilter(Filter.Operator.OR, filter_ORType, filter_enWAppIdtype);

      // The node clause is ANDed with the type clause, and the mount point clause, if any, is
      // ANDed after that.
      Filter fsFilter = crsFactory.getFilter(Filter.Operator.AND, filter_ORAll, filter_cntNode);
      if( hasMountPt )
        fsFilter =  crsFactory.getFilter(Filter.Operator.AND, fsFilter, filter_eqMtPoint);

      Trace.out("Find file system resources");
      resList = crsFactory.searchResources(CRSEntity.Type.Resource, fsFilter);
    }
    catch (CRSException crse)
    {
      throw new AsmClusterFileSystemException(crse);
    }

    if (resList != null && resList.size() > 0)
    {
      for (ResourceAttribute currNameAttr : resList )
      {
        String currNameAttrValue = currNameAttr.getValue();
        if (currNameAttrValue != null)
        {
          currNameAttrValue = currNameAttrValue.trim();
          Trace.out("Found a filesystem resource -- Resource name: " + currNameAttrValue);
          if (currNameAttrValue.toLowerCase().endsWith(ResourceLiterals.ACFS.toString()))
          {
            fileSystemList.add(new AsmClusterFileSystemImpl(currNameAttr));
          }
          else
            fileSystemList.add(new FileSystemImpl(currNameAttr));
        }
      }
    }

    if( fileSystemList.size() == 0 )
      throw new NotExistsException(PrCaMsgID.FILESYSTEM_RES_NOT_FOUND);

    return fileSystemList;
  }

  /**
   * Get ACFSInfo object through a mount point
   * @param mountpoint the mount point
   * @return ACFSInfo info object associated with the mount point
   * @throws oracle.cluster.util.NotExistsException Valid searchable file system does not exist exception
   * @throws oracle.cluster.asm.AsmClusterFileSystemException ASM file system exception
   */
  public ACFSInfo getACFSInfo(String mountpoint)
    throws NotExistsException, AsmClusterFileSystemException

    {

      // The internal form is computed here and again inside the helpers; converting an already
      // converted path yields the same path.
      mountpoint = getInternalMountPoint(mountpoint);

      // False selects the broad search, so plain file systems on the mount point also count before
      // the single-match checks below.
      if(isFSMountPoint(mountpoint, false))
      {
        List<AsmBaseFileSystem> fsList = getValidationFileSystems(mountpoint, false);

        if (fsList.isEmpty())
          {
            Trace.out("Unexpected empty file system resource list");
            throw new AsmClusterFileSystemException(PrCtMsgID.UNEXPECTED_INTERNAL_ERROR,
                                                    "ACFSINFO-mtp-error_1");
          }
        // Exactly one file system per mount point is expected. Zero and several are reported as
        // internal errors, each with its own tag so the two cases can be told apart in messages.
        if (fsList.size() > 1)
          {
            Trace.out("Unexpected multiple file systems for one mount point");
            throw new AsmClusterFileSystemException(PrCtMsgID.UNEXPECTED_INTERNAL_ERROR,
                                                    "ACFSINFO-mtp-error_2");
          }
        AsmBaseFileSystem fs = fsList.get(0);
        return doGetACFSInfo(fs);
      }
      else
      {
        throw new NotExistsException(PrCaMsgID.ACFSINFO_INVALID_MOUNTPOINT, mountpoint);
      }

    }

   /**
   * Get ACFSInfo object through an ACFS name and its diskGroup.
   * @param dgName the disk group name
   * @param volumeName the ACFS volume name
   * @return ACFSInfo info object associated with the file system
   * @throws oracle.cluster.util.NotExistsException Valid searchable file system does not exist exception
   * @throws oracle.cluster.asm.AsmClusterFileSystemException ASM file system exception
   */
  public ACFSInfo getACFSInfo( String dgName, String volumeName )
      throws NotExistsException, AsmClusterFileSystemException
    {
      // getACFS takes the volume first, so the arguments are passed in the reverse of this
      // method's order.
      AsmBaseFileSystem fs = getACFS(volumeName, dgName);
      return doGetACFSInfo(fs);
    }

   /**
   * Get ACFSInfo object associated with the Volume device.
   * @param volDevice the volume device name
   * @return ACFSInfo info object associated with the volume device
   * @throws oracle.cluster.util.NotExistsException Valid searchable file system does not exist exception
   * @throws oracle.cluster.asm.AsmClusterFileSystemException ASM file system exception
   */
  public ACFSInfo getACFSInfo4VolDevice( String volDevice )
      throws NotExistsException, AsmClusterFileSystemException
    {
      // The device is resolved through getAsmClusterFileSystem, so client mode and Exascale
      // devices take the DBAAS lookup.
      AsmBaseFileSystem fs = getAsmClusterFileSystem(volDevice);
      return doGetACFSInfo(fs);
    }

  /**
   * The file system must be running somewhere. If it runs on the local node, the info object is
   * built for local use. Otherwise the host name of the first node CRS reports it running on is
   * passed, so the query can go there; if that list is empty, the node stays the empty string.
   */
  private ACFSInfo doGetACFSInfo( AsmBaseFileSystem acfs )
      throws NotExistsException, AsmClusterFileSystemException
    {
      try
      {
        String mountpoint = acfs.getMountPoint();
        if (!acfs.isRunning())
          {
            Trace.out("ACFS is not mounted");
            throw new AsmClusterFileSystemException(PrCaMsgID.FS_NOT_MOUNTED, mountpoint);
          }
        else
        {
          String localNodeName = Cluster.getLocalNode();
          Node localNode = ServerFactory.getInstance().getNode(localNodeName);
          if (acfs.isRunning(localNode))
          {
            return new ACFSInfoImpl(mountpoint);
          }
          else //no-local ACFS, query in mounted node
          {
            Trace.out("Node-local ACFS, query in a mounted node");
            String node = "";
            try
            {
              List<Node> mtNodes = acfs.crsResource().fetchRunningNodes();
              if ( (mtNodes != null) && (!mtNodes.isEmpty()) )
              {
                node = mtNodes.get(0).getHostName();
              }
            }
            catch (CRSException ce)
            {
              throw new AsmClusterFileSystemException(ce);
            }
            return new ACFSInfoImpl(mountpoint, node);
          }
        }
      }
      catch(SoftwareModuleException | NodeException | ServerException | ClusterException e)
      {
        throw new AsmClusterFileSystemException(e);
      }
    }

  /**
   * The NAME attribute found last in attrs is the one checked; getUserAssignedName's result is not
   * kept, and any exception it raises stops the registration. The resource is then registered from
   * the whole attribute list, and the handle is keyed by the name CRS returns for it.
   */
  public DiskGroup createClusterDiskGroup(List<ResourceAttribute> attrs)
  throws ASMException
   {
     try
     {
       CRSFactoryImpl cf = CRSFactoryImpl.getInstance();
       // attrs describe the disk group resource: its NAME (ora.<name>.dg) is checked, then the
       // resource is registered from attrs and wrapped under that name.
       String name = null;
       for (ResourceAttribute a : attrs)
         if (ResourceLiterals.NAME.name().equalsIgnoreCase(a.getName()))
           name = a.getValue();
       DiskGroupImpl.getUserAssignedName(name);
       ResourceAttribute resAttr =  cf.create(ResourceLiterals.NAME.name(),
           cf.create(CRSEntity.Type.Resource, attrs).getName());


       DiskGroup dg = new DiskGroupImpl(resAttr);


       return dg;
     }
     catch( CRSException | NotExistsException | AlreadyExistsException e)
     {
       throw new ASMException(e);
     }
   }

  /**
   * The resource name is derived from disk group and volume by VolumeImpl.getResourceName, and
   * VolumeImpl.create registers it with the device. CRS and module failures both become
   * VolumeException, while AlreadyExistsException reaches the caller unchanged.
   */
  public Volume createVolume(String device, String diskgroup, String volumename)
  throws AlreadyExistsException, VolumeException
   {
     try
     {
       VolumeImpl volumeImpl =
         new VolumeImpl(CRSFactoryImpl.getInstance().create(ResourceType.Volume.NAME.name(),
                       VolumeImpl.getResourceName(diskgroup, volumename)));
       volumeImpl.create( device );
       return volumeImpl;
     }
     catch( CRSException e)
     {
       throw new VolumeException(e);
     }
     catch (SoftwareModuleException e)
     {
       throw new VolumeException(e);
     }
   }

  /**
   * A null version is refused before CRS is touched, because the failure message below also calls
   * version.toString.
   */
  public ASM createASM(Version version) throws AlreadyExistsException, ASMException
   {
     if ( null == version)
     {
       throw new ASMException(PrCcMsgID.INVALID_PARAM_VALUE, "version",
 version);
     }
     try
     {

       ASMImpl asmImpl = new
             ASMImpl(CRSFactoryImpl.getInstance().create(ResourceType.ClusterASM.NAME.name(),
             ASMImpl.getResourceName()));

             asmImpl.create(version);
             return asmImpl;
     }

     catch (CRSException e)
     {
       throw new ASMException(PrCaMsgID.ASM_CREATE_FAILED,
           e, version.toString());
     }
   }

  /**
   * This method creates an resource entry for ASM resource with the given
   * parameters and returns the handle to the created ASM resource
   * @param pwfile the password file
   * @param version the version of the resource type (e.g. 11.1.00)
   * @return <CODE> ASM </CODE> returns the handle to the created asm resource
   *@throws AlreadyExistsException
   *@throws ASMException
   */
  public ASM createASM(String pwfile, Version version)
                                throws AlreadyExistsException, ASMException
  {
    // Delegates with no backup password file and with CRS entity operations.
    return createASM(pwfile, null, version, EntityOperations.EntityOpsMode.CRS);
  }

 /**
  * This method creates an resource entry for ASM resource with the given
  * parameters and returns the handle to the created ASM resource
  * @param version the version of the resource type (e.g. 11.1.00)
  * @param pwfile the password file
  * @param pwfileBackup the backup password file
  * @return <CODE> ASM </CODE> returns the handle to the created asm resource
  *@throws AlreadyExistsException
  *@throws ASMException
  */
  public ASM createASM(Version version, String pwfile, String pwfileBackup)
                                throws AlreadyExistsException, ASMException
  {
   return createASM(pwfile, pwfileBackup, version, EntityOperations.EntityOpsMode.CRS);
  }

  /**
   * Shared by the password-file variants. CRS mode registers through CRS, while createClientASM
   * passes Local; the version is checked first because the failure message uses it.
   */
  private ASM createASM(String pwfile, String pwfileBackup, Version version,
                        EntityOperations.EntityOpsMode mode)
                                 throws AlreadyExistsException, ASMException
  {
    if ( null == version)
    {
      throw new ASMException(PrCcMsgID.INVALID_PARAM_VALUE, "version",
version);
    }
    try
    {

      ASMImpl asmImpl = new
            ASMImpl(CRSFactoryImpl.getInstance().create(ResourceType.ClusterASM.NAME.name(),
            ASMImpl.getResourceName()), mode);

            asmImpl.create(pwfile, pwfileBackup, version);
            return asmImpl;
    }
    catch (CRSException e)
    {
      throw new ASMException(PrCaMsgID.ASM_CREATE_FAILED,
          e, version.toString());
    }
  }

  /**
   * This method creates a resource entry for ASM in local mode and
   * returns it to the caller.
   *
   * @param pwfile the password file
   * @param version the version of the resource type
   *
   * @return <CODE> ASM </CODE> returns the handle to the Local ASM resource,
   *         or null if the resource already exists
   *
   * @throws ASMException
   */
  public ASM createClientASM( String pwfile, Version version)
   throws ASMException
  {
    // Local entity operations are the only difference from createASM(pwfile, version). An
    // AlreadyExistsException is traced and turned into a null result.
    try {
     return createASM( pwfile, null, version, EntityOperations.EntityOpsMode.Local);
    } catch (AlreadyExistsException e) {
      Trace.out("Got AlreadyExistsException. Should never happen.");
      return null;
    }
  }

  /**
   * This method creates an resource entry for ASM resource with the given
   * parameters and returns the handle to the created ASM resource
   * @param spfile the spfile parameter
   * @param diskString the asm_diskstring parameter
   * @param version the version of the resource type (e.g. 11.1.00)
   * @return <CODE> ASM </CODE> returns the handle to the created asm resource
   * @throws AlreadyExistsException
   * @throws ASMException
   */
  public ASM createASM(String spfile, String diskString, Version version)
                              throws AlreadyExistsException, ASMException
  {
    // The first create argument is null, the position where the listener variants pass their
    // listener, so this registers ASM without a listener.
    if ( null == version)
    {
      throw new ASMException(PrCcMsgID.INVALID_PARAM_VALUE, "version",
version);
    }
    try
    {

      ASMImpl asmImpl = new
            ASMImpl(CRSFactoryImpl.getInstance().create(ResourceType.ClusterASM.NAME.name(),
            ASMImpl.getResourceName()));

            asmImpl.create(null, spfile, diskString, version);
            return asmImpl;
    }
    catch (CRSException e)
    {
      throw new ASMException(PrCaMsgID.ASM_CREATE_FAILED,
          e, version.toString());
    }
  }

  /**
   * This method creates an resource entry for ASM resource with the given
   * parameters and returns the handle to the created ASM resource
   * @param pwfile the password file
   * @param spfile the spfile parameter
   * @param diskString the asm_diskstring parameter
   * @param version the version of the resource type (e.g. 11.1.00)
   * @return <CODE> ASM </CODE> returns the handle to the created asm resource
   * @throws AlreadyExistsException
   * @throws ASMException
   */
  public ASM createASM(String pwfile, String spfile, String diskString, Version version)
                            throws AlreadyExistsException, ASMException
  {
    // Delegates with a null backup password file.
    return createASM(pwfile, null, spfile, diskString, version);
  }

  /**
   * This method creates a resource entry with the given parameters
   * for an ASM resource and returns it.
   *
   * @param listener the listener entity used as network parameter
   * @param version the version of the resource type (e.g. 10.2.00)
   *
   * @return <CODE> ASM </CODE>
   * @throws AlreadyExistsException
   * @throws ASMException
   *
   */
  public ASM createASM(Listener listener, Version version)
          throws AlreadyExistsException, ASMException
  {
    // Listener and version are both required in the listener variants. Each is checked separately
    // and reported with the invalid-parameter message naming the field.
    if ( null == listener)
    {
      throw new ASMException(PrCcMsgID.INVALID_PARAM_VALUE, "listener",
listener);
    }
    if ( null == version)
    {
      throw new ASMException(PrCcMsgID.INVALID_PARAM_VALUE, "version",
version);
    }
    try
    {

      ASMImpl asmImpl = new
            ASMImpl(CRSFactoryImpl.getInstance().create(ResourceType.ClusterASM.NAME.name(),
            ASMImpl.getResourceName()));

            asmImpl.create(listener, version);
            return asmImpl;
    }
    catch (CRSException e)
    {
      throw new ASMException(PrCaMsgID.ASM_CREATE_FAILED,
          e, version.toString());
    }
  }

  /**
   * This method creates a resource entry with the given parameters
   * for an ASM resource and returns it.
   *
   * @param listener the listener entity used as network parameter
   * @param pwfile the asm password file
   * @param version the version of the resource type (e.g. 10.2.00)
   *
   * @return <CODE> ASM </CODE>
   * @throws AlreadyExistsException
   * @throws ASMException
   *
   */
  public ASM createASM(Listener listener, String pwfile, Version version)
          throws AlreadyExistsException, ASMException
  {
    if ( null == listener)
    {
      throw new ASMException(PrCcMsgID.INVALID_PARAM_VALUE, "listener",
listener);
    }
    if ( null == version)
    {
      throw new ASMException(PrCcMsgID.INVALID_PARAM_VALUE, "version",
version);
    }
    try
    {

      ASMImpl asmImpl = new
            ASMImpl(CRSFactoryImpl.getInstance().create(ResourceType.ClusterASM.NAME.name(),
            ASMImpl.getResourceName()));

            asmImpl.create(listener, pwfile, version);
            return asmImpl;
    }
    catch (CRSException e)
    {
      throw new ASMException(PrCaMsgID.ASM_CREATE_FAILED,
          e, version.toString());
    }
  }

  /**
   * This method creates a resource entry with the given parameters
   * for an ASM resource and returns it.
   *
   * @param listener the listener entity used as network parameter
   * @param spfile the asm spfile parameter to be used
   * @param diskString the discovery string to be used
   * @param version the version of the resource type (e.g. 10.2.00)
   *
   * @return <CODE> ASM </CODE>
   * @throws AlreadyExistsException
   * @throws ASMException
   *
   */
  public ASM createASM(Listener listener, String spfile, String diskString,
                        Version version) throws AlreadyExistsException, ASMException
  {
    if ( null == listener)
    {
      throw new ASMException(PrCcMsgID.INVALID_PARAM_VALUE, "listener",
listener);
    }
    if ( null == version)
    {
      throw new ASMException(PrCcMsgID.INVALID_PARAM_VALUE, "version",
version);
    }
    try
    {
      ASMImpl asmImpl = new
            ASMImpl(CRSFactoryImpl.getInstance().create(ResourceType.ClusterASM.NAME.name(),
            ASMImpl.getResourceName()));

            asmImpl.create(listener, spfile, diskString, version);
            return asmImpl;
    }
    catch (CRSException e)
    {
      throw new ASMException(PrCaMsgID.ASM_CREATE_FAILED,
          e, version.toString());
    }
  }

  /**
   * This method creates a resource entry with the given parameters
   * for an ASM resource and returns it.
   *
   * @param listener the listener entity used as network parameter
   * @param pwfile the asm password file
   * @param spfile the asm spfile parameter to be used
   * @param diskString the discovery string to be used
   * @param version the version of the resource type (e.g. 10.2.00)
   *
   * @return <CODE> ASM </CODE>
   * @throws AlreadyExistsException
   * @throws ASMException
   *
   */
  public ASM createASM(Listener listener, String pwfile, String spfile,
                       String diskString, Version version)
                         throws AlreadyExistsException, ASMException
  {
    // Delegates with a null backup password file.
    return createASM(listener, pwfile, null, spfile, diskString, version);
  }

 /**
   * This method creates a resource entry with the given parameters
   * for an ASM resource and returns it.
   *
   * @param listener the listener entity used as network parameter
   * @param pwfile the asm password file
   * @param pwfileBackup the asm password file backup location
   * @param spfile the asm spfile parameter to be used
   * @param diskString the discovery string to be used
   * @param version the version of the resource type (e.g. 10.2.00)
   *
   * @return <CODE> ASM </CODE>
   * @throws AlreadyExistsException
   * @throws ASMException
   *
   */
  public ASM createASM(Listener listener, String pwfile, String pwfileBackup, 
                       String spfile, String diskString, Version version)
                         throws AlreadyExistsException, ASMException
  {
    if ( null == listener)
    {
      throw new ASMException(PrCcMsgID.INVALID_PARAM_VALUE, "listener",
listener);
    }
    if ( null == version)
    {
      throw new ASMException(PrCcMsgID.INVALID_PARAM_VALUE, "version",
version);
    }
    try
    {
      // Unlike the shorter variants, the failure message here also carries the ASM resource name.
      ResourceAttribute nameAttr = CRSFactoryImpl.getInstance().create(
                                  ResourceType.ClusterASM.NAME.name(),
                                  ASMImpl.getResourceName());

      ASMImpl asmImpl = new ASMImpl(nameAttr);
      asmImpl.create(listener, pwfile, pwfileBackup, spfile, diskString, version);
      return asmImpl;
    }
    catch (CRSException e)
    {
      throw new ASMException(PrCaMsgID.ASM_CREATE_FAILED,
          e, new Object []{ASMImpl.getResourceName(), version.toString()});
    }
  }

 /**
   * This method creates a resource entry with the given parameters
   * for an ASM resource and returns it.
   *
   * @param pwfile the asm password file
   * @param pwfileBackup the asm password file backup location
   * @param spfile the asm spfile parameter to be used
   * @param diskString the discovery string to be used
   * @param version the version of the resource type (e.g. 10.2.00)
   *
   * @return <CODE> ASM </CODE>
   * @throws AlreadyExistsException
   * @throws ASMException
   *
   */
  public ASM createASM(String pwfile, String pwfileBackup, String spfile,
                              String diskString, Version version)
                        throws AlreadyExistsException, ASMException
  {
    if ( null == version)
    {
      throw new ASMException(PrCcMsgID.INVALID_PARAM_VALUE, "version",
version);
    }

    try
    {
      ResourceAttribute nameAttr = CRSFactoryImpl.getInstance().create(
                                  ResourceType.ClusterASM.NAME.name(),
                                  ASMImpl.getResourceName());

      ASMImpl asmImpl = new ASMImpl(nameAttr);
      // A null listener is passed as the first argument of the full create, matching the listener
      // variant's argument order.
      asmImpl.create(null, pwfile, pwfileBackup, spfile, diskString, version);
      return asmImpl;
    }
    catch (CRSException e)
    {
      throw new ASMException(PrCaMsgID.ASM_CREATE_FAILED,
          e, new Object []{ASMImpl.getResourceName(), version.toString()});
    }
  }

    /**
     * Defaults force to false, so a count of 1 is refused.
     */
    public ASMGroup createASMGroup(int count)
            throws AlreadyExistsException, ASMException
    {
        return createASMGroup(count, false);
    }
    
    public ASMGroup createASMGroup(int count, boolean force)
            throws AlreadyExistsException, ASMException
    {
        // Passes an empty listener list to the full variant.
        return createASMGroup(count, new ArrayList<Listener>(), force);
    }
    
    public ASMGroup createASMGroup(int count, List<Listener> listeners, boolean force)
            throws AlreadyExistsException, ASMException
    {
        Trace.out("In ASMFactoryImpl.createASMGroup() with count=" + count + " and force=" + force);
        try
        {
            // Allowed counts are -1, 2 through 1024, and 1 only with force. For example, 0 and -2
            // fail as too small, 1 fails as too small without force, and 1025 fails as too large.
            if (count <= 0 && count != -1 ||
                count == 1 && force == false)
                throw new ASMException(PrCaMsgID.TOO_SMALL_COUNT_FOR_ASM_GROUP,
                                                        Integer.valueOf(count));
            if (count > 1024)
                throw new ASMException(PrCaMsgID.TOO_LARGE_COUNT_FOR_ASM_GROUP,
                                                        Integer.valueOf(count));

            try
            {
                // The upgrade resource group types are created before the group handle is built;
                // an UpgradeException there stops the creation.
                CRSFactoryImpl.getInstance().createUpgradeResourceGroupTypes();
            }
            catch (UpgradeException unexpe)
            {
                throw new ASMException(unexpe);
            }

            // The handle is keyed by the fixed group name from ASMGroupImpl, and create registers
            // the group with the count and the listeners.
            ASMGroupImpl asmGrpImpl =
                    new ASMGroupImpl(CRSFactoryImpl.getInstance().create(
                        ResourceGroupType.ASMGroup.NAME.name(),
                        ASMGroupImpl.getResourceGroupName()));

            asmGrpImpl.create(count, listeners);

            return asmGrpImpl;
        }
        catch (CRSException cre)
        {
            // The failure message uses the cluster ASM resource name and the current version
            // rather than the group name.
            throw new ASMException(PrCaMsgID.ASM_CREATE_FAILED,
                    cre, new Object[] { ClusterASMImpl.getResourceName(),
                                        new Version().toString() });
        }
    }

    public ASMGroup getASMGroup()
            throws NotExistsException, ASMException
    {
        try
        {
            ASMGroupImpl asmGrpImpl =
                    new ASMGroupImpl(CRSFactoryImpl.getInstance().create(
                        ResourceGroupType.ASMGroup.NAME.name(),
                        ASMGroupImpl.getResourceGroupName()));
            // fails with NotExistsException if the group is not registered
            asmGrpImpl.crsResourceGroup();
            return asmGrpImpl;
        }
        catch (CRSException cre)
        {
            throw new ASMException(cre);
        }
    }

    /**
     * Tears down ASM-related resources in a fixed order: disable the ASM group if one exists, stop
     * the running resources, then remove them. A missing group, an already disabled group, already
     * stopped resources and missing resources are traced, not raised.
     */
    public void stopRemoveResourcesWithASM()
            throws ASMException
    {
        ASMGroup asmGrp = null;

        List<Listener> asmListeners = null;
        List<ASMNetwork> asmNetworks = null;
        ClusterASM casm = null;

        try
        {
            try
            {
                // A missing group is not an error; the disable step is skipped then.
                asmGrp = getASMGroup();
            }
            catch (NotExistsException neexp)
            {
                Trace.out("asmgroup does not exist. Not an error.");
            }

            if (asmGrp != null)
            {
                try
                {
                    asmGrp.disable();
                }
                catch (AlreadyDisabledException ae)
                {
                    Trace.out("asmgroup is already disabled. Not an error.");
                }
            }

            try
            {
                CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();
                Map<ResourceLiterals, Object> asmResAttrMap =
                     new HashMap<ResourceLiterals, Object>();

                String attrName = ResourceType.LocalResource.NAME.name();
                String startsWith = "ora.";

                Filter prefixFilter = FilterFactoryImpl.getSimpleFilter(
                        Filter.Comparator.STARTS_WITH,
                        attrName, startsWith);
                Filter ASMFilter =
                      FilterFactoryImpl.getSimpleFilter(
                          Filter.Comparator.EQ,
                          ResourceLiterals.TYPE.name(),
                          ResourceLiterals.ASM_TYPE.toString());
                Filter IOSFilter =
                      FilterFactoryImpl.getSimpleFilter(
                          Filter.Comparator.EQ,
                          ResourceLiterals.TYPE.name(),
                          ResourceType.IOServer.NAME.toString());
                Filter ASMListenerFilter =
                      FilterFactoryImpl.getSimpleFilter(
                          Filter.Comparator.EQ,
                          ResourceLiterals.TYPE.name(),
                          ResourceType.ASMListener.NAME.toString());
                Filter ASMNetworkFilter =
                      FilterFactoryImpl.getSimpleFilter(
                          Filter.Comparator.EQ,
                          ResourceLiterals.TYPE.name(),
                          ResourceType.ASMNetwork.NAME.toString());

                Filter ASMOrIOSFilter =
                      FilterFactoryImpl.getExpressionFilter(Filter.Operator.OR,
                                                  ASMFilter, IOSFilter);
                Filter ASMListenerOrNetworkFilter =
                      FilterFactoryImpl.getExpressionFilter(Filter.Operator.OR,
                                                  ASMListenerFilter, ASMNetworkFilter);
                Filter ASMOrIOSOrListenerOrNetworkFilter =
                      FilterFactoryImpl.getExpressionFilter(Filter.Operator.OR,
                                                  ASMOrIOSFilter, ASMListenerOrNetworkFilter);
                // The target set is names starting with ora. whose type is ASM, IO server, ASM
                // listener or ASM network. The running-state clause is added only for the stop
                // step, and removal uses the set without it, so resources that were already
                // stopped are removed too.
                Filter ASMResourcesFilter =
                      FilterFactoryImpl.getExpressionFilter(Filter.Operator.AND,
                                                  prefixFilter, ASMOrIOSOrListenerOrNetworkFilter);

                // stop running asm resources entities
                Filter ASMRunningResourcesFilter =
                      FilterFactoryImpl.getExpressionFilter(Filter.Operator.AND,
                                                  ASMResourcesFilter,
                                                  FilterFactoryImpl.getFilter4RunningState());

                try
                {
                    // Only the running subset is stopped; AlreadyStoppedException means there was
                    // nothing to stop.
                    CRSFactoryImpl.stopResources(ASMRunningResourcesFilter, null);
                }
                catch (AlreadyStoppedException aserr)
                {
                    Trace.out("Resources for asm are already stopped.");
                }

                // remove asm resources entities.
                try
                {
                    CRSFactoryImpl.removeResources(ASMResourcesFilter, true);
                }
                catch (NotExistsException neexp)
                {
                    Trace.out("asm resource do not exist. Not an error.");
                }
            }
            catch (CRSException cre)
            {
                throw new ASMException(cre);
            }
        }
        catch (SoftwareModuleException sme)
        {
            Trace.out("Exception caught: " + sme.getClass().getSimpleName());
            throw new ASMException(sme);
        }
        catch (CompositeOperationException coe)
        {
            Trace.out("Exception caught: " + coe.getClass().getSimpleName());
            throw new ASMException(coe);
        }
    }

    /*
     * Moves the ASM listeners, ASM, the diskgroups and the IO server into the
     * ora.asmgroup resource group, and makes each ASM listener depend on an
     * ASM network for its subnet, creating the network where it is missing.
     */
    public void moveResourcesIntoASMGroup()
            throws ASMException
    {
        try
        {
            ClusterASMImpl asm =
                (ClusterASMImpl)getClusterASM();
            CRSResourceImpl asmRes = (CRSResourceImpl)asm.crsResource();
            CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();

            // upgrade from pre-12:
            // - remove asm start/stop dependency.
            // - recreate ClusterDiskGroup and ClusterASMListener types
            if (Version.isPre12c(CRSFactoryImpl.getUpgradeSourceVersion())) {
                // For pre-12 sources, ASM's start and stop dependencies are emptied in one forced
                // update before recreateResourceTypes rebuilds the disk group and ASM listener
                // types.
                List<String> typesToRecreate = new ArrayList<String>(2);
                typesToRecreate.add(ResourceType.ClusterDiskGroup.NAME.toString());
                typesToRecreate.add(ResourceType.ClusterASMListener.NAME.toString());
                Trace.out("For pre 12, check start/stop dependencies");
                ResourceAttribute startDepAttr =
                        asmRes.getAttribute(ResourceType.LocalResource.START_DEPENDENCIES.name());
                Trace.out("Before create resources, asm has: name=%s,value=%s",
                        new Object[] { startDepAttr.getName(), startDepAttr.getValue() });

                ResourceAttribute stopDepAttr =
                    asmRes.getAttribute(ResourceType.LocalResource.STOP_DEPENDENCIES.name());
                Trace.out("Before recreate resources, asm has: name=%s,value=%s",
                        new Object[] { stopDepAttr.getName(), stopDepAttr.getValue() });
                // reset asm start/stop dependencies attribute 
                List<ResourceAttribute> asmAttrList = new ArrayList<ResourceAttribute>();
                asmAttrList.add(
                        crsFactory.create(ResourceType.LocalResource.START_DEPENDENCIES.name(), ""));
                asmAttrList.add(
                        crsFactory.create(ResourceType.LocalResource.STOP_DEPENDENCIES.name(), ""));
                // Forced update with both dependency attributes set to the empty string.
                asmRes.update(true, asmAttrList.toArray(new ResourceAttribute[asmAttrList.size()]));
                Trace.out("Set asm start/stop dependencies to empty string before recreating resources");

                crsFactory.recreateResourceTypes(typesToRecreate);
            }

                NodeAppsFactoryImpl naFactory =
                    NodeAppsFactoryImpl.getInstance();
                final boolean forceFlag = true;

                // ASM's running nodes are captured once, before any listener is stopped or
                // started, and serve as the reference set for the listener loop below.
                List<Node> asmRunNodes = asmRes.fetchRunningNodes();

                Trace.out("Calling getASMGroup()");
                ASMGroup asmgrp = getASMGroup();
                String asmgroupname = asmgrp.getName();
                int count = asmgrp.getCount();
                Trace.out("ASM Group has cardinality %d", new Object[] { count });

                int asmcount = asm.getCount();
                Trace.out("ASM has cardinality %d", new Object[] { asmcount });

                // The group follows ASM's cardinality. If ASM has 3 and the group 2, the group is
                // set to 3, and count becomes 3 for every cardinality attribute built below.
                if (asmcount != count)
                {
                    Trace.out("Set ASM Group with cardinality %d", new Object[] { asmcount });
                    asmgrp.setCount(asmcount);
                    count = asmcount;
                }
                
                // a count of -1 stands for the hub size
                String countStr;
                if (count == -1)
                    countStr = "%CRS_HUB_SIZE%";
                else
                    countStr = String.valueOf(count);
                
                ResourceAttribute grpAttr =
                    crsFactory.create(ResourceType.ClusterASM.RESOURCE_GROUP.name(),
                                                   asmgroupname);
                ResourceAttribute countAttr =
                    crsFactory.create(ResourceType.ClusterASM.CARDINALITY.name(),
                                                   countStr);
                List<Listener> asmListeners = null;
                List<ASMNetwork> asmNetworks = null;
                // get the max asm network number
                int maxnetnum = 0;
                // Missing listeners or networks become empty lists, so the later loops simply do
                // nothing.
                try
                {
                    asmListeners =naFactory.getASMListeners();
                }
                catch (NotExistsException neexp)
                {
                    asmListeners = new ArrayList<Listener>(0);
                }
                try
                {
                    asmNetworks = naFactory.getASMNetworks();
                    // maxnetnum ends as the highest existing network number, or 0 when there is
                    // none, so the first network created later gets the next number.
                    for (ASMNetwork asmnet : asmNetworks)
                    {
                        if (maxnetnum < asmnet.getNumber())
                            maxnetnum = asmnet.getNumber();
                    }
                }
                catch (NotExistsException neexp)
                {
                    asmNetworks = new ArrayList<ASMNetwork>(0);
                }

                Trace.out("Set ioserver cardinality");

                CRSResourceImpl iosRes = null;
                // The IO server gets listener dependencies and the shared cardinality in one
                // forced update. If it does not exist, iosRes stays null and the later move into
                // the group skips it.
                try
                {
                    // update ioserver dependencies and cardinality
                    IOServerImpl ios = (IOServerImpl)getIOServer();
                    List<ResourceAttribute> iosAttrList = new ArrayList<ResourceAttribute>();
                    ios.createIOSDepAttrsHelper(iosAttrList, asmListeners, true, true);
                    iosAttrList.add(countAttr);
                    iosRes = (CRSResourceImpl) ios.crsResource();
                    iosRes.update(forceFlag,
                                  iosAttrList.toArray(
                                      new ResourceAttribute[iosAttrList.size()]));
                }
                catch (NotExistsException neexp)
                {
                    Trace.out(" Got NotExistsException, not an error.");
                }

                Trace.out("Set listener cardinality");
                List<CRSResourceImpl> lsnrResArr = new ArrayList<CRSResourceImpl>();
                // For each listener: stop it on nodes without ASM, clear its dependencies and set
                // its cardinality, then start it on ASM nodes that lack it when needed. Stop and
                // start failures on a node are traced, and the loop goes on.
                for (Listener lsnr : asmListeners)
                {
                    CRSResourceImpl lsnrResImpl =
                        (CRSResourceImpl)lsnr.crsResource();
                    // check running listener if it is on server having asm running
                    List<Node> lsnrRunNodes = lsnrResImpl.fetchRunningNodes();
                    // stop running listener on servers with no asm running
                    for (Node node : lsnrRunNodes)
                    {
                        // A listener running on a node outside the captured ASM set is stopped
                        // with force; AlreadyStoppedException and NodeException only get traced.
                        if (!asmRunNodes.contains(node))
                        {

                            try
                            {
                                Trace.out("Stop lsnr %s on node %s",
                                      new Object[] { lsnr.getName(), node.getName() });
                                ((ListenerImpl)lsnr).stop(node,forceFlag);
                            }
                            catch (AlreadyStoppedException asexp)
                            {
                                Trace.out("Not an Error. Got AlreadyStoppedException: " +
                                      asexp.getMessage());
                            }
                            catch (NodeException ne)
                            {
                              Trace.out("Got NodeException: " + ne.getMessage());
                            }
                        }
                    }

                    // clear asm listener start/stop dependencies and set cardinality
                    List<ResourceAttribute> lsnrAttrList = new ArrayList<ResourceAttribute>();
                    // Start and stop dependencies are blanked and the cardinality is set to ASM's,
                    // in one forced update, before the listener is moved into the group.
                    lsnrAttrList.add(
                            crsFactory.create(ResourceType.LocalResource.START_DEPENDENCIES.name(), ""));
                    lsnrAttrList.add(
                            crsFactory.create(ResourceType.LocalResource.STOP_DEPENDENCIES.name(), ""));
                    lsnrAttrList.add(countAttr);
                    lsnrResImpl.update(
                        forceFlag,
                        lsnrAttrList.toArray(new ResourceAttribute[lsnrAttrList.size()]));

                    // The running list is fetched again after the update. Starts happen only for a
                    // listener that was running before and has fewer running instances than ASM's
                    // count, or when that count is -1. Example: ASM on A, B and C with count 3 and
                    // the listener on A, B and D: D is stopped, the listener then runs on 2 nodes,
                    // so it is started on C.
                    List<Node> nlsnrRunNodes = lsnrResImpl.fetchRunningNodes();
                    // Start listeners on servers currently run asm but not run listener
                    if (lsnrRunNodes.size() > 0 && (asmcount == -1 || nlsnrRunNodes.size() < asmcount))
                    {
                        for (Node node : asmRunNodes)
                        {
                            if (!nlsnrRunNodes.contains(node))
                            {

                                try
                                {
                                    Trace.out("Start lsnr %s on node %s",
                                          new Object[] { lsnr.getName(), node.getName() });
                                    ((ListenerImpl)lsnr).start(node);
                                }
                                catch (AlreadyRunningException are)
                                {
                                    Trace.out("Not an Error. Got AlreadyRunningException: " +
                                          are.getMessage());
                                }
                                catch (NodeException ne)
                                {
                                    Trace.out("Got NodeException: " + ne.getMessage());
                                }
                            }
                        }
                    }
                    lsnrResArr.add(lsnrResImpl);
                }
                
                try
                {
                    Trace.out("Calling asmgrp.disable()");
                    // The group is disabled before members are moved into it and enabled again
                    // only at the end, after the disk groups have joined.
                    asmgrp.disable();
                    Trace.out("Called asmgrp.disable()");
                }
                catch (AlreadyDisabledException adexp)
                {
                    Trace.out("Got AlreadyDisabledException. Not an error.");
                }
                
                Trace.out("Move ASMListener to ora.asmgroup");
                // move listener to asm group
                for (CRSResourceImpl lsnrResImpl :lsnrResArr)
                    lsnrResImpl.update(forceFlag, new ResourceAttribute[] {grpAttr});

                ResourceAttribute[] asmAttrArr = new ResourceAttribute[3];
                CRSResourceImpl asmResImpl = (CRSResourceImpl) asm.crsResource();
                Trace.out("Set dependencies for ASM resource");
                List<ResourceAttribute> asmAttrList = new ArrayList<ResourceAttribute>();
                // ASM's dependencies on the listeners come from its helper, and the group
                // attribute is added; both are applied in one forced update.
                asm.createASMDepAttrsHelper(asmAttrList, asmListeners, true, true);
                asmAttrList.add(grpAttr);
                asmResImpl.update(forceFlag,
                                  asmAttrList.toArray(
                                      new ResourceAttribute[asmAttrList.size()]));

                Trace.out("Set critical resource for resource group");
                // set asm as critical resource
                asmgrp.setCriticalResources(
                    asm.getName(), forceFlag);

                Trace.out("Set diskgroup cardinality");
                List<CRSResourceImpl> dgResArr = new ArrayList<CRSResourceImpl>();
                List<DiskGroup> dgList = null;
                try
                {
                    // Without disk groups dgResArr stays empty, which later keeps the group
                    // disabled.
                    dgList = getDiskGroups();
                }
                catch (NotExistsException nee)
                {
                    Trace.out("No diskgroups found");
                    dgList = new ArrayList<DiskGroup>();
                }
                // The cardinality is set on every disk group first, and a second pass then moves
                // them all into the group.
                for (DiskGroup dg : dgList)
                {
                    CRSResourceImpl dgResImpl = (CRSResourceImpl)dg.crsResource();
                    Trace.out("No need to check diskgroup resource instance."); 
                    List<ResourceAttribute> dgAttrList = new ArrayList<ResourceAttribute>();
                    dgAttrList.add(countAttr);
                    dgResImpl.update(forceFlag,
                                     dgAttrList.toArray(
                                         new ResourceAttribute[dgAttrList.size()]));
                    dgResArr.add(dgResImpl);
                }

                Trace.out("Move Diskgroup to ora.asmgroup");
                // move dg to asm group
                for (CRSResourceImpl dgResImpl : dgResArr)
                {
                    dgResImpl.update(forceFlag, 
                        new ResourceAttribute[] { grpAttr });
                }
                Trace.out("Move ioserver to ora.asmgroup");
                // move ios to asm group
                if (iosRes != null)
                {
                    iosRes.update(forceFlag,
                                  new ResourceAttribute[] {grpAttr});
                }

                // Enabling depends only on whether at least one disk group was moved; an already
                // enabled group is not an error.
                try
                {
                    // ASM group enable only after diskgroup move 
                        // if any diskgroup is moved (i.e. registered to grp), enable group
                        if (dgResArr.size() > 0)
                        {
                            asmgrp.enable();
                            Trace.out("Called asmgrp.enable()");
                        }
                        else
                        {
                            Trace.out(
                                  "Don't enable asmgrp because of there is no registered diskgroup");
                        }
                }
                catch (AlreadyEnabledException aeexp)
                {
                    Trace.out("Got AlreadyEnabledException. Not an error.");
                }

                // for each lsnr, find the asm network of its subnet (creating it if missing)
                // and make the lsnr depend on it
                for (Listener lsnr : asmListeners)
                {
                    CRSResourceImpl lsnrResImpl = (CRSResourceImpl)lsnr.crsResource();
                    
                    ASMNetwork asmNetwork = null;
                    // The listener's subnet name is compared exactly with each ASM network's
                    // subnet string, and the first equal network is reused.
                    String lsnrSubnet = lsnr.subnet().getName();

                    // if listener subnet match asmnet subnet, use asmnet
                    for (ASMNetwork asmnet : asmNetworks)
                    {
                        String subnet = asmnet.subnetStr();

                        if (subnet.equals(lsnrSubnet))
                        {
                            asmNetwork = asmnet;
                            break;
                        }
                    }

                    List<ResourceAttribute> lsnrAttrList = new ArrayList<ResourceAttribute>();
                    try {
                        if (asmNetwork == null)
                        {
                            // no asm network on the listener subnet yet: create one with the next number
                            GlobalNetworkClassificationImpl impl =
                                            new GlobalNetworkClassificationImpl(lsnrSubnet, null, null);
                            // The number is incremented before the call, so if creation throws,
                            // that number is skipped and the next network takes the following one.
                            // Networks created here join asmNetworks, so a later listener on the
                            // same subnet uses the same network.
                            maxnetnum += 1;
                            asmNetwork = naFactory.createASMNetwork(impl, maxnetnum, ASMNetwork.DepType.OPTIONAL.toString(), new Version());
                            asmNetworks.add(asmNetwork);
                            
                            // start it if the listener is running
                            if (lsnr.isRunning())
                            {
                                Trace.out("Starting asmnetwork");
                                // The new network is started only if the listener is running;
                                // AlreadyRunningException is traced.
                                asmNetwork.start();
                            }
                            
                        }
                    }
                    catch (AlreadyRunningException are)
                    {
                        Trace.out("ASM Network is already running. Not an error");
                    }
                    catch (AlreadyExistsException aee)
                    {
                        Trace.out(
                              "Got AlreadyExistsException when creating ASMNetwork for subnet %s. Should never happen",
                              lsnrSubnet);
                        // Unlike the start failures, which are only traced, an existing network on
                        // a subnet missing from asmNetworks stops the method.
                        throw new ASMException(aee);
                    } catch (SoftwareModuleException sfex) {
                        Trace.out(
                              "Got SoftwareModuleException for starting asmnetwork, " +
                              "continue to modify asm listener to have dependency on asm network");
                    }
                    
                    ((ListenerImpl) lsnr).upgradeASMListenerDepAttrs(lsnrAttrList, asmNetwork);

                    lsnrResImpl.update(forceFlag,
                                       lsnrAttrList.toArray(new ResourceAttribute[lsnrAttrList.size()]));
                }
        }
        catch (SoftwareModuleException sme)
        {
            throw new ASMException(sme);
        }
        catch (CRSException cre)
        {
            throw new ASMException(cre);
        }
        catch (NotExistsException nee)
        {
            throw new ASMException(nee);
        }
    }
    
    /**
     * The shorter overloads fill in a null spfile, a null backup password file, force false and an
     * empty listener list, then reach the full variant.
     */
    public ClusterASM createClusterASM(
        String pwfile, int count, Version v)
            throws AlreadyExistsException, ASMException
    {
        return createClusterASM(pwfile, null, count, v);
    }
    
    public ClusterASM createClusterASM(
        String pwfile, String spfile, int count, Version v)
            throws AlreadyExistsException, ASMException
    {
        return createClusterASM(pwfile, spfile, count, v, false);
    }
    
    public ClusterASM createClusterASM(
        String pwfile, String spfile, int count, Version v, boolean force)
            throws AlreadyExistsException, ASMException
    {
        return createClusterASM(pwfile, null, spfile, count, v, force);
    }
    
    public ClusterASM createClusterASM(
        String pwfile, String pwfileBackup, String spfile,
        int count, Version v, boolean force)
            throws AlreadyExistsException, ASMException
    {
        return createClusterASM(pwfile, pwfileBackup, spfile,
                               count, new ArrayList<Listener>(), v, force);
    }
    
    public ClusterASM createClusterASM(
        String pwfile, String pwfileBackup, String spfile,
        int count, List<Listener> listeners, Version v, boolean force)
            throws AlreadyExistsException, ASMException
    {
        try
        {
            // Allowed counts are -1 and 0 through 1024, except 1, which needs force. For example,
            // -2 and 1025 fail, 0 passes, and 1 passes only with force.
            if (count < -1 ||
                count == 1 && force == false)
                throw new ASMException(PrCaMsgID.TOO_SMALL_COUNT_FOR_ASM,
                                                        Integer.valueOf(count));
            if (count > 1024)
                throw new ASMException(PrCaMsgID.TOO_LARGE_COUNT_FOR_ASM,
                                                        Integer.valueOf(count));        

            ResourceAttribute nameAttr = CRSFactoryImpl.getInstance().create(
                ResourceType.ClusterASM.NAME.name(),
                    ClusterASMImpl.getResourceName());
            ClusterASMImpl asmImpl =
                    new ClusterASMImpl(nameAttr);
            // recreateASM sets the phase to FIRST before calling this, which is when the empty
            // server category is passed; in other phases null is passed.
            String serverCategory = null;
            if (getUpgradePhase() == UpgradePhase.FIRST)
                serverCategory = ""; // no server category during the first upgrade phase
            asmImpl.create(
                pwfile,pwfileBackup, spfile, count, serverCategory, listeners, v, force
                );

            return asmImpl;
        }
        catch (CRSException cre)
        {
            throw new ASMException(PrCaMsgID.ASM_CREATE_FAILED, cre,
                           new Object[] { ClusterASMImpl.getResourceName(), v.toString() });
        }
    }
    
    public ProxyASM createDisabledProxyASM(String spfile, Version v)
            throws AlreadyExistsException, ASMException
    {
        return doCreateProxyASM(spfile, v, false);
    }
    
    public ProxyASM createProxyASM(String spfile, Version v)
            throws AlreadyExistsException, ASMException
    {
        return doCreateProxyASM(spfile, v, true);
    }


  /**
   * The two public callers differ only in the enabled flag passed to ProxyASMImpl.create: true
   * from createProxyASM, false from createDisabledProxyASM.
   */
  private ProxyASM doCreateProxyASM(
    final String                       pfile
  , final Version              asmVersion
  , final boolean                                      enabled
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
      proxyAsmImpl.create (pfile, asmVersion, enabled);
      return                      proxyAsmImpl;
    } catch (CRSException e) {
      Object args[] = {ProxyASMImpl.getResourceName(), asmVersion.toString()};
      throw new ASMException (PrCaMsgID.ASM_CREATE_FAILED, e, args);
    }
  }

  /**
   * pfile and listener are each optional in the public variants and passed as null when absent.
   * asmVersion must be non-null, since the failure message calls toString on it.
   */
  public IOServer createIOServer(String pfile, int iomem, Version asmVersion) throws AlreadyExistsException, ASMException
  {
    return createIOServer(pfile, iomem, null, asmVersion);
  }

  public IOServer createIOServer(int iomem, Listener lsnr, Version asmVersion) throws AlreadyExistsException, ASMException
  {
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
      Object args[] = {IOServerImpl.getResourceName(), asmVersion.toString()};
      throw new ASMException(PrCaMsgID.ASM_CREATE_FAILED, e, args);
    }
  }

  /**
  * Create CCM daemon resource
  */
  public CCMB createCCMB()
  throws AlreadyExistsException, ASMException {
    return createCCMB(false);
  }

  /**
   * Without force, creation is refused unless ASM runs in client mode; force skips the mode query
   * entirely.
   */
  public CCMB createCCMB(boolean force)
    throws AlreadyExistsException, ASMException
  {
    try
    {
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
    return createACFSRemote(false);
  }

  /**
   * Same rule as createCCMB: without force the client-mode check must pass; with force no mode
   * query is made.
   */
  public ACFSRemote createACFSRemote(boolean force)
  throws AlreadyExistsException, ASMException {
    try {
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
    return createACFSRM(false);
  }

  /**
   * Same client-mode rule as createACFSRemote, and reports refusal with the same ACFSRemote
   * message id.
   */
  public ACFSRM createACFSRM(boolean force)
    throws AlreadyExistsException, ASMException
  {
    try
    {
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

  /**
   * Outside a cluster no mode is queried and a plain ASMImpl is used. In a cluster, REMOTE mode
   * swaps in a ClusterASMImpl, and CLIENT mode reports a missing resource with the client-cluster
   * message. The final crsResource call is the existence check on every path; getASMPresence
   * relies on its NotExistsException.
   */
  public ASM getASM()
    throws NotExistsException, ASMException
  {
    try
    {
      boolean clusterASM = Cluster.isCluster();
      ASMMode mode = null;
      if(clusterASM)
      {
        mode = getASMMode();
      }
      ASMImpl  asmImpl = null;
      // The ASMImpl handle is built before the mode checks and replaced only in REMOTE mode.
      asmImpl = new ASMImpl(CRSFactoryImpl.getInstance().create(ResourceType.ClusterASM.NAME.name(), ASMImpl.getResourceName()));
      if(clusterASM)
      {
        if (mode == ASMMode.REMOTE)
        {
          Trace.out("ASM mode is near-ASM");
          asmImpl = new ClusterASMImpl(CRSFactoryImpl.getInstance().create(ResourceType.ClusterASM.NAME.name(),
                    ASMImpl.getResourceName()));
        }
        else if (mode == ASMMode.CLIENT)
        {
          Trace.out("ASM mode is CLIENT");
          try {
            asmImpl.crsResource();
          } catch (NotExistsException nee) {
            throw new NotExistsException(PrCaMsgID.ASM_CLIENT_CLUSTER, nee,
              new Object[] { clusterASM });
          }
        }
      }
      asmImpl.crsResource();
      return asmImpl;
    }
    catch(CRSException e)
    {
      throw new ASMException(e);
    }
  } // end getASM()

  /**
   * The resource must exist and its presence must be REMOTE. A registered ASM with any other
   * presence is reported as not found, exactly like a missing one; the type attribute is read only
   * for tracing.
   */
  public ClusterASM getClusterASM()
    throws NotExistsException, ASMException
  {
    try
    {
      ClusterASMImpl  asmImpl = new ClusterASMImpl(CRSFactoryImpl.getInstance().create(ResourceType.ClusterASM.NAME.name(), ClusterASMImpl.getResourceName()));

      CRSResource crsRes = asmImpl.crsResource();
      ResourceAttribute attr = ((CRSResourceImpl)crsRes).getAttribute(ResourceLiterals.TYPE.name());


      Trace.out("Resource type is " + attr.getValue());

      attr.getValue();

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

      // The crsResource result is discarded; the call makes a missing proxy ASM fail here instead
      // of later.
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
      // The get result is discarded; the call makes a missing CCMB resource fail here, before the
      // handle is built. The ACFSRemote and ACFSRM getters below follow the same pattern.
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

    // Steps run in order, each needing the previous one: root and input checks, volume creation on
    // the disk group, lookup of its device, formatting, resource registration, then start to
    // mount. Failures are reported with CREATE_ACFS_FAILED, with the cause attached.
    try {

      String crsHome      = "";
      try {

        NodeAppsFactoryImpl.getInstance().assertRoot ();
        Utils.assertInput (dgName,       "dgName");
        Utils.assertInput (fsName,       "fsName");
        Utils.assertInput (mountPath,    "mountPath");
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
      ASMCMDUtil  asmcmdUtil  = new ASMCMDUtil (crsHome, null, new Version());
      OFSUtil     ofsUtil     = new OFSUtil (true);
      String voldevice      = "";
      // The CRS user owns the asmcmd volume creation and device lookup below.
      String crsUser        = new Util().getCRSUser ();

      /*
       * Create the volume on the specified ASM disk group.
       */
      asmcmdUtil.createVolumeMB (dgName, fsName, crsUser, sizeMb);
      try {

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
        // Only device, mount point and ACFS type are set. Disk group and volume names are filled
        // in from the device by createAsmClusterFileSystem's resolution step.
        FileSystemOptionalArgs  fsopts    = new FileSystemOptionalArgs ();

        fsopts.setVolumeDevicePath (voldevice);
        fsopts.setMountPointPath (mountPath);
        fsopts.setFSType (FSEnums.FSTypeEnum.ACFS);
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
        // Even an already running result is reported as CREATE_ACFS_FAILED.
        acfs.start ();
      } catch (AlreadyRunningException are) {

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
    // Passes an empty users array and a null mount point, options, description and auxiliary
    // volume list.
    return createAsmClusterFileSystem(volDevice, volName, dgName, null,
      new String[0], null, null, null, version);
  }

  public AsmClusterFileSystem createAsmClusterFileSystem(String volDevice,
    String volName, String dgName, String mountPoint, Version version)
  throws AlreadyExistsException, AsmClusterFileSystemException {
    // This variant requires a mount point, and the blank check runs before any lookups.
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
    // A blank user is refused here; the user becomes a single-element users array.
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
    return createAsmClusterFileSystem(volDevice, volName, dgName, mountPoint,
      new String[] {user}, null, null, null, version);
  }

  public AsmClusterFileSystem createAsmClusterFileSystem(String volDevice,
    String volName, String dgName, String mountPoint, String user,
    Version version, boolean chckACFSSupp)
  throws AlreadyExistsException, AsmClusterFileSystemException {
    // Goes straight to the worker with no mount owner, group or permissions, no options,
    // description or auxiliary volumes, and passes on the caller's choice of whether the ACFS
    // support check runs.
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
    // Variant for callers that have only a device: null volume and disk group names are accepted
    // by the worker only when isClientCluster is true or the device is an Exascale one.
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
    // Every overload passes chckACFSSupp true except the two that take it as an argument.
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
    return internalCreateAsmClusterFileSystem(volDevice, volName, dgName,
      mountPoint,
      mntOwner, mntGroup, mntPerm,
      users, fsOptions, description, auxvolumes,
      ghCreated, isClientCluster, version, chckACFSSupp);
  }

                                                           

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
    // Client clusters need the device node to exist on this host before anything else is checked.
    if (isClientCluster)
      assertDBAASVolDevice(volDevice);
    boolean isEXC = false;
    try
    {
      // Exascale handling needs both an Exascale system and a /dev/exc/ path; a /dev/exc/ path on
      // any other system follows the regular checks.
      isEXC = ACFSFactoryImpl.getInstance().isExascaleSystem() && isEXCDevicePath(volDevice);
    }
    catch (ACFSAppsException aae)
    {
      throw new AsmClusterFileSystemException(aae);
    }
    // Volume and disk group names are required only in the regular case; client-cluster and
    // Exascale creation derive the resource name from the device.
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
    // The ACFS support check can be turned off only through the overloads that take chckACFSSupp.
    if (chckACFSSupp && (!isACFSSupported(m_crsHome)))
      throw new AsmClusterFileSystemException(PrCaMsgID.ACFS_NOT_SUPPORTED_MSG);
    
    // 2. Validate the volume and canonicalize the device path
    
    Volume vol = null;

    if(!isClientCluster && (!isEXC))
    {
      try
      {
         // The volume is looked up before canonicalization; getVolumes tries both the given form
         // and the ADVM canonical form itself.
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
      volDevice = canonicalizeDevicePath(volDevice);
    }

    // 2b. Don't perform the volume/disk group check for the Exascale case
    if(!isClientCluster && (!isEXC) && !isValidVolume(vol, volName))
      throw new AsmClusterFileSystemException(PrCaMsgID.INVALID_VOLUME,  volName, volDevice);

    //3. if (auxvolumes == null) check to see if there are formatted
    //   auxiliary volumes attached to the primary volume device
    
    if (auxvolumes == null) { 
      try { 
        // When no auxiliary volumes were given, those already formatted for the primary device are
        // picked up. A result that is empty or contains an empty string counts as none, and a
        // failure to list them is only traced, so creation goes on without them.
        OFSUtil ofs = new OFSUtil(Utils.getACFSUTILPath());
        List<String> formattedAuxVolumes = ofs.getAuxiliaryVolumes(volDevice);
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
        Trace.out("failed to retrieve auxiliary volumes");
      }
    }

    // Auxiliary volumes, whether given or discovered, are validated the same way.
    if(auxvolumes != null && auxvolumes.length > 0)
        assertAuxiliaryVolumes(volDevice, auxvolumes);

    // 3b. Don't perform the volume/disk group check for the Exascale case
    if(!isClientCluster && (!isEXC) && !isValidDiskGroup(vol, dgName))
      throw new AsmClusterFileSystemException(PrCaMsgID.INVALID_DISKGROUP, dgName, volDevice);
    
    // EXC requires a valid vault name
    String vaultName = null;
    String volumeName = null;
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
      // Existence is tested by a successful lookup: finding a file system raises
      // AlreadyExistsException, and only NotExistsException leads into creation in the catch block
      // below.
      Trace.out("Check if ACFS resource already exists");
      if (isEXC)
      {
        //... we haven't found an exception: if it exists, throw an AlreadyExistsException
        getAsmClusterFileSystem(volDevice, vaultName, volName);
        // For Exascale the lookup uses the vault and volume form of getAsmClusterFileSystem, and
        // the message names only the device.
        throw new AlreadyExistsException(PrCaMsgID.EXC_ACFS_ALREADY_EXISTS, new Object[] {volDevice});
      }
      else
      {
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

      // isClusterFS is false, so the in-use test below uses the broad search that also covers
      // plain file systems.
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
        // The resource name follows the device kind as in createClusterResource, always with the
        // ACFS type literal.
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
	// A non-empty autostart value left on the instance by createAsmClusterFileSystem is passed,
	// otherwise null; the auxiliary volume list is passed only when it is non-empty.
	if (null != m_autostart && m_autostart.length() > 0 )
        {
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
      // The client-cluster flag always comes from the ASM mode and replaces whatever the caller
      // set.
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
      // Each Exascale flag is filled in only when the caller left it null, so explicit settings
      // win. The device-type flag is forced to false on non-Exascale systems or when no device is
      // given.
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
        // Exascale devices require root and take their volume and vault names from EDVUtil. Other
        // devices fill in whichever of device or disk group plus volume is missing, and check that
        // the two agree when both are given.
        if(fsOptionalArgs.isEXCDevicePath())
        {
          // verify that the user is root
          NodeAppsFactoryImpl.getInstance().assertRoot();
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
      // Size validation runs only for non-Exascale devices; see validateACFSSize for how the node
      // count and required size are derived.
      validateACFSSize(fsOptionalArgs);
    }
    
    // Node names or server pools make it a cluster resource; with neither, a local resource is
    // made through the worker.
    boolean isClusterResource = (fsOptionalArgs.getNodeNames()!=null || fsOptionalArgs.getServerPools()!=null);
    if (isClusterResource)
    {
      Trace.out("Detected that we should create an ACFS cluster resource");
      // The cast holds because createClusterResource builds an AsmClusterFileSystemImpl whenever
      // the type is ACFS, which was checked at the top.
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
      if(fsOptionalArgs.isEXCDevicePath())
        dgName = fsOptionalArgs.getVaultName();
      // The autostart value is stored on the shared instance for the worker to read; options
      // without autostart leave any earlier value in place. For Exascale the dgName above is
      // replaced by the vault name.
      if(fsOptionalArgs.getAutostart() != null)
          m_autostart = fsOptionalArgs.getAutostart().getValue();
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
    Trace.out("isEXCDevice"+ fsOptionalArgs.isEXCDevicePath());

    if (fsOptionalArgs.getFSType() == FSEnums.FSTypeEnum.ACFS)
    {
      Trace.out("ERROR! Detected that we should create a ACFS local resource while calling createFileSystem() instead of createAsmClusterFileSystem().");
      throw new AsmClusterFileSystemException(PrCcMsgID.FSTYPE_MUST_BE_NON_ACFS);
    }
    
    // Auxiliary volumes are for ACFS only; any array, even an empty one, is refused here.
    if (fsOptionalArgs.getAuxVolumes() != null)
    {
      Trace.out("Auxiliary volumes specified for a non-ACFS file system");
      throw new AsmClusterFileSystemException(PrCaMsgID.INVALID_LOCAL_AUX_VOL);
    }
    
    // Non-ACFS file systems must be cluster resources, so node names or server pools are required.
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
      // Member clusters refuse non-ACFS file systems outright, before any device resolution.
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
      // The type upgrade runs even when ACFS is unsupported; only the per-resource updates are
      // skipped then.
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
        // No ACFS resources means there is nothing more to update.
        return;
      }
      
      if (acfsList != null && acfsList.size() > 0) 
      {
        // One two-attribute array is reused for every file system: the version value stays the
        // same, and the canonical device value is overwritten before each update.
        ResourceAttribute[] ral = new ResourceAttribute[2];
        ral[0] = cf.create(ResourceType.LocalResource.VERSION.name(), 
                           new Version().toString());
        ral[1] = cf.create(ResourceType.AsmClusterFileSystem.CANONICAL_VOLUME_DEVICE.name(), 
                           "");
        ADVMUtil advmutil = new ADVMUtil(m_crsHome);
        for (AsmClusterFileSystem acfs : acfsList) 
        {
          // The canonical value comes from advmutil, run on the device path stored in the
          // resource.
          String canVolDevice = advmutil.getCanonicalVolume(acfs.getVolumeDevice());
          Trace.out("Canonical form of the volume device = " + canVolDevice);
          ral[1].setValue(canVolDevice);
          // need to cast to the right type to update
          CRSResourceImpl crsResImpl = (CRSResourceImpl) acfs.crsResource();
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
      // Client clusters have no volume resources, so the method returns before the type upgrade.
      boolean isClientCluster = isClientMode();
      if (isClientCluster)
      {
        Trace.out("Client cluster has no volume resource. No upgrade is needed.");
        return;
      }
      CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();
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
        ResourceAttribute ral[] = new ResourceAttribute[4];
        // set the version attribute to the current version
        Trace.out("Adding Version attribute");
        // The version attribute is common to all file systems; each file system gets a copy of
        // this list with its own additions.
        attrList.add(crsFactory.create(ResourceType.ClusterResource.VERSION.name(),
                                       new Version().toString()));
        for (AsmClusterFileSystem acfs : acfsList)
        {
          String volname = acfs.getVolumeName();
          String voldev = acfs.getVolumeDevice();
          String dgname = acfs.getDiskGroup();
          Volume volume = null;
          // Each file system needs its volume resource, and a missing one is created from the file
          // system's device, disk group and volume name. If that creation reports the volume
          // already exists, the file system is skipped.
          try
          {
            volume = getVolume(volname, dgname);
          }
          catch (NotExistsException e)
          {
            // create the volume if not already existing
            Trace.out("Volume does not exists, creating a new volume");
            try
            {
              volume = createVolume(voldev, dgname, volname);
            }
            catch (AlreadyExistsException aee)
            {
              // this file system is left as it is; the ones after it are still upgraded
              Trace.out(aee);
              continue;
            }
          } 
          // attributes of this file system only, on top of the common ones
          List<ResourceAttribute> fsAttrList = new ArrayList<ResourceAttribute>(attrList);
          AsmBaseFileSystemImpl abfsImpl = (AsmBaseFileSystemImpl)acfs;
          // getNestedFS on the file system's own mount point supplies the parent passed to
          // generateFSDependencies together with the volume.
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
        String crsUser = "";
        // In a cluster the user comes from the local node's node applications; outside a cluster
        // it comes from Util.getOracleUser for the CRS home.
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
          // A user that is already present is traced and skipped, so running the upgrade again
          // does not fail.
          try
          {
            acfs.addUser(crsUser);
          }
          catch (AlreadyExistsException e)
          {
            Trace.out(e);
          }
        }
      }
    }
    catch (AsmClusterFileSystemException e)
    {
      throw new UpgradeException(PrCaMsgID.ACFS_UPGRADE_FAILED, e,
                                 Version.VersionEnum.V18000.toString(),
                                 Version.VersionEnum.V19000.toString());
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
        // The map holds only the canonical device attribute. Its value is replaced for each volume
        // before the array is built and applied, so each volume gets its own ADVM canonical path.
        attrMap = new HashMap<String, ResourceAttribute>();
        attrMap.put(ResourceType.Volume.CANONICAL_VOLUME_DEVICE.name(),
          cf.create(ResourceType.Volume.CANONICAL_VOLUME_DEVICE.name(), ""));
        for (Volume vol : volList)
        {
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
      // Order: proxy ASM's global dependency on ASM, then file system dependencies on volumes,
      // then the flex conversion of volumes, databases and the management database. A missing
      // proxy ASM or no volumes skips that step only.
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
    // Non-Unix systems report unsupported without running the driver utility. Elsewhere
    // USMDriverUtil, run from m_crsHome, checks the SUPPORTED state for oraHome, and its failure
    // becomes AsmClusterFileSystemException.
    Trace.out("Entry: " + "oraHome=" + oraHome+", m_crsHome=" + m_crsHome);
    // if not unix, acfs should not be supported
    if (!(new SystemFactory()).CreateSystem().isUnixSystem())
      return false;

    try 
    {
      Trace.out("Checking if ACFS now...");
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
    // Trimmed, case-insensitive equality with the volume's disk group, so ' data ' matches DATA.
    // The volume must be non-null, which the worker ensures by calling this only in the regular
    // case where getVolume succeeded.
    if (null == dgName || dgName.trim().length() == 0)
    {
      throw new AsmClusterFileSystemException(
        PrCcMsgID.INVALID_PARAM_VALUE, "dgName", dgName);
    }
    String dName = volume.getDiskGroup().trim();
    Trace.out("Validate diskgroup " + dgName);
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
    // Same comparison as isValidDiskGroup, against the volume name: trimmed and case-insensitive,
    // with a blank name refused first.
    if (null == volName || volName.trim().length() == 0)
    {
      throw new AsmClusterFileSystemException(
        PrCcMsgID.INVALID_PARAM_VALUE, "volName", volName);
    }
    String vName = volume.getVolumeName().trim();
    Trace.out("Validate volume name " + volName);
    return volName.trim().equalsIgnoreCase(vName);
  }

  // Checks whether a file system uses the given mount point
  private boolean isFSMountPoint(String mountpoint, Boolean isClusterFS)
    throws AsmClusterFileSystemException
  {
    // Any file system found on the mount point means it is in use; an empty result, or
    // NotExistsException from the search, means it is free. isClusterFS chooses the narrow or
    // broad search of getValidationFileSystems.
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
    // Same rule for one node: a node-local file system resource on this mount point means in use,
    // and none means free.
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
   * Three alternatives for one key=value pair: an unquoted word value, a double-quoted value, or a
   * single-quoted value, with spaces allowed around the equals sign. For b=c the first alternative
   * matches, with group 3 holding c; for a = "x y" the second matches, with group 6 holding x y;
   * single quotes fill group 10.
   */
  public static Pattern getParamPattern() {
    return  Pattern.compile("((\\w+\\s*)=(\\s*\\w+))|((\\w+\\s*)=\\s*\"(([^\"])*)\")|((\\w+\\s*)=\\s*'(([^'])*)')");
  }

  
  /**
   * Fixed at 3, the same value getDefaultCardinality returns for a cluster that is not extended or
   * spans fewer than two sites.
   */
  public int getDefaultASMCount() {
    return 3;
  }

  /**
   * A missing ASM is reported as NONE rather than an exception; other ASM failures still
   * propagate.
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
    // Shares the static cache with isClientMode but, unlike it, queries the mode even outside a
    // cluster.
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
    // Uses 30 trials. With a 10 second pause after each trial that does not succeed, that allows
    // about five minutes for ASM to come up.
    return getConnectionInfo(isIOServer, svcName, instName, connID, 30);
  }

  public ConnectionInfo getConnectionInfoFromASMListener(boolean isIOServer, 
                                                         String svcName, 
                                                         String instName, 
                                                         String connID,
                                                         int timeout)
    throws ASMException
  {
    // Passes useASMListener true to the native call; the plain getConnectionInfo passes false.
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

  /**
   * Loads the native library if needed, then asks ConnNative for the connection string and
   * credentials. A client cluster asks once; elsewhere the call polls up to timeout trials for a
   * running ASM. The returned cluster type number is mapped to an ASMMode, and a number with no
   * member fails with ASMException.
   */
  public ConnectionInfo getConnectionInfoInt(boolean isIOServer,
                                             String svcName, 
                                             String instName,
                                             String connID, 
                                             int timeout,
                                             boolean useASMListener)
    throws ASMException
  {
    NativeSystem system = (new SystemFactory()).CreateSystem();
    try
    {
      // isLibraryLoaded is checked first, so the load runs only when the library is not yet
      // loaded.
      if (!system.isLibraryLoaded())
        system.loadSRVMHASNativeLibrary();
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
        // Each trial checks that ASM exists and runs before the native call. Any exception,
        // including ASM being absent, counts as a failed trial and is rethrown only on the last
        // one. A trial that finds ASM not running without an exception also pauses. With timeout 0
        // or less no trial runs, and the result carries a null string and credentials.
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
            // Running ASM resource not found yet, or no connection from it: sleep, then retry
            isASM = false;
            if (indx == timeout)
            {
              Trace.out("Timeout, throw exception");
              throw new ASMException(e);
            }
            Trace.out("Running ASM resource not found yet in trial " + indx + ". Not an error");
          }
          // No sleep follows a try where ASM was found running and gave no exception, so a found
          // ASM without a result loops again at once.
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
      // If no native call completed, the initial 0 is what gets mapped to a mode.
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
      // Each requested name must equal an instance's user-assigned name exactly, and the node of
      // each match is collected. Unmatched names are joined with commas; for {a, b, c} with only b
      // running this gives a,c, and the request fails before any action is sent.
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


    public void updateIosTargetOnNodes(String targetInst, String[] nodeNames)
            throws ASMException
    {
        try
        {
            Trace.out("Update the target instance for IOServer instances running on specified nodes ...");
            IOServerImpl iosImpl = new IOServerImpl(CRSFactoryImpl.getInstance().create(
                    ResourceType.IOServer.NAME.name(), IOServerImpl.getResourceName()));
            CRSResourceImpl crsRes = (CRSResourceImpl) iosImpl.crsResource();
            List<Node> runningNodeList = new ArrayList<Node>();
            List<Node> allRunningNodes = crsRes.fetchRunningNodes();
            StringBuilder notRunningNodes = new StringBuilder();
            boolean found = false;
            // Node names match ignoring case. All unmatched names are reported together, and
            // nothing is changed unless every requested node has a running IO server.
            for (String nodeName : nodeNames)
            {
                found = false;
                for (Node runningNode : allRunningNodes)
                {
                    String runningNodeName = runningNode.getName();
                    if (runningNodeName.equalsIgnoreCase(nodeName))
                    {
                        Trace.out("Found the running node for IOServer: " + runningNodeName);
                        runningNodeList.add(runningNode);
                        found = true;
                        break;
                    }
                }
                if (!found)
                {
                    if (notRunningNodes.length() != 0)
                    {
                        notRunningNodes.append(",");
                    }
                    notRunningNodes.append(nodeName);

                }
            }
            if (notRunningNodes.length() > 0)
            {
                throw new ASMException(PrCaMsgID.NO_RUNNING_IOS_INSTANCE_ON_NODES,
                        notRunningNodes.toString());
            }
            updateIosTarget(iosImpl, targetInst, runningNodeList);
        }
        catch (CRSException e)
        {
            throw new ASMException(e);
        }
        catch (NodeException e)
        {
            throw new ASMException(e);
        }
        catch (NotExistsException e)
        {
            throw new ASMException(e);
        }
    }

    public void updateIosTarget(String targetInst) throws ASMException
    {
        try
        {
            Trace.out("Update target instance for IOServer...");
            IOServerImpl iosImpl = new IOServerImpl(CRSFactoryImpl.getInstance().create(
                    ResourceType.IOServer.NAME.name(), IOServerImpl.getResourceName()));
            CRSResourceImpl crsRes = (CRSResourceImpl) iosImpl.crsResource();
            // Targets every node where the IO server currently runs.
            List<Node> allRunningNodes = crsRes.fetchRunningNodes();
            updateIosTarget(iosImpl, targetInst, allRunningNodes);
        }

        catch (CRSException e)
        {
            throw new ASMException(e);
        }
        catch (NotExistsException e)
        {
            throw new ASMException(e);
        }
    }

    private void updateIosTarget(IOServer ios, String targetInst, List<Node> runningNodeList)
            throws ASMException
    {
        try
        {
            Trace.out("Update IOS target instance to " + targetInst);
            CRSResourceImpl crsRes = (CRSResourceImpl) ios.crsResource();
            // Sends the relocate-client action to the listed nodes, with the target type set to
            // the ASM literal's name and the target name to targetInst. The listener collects each
            // node's result into actionStatus, and any failure raises its error message.
            String actionName = ResourceLiterals.RELOCATE_CLIENT.toString();

            // New target instance
            ActionAttribute attrTargetType = new ActionAttribute(
                    ResourceType.IOServer.TARGET_TYPE.name(), ResourceLiterals.ASM.name());
            ActionAttribute attrTargetName = new ActionAttribute(
                    ResourceType.IOServer.TARGET_NAME.name(), targetInst);

            ActionAttribute[] attrs = { attrTargetType, attrTargetName };

            CompositeActionStatusImpl actionStatus = new CompositeActionStatusImpl();
            ActionListenerImpl actionLsnr = new ActionListenerImpl(actionStatus);
            Node[] nodesArr = new Node[runningNodeList.size()];
            runningNodeList.toArray(nodesArr);
            crsRes.requestAction(actionName, attrs, nodesArr, actionLsnr);
            Trace.out("Request Action completed");
            if (!actionStatus.isSuccess())
            {
                throw new ASMException(PrCaMsgID.ERROR_UPDATE_IOS_TARGET_INSTANCE,
                        actionStatus.getErrorMessage());
            }
        }
        catch (NotExistsException e)
        {
            throw new ASMException(e);
        }
        catch (CompositeActionException e)
        {
            throw new ASMException(e);
        }
        catch (SoftwareModuleException e)
        {
            throw new ASMException(e);
        }
    }

    public List<IOServerInstance> getIOSStatus(boolean detailedStat) throws ASMException
    {
        try
        {

            CRSFactoryImpl cf = CRSFactoryImpl.getInstance();
            IOServerImpl iosImpl = new IOServerImpl(cf.create(ResourceType.IOServer.NAME.name(),
                    IOServerImpl.getResourceName()));
            CRSResourceImpl crsRes = (CRSResourceImpl) iosImpl.crsResource();
            // Without detail the instances are returned as CRS lists them. With detail a
            // target-status request is sent, and each ONLINE instance's node status fills in the
            // connected client count, client names and connected instance. Instances with no
            // status or with an error keep their plain values.
            List<IOServerInstance> iosInstList = iosImpl.allInstances();

            if (!detailedStat)
            {
                return iosInstList;
            }

            Trace.out("Request target status for IOServer...");
            CompositeActionStatus compActionStat = cf.requestTargetStatus(
                    crsRes, ResourceLiterals.IOS.name(), "");

            if (compActionStat == null)
            {
                return iosInstList;
            }

            Map<Node, ActionStatus> actionStatusMap = compActionStat.getAllActionStatus();
            String clientConnectedAttr = ResourceLiterals.CLIENT_CONNECTED.toString();
            String clientNamesAttr = ResourceLiterals.CLIENT_NAMES.toString();
            String connectedToInstanceAttr = ResourceLiterals.CONNECTED_TO_INSTANCE.toString();
            String errorAttr = ResourceLiterals.ACTION_ERROR.toString();

            Trace.out("iosInstList size " + iosInstList.size());
            for (IOServerInstance iosInst : iosInstList)
            {
                Trace.out("iosInst name is " + iosInst.getName());
                Trace.out("iosInst.getState() is " + iosInst.getState());
                // Only ONLINE instances are matched to a node status; the others keep their plain
                // values.
                if (iosInst.getState().equals("ONLINE"))
                {
                    Trace.out("iosInst is " + iosInst);
                    ActionStatusImpl cs = (ActionStatusImpl) actionStatusMap.get(iosInst.node());
                    Trace.out("ActionStatus is " + cs);

                    if (cs == null)
                    {
                        continue;
                    }
                    String errMsg = cs.getActionValue(errorAttr);
                    if (errMsg != null)
                    {
                        Trace.out("Get error : " + errMsg);
                        continue;
                    }
                    String clientConnected = cs.getActionValue(clientConnectedAttr);
                    // The client count is parsed with Integer.valueOf, so a status without an
                    // error must carry a numeric value here.
                    iosInst.setClientConnected(Integer.valueOf(clientConnected));
                    iosInst.setClientNames(cs.getActionValue(clientNamesAttr));
                    iosInst.setConnectedToInstance(cs.getActionValue(connectedToInstanceAttr));
                }
            }
            return iosInstList;
        }
        catch (NotExistsException e)
        {
            throw new ASMException(e);
        }
        catch (CRSException e)
        {
            throw new ASMException(e);
        }
        catch (InstanceException e)
        {
            throw new ASMException(e);
        }

    }

    public List<ASMInstance> getASMStatus(boolean detailedStat) throws ASMException
    {
        try
        {
            CRSFactoryImpl cf = CRSFactoryImpl.getInstance();
            ClusterASMImpl asmImpl = new ClusterASMImpl(CRSFactoryImpl.getInstance().create(
                    ResourceLiterals.NAME.name(), ClusterASMImpl.getResourceName()));
            CRSResourceImpl crsRes = (CRSResourceImpl) asmImpl.crsResource();
            // Same flow as getIOSStatus, but for ASM instances, filling in only the connected
            // count and the client names.
            List<ASMInstance> asmInstList = asmImpl.allInstances();

            if (!detailedStat)
            {
                return asmInstList;
            }

            Trace.out("Request target status for asm instances...");
            CompositeActionStatus compActionStat = cf.requestTargetStatus(
                    crsRes,
                    ResourceLiterals.ASM.name(), "");

            if (compActionStat == null)
            {
                return asmInstList;
            }

            Map<Node, ActionStatus> actionStatusMap = compActionStat.getAllActionStatus();
            String clientConnectedAttr = ResourceLiterals.CLIENT_CONNECTED.toString();
            String clientNamesAttr = ResourceLiterals.CLIENT_NAMES.toString();
            String errorAttr = ResourceLiterals.ACTION_ERROR.toString();

            for (ASMInstance asmInst : asmInstList)
            {
                if (asmInst.getState().equals("ONLINE"))
                {
                    ActionStatusImpl cs = (ActionStatusImpl) actionStatusMap.get(asmInst.node());

                    if (cs == null) continue;
                    String errMsg = cs.getActionValue(errorAttr);
                    if (errMsg != null)
                    {
                        Trace.out("Get error : " + errMsg);
                        continue;
                    }
                    String clientConnected = cs.getActionValue(clientConnectedAttr);
                    Trace.out("client connected = " + clientConnected);

                    asmInst.setClientConnected(Integer.valueOf(clientConnected));
                    asmInst.setClientNames(cs.getActionValue(clientNamesAttr));
                }
            }
            return asmInstList;
        }
        catch (NotExistsException e)
        {
            throw new ASMException(e);
        }
        catch (CRSException e)
        {
            throw new ASMException(e);
        }
        catch (InstanceException e)
        {
            throw new ASMException(e);
        }
    }

    public void unsetResourceGroupForDG() throws ASMException
    {
        try
        {
            CRSFactoryImpl cf = CRSFactoryImpl.getInstance();
            // An empty RESOURCE_GROUP value is forced onto every disk group; having no disk groups
            // is not an error.
            ResourceAttribute resGrpAttr = cf.create(
                    ResourceType.ClusterASM.RESOURCE_GROUP.name(), "");
            try
            {
                // Disk group
                List<DiskGroup> dgList = getDiskGroups();
                for (DiskGroup dg : dgList)
                {
                    CRSResourceImpl dgRes = (CRSResourceImpl) dg.crsResource();
                    dgRes.update(true, new ResourceAttribute[]
                    { resGrpAttr });
                }
            }
            catch (NotExistsException e)
            {
                Trace.out(" Got NotExistsException, not an error.");
            }
        }
        catch (CRSException e)
        {
            throw new ASMException(e);
        }
        catch (SoftwareModuleException e)
        {
            throw new ASMException(e);
        }
    }

    /**
     * updateDependenciesASMConversion [discover the current ASM type]
     */
    public void updateDependenciesASMConversion() throws ASMException
    {
        try
        {
            // REMOTE presence means flex and anything else means standard; no ASM at all skips the
            // conversion.
            boolean toRemote = true;
            Trace.out("Getting current ASM type");
            ASM asm = getASM();
            if (asm.getPresence() == ASMPresence.REMOTE)
            {
                Trace.out("Flex ASM update");
                toRemote = true;
            }
            else
            {
                Trace.out("Standard ASM update");
                toRemote = false;
            }
            updateDependenciesASMConversion(toRemote);
        }
        catch (NotExistsException nee)
        {
            Trace.out("No conversion is needed because there is no asm configured");
        }
    }

    /**
     * updateDependenciesASMConversion
     * @param toRemote [true=>Flex , false=>Standard]
     * @throws ASMException
     */    
    public void updateDependenciesASMConversion(boolean toRemote) throws ASMException
    {
        try
        {
            List<Volume> volumeList = null;
            List<DiskGroup> dgList = null;
            List<Database> dbList = null;
            DatabaseFactory.getInstance();
            // Volume resources
            try
            {
                volumeList = getVolumes(null, null, null);
            }
            catch (NotExistsException nee)
            {
                Trace.out("No volume resources found");
            }
            // Find Disk group
            try
            {
                dgList = getDiskGroups();
            }
            catch (NotExistsException nee)
            {
                Trace.out("No diskgroups found");
            }
            // dgSet holds disk group resource names, which updateDatabaseDepASM compares with the
            // names in each database's hard start dependencies. dbsUpgraded makes sure a database
            // reached through several disk groups is updated only once.
            HashSet<String> dbsUpgraded = new HashSet<String>();
            // find set of dg names
            HashSet<String> dgSet = new HashSet<String>();
            // Volume deps need to be updated to point to remote or proxy asm
            if (volumeList != null && volumeList.size() > 0)
            {
                // Volumes are converted before databases, and the management database is converted
                // last.
                updateVolumesDependencyOnASM(volumeList);
            }
            if (dgList != null && dgList.size() > 0)
            {
                for (DiskGroup dg : dgList)
                {
                    dgSet.add(dg.getName());
                }

                // now try the databases
                for (DiskGroup dg : dgList)
                {

                    // dg.databases(true) supplies this disk group's databases. A database also
                    // listed under an earlier disk group is skipped because its name is already in
                    // dbsUpgraded.
                    dbList = dg.databases(true);
                    for (Database db : dbList)
                    {
                        // each database is updated only once
                        if (!dbsUpgraded.contains(db.getName()))
                        {
                            updateDatabaseDepASM(db, toRemote, dgSet);
                            dbsUpgraded.add(db.getName());
                        }
                    }
                }
            }

            // Update Mgmtdb dependency on asm
            updateMgmtDBDepASM(toRemote);

        }
        catch (VolumeException e)
        {
            throw new ASMException(e);
        }
        catch (DatabaseException e)
        {
            throw new ASMException(e);
        }
        catch (NotExistsException e)
        {

            throw new ASMException(e);
        }
        catch (AlreadyExistsException e)
        {
            throw new ASMException(e);
        }
        catch (SoftwareModuleException e)
        {
            throw new ASMException(e);
        }
        catch (CRSException e)
        {
            throw new ASMException(e);
        }
    }

    /**
     * When the ASM group is in use, the ASM helper builds the attributes to update. Otherwise the
     * listener dependency is added or removed according to the upgrade phase by
     * updateDependencyOnASMListenerForConversion.
     */
    public void updateASMDependency4ASMLsnr(ResourceAttribute resAttr, boolean bAdd)
            throws CRSException, ASMException, NotExistsException, AlreadyExistsException
    {
        Trace.out("Updating dependency for ASM...");
        ResourceAttribute asmAttr = CRSFactoryImpl.getInstance().create(
                ResourceType.ClusterASM.NAME.name(), ClusterASMImpl.getResourceName());
        ClusterASMImpl asmImpl = new ClusterASMImpl(asmAttr);
        CRSResourceImpl crsRes = (CRSResourceImpl) asmImpl.crsResource();
        if (Cluster.useASMGrp())
        {
            List<ResourceAttribute> attrList = new ArrayList<ResourceAttribute>();
            asmImpl.createASMDepAttrsHelper(attrList, resAttr, bAdd);
            crsRes.update(attrList);
        }
        else
        {
            updateDependencyOnASMListenerForConversion(crsRes, resAttr, bAdd);
        }

    }

    public void updateASMDependency4ASMLsnr() throws CRSException, ASMException,
            NotExistsException, AlreadyExistsException
    {
        updateASMDependency4ASMLsnr(null, true);
    }

    public void updateASMGroupDependency() throws ASMException
    {
        updateASMGroupDependency(null, true);
    }

    /**
     * A missing group is created with the default group count before its dependencies are updated,
     * so this call also makes sure the group exists.
     */
    public void updateASMGroupDependency(ResourceAttribute resAttr, boolean bAdd)
            throws ASMException
    {
        try
        {
            ASMGroupImpl asmgrpImpl;
            try
            {
                asmgrpImpl = (ASMGroupImpl) getASMGroup();
            }
            catch (NotExistsException e)
            {
                asmgrpImpl = (ASMGroupImpl) createASMGroup(Integer
                        .valueOf(ResourceLiterals.DEFAULT_ASMGROUP_COUNT.toString()).intValue());
            }
            CRSResourceGroupImpl crsResGrp = (CRSResourceGroupImpl) asmgrpImpl
                    .crsResourceGroup();

            List<ResourceAttribute> attrList = new ArrayList<ResourceAttribute>();
            asmgrpImpl.createASMGrpDepAttrsHelper(attrList, resAttr, bAdd);
            crsResGrp.update(attrList);
        }
        catch (AlreadyExistsException e)
        {
            throw new ASMException(e);
        }
        catch (NotExistsException e)
        {
            throw new ASMException(e);
        }
        catch (CRSException e)
        {
            throw new ASMException(e);
        }
    }

    public void updateASMDependency4Lsnr(ResourceAttribute resAttr, boolean bAdd)
            throws NotExistsException, ASMException, CRSException
    {
        // Returns at once when the ASM group is in use. Otherwise the listener is added to or
        // removed from ASM's start dependencies as a weak dependency, and stop dependencies are
        // left alone.
        if (Cluster.useASMGrp()) return;
        Trace.out("Updating dependency for ASM...");

        ClusterASMImpl asmImpl = new ClusterASMImpl(CRSFactoryImpl.getInstance().create(
                ResourceType.ClusterASM.NAME.name(), ClusterASMImpl.getResourceName()));

        CRSResourceImpl crsRes = (CRSResourceImpl) asmImpl.crsResource();

        ResourceAttribute startDepAttr = crsRes
                .getAttribute(ResourceType.LocalResource.START_DEPENDENCIES.name());

        Trace.out("Before update: name=%s,value=%s", startDepAttr.getName(), startDepAttr.getValue());
        ResourceDependency.updateDependencyAttr(startDepAttr, resAttr,
                ResourceDependency.DepType.WEAK_DEP, bAdd);
        Trace.out("After update: name=%s,value=%s", startDepAttr.getName(), startDepAttr.getValue());

        crsRes.update(startDepAttr);

    }

    public void updateIOServerDependency4ASMLsnr(ResourceAttribute resAttr, boolean bAdd)
            throws NotExistsException, AlreadyExistsException, ASMException, CRSException
    {
        Trace.out("Updating dependency for IOS...");
        ResourceAttribute iosAttr = CRSFactoryImpl.getInstance().create(
                ResourceType.IOServer.NAME.name(), IOServerImpl.getResourceName());

        IOServerImpl iosImpl = new IOServerImpl(iosAttr);
        CRSResourceImpl crsRes = (CRSResourceImpl) iosImpl.crsResource();

        // Same split as updateASMDependency4ASMLsnr, applied to the IO server resource.
        if (Cluster.useASMGrp())
        {
            List<ResourceAttribute> attrList = new ArrayList<ResourceAttribute>();
            iosImpl.createIOSDepAttrsHelper(attrList, resAttr, bAdd);
            crsRes.update(attrList);
        }
        else
        {
            updateDependencyOnASMListenerForConversion(crsRes, resAttr, bAdd);
        }
    }

    public void updateIOServerDependency4ASMLsnr() throws CRSException, ASMException,
            NotExistsException, AlreadyExistsException
    {
        updateIOServerDependency4ASMLsnr(null, true);
    }

    /**
     * updateProxyASMDependencyOnASM
     * @param proxyasm [proxy asm instance]
     * @param bAdd (true => dependency is being addded)
     * @throws ASMException
     */
    public void updateProxyASMDependencyOnASM(ProxyASM proxyasm, boolean bAdd) throws ASMException
    {
        // Rewrites proxy ASM's start and stop dependencies on ASM in one update. When adding: a
        // hard start dependency with uniform and global modifiers, the plain pullup replaced by a
        // global pullup-always, and a global intermediate hard stop dependency. Passing false
        // reverses each change and restores the plain pullup.
        Trace.out("Updating dependency for ProxyASM to have global dependency on ASM...");
        List<ResourceAttribute> attrList = new ArrayList<ResourceAttribute>();
        // add global dependency on ASM
        try
        {
            ResourceAttribute asmAttr = CRSFactoryImpl.getInstance().create(
                    ResourceType.ClusterASM.NAME.name(), ClusterASMImpl.getResourceName());

            CRSResourceImpl proxyRes = (CRSResourceImpl) proxyasm.crsResource();
            ResourceAttribute startDep = proxyRes
                    .getAttribute(ResourceType.LocalResource.START_DEPENDENCIES.name());
            ResourceAttribute stopDep = proxyRes
                    .getAttribute(ResourceType.LocalResource.STOP_DEPENDENCIES.name());

            // hard start dependency on ASM with uniform and global modifiers
            ResourceDependency.updateDependencyAttrModifier(
                    bAdd,
                    startDep,
                    asmAttr,
                    ResourceDependency.DepType.HARD_DEP,
                    new DepModifier[]
                    { DepModifier.UNIFORM_MODIFIER_DEP, DepModifier.GLOBAL_MODIFIER_DEP });

            // pullup for startdep
            ResourceDependency.updateDependencyAttrModifier(!bAdd, startDep, asmAttr,
                    ResourceDependency.DepType.PULLUP_DEP);
            // pullup=Always modifier added
            ResourceDependency.updateDependencyAttrModifier(bAdd, startDep, asmAttr,
                    ResourceDependency.DepType.PULLUP_ALWAYS_DEP,
                    new DepModifier[]
                    { DepModifier.GLOBAL_MODIFIER_DEP });

            // For stopdep, global and intermediate modifiers
            ResourceDependency.updateDependencyAttrModifier(
                    bAdd,
                    stopDep,
                    asmAttr,
                    ResourceDependency.DepType.HARD_DEP,
                    new DepModifier[]
                    { DepModifier.GLOBAL_MODIFIER_DEP, DepModifier.INTERMEDIATE_MODIFIER_DEP });

            // Both attributes are written in one update, so the start and stop sides change
            // together.
            attrList.add(startDep);
            attrList.add(stopDep);
            proxyRes.update(attrList);
        }
        catch (CRSException e)
        {
            throw new ASMException(e);
        }
        catch (AlreadyExistsException e)
        {
            throw new ASMException(e);
        }
        catch (NotExistsException e)
        {
            throw new ASMException(e);
        }
    }

     /**
     * updateVolumesDependencyOnASM
     * @param volumeList
     * @throws ASMException
     */
    public void updateVolumesDependencyOnASM(List<Volume> volumeList) throws ASMException
    {
        Trace.out("Updating dependency for Volumes...");
        try
        {
            // for each volume same update
            for (Volume volume : volumeList)
            {
                // Each volume's dependency attributes are rebuilt from its device. An
                // AlreadyExistsException is traced, and the next volume is still processed.
                CRSResourceImpl volumeCrsRes = (CRSResourceImpl) volume.crsResource();
                try
                {
                    Trace.out("Updating volume " + volume.getVolumeName());
                    List<ResourceAttribute> resAttrs = new ArrayList<ResourceAttribute>();
                    ((VolumeImpl) volume).createVolumeDepAttrs(resAttrs, volume.getVolumeDevice());
                    volumeCrsRes.update(resAttrs);
                }
                catch (AlreadyExistsException ae)
                {
                    Trace.out("Got AlreadyExistsException: " + ae.getMessage());
                }
            }
        }
        catch (VolumeException e)
        {
            throw new ASMException(e);
        }
        catch (CRSException e)
        {
            throw new ASMException(e);
        }
        catch (NotExistsException e)
        {
            throw new ASMException(e);
        }
    }


    public void updateFSDependencyOnVolumes(List<Volume> volumeList) throws ASMException
    {

        Trace.out("Updating dependency for Volumes...");
        try {

            for (Volume volume : volumeList) {
                // For each volume, the file system on its device gets pullup and hard start
                // dependencies on the volume resource, plus an intermediate hard stop dependency
                // after the first upgrade phase. Volumes without a file system are traced and
                // skipped.
                String volResName = volume.getName();
                ResourceAttribute volResAttr =
                        CRSFactoryImpl.getInstance().create(ResourceType.Volume.NAME.name(), volResName);

                String volDevice = volume.getVolumeDevice();
                try {
                    AsmBaseFileSystem fs = getFileSystem(volDevice);
                    CRSResourceImpl fsCrsRes = (oracle.cluster.impl.crs.CRSResourceImpl) fs.crsResource();
                    try {
                        updateDependencyForASMConversion(fsCrsRes, volResAttr);
                    } catch (AlreadyExistsException e) {
                        Trace.out("Got AlreadyExistsException: " + e.getMessage());
                    }
                } catch (NotExistsException e) {
                    Trace.out("Unable to update FS dependency on volume. No filesystem for device " + volDevice);
                }
            }
        } catch (VolumeException e) {
            throw new ASMException(e);
        } catch (CRSException e) {
            throw new ASMException(e);
        } catch (AsmClusterFileSystemException e) {
            throw new ASMException(e);
        }
    }

    public void upgradeVolumeDepAttrs(ResourceAttribute resAttr, List<ResourceAttribute> attrList,
                                      boolean inclStartDep, boolean inclStopDep) throws UpgradeException
    {

        try {
            // Wraps the volume named by resAttr and lets it append its dependency attributes to
            // attrList; the include flags choose the start side, the stop side or both.
            VolumeImpl volume = new VolumeImpl(resAttr);
            volume.upgradeVolumeDepAttrs(attrList, inclStartDep, inclStopDep);
        } catch (VolumeException e) {
            throw new UpgradeException(PrCrMsgID.FAILED_UPGRADE_DEPENDENCIES, e, new Object[] { resAttr.getValue() });
        }
    }

    public void upgradeASMGrpDepAttrs(ResourceAttribute resAttr, List<ResourceAttribute> attrList, boolean inclStartDep,
                                      boolean inclStopDep) throws UpgradeException
    {

        try {
            // Same pattern for the ASM group: the group named by resAttr appends its dependency
            // attributes to attrList.
            ASMGroupImpl asmgrp = new ASMGroupImpl(resAttr);
            asmgrp.createASMGrpDepAttrsHelper(attrList, inclStartDep, inclStopDep);
        } catch (ASMException e) {
            throw new UpgradeException(PrCrMsgID.FAILED_UPGRADE_DEPENDENCIES, e, new Object[] { resAttr.getValue() });
        }
    }


    /**
     * Edits stop and start dependencies according to the upgrade phase, then writes both in one
     * update. Stop side: an intermediate hard dependency, skipped in the FIRST phase. Start side:
     * FIRST adds or removes only a weak dependency; LAST swaps the weak one for pullup plus hard;
     * any other phase adds pullup and hard. bAdd false reverses each step, and in LAST restores
     * the weak one.
     */
    private void updateDependencyOnASMListenerForConversion(CRSResourceImpl crsRes, ResourceAttribute resAttr,
                                                            boolean bAdd) throws CRSException, AlreadyExistsException
    {
        List<ResourceAttribute> attrList = new ArrayList<ResourceAttribute>();

        Trace.out("Adding dependency to res " + crsRes.getName());
        Trace.out("Attribute: name=" + resAttr.getName() + ",value=" + resAttr.getValue());

        ResourceAttribute attr =
                crsRes.getAttribute(ResourceType.LocalResource.STOP_DEPENDENCIES.name());
        Trace.out("Before update: name=" + attr.getName() + ",value=" + attr.getValue());

        if (getUpgradePhase() != UpgradePhase.FIRST) {
            ResourceDependency.updateDependencyAttr(attr, resAttr,
                                                    ResourceDependency.DepType.HARD_DEP,
                                                    ResourceDependency.DepModifier.INTERMEDIATE_MODIFIER_DEP,
                                                    bAdd);

            Trace.out("After update: name=" + attr.getName() + ",value=" + attr.getValue());
        }

        ResourceAttribute attr2 =
                crsRes.getAttribute(ResourceType.LocalResource.START_DEPENDENCIES.name());
        Trace.out("Before update: name=" + attr2.getName() + ",value=" + attr2.getValue());

        if (getUpgradePhase() == UpgradePhase.FIRST) {
            ResourceDependency.updateDependencyAttr(attr2, resAttr,
                                                    ResourceDependency.DepType.WEAK_DEP,
                                                    bAdd);

            Trace.out("After second update: name=" + attr2.getName() + ",value=" + attr2.getValue());
        } else if (getUpgradePhase() == UpgradePhase.LAST) {
            ResourceDependency.updateDependencyAttr(attr2, resAttr,
                                                    ResourceDependency.DepType.PULLUP_DEP,
                                                    bAdd);


            Trace.out("After update: name=" + attr2.getName() + ",value=" + attr2.getValue());

            ResourceDependency.updateDependencyAttr(attr2, resAttr,
                                                    ResourceDependency.DepType.WEAK_DEP,
                                                    !bAdd);

            ResourceDependency.updateDependencyAttr(attr2, resAttr,
                                                    ResourceDependency.DepType.HARD_DEP,
                                                    bAdd);

            Trace.out("After second update: name=" + attr2.getName() + ",value=" + attr2.getValue());
        } else {
            ResourceDependency.updateDependencyAttr(attr2, resAttr,
                                                    ResourceDependency.DepType.PULLUP_DEP,
                                                    bAdd);


            Trace.out("After update: name=" + attr2.getName() + ",value=" + attr2.getValue());

            ResourceDependency.updateDependencyAttr(attr2, resAttr,
                                                    ResourceDependency.DepType.HARD_DEP,
                                                    bAdd);

            Trace.out("After second update: name=" + attr2.getName() + ",value=" + attr2.getValue());

        }

        attrList.add(attr);
        attrList.add(attr2);

        crsRes.update(attrList);
    }

    private void updateDependencyForASMConversion(CRSResourceImpl crsRes, ResourceAttribute resAttr) throws CRSException,
                                                                                                             AlreadyExistsException
    {
        List<ResourceAttribute> resAttrs = new ArrayList<ResourceAttribute>();
        resAttrs.add(resAttr);
        updateDependencyForASMConversion(crsRes, resAttrs);
    }

    /**
     * Adds dependencies on every attribute in resAttrs: pullup and hard on the start side and,
     * except in the FIRST phase, an intermediate hard dependency on the stop side. Both attributes
     * are written in one update, and bAdd is fixed to true, so nothing is removed here.
     */
    private void updateDependencyForASMConversion(CRSResourceImpl crsRes, List<ResourceAttribute> resAttrs) throws CRSException,
                                                                                                                  AlreadyExistsException
    {
        boolean bAdd = true;
        List<ResourceAttribute> attrList = new ArrayList<ResourceAttribute>();

        Trace.out("Adding dependency to res " + crsRes.getName());

        ResourceAttribute attr =
                crsRes.getAttribute(ResourceType.LocalResource.STOP_DEPENDENCIES.name());

        // the intermediate hard stop dependency is only added after the first upgrade phase
        if (getUpgradePhase() != UpgradePhase.FIRST) {
            for (ResourceAttribute resAttr : resAttrs) {
                Trace.out("Attribute: name=" + resAttr.getName() + ",value=" + resAttr.getValue());
                Trace.out("Before update: name=" + attr.getName() + ",value=" + attr.getValue());

                ResourceDependency.updateDependencyAttr(attr, resAttr,
                                                        ResourceDependency.DepType.HARD_DEP,
                                                        ResourceDependency.DepModifier.INTERMEDIATE_MODIFIER_DEP,
                                                        bAdd);
                Trace.out("After update: name=" + attr.getName() + ",value=" + attr.getValue());
            }
        }

        ResourceAttribute attr2 =
                crsRes.getAttribute(ResourceType.LocalResource.START_DEPENDENCIES.name());
        Trace.out("Before update: name=" + attr2.getName() + ",value=" + attr2.getValue());

        for (ResourceAttribute resAttr : resAttrs) {
            ResourceDependency.updateDependencyAttr(attr2, resAttr,
                                                    ResourceDependency.DepType.PULLUP_DEP,
                                                    bAdd);
            Trace.out("After update: name=" + attr2.getName() + ",value=" + attr2.getValue());

            ResourceDependency.updateDependencyAttr(attr2, resAttr,
                                                    ResourceDependency.DepType.HARD_DEP,
                                                    bAdd);
            Trace.out("After second update: name=" + attr2.getName() + ",value=" + attr2.getValue());
        }

        attrList.add(attr);
        attrList.add(attr2);

        crsRes.update(attrList);
    }

    private void updateASMDepSiteTypeASM() throws ASMException, NotExistsException, CRSException
    {
        Trace.out("Add dispersion:active(site:type:ora.asm.type) in asm start dependency");

        CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();
        ResourceAttribute asmAttr =
                crsFactory.create(ResourceType.ClusterASM.NAME.name(),
                                  ClusterASMImpl.getResourceName());
        ResourceAttribute asmTypeAttr = crsFactory.create(ResourceLiterals.NAME.name(),
                                                          ResourceLiterals.ASM_TYPE.toString());
        ClusterASMImpl asmImpl = new ClusterASMImpl(asmAttr);
        CRSResourceImpl crsRes = (CRSResourceImpl) asmImpl.crsResource();
        ResourceAttribute startDepAttr =
                crsRes.getAttribute(ResourceType.LocalResource.START_DEPENDENCIES.name());
        ResourceDependency.updateDependencyAttrModifier(true,
                                                        startDepAttr,
                                                        asmTypeAttr,
                                                        ResourceDependency.DepType.DISPERSION_ACTIVE_DEP,
                                                        new ResourceDependency.DepModifier[] { ResourceDependency.DepModifier.SITE_MODIFIER_DEP,
                                                                                              ResourceDependency.DepModifier.TYPE_MODIFIER_DEP });
        crsRes.update(startDepAttr);
    }

    private void updateVolumeDepASM(Volume vol, boolean toFlex) throws VolumeException,
                                                                       NotExistsException,
                                                                       AlreadyExistsException,
                                                                       CRSException
    {
        ResourceDependency startDepHard = null;
        ResourceDependency stopDepHard = null;
        ResourceDependency startPullupDep = null;

        //additional dependencies for flex ASM
        ResourceDependency startDepHardProxyASM = null;
        ResourceDependency stopDepHardProxyASM = null;
        ResourceDependency startPullupDepProxyASM = null;

        String dg = "";
        CRSResourceImpl volRes = null;
        volRes = (CRSResourceImpl) vol.crsResource();
        CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();
        List<ResourceDependency.DepModifier> modListStartDepHard = new ArrayList<ResourceDependency.DepModifier>();
        List<ResourceDependency.DepModifier> modListStartDepPullup = new ArrayList<ResourceDependency.DepModifier>();
        List<ResourceDependency.DepModifier> modListStopDepHard = new ArrayList<ResourceDependency.DepModifier>();
        List<ResourceAttribute> attrList = new ArrayList<ResourceAttribute>();
        List<ResourceDependency> startList = new ArrayList<ResourceDependency>();
        List<ResourceDependency> stopList = new ArrayList<ResourceDependency>();

        dg = vol.getDiskGroup();
        ResourceAttribute dgAttr =
                CRSFactoryImpl.getInstance()
                              .create(ResourceType.DiskGroup.NAME.name(),
                                      DiskGroupImpl.getResourceName(dg));
        ResourceAttribute pxASMAttr =
                CRSFactoryImpl.getInstance()
                              .create(ResourceType.ProxyASM.NAME.name(),
                                      ProxyASMImpl.getResourceName());
        Trace.out("Updating volume " + vol.getVolumeName());

        Trace.out("Setting dependencies modifiers");

        if (toFlex) {
            Trace.out("Standard ASM to Flex ASM conversion");

            //values for start dependencies
            modListStartDepHard.add(ResourceDependency.DepModifier.GLOBAL_MODIFIER_DEP);
            modListStartDepHard.add(ResourceDependency.DepModifier.UNIFORM_MODIFIER_DEP);
            modListStartDepPullup.add(ResourceDependency.DepModifier.GLOBAL_MODIFIER_DEP);

            //values for stop dependencies
            modListStopDepHard.add(ResourceDependency.DepModifier.INTERMEDIATE_MODIFIER_DEP);
            modListStopDepHard.add(ResourceDependency.DepModifier.GLOBAL_MODIFIER_DEP);

            //flex asm specific dependencies
            startDepHardProxyASM =
                    crsFactory.createResourceDependency(pxASMAttr, ResourceDependency.DepType.HARD_DEP);
            startPullupDepProxyASM =
                    crsFactory.createResourceDependency(pxASMAttr,
                                                        ResourceDependency.DepType.PULLUP_DEP);
            stopDepHardProxyASM =
                    crsFactory.createResourceDependency(pxASMAttr, ResourceDependency.DepType.HARD_DEP);
        } else {
            Trace.out("Flex ASM to Standard conversion");
            //values for stop dependencies
            modListStopDepHard.add(ResourceDependency.DepModifier.INTERMEDIATE_MODIFIER_DEP);
        }

        //updated start dependencies
        startDepHard =
                crsFactory.createResourceDependency(dgAttr, ResourceDependency.DepType.HARD_DEP,
                                                    modListStartDepHard.toArray(new ResourceDependency.DepModifier[modListStartDepHard.size()]));
        startList.add(startDepHard);
        startPullupDep =
                crsFactory.createResourceDependency(dgAttr, ResourceDependency.DepType.PULLUP_DEP,
                                                    modListStartDepPullup.toArray(new ResourceDependency.DepModifier[modListStartDepPullup.size()]));
        startList.add(startPullupDep);

        if (toFlex) {
            startList.add(startDepHardProxyASM);
            startList.add(startPullupDepProxyASM);
        }

        //updated stop dependencies
        stopDepHard =
                crsFactory.createResourceDependency(dgAttr, ResourceDependency.DepType.HARD_DEP,
                                                    modListStopDepHard.toArray(new ResourceDependency.DepModifier[modListStopDepHard.size()]));
        stopList.add(stopDepHard);

        if (toFlex) {
            stopList.add(stopDepHardProxyASM);
        }

        ResourceAttribute startDep =
                crsFactory.create(ResourceType.LocalResource.START_DEPENDENCIES.name(),
                                  ResourceDependency.toString(startList.toArray(new ResourceDependency[startList.size()])));
        ResourceAttribute stopDep =
                crsFactory.create(ResourceType.LocalResource.STOP_DEPENDENCIES.name(),
                                  ResourceDependency.toString(stopList.toArray(new ResourceDependency[stopList.size()])));

        Trace.out("" + ResourceType.LocalResource.START_DEPENDENCIES.name() + "=" +
                  ResourceDependency.toString(new ResourceDependency[] { startDepHard,
                                                                         startPullupDep }));
        Trace.out("" + ResourceType.LocalResource.STOP_DEPENDENCIES.name() + "=" +
                  ResourceDependency.toString(new ResourceDependency[] { stopDepHard }));

        attrList.add(startDep);
        attrList.add(stopDep);

        Trace.out("Executing resource update for start and stop dependencies");
        volRes.update(attrList);
    }

    /**
     * Passes a null disk group set, so every disk group named in the database's dependencies is
     * kept.
     */
    public void updateDatabaseDepASM(Database db, DiskGroup dg,
                                     boolean toFlex) throws DatabaseException,
                                                            ASMException,
                                                            AlreadyExistsException,
                                                            NotExistsException,
                                                            CRSException
    {
        updateDatabaseDepASM(db, toFlex, null);
    }

    /**
     * Finds the disk groups in the database's hard start dependencies by their dot plus DG literal
     * suffix. It then adds (flex) or removes (standard) global and uniform modifiers on those
     * dependencies and on the ASM stop dependency. With a dgSet, disk groups missing from it lose
     * their hard and pullup dependencies instead. Start and stop attributes are written together.
     */
    public void updateDatabaseDepASM(Database db, boolean toFlex,
                                     HashSet<String> dgSet) throws DatabaseException,
                                                                   ASMException,
                                                                   AlreadyExistsException,
                                                                   NotExistsException,
                                                                   CRSException
    {
        CRSResourceImpl dbRes = (CRSResourceImpl) db.crsResource();

        List<ResourceAttribute> attrList = new ArrayList<ResourceAttribute>();

        ResourceAttribute startDep =
                dbRes.getAttribute(ResourceType.LocalResource.START_DEPENDENCIES.name());
        ResourceAttribute stopDep =
                dbRes.getAttribute(ResourceType.LocalResource.STOP_DEPENDENCIES.name());

        // Only hard start dependencies are scanned for disk group names; the pullup and stop
        // entries are then edited by those names.
        String[] resNames = ResourceDependency.getResourceNames(startDep,
                                                                ResourceDependency.DepType.HARD_DEP);
        List<ResourceAttribute> dgAttrs = new ArrayList<ResourceAttribute>();
        List<ResourceAttribute> dgRmAttrs = new ArrayList<ResourceAttribute>();
        for (String resName : resNames) {
            if (resName.endsWith(String.valueOf('.') + ResourceLiterals.DG.toString())) {
                ResourceAttribute dgAttr =
                        CRSFactoryImpl.getInstance()
                                      .create(ResourceType.DiskGroup.NAME.name(),
                                              resName);
                // Example: hard dependencies on the resources for disk groups DATA and OLD, with
                // dgSet holding only DATA's resource name, get DATA's modifiers updated and OLD's
                // dependencies dropped.
                if (dgSet != null && !dgSet.contains(resName)) {
                    // disk group not in the given set: its dependencies are removed below
                    Trace.out("Error! The diskgroup %s used in the dependencies does not exist", resName);
                    dgRmAttrs.add(dgAttr);
                } else {
                    Trace.out("disk group name = " + resName);
                    dgAttrs.add(dgAttr);
                }
            } else {
                Trace.out("Ignore none diskgroup resource " + resName);
            }
        }
        // The ASM attribute uses the LocalASM NAME attribute with the cluster ASM resource name;
        // it is the target of the ASM modifier edits below.
        ResourceAttribute asmAttr =
                CRSFactoryImpl.getInstance()
                              .create(ResourceType.LocalASM.NAME.name(),
                                      ClusterASMImpl.getResourceName());

        Trace.out("Updating database " + db.getName());

        if (toFlex) {
            Trace.out("Standard ASM to Flex ASM conversion update");
            for (ResourceAttribute dgAttr : dgAttrs) {
                //updated start dependencies -> add uniform,global modifiers
                ResourceDependency.updateDependencyAttrModifier(true,
                                                                startDep,
                                                                dgAttr,
                                                                ResourceDependency.DepType.HARD_DEP,
                                                                new ResourceDependency.DepModifier[] { ResourceDependency.DepModifier.UNIFORM_MODIFIER_DEP,
                                                                                                      ResourceDependency.DepModifier.GLOBAL_MODIFIER_DEP });
                ResourceDependency.updateDependencyAttrModifier(true,
                                                                startDep,
                                                                dgAttr,
                                                                ResourceDependency.DepType.PULLUP_DEP,
                                                                new ResourceDependency.DepModifier[] { ResourceDependency.DepModifier.GLOBAL_MODIFIER_DEP });
            }
            for (ResourceAttribute dgAttr : dgRmAttrs) {
                //remove dependencies on disk groups that do not exist
                ResourceDependency.updateDependencyAttr(startDep, dgAttr,
                                                        ResourceDependency.DepType.HARD_DEP,
                                                        false /*it is a remove*/);
                ResourceDependency.updateDependency(startDep,
                                                    dgAttr,
                                                    ResourceDependency.DepType.PULLUP_DEP, false);
            }
        } else {
            Trace.out("Flex ASM to Standard ASM conversion update");
            for (ResourceAttribute dgAttr : dgAttrs) {
                //updated start dependencies -> remove global,uniform modifiers
                ResourceDependency.updateDependencyAttrModifier(false,
                                                                startDep,
                                                                dgAttr,
                                                                ResourceDependency.DepType.HARD_DEP,
                                                                new ResourceDependency.DepModifier[] { ResourceDependency.DepModifier.UNIFORM_MODIFIER_DEP,
                                                                                                      ResourceDependency.DepModifier.GLOBAL_MODIFIER_DEP });
                ResourceDependency.updateDependencyAttrModifier(false,
                                                                startDep,
                                                                dgAttr,
                                                                ResourceDependency.DepType.PULLUP_DEP,
                                                                new ResourceDependency.DepModifier[] { ResourceDependency.DepModifier.GLOBAL_MODIFIER_DEP });
            }
            for (ResourceAttribute dgAttr : dgRmAttrs) {
                //remove dependencies on disk groups that do not exist
                ResourceDependency.updateDependencyAttr(startDep, dgAttr,
                                                        ResourceDependency.DepType.HARD_DEP,
                                                        false /*it is a remove*/);
                ResourceDependency.updateDependencyAttr(startDep, dgAttr,
                                                        ResourceDependency.DepType.PULLUP_DEP,
                                                        false /*it is a remove*/);
            }

            //remove global modifier on pullup(asm)
            ResourceDependency.updateDependencyAttrModifier(false,
                                                            startDep,
                                                            asmAttr,
                                                            ResourceDependency.DepType.PULLUP_DEP,
                                                            new ResourceDependency.DepModifier[] { ResourceDependency.DepModifier.GLOBAL_MODIFIER_DEP });
        }

        Trace.out(startDep.getName() + "=" + startDep.getValue());

        // Stop side: flex adds the global modifier to the hard dependencies on ASM and on each
        // kept disk group, and standard removes it from both. Disk groups missing from dgSet lose
        // their hard stop dependency in either case.
        if (toFlex) {
            //updated stop dependencies: add global modifier to hard(asm)
            ResourceDependency.updateDependencyAttrModifier(true,
                                                            stopDep,
                                                            asmAttr,
                                                            ResourceDependency.DepType.HARD_DEP,
                                                            new ResourceDependency.DepModifier[] { ResourceDependency.DepModifier.GLOBAL_MODIFIER_DEP });
            //updated stop dependencies: add global modifier to hard(dg)
            for (ResourceAttribute dgAttr : dgAttrs) {
                ResourceDependency.updateDependencyAttrModifier(true,
                                                                stopDep,
                                                                dgAttr,
                                                                ResourceDependency.DepType.HARD_DEP,
                                                                new ResourceDependency.DepModifier[] { ResourceDependency.DepModifier.GLOBAL_MODIFIER_DEP });
            }
            for (ResourceAttribute dgAttr : dgRmAttrs) {
                //remove dependencies on disk groups that do not exist
                ResourceDependency.updateDependencyAttr(stopDep, dgAttr,
                                                        ResourceDependency.DepType.HARD_DEP,
                                                        false /*it is a remove*/);
            }
        } else {
            //updated stop dependencies: remove global modifier to hard(dg)
            for (ResourceAttribute dgAttr : dgAttrs) {
                ResourceDependency.updateDependencyAttrModifier(false,
                                                                stopDep,
                                                                dgAttr,
                                                                ResourceDependency.DepType.HARD_DEP,
                                                                new ResourceDependency.DepModifier[] { ResourceDependency.DepModifier.GLOBAL_MODIFIER_DEP });
            }
            for (ResourceAttribute dgAttr : dgRmAttrs) {
                //remove dependencies on disk groups that do not exist
                ResourceDependency.updateDependencyAttr(stopDep, dgAttr,
                                                        ResourceDependency.DepType.HARD_DEP,
                                                        false /*it is a remove*/);
            }
            Trace.out("Remove pullup for ASM dependencies to remove global modifier: " +
                      stopDep.getName() + "=" + stopDep.getValue());
            //updated stop dependencies: remove global modifier to hard(asm)
            ResourceDependency.updateDependencyAttrModifier(false,
                                                            stopDep,
                                                            asmAttr,
                                                            ResourceDependency.DepType.HARD_DEP,
                                                            new ResourceDependency.DepModifier[] { ResourceDependency.DepModifier.GLOBAL_MODIFIER_DEP });
        }
        Trace.out(stopDep.getName() + "=" + stopDep.getValue());

        attrList.add(startDep);
        attrList.add(stopDep);

        dbRes.update(attrList);
    }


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
    // For each disk group of the management database, applies the same modifier changes as
    // updateDatabaseDepASM, including the global modifier on the hard stop dependency on ASM. With
    // no disk groups the attributes are written back unchanged, and a missing management database
    // is traced and skipped.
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
      for (DiskGroup dg: dList) {
        // Each disk group's attribute is built from its CRS resource name.
        dgAttr = CRSFactoryImpl.getInstance().create(ResourceType.DiskGroup.NAME.name(),
             dg.crsResource().getName());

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
    // Removes the existing ASM resource and registers a new one for destVersion, carrying over
    // what its presence exposes: spfile and disk string outside a cluster, the password file for
    // LEGACY, and password file plus spfile for REMOTE. A running ASM stops the call, and a
    // missing one is simply created.
    boolean isCluster = Cluster.isCluster();
    String spfile = null;
    String diskstring = null;
    String pwfile = "";

    Trace.out("Calling recreateASM for source version " + sourceVersion.toString()
              + " dest version " + destVersion.toString());
    try {
      ASMImpl asmi = (ASMImpl) getASM();
      if (!isCluster) {
        spfile = asmi.getSPFile();
        diskstring = asmi.getDiskString();
      } else if (asmi.getPresence() == ASMPresence.LEGACY) {
        pwfile = asmi.getPWFile();
      } else if (asmi.getPresence() == ASMPresence.REMOTE) {
        pwfile = asmi.getPWFile();
        spfile = asmi.getSPFile();
      }
      // remove(true) may raise AlreadyRunningException, which ends the method before anything new
      // is created.
      asmi.remove(true);
    } catch (NotExistsException nee) {
      Trace.out("ASM did not exist.");
    } catch (AlreadyRunningException are) {
      Trace.out("ASM is running...");
      throw new ASMException(are);
    }

    try {
      if (isCluster) {
        // Destinations before 12.2 get a plain ASM resource. Later ones get a cluster ASM with the
        // phase set to FIRST, which createClusterASM reads to blank the server category; the phase
        // stays set after this method returns.
        if (destVersion.compareTo(Version.VersionEnum.V12200) < 0) {
          createASM(new Version());
        } else {
          Trace.out("Create flex asm in reCreateASM");
          setUpgradePhase(UpgradePhase.FIRST);
          int asmCount = -1;
          // pre-12c sources get one ASM instance per node, at least two
          if (Version.isPre12c(sourceVersion.toVersion())) {
            ClusterUtil clusterUtil = new ClusterUtil();
            String[] nodes = clusterUtil.getNodeNames();
            // Example: a pre-12c source on a 4-node cluster gets a count of 4, and on a 1-node
            // cluster a count of 2; newer sources keep -1.
            asmCount = nodes.length;
            Trace.out("The cluster has " + asmCount + " nodes.");
            if (asmCount == 1) {
              asmCount = 2;
            }
          }
          createClusterASM(pwfile, spfile, asmCount, new Version());
        }
      } else {
        // Outside a cluster, the spfile and disk string read from the old resource are reused.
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
      // Only pre-12.2 destinations start ASM here, and only when at least one disk group is
      // registered; an already running ASM is not an error.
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
    // Loads the OCR native library if it is not loaded yet, then passes asmmode to the native
    // call. A false status raises SET_OHASD_DEP_FAILED carrying the native result text.
    NativeSystem system = new SystemFactory().CreateSystem();
    try {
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
    // Windows is recognized by OS group, and other systems by OS name; a name with no matching
    // member falls back to LINUX. The result is whether that platform's supported set contains
    // fstype.
    Trace.out("Start platform support for FS type " + fstype.getValue());
    FSEnums.PlatformEnum platform;
    try {
      Trace.out("Platform name: " + DeterminePlatform.getOSName());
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
    // Normalizes a path for comparison with INTERNAL_MOUNTPOINT_PATH: trim, strip one trailing
    // separator, then lower-case on Windows or canonicalize on Unix. On Unix ' /u01/app/ ' becomes
    // /u01/app, with any symbolic link replaced by its target. On Windows C:\Mnt\ becomes c:\mnt.
    mountPointPath = mountPointPath.trim();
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
      // File.getCanonicalPath resolves . and .. segments and symbolic links, so two spellings of
      // one directory compare equal; an IOException becomes AsmClusterFileSystemException.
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
    // Two stages: on Unix the file system canonicalizes the path, resolving links; then, outside
    // the sandbox environment, ADVM maps it to its canonical volume device. Windows skips the
    // first stage, and both kinds of failure become AsmClusterFileSystemException.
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

      // In the sandbox environment ADVM is not run, so only the file system's canonical path is
      // returned.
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
    // On Unix the device must match DEVICE_REGEX. The last of its four separator-split parts is
    // split on the hyphen into volume name and number. With '/' as separator, /dev/asm/db112-18
    // gives '', dev, asm and db112-18, then db112 and 18, so the name is ora.18.db112 plus the
    // type literal. On Windows the canonical device string is split on the hyphen directly.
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
      if (!Pattern.matches(DEVICE_REGEX, device))
        throw new AsmClusterFileSystemException(PrCrMsgID.INVALID_PARAM_VALUE , "device");
      splitStr = device.split(ResourceLiterals.PATHSEP.toString());
      Trace.out("Device split " + splitStr.length);
      volDeviceStr = splitStr[3];
    }

    splitStr = volDeviceStr.split(String.valueOf('-'));
    Trace.out("Device split " + splitStr.length);
    String diskID = splitStr[1];
    String volumeName = splitStr[0];
    String fstype = acfs? ResourceLiterals.ACFS.toString() : ResourceLiterals.FS.toString();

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
    // Requires the /dev/exc/ prefix, drops one leading @ from the vault, and lower-cases both
    // parts. For example, /dev/exc/Vol1 with vault @Vault gives ora.vault.vol1 plus the type
    // literal, and a vault without @ is used as given. The vault must be non-null.
    if (devicePath == null || devicePath.trim().length() == 0) {
      throw new AsmClusterFileSystemException(PrCrMsgID.INVALID_PARAM_VALUE , "device");
    }
    Trace.out("Generating FS resource name for Exascale");
    String fstype = acfs ? ResourceLiterals.ACFS.toString() : ResourceLiterals.FS.toString();
    if (!devicePath.startsWith("/dev/exc/")) {
      throw new AsmClusterFileSystemException(PrCrMsgID.INVALID_PARAM_VALUE, "device");
    }
    if (vault.startsWith("@")) {
       vault = vault.substring(1);
    }
    String [] splitStr = devicePath.split("/");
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
    // Both parts are lower-cased, so DATA and VOL1 give the same name as data and vol1, matching
    // the lower-case name doGetFileSystem builds for lookups.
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
    // Outside a cluster the result is 0. Otherwise it is 3, unless the cluster is extended and its
    // nodes span more than one site, in which case it is 2 per site: 3 sites give 6, while 1 site
    // keeps 3.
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
        // Sites are looked up for all cluster nodes at once; a null list leaves the count at 3.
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
    // Checks only that the device path exists on this host.
    File devicePath = new File(volDevice);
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
    // For a non-Exascale device the resource name is generated from the ASM device path. For an
    // Exascale device it is found by searching VOLUME_DEVICE or CANONICAL_VOLUME_DEVICE ignoring
    // case, and exactly one match is required. The name is then checked with get and wrapped as
    // AsmClusterFileSystemImpl.
    try {
      String resourceName = null;
      ResourceAttribute nameAttr = null;
      boolean queryDevice = false;
      if (!isEXCDevicePath) {
        resourceName = generateODAFSResourceName(volDevice, true);
      } else if (volDevice != null){
        queryDevice = true;
      } else {
        resourceName = generateEXCFSResourceName(volDevice, vault, false);
      }

      if (queryDevice) {
        Filter deviceFilter = CRSFactoryImpl.getInstance().getFilter(Filter.Comparator.EQI, 
           ResourceType.AsmClusterFileSystem.VOLUME_DEVICE.name(), volDevice);
        Filter canDeviceFilter = CRSFactoryImpl.getInstance().getFilter(Filter.Comparator.EQI,
           ResourceType.AsmClusterFileSystem.CANONICAL_VOLUME_DEVICE.name(), volDevice);
        Filter filter = CRSFactoryImpl.getInstance().getFilter(Filter.Operator.OR,
           deviceFilter, canDeviceFilter);
        List<ResourceAttribute> resources =
           CRSFactoryImpl.getInstance().searchResources(CRSEntity.Type.Resource, filter);
        // Zero matches means not found and more than one means ambiguous; only exactly one match
        // yields a name.
        if (resources.isEmpty())
          throw new NotExistsException(PrCaMsgID.ACFS_RES_NOT_EXIST, new Object[] {volDevice});
        else if (resources.size() > 1)
          throw new AsmClusterFileSystemException(PrCaMsgID.NOT_UNIQUE_VOLUME_DEVICE, volDevice);
        resourceName = resources.get(0).getValue();
        Trace.out("resourcename: " + resourceName);
      }

      // The get result is discarded; it is an existence check, and the handle is keyed by the
      // DBAASFS cluster NAME attribute.
      nameAttr = CRSFactoryImpl.getInstance().create(ResourceType.DBAASFSCluster.NAME.name(), resourceName);
      CRSFactoryImpl.getInstance().get(nameAttr);

      return new AsmClusterFileSystemImpl(nameAttr);
    } catch (CRSException cre) {
      throw new AsmClusterFileSystemException(cre);
    }
  }


  // Search CRS for file system resources whose type is the DBaaS file system
  // type, the DBaaS cluster file system type, or ends with the application
  // file system type suffix.
  private List<AsmBaseFileSystem> getDBAASFSList()
          throws AsmClusterFileSystemException, NotExistsException {
    // Selects resources of the DBAASFS or DBAASFS cluster type, or of a type ending in the
    // _FS.TYPE suffix. Each one is wrapped as ACFS or plain according to its name suffix, and an
    // empty result raises NotExistsException.
    List<AsmBaseFileSystem> fileSystemList
        = new ArrayList<AsmBaseFileSystem>(0);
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
        if (currNameAttrValue != null) {
          currNameAttrValue = currNameAttrValue.trim();
          Trace.out("Found a filesystem resource -- Resource name: "
                  + currNameAttrValue);
          if (currNameAttrValue.toLowerCase().endsWith(
                  ResourceLiterals.ACFS.toString())) {
            fileSystemList.add(new AsmClusterFileSystemImpl(currNameAttr));
          } else {
            fileSystemList.add(new FileSystemImpl(currNameAttr));
          }
        }
      }
    }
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

    // Acts only when a device is given: EDVUtil reports the volume and vault names for it, and
    // these replace the ones in fOpt. Without a device, fOpt is left unchanged.
    String vaultName = null;
    String volName = null;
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
      // Example: /dev/exc/vol1 splits into '', dev, exc and vol1, so vol1 is returned. Callers
      // pass paths with at least that many segments.
      Trace.out("volDevicePath: " + volDevicePath);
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
    // With a device: it is canonicalized and stored, its volume resource is found, and a missing
    // volume or disk group name is filled in from it while a given one must match ignoring case.
    // Without a device: the device is resolved from disk group and volume name to the volume's
    // canonical device. For example, dgName DATA for a device whose volume is in FRA fails with
    // INVALID_DISKGROUP.
    String volName = fOpt.getVolumeName();
    String dgName = fOpt.getDiskGroupName();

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
      fOpt.setVolumeDevicePath(resolveDevicePath(dgName, volName));
    }
  }

  private String resolveDevicePath(String dgName, String volName)
          throws NotExistsException, AsmClusterFileSystemException {
    // Both names must be present. The volume's canonical device is returned, so later comparisons
    // match other canonicalized paths.
    try {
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
    // Auxiliary volumes are allowed only on Linux, SunOS, Solaris, AIX and Windows.
    try {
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
      // Maps each existing file system's canonical device to its auxiliary list. Only the keys are
      // consulted below, to spot devices already used as a primary; with no file systems the map
      // stays empty.
      Map<String, List<String>> volumes = new HashMap<String, List<String>>();

      List<String> formattedAuxVolumes
              = ofs.getAuxiliaryVolumes(primaryVolDevice);

      try {
        List<AsmBaseFileSystem> fsList = getFileSystems();
        volumes = new HashMap<String, List<String>>();
        boolean isACFS = false;
        for (AsmBaseFileSystem fs : fsList) {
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

      // Each entry is canonicalized and checked, and the first failure ends the call. A device
      // formatted as auxiliary must be among those formatted for this primary. Any other device
      // fails, either as another file system's primary or as not formatted, so only devices in the
      // first branch are accepted.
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

    // The node count comes from the node names if given, else from the summed current sizes of the
    // server pools, else from all cluster nodes. The volume size comes from asmcmd's volume list
    // matched on canonical device, or from ADVM in client mode. Example: 2 nodes need 612, so a
    // volume of size 512 fails with SMALL_VOLUME_SIZE_FOR_ACFS.
    Trace.out("Starting ACFS size validation before adding");
    try {
      NodeAppsFactoryImpl.getInstance().assertRoot(); // make sure we have root
      // permissions

      int nodes;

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
        // asmcmd's ASM owner lists the volumes. If it reports none, the CRS user is tried, and if
        // neither is available an internal error is raised.
        String asmOwner = asmcmd.getASMOwner();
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

        // Both sides are canonicalized so a link and its target match; listed volumes are
        // canonicalized one at a time until one matches.
        volDevice = canonicalizeDevicePath(volDevice);
        for (VolumeInfo volume: volumes) {
          final String volInfo = canonicalizeDevicePath(volume.getDevice());
          Trace.out("volDevice : " + volDevice);
          Trace.out("volInfo: " + volInfo);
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
        // In client mode ADVM reports the size of the device as given, without canonicalization.
        ADVMUtil advmutil = new ADVMUtil(crsHome);
        volSize = advmutil.getVolumeSize(volDevice);
      }

      // The required size uses the node count chosen above. getACFSRequiredVolumeSize refuses
      // counts below 1, so an empty node list or server pools of size 0 fail there.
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
    // Passing 0 makes the helper count all cluster nodes.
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
    // Explicit counts below 1 are refused; 0 would otherwise mean all cluster nodes in the helper.
    if (nodes < 1) {
      throw new AsmClusterFileSystemException(
              PrCtMsgID.UNEXPECTED_INTERNAL_ERROR,
              "REQSIZE-error_1");
    }
    return doGetACFSRequiredVolumeSize(nodes);
  }

  /**
   * Example: 3 nodes need 3*162 + 3*144 = 918. A nodes value of 0 is first replaced by the
   * cluster's node count.
   */
  private static int doGetACFSRequiredVolumeSize(int nodes)
          throws AsmClusterFileSystemException {
    try {
      if (nodes == 0) {
        final ClusterUtil cl = new ClusterUtil();
        nodes = cl.getNodeNames().length;
      }
      Trace.out("nodes: " + nodes);
      // the required size grows linearly with the number of nodes
      return nodes * ACFS_REQUIRED_SIZE_MB + nodes * ACFS_ADDITIONAL_SIZE;
    } catch (ClusterUtilException e) {
      throw new AsmClusterFileSystemException(e);
    }
  }

  /**
   * Adds up the current sizes, so pools with 2 and 3 servers count as 5 nodes. An unknown pool or
   * a server failure aborts with AsmClusterFileSystemException.
   */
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
    // Searches resource instances of the ACFS and DBAASFS types whose internal mount point equals
    // the trimmed argument ignoring case. The argument is not converted here, so it must already
    // be in the stored internal form; when several instances match, the first one is wrapped.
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
              ResourceType.DBAASFSCluster.NAME.toString()));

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
    // A listener whose user-assigned name equals the LISTENER literal's name stays in the group
    // dependencies, and any other is removed. A missing group raises NotExistsException before the
    // name is checked.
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

  /**
   * A plain prefix test: /dev/exc/vol1 counts as Exascale, while /dev/asm/v-1 or /dev/exc without
   * the trailing slash does not. Null or empty input throws instead of returning false.
   */
  public static boolean isEXCDevicePath(String volDevice) throws
          AsmClusterFileSystemException {
    Trace.out("volDevice: " + volDevice);
    if (volDevice == null || volDevice.isEmpty()) {
      throw new AsmClusterFileSystemException(
              PrCcMsgID.PARAM_CANNOT_BE_NULL,
              "volDevice");
    }
    return volDevice.startsWith("/dev/exc/");
  }
}
