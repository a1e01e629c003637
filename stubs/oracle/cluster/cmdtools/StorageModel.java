/*
 * Stand-in for the storage that the storage tools (ASMCMDUtil, ADVMUtil, OFSUtil, ESCLIUtil,
 * EDVUtil) work on: one in-memory model, shared by all of them, of disk groups, volumes with their
 * devices and sizes, file systems formatted on volumes (with their auxiliary volumes and registered
 * mount points), vaults, vault volumes and their attachments. The resource manager mounts the
 * file systems out of the tools' sight: a file system is entered as mounted at a mount point when
 * the tools are first asked about it there. The disk groups and any volumes
 * already there come from the cluster facts "diskGroups" (DATA,RECO) and "volumes", a list of
 * "DG:VOLUME:sizeMB[:acfs|:acfs@mountpoint|:aux@PRIMARYVOLUME]".
 */
package oracle.cluster.cmdtools;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.cluster.resources.PrCaMsgID;
import oracle.cluster.resources.PrCcMsgID;
import oracle.cluster.resources.PrCtMsgID;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.nativesystem.ClusterFacts;

final class StorageModel {

    /**
     * A volume of a disk group, with the layout it was created with; fsType is set once a file
     * system is formatted on it, auxOf once it is formatted as an auxiliary volume of another.
     */
    static final class Vol {
        final String dg, name, device;
        final int sizeMB, number;
        final int stripeColumns = 8, stripeWidthKB = 1024, resizeUnitMB = 64;
        final String redundancy = "MIRROR";
        String fsType, fsVersion, mountPoint, auxOf;
        long fsUsedMB, mountTime;
        // metadata blocks (4 KB) read and written on the volume by the tools
        long mdReads, mdWrites;
        int snapshots;
        boolean replication, compression;

        Vol(String dg, String name, int sizeMB, int number) {
            this.dg = dg;
            this.name = name;
            this.sizeMB = sizeMB;
            this.number = number;
            this.device = "/dev/asm/" + name.toLowerCase() + "-" + number;
        }
    }

    /** A volume of a vault; attachId is set while it is attached. */
    static final class VaultVol {
        final String id, name, vault;
        final int sizeMB;
        String attachId, attachName, attachDevice;

        VaultVol(String id, String name, String vault, int sizeMB) {
            this.id = id;
            this.name = name;
            this.vault = vault;
            this.sizeMB = sizeMB;
        }
    }

    static final List<String> s_diskGroups = new ArrayList<>();
    static final Map<String, Vol> s_volumes = new LinkedHashMap<>();
    static final List<String> s_vaults = new ArrayList<>();
    static final Map<String, VaultVol> s_vaultVols = new LinkedHashMap<>();
    private static int s_nextId = 1;

    static {
        for (String dg : ClusterFacts.list("diskGroups"))
            s_diskGroups.add(dg.toUpperCase());
        for (String v : ClusterFacts.list("volumes")) {
            String[] f = v.split(":", 4);
            try {
                Vol vol = createVolume(f[0], f[1], Integer.parseInt(f[2].trim()));
                if (f.length > 3 && f[3].startsWith("aux@"))
                    vol.auxOf = volume(f[0], f[3].substring(4)).device;
                else if (f.length > 3)
                    format(vol, f[3].contains("@") ? f[3].substring(f[3].indexOf('@') + 1) : null);
            } catch (CmdToolUtilException | RuntimeException e) {
                throw new IllegalStateException("bad volume fact " + v, e);
            }
        }
    }

    private StorageModel() {
    }

    static synchronized Vol createVolume(String dg, String name, int sizeMB) throws CmdToolUtilException {
        if (dg == null || name == null || name.trim().isEmpty())
            throw new CmdToolUtilException(PrCcMsgID.PARAM_CANNOT_BE_NULL, "volume");
        if (sizeMB < 1)
            throw new CmdToolUtilException(PrCcMsgID.INVALID_PARAM_VALUE, "size", sizeMB);
        int dgNum = s_diskGroups.indexOf(dg.trim().toUpperCase()) + 1;
        if (dgNum == 0)
            throw new CmdToolUtilException(PrCaMsgID.DG_NOT_EXIST, dg);
        int inDg = 1;
        for (Vol v : s_volumes.values()) {
            if (v.dg.equals(dg.trim().toUpperCase())) {
                if (v.name.equals(name.trim().toUpperCase()))
                    throw new CmdToolUtilException(PrCtMsgID.VOLUME_ALREADY_EXISTS, name, dg);
                inDg++;
            }
        }
        // the device number: disk group number, then the volume's place in its group (/dev/asm/vol1-101)
        Vol vol = new Vol(dg.trim().toUpperCase(), name.trim().toUpperCase(), sizeMB, dgNum * 100 + inDg);
        s_volumes.put(vol.device, vol);
        return vol;
    }

    /** The volume of that disk group and name. */
    static synchronized Vol volume(String dg, String name) throws CmdToolUtilException {
        for (Vol v : s_volumes.values()) {
            if (v.dg.equalsIgnoreCase(dg) && v.name.equalsIgnoreCase(name))
                return v;
        }
        throw new CmdToolUtilException(PrCaMsgID.VOLUME_DG_VOLNAME_NOT_EXIST, name, dg);
    }

    /** The volume of that device path. */
    static synchronized Vol volume(String device) throws CmdToolUtilException {
        Vol v = device == null ? null : s_volumes.get(device.trim());
        if (v == null)
            throw new CmdToolUtilException(PrCaMsgID.VOLDEVICE_NOT_EXIST, device);
        return v;
    }

    /** Formats an ACFS file system on the volume; refused when one is there already. */
    static synchronized void format(Vol vol, String mountPoint) throws CmdToolUtilException {
        if (vol.fsType != null || vol.auxOf != null)
            throw new CmdToolUtilException(PrCtMsgID.VOLUME_ALREADY_FORMATTED, vol.device);
        vol.fsType = "acfs";
        vol.fsVersion = new Version().toString();
        // the file system's own metadata takes 1% of the volume, at least 32 MB
        vol.fsUsedMB = Math.min(vol.sizeMB, Math.max(32, vol.sizeMB / 100));
        vol.mdWrites += vol.fsUsedMB * 256;
        vol.mountPoint = mountPoint;
    }

    /** The formatted volume of that device. */
    static synchronized Vol fileSystem(String device) throws CmdToolUtilException {
        Vol v = volume(device);
        if (v.fsType == null)
            throw new CmdToolUtilException(PrCtMsgID.VOLUME_NOT_FORMATTED, device);
        return v;
    }

    /** The devices of the auxiliary volumes formatted for that primary volume device. */
    static synchronized List<String> auxiliaryVolumes(String device) {
        List<String> aux = new ArrayList<>();
        for (Vol v : s_volumes.values()) {
            if (device.equals(v.auxOf))
                aux.add(v.device);
        }
        return aux;
    }

    static synchronized String nextId(String prefix) {
        return prefix + String.format("%04d", s_nextId++);
    }
}
