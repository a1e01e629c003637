/*
 * Stand-in for the cluster file system's tool (format, registry and mount-point lookups, auxiliary
 * volumes, cluster mode): works on the storage model of this package (StorageModel); the cluster
 * mode comes from the cluster fact "acfsClusterMode".
 */
package oracle.cluster.cmdtools;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.cluster.deployment.ACFSClusterMode;
import oracle.cluster.resources.PrCaMsgID;
import oracle.cluster.resources.PrCcMsgID;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.nativesystem.ClusterFacts;

public class OFSUtil {

    /** The tool found on the PATH. */
    public OFSUtil() {
    }

    /** The tool in that directory or home. */
    public OFSUtil(String path) {
    }

    /** The tool found on the PATH, run as root when asRoot. */
    public OFSUtil(boolean asRoot) {
    }

    /** Formats a file system on the volume device; refused when the device holds one already. */
    public void createACFSfs(String device) throws CmdToolUtilException {
        StorageModel.format(StorageModel.volume(device), null);
    }

    /** The mount point that the file system of the device is registered with, or null if none. */
    public String getMountPointFromVolDevice(String device) throws CmdToolUtilException {
        return StorageModel.fileSystem(device).mountPoint;
    }

    /** The mount point of the device's file system; refused when it has none. */
    public String getMtPtFromVolDev(String device, String crsHome) throws CmdToolUtilException {
        String mountPoint = getMountPointFromVolDevice(device);
        if (mountPoint == null)
            throw new CmdToolUtilException(PrCaMsgID.FS_NOT_MOUNTED, device);
        return mountPoint;
    }

    /** The auxiliary volume devices formatted for the file system on that primary device. */
    public List<String> getAuxiliaryVolumes(String device) throws CmdToolUtilException {
        return StorageModel.auxiliaryVolumes(StorageModel.fileSystem(device).device);
    }

    /** True when the device is formatted as an auxiliary volume of some file system. */
    public boolean isAuxiliaryVolume(String device) throws CmdToolUtilException {
        return StorageModel.volume(device).auxOf != null;
    }

    /**
     * The facts of the file system on that primary device, mounted at mountPoint, as "name: value"
     * pairs (sizes in bytes).
     */
    public Map<String, String> getFileSystemInfo(String device, String mountPoint) throws CmdToolUtilException {
        Map<String, String> m = new LinkedHashMap<>();
        synchronized (StorageModel.class) {
            StorageModel.Vol fs = StorageModel.fileSystem(device);
            if (!mountPoint.equals(fs.mountPoint) || fs.mountTime == 0) {
                fs.mountPoint = mountPoint;
                fs.mountTime = System.currentTimeMillis();
            }
            // reading the superblock
            fs.mdReads++;
            List<String> aux = StorageModel.auxiliaryVolumes(fs.device);
            long total = fs.sizeMB;
            for (String a : aux)
                total += StorageModel.volume(a).sizeMB;
            m.put("version", new Version().toString());
            m.put("on-disk version", fs.fsVersion);
            m.put("compatible.advm", fs.fsVersion);
            m.put("flags", "MountPoint,Available" + (aux.isEmpty() ? "" : ",Accelerator"));
            m.put("mount time", new java.util.Date(fs.mountTime).toString());
            m.put("allocation unit", "4096");
            m.put("metadata block size", "4096");
            m.put("volumes", String.valueOf(1 + aux.size()));
            m.put("total size", String.valueOf(total << 20));
            m.put("total free", String.valueOf((total - fs.fsUsedMB) << 20));
            // the file entry table takes an eighth of the metadata
            m.put("file entry table allocation", String.valueOf((fs.fsUsedMB << 20) / 8));
            m.put("number of snapshots", String.valueOf(fs.snapshots));
            m.put("snapshot space usage", "0");
            m.put("replication status", fs.replication ? "ENABLED" : "DISABLED");
            m.put("compression status", fs.compression ? "ENABLED" : "DISABLED");
        }
        return m;
    }

    /** The cluster mode of the file system; STANDARD when the fact is empty. */
    public ACFSClusterMode getACFSClusterMode() throws CmdToolUtilException {
        String mode = ClusterFacts.get("acfsClusterMode");
        if (mode == null || mode.isEmpty())
            return ACFSClusterMode.STANDARD;
        try {
            return ACFSClusterMode.valueOf(mode.toUpperCase());
        } catch (IllegalArgumentException e) {
            throw new CmdToolUtilException(PrCcMsgID.INVALID_PARAM_VALUE, "acfsClusterMode", mode);
        }
    }
}
