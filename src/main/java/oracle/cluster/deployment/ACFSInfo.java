/*
 * Collects file-system and volume figures for one mount point. The constructor first finds the
 * volume device of the file-system resource whose mount-point attribute equals the path. It then
 * asks OFSUtil for the file system's key/value report, and ADVMUtil for the report of the primary
 * device and of each auxiliary device. Every getter reads those maps: text values are returned as
 * given, and numbers are parsed by number(), which gives 0 for a missing or empty value.
 */
package oracle.cluster.deployment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.cluster.cmdtools.ADVMUtil;
import oracle.cluster.cmdtools.CmdToolUtilException;
import oracle.cluster.cmdtools.OFSUtil;
import oracle.cluster.crs.CRSException;
import oracle.cluster.impl.crs.CRSEntity;
import oracle.cluster.impl.crs.CRSFactoryImpl;
import oracle.cluster.impl.crs.Filter;
import oracle.cluster.impl.crs.ResourceType;
import oracle.cluster.resources.PrCaMsgID;
import oracle.ops.mgmt.trace.Trace;

/**
 * What the file-system and volume tools report about the file system mounted at a mount point:
 * the file system itself, its primary volume and its auxiliary volumes. Sizes are in bytes.
 */
public class ACFSInfo
{
    /** The state of a volume. */
    public enum ADVMState { ENABLED, DISABLED }

    /** What the volume tool reports about one volume. */
    public static class ADVMInfo
    {
        /**
         * The tool's key/value report for one volume, kept as given.
         */
        private final Map<String, String> m_info;

        ADVMInfo(Map<String, String> info)
        {
            m_info = info;
        }

        public String getVolumeDevice() { return m_info.get("device"); }
        public String getLabel() { return m_info.get("label"); }
        /**
         * valueOf throws IllegalArgumentException for any text other than ENABLED or DISABLED, and
         * NullPointerException when the state key is missing.
         */
        public ADVMState getState() { return ADVMState.valueOf(m_info.get("state")); }
        public long getMajor() { return number(m_info, "major"); }
        public long getMinor() { return number(m_info, "minor"); }
        /**
         * The narrowing cast keeps only the low 32 bits of a parsed value.
         */
        public int getLogicalSectorSize() { return (int) number(m_info, "sector size"); }
        public long getSize() { return number(m_info, "size"); }
        public long getFreeSpace() { return number(m_info, "free"); }
        public int getMetadataReadCount() { return (int) number(m_info, "metadata reads"); }
        public int getMetadataWriteCount() { return (int) number(m_info, "metadata writes"); }
        public long getTotalMetadataBytesRead() { return number(m_info, "metadata bytes read"); }
        public long getTotalMetadataBytesWritten() { return number(m_info, "metadata bytes written"); }
        public String getDiskgroup() { return m_info.get("diskgroup"); }
        public long getResizeIncrement() { return number(m_info, "resize unit"); }
        public int getStripeColumns() { return (int) number(m_info, "stripe columns"); }
        public long getStripeWidth() { return number(m_info, "stripe width"); }
        public String getRedundancy() { return m_info.get("redundancy"); }
        public String getAcceleratorVersion() { return m_info.get("accelerator version"); }
    }

    private final Map<String, String> m_fs;
    private final ADVMInfo m_primary;
    /**
     * Filled in the constructor in the order getAuxiliaryVolumes lists the devices; empty when
     * there are none.
     */
    private final List<ADVMInfo> m_auxiliary = new ArrayList<ADVMInfo>();

    /**
     * Asks the tools about the file system registered at mountPoint, on node (null or empty: the
     * local node). A mount point that no file system resource has is refused.
     */
    public ACFSInfo(String mountPoint, String node) throws CmdToolUtilException
    {
        // Resolved first, so an unknown mount point fails before either tool runs.
        String device = volumeDevice(mountPoint);
        // The trace names the node only when it is non-null and non-empty.
        Trace.out("File system at " + mountPoint + " is on " + device
                  + (node == null || node.isEmpty() ? "" : ", asked on node " + node));
        OFSUtil ofs = new OFSUtil();
        ADVMUtil advm = new ADVMUtil(null);
        m_fs = ofs.getFileSystemInfo(device, mountPoint);
        m_primary = new ADVMInfo(advm.getVolumeInfo(device));
        // One extra volume query per auxiliary device.
        for (String aux : ofs.getAuxiliaryVolumes(device))
            m_auxiliary.add(new ADVMInfo(advm.getVolumeInfo(aux)));
    }

    /** The volume device of the file-system resource with that mount point. */
    private static String volumeDevice(String mountPoint) throws CmdToolUtilException
    {
        // Attribute names are taken from the enum constant names.
        String mtAttr = ResourceType.BaseFileSystem.MOUNTPOINT_PATH.name();
        String devAttr = ResourceType.BaseFileSystem.VOLUME_DEVICE.name();
        try
        {
            CRSFactoryImpl crs = CRSFactoryImpl.getInstance();
            // Matches resources whose mount-point attribute equals mountPoint and fetches only the
            // device attribute.
            Map<String, Map<String, String>> found = crs.searchEntities(CRSEntity.Type.Resource, false,
                crs.getFilter(Filter.Comparator.EQ, mtAttr, mountPoint), new String[] { devAttr });
            for (Map<String, String> attrs : found.values())
            {
                // The first match in the map's iteration order with a non-empty device is
                // returned.
                if (attrs.get(devAttr) != null && !attrs.get(devAttr).isEmpty())
                    return attrs.get(devAttr);
            }
        }
        catch (CRSException e)
        {
            // Resource-manager failures are wrapped, so callers see only CmdToolUtilException.
            throw new CmdToolUtilException(e);
        }
        // Reached when nothing matches or every match has an empty device.
        throw new CmdToolUtilException(PrCaMsgID.ACFSINFO_INVALID_MOUNTPOINT, mountPoint);
    }

    private static long number(Map<String, String> info, String key)
    {
        String v = info.get(key);
        // A missing value or "" gives 0, and "4096" gives 4096; non-numeric text throws
        // NumberFormatException.
        return v == null || v.isEmpty() ? 0 : Long.parseLong(v);
    }

    public String getACFSVersion() { return m_fs.get("version"); }
    public String getOnDiskVersion() { return m_fs.get("on-disk version"); }
    public String getCompatibleADVM() { return m_fs.get("compatible.advm"); }
    public String getFlags() { return m_fs.get("flags"); }
    public String getMountTime() { return m_fs.get("mount time"); }
    public long getAllocationUnit() { return number(m_fs, "allocation unit"); }
    public int getMetadataBlockSize() { return (int) number(m_fs, "metadata block size"); }
    public int getVolumeCount() { return (int) number(m_fs, "volumes"); }
    public long getTotalSize() { return number(m_fs, "total size"); }
    public long getTotalFreeSpace() { return number(m_fs, "total free"); }
    public int getSnapshotsCount() { return (int) number(m_fs, "number of snapshots"); }
    public long getFileEntryTableAllocation() { return number(m_fs, "file entry table allocation"); }
    public long getSnapshotsSpaceUsage() { return number(m_fs, "snapshot space usage"); }
    public String getReplicationStatus() { return m_fs.get("replication status"); }
    public String getCompressionStatus() { return m_fs.get("compression status"); }
    public ADVMInfo getPrimaryVolume() { return m_primary; }
    /**
     * Returns the list held by this object, not a copy.
     */
    public List<ADVMInfo> getAuxiliaryVolumes() { return m_auxiliary; }
}
