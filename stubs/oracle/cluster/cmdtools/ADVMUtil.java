/*
 * Stand-in for the volume driver's tool (canonical device name, volume size): works on the storage
 * model of this package (StorageModel).
 */
package oracle.cluster.cmdtools;

import java.util.LinkedHashMap;
import java.util.Map;

public class ADVMUtil {

    public ADVMUtil(String crsHome) {
    }

    /** The canonical form of a volume device: on these hosts the /dev/asm path itself. */
    public String getCanonicalVolume(String device) throws CmdToolUtilException {
        return StorageModel.volume(device).device;
    }

    /** The volume's size in MB. */
    public int getVolumeSize(String device) throws CmdToolUtilException {
        return StorageModel.volume(device).sizeMB;
    }

    /**
     * The facts of the volume, as "name: value" pairs: device, label, state, major, minor, sector
     * size, size and free space (bytes), metadata reads and writes, disk group, resize unit, stripe columns, stripe width,
     * redundancy, accelerator version.
     */
    public Map<String, String> getVolumeInfo(String device) throws CmdToolUtilException {
        Map<String, String> m = new LinkedHashMap<>();
        synchronized (StorageModel.class) {
            StorageModel.Vol v = StorageModel.volume(device);
            m.put("device", v.device);
            m.put("label", v.name);
            m.put("state", "ENABLED");
            // the volume driver's device major number; minor: the volume's number
            m.put("major", "252");
            m.put("minor", String.valueOf(v.number));
            m.put("sector size", "512");
            m.put("size", String.valueOf((long) v.sizeMB << 20));
            m.put("free", String.valueOf((v.sizeMB - v.fsUsedMB) << 20));
            m.put("metadata reads", String.valueOf(v.mdReads));
            m.put("metadata writes", String.valueOf(v.mdWrites));
            m.put("metadata bytes read", String.valueOf(v.mdReads * 4096));
            m.put("metadata bytes written", String.valueOf(v.mdWrites * 4096));
            m.put("diskgroup", v.dg);
            m.put("resize unit", String.valueOf((long) v.resizeUnitMB << 20));
            m.put("stripe columns", String.valueOf(v.stripeColumns));
            m.put("stripe width", String.valueOf((long) v.stripeWidthKB << 10));
            m.put("redundancy", v.redundancy);
            // an auxiliary volume accelerates its file system at the version it was formatted with
            m.put("accelerator version", v.auxOf == null ? "" : StorageModel.volume(v.auxOf).fsVersion);
        }
        return m;
    }
}
