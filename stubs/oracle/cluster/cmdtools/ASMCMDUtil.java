/*
 * Stand-in for the storage instance's command-line tool (volume create, volume info, instance
 * owner): works on the storage model of this package (StorageModel); a volume it creates is
 * registered with the resource manager as the storage instance registers it.
 */
package oracle.cluster.cmdtools;

import java.util.ArrayList;
import java.util.List;

import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.deployment.VolumeInfo;
import oracle.cluster.impl.asm.ASMFactoryImpl;
import oracle.cluster.resources.PrCaMsgID;
import oracle.cluster.resources.PrCtMsgID;
import oracle.cluster.util.AlreadyExistsException;
import oracle.cluster.util.NotExistsException;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.nativesystem.ClusterFacts;

public class ASMCMDUtil {

    /** The tool of that home, run against the given instance (null: the home's own) at that version. */
    public ASMCMDUtil(String home, String sid, Version version) {
    }

    /**
     * Creates volume vol of sizeMB in disk group dg, as user: NotExistsException for a disk group
     * that the storage does not have, AlreadyExistsException for a volume that it has. As the
     * storage instance does, the new volume is then registered as a volume resource.
     */
    public void createVolumeMB(String dg, String vol, String user, int sizeMB)
            throws NotExistsException, AlreadyExistsException, CmdToolUtilException {
        synchronized (StorageModel.class) {
            if (dg == null || !StorageModel.s_diskGroups.contains(dg.trim().toUpperCase()))
                throw new NotExistsException(PrCaMsgID.DG_NOT_EXIST, dg);
            try {
                StorageModel.volume(dg, vol);
                throw new AlreadyExistsException(PrCtMsgID.VOLUME_ALREADY_EXISTS, vol, dg);
            } catch (CmdToolUtilException e) {
                StorageModel.createVolume(dg, vol, sizeMB);
            }
        }
        try {
            ASMFactoryImpl.getInstance().createVolume(getVolumeDevice(dg, vol, user), dg, vol);
        } catch (SoftwareModuleException e) {
            throw new CmdToolUtilException(e);
        }
    }

    /** The device path of volume vol of disk group dg. */
    public String getVolumeDevice(String dg, String vol, String user) throws NotExistsException {
        try {
            return StorageModel.volume(dg, vol).device;
        } catch (CmdToolUtilException e) {
            throw new NotExistsException(e);
        }
    }

    /** Every volume of every disk group, with its device and size; NotExistsException when there is none. */
    public List<VolumeInfo> getVolumes(String user) throws NotExistsException {
        List<VolumeInfo> l = new ArrayList<>();
        synchronized (StorageModel.class) {
            for (StorageModel.Vol v : StorageModel.s_volumes.values())
                l.add(new VolumeInfo(v.device, v.sizeMB));
        }
        if (l.isEmpty())
            throw new NotExistsException(PrCaMsgID.VOLDEVICE_NOT_EXIST, "");
        return l;
    }

    /** The OS user that owns the storage instance: the clusterware owner. */
    public String getASMOwner() {
        return ClusterFacts.get("crsUser");
    }
}
