/*
 * Stand-in for the Exascale volume device tool: tells which vault volume an attached device
 * (/dev/exc/...) belongs to, from the storage model of this package (StorageModel).
 */
package oracle.cluster.cmdtools;

import oracle.cluster.deployment.EDVUtilVolumeInfo;
import oracle.cluster.resources.PrCaMsgID;

public class EDVUtil {

    public EDVUtilVolumeInfo getEDVUtilVolumeInfo(String device) throws CmdToolUtilException {
        synchronized (StorageModel.class) {
            for (StorageModel.VaultVol v : StorageModel.s_vaultVols.values()) {
                if (v.attachDevice != null && v.attachDevice.equals(device))
                    return new EDVUtilVolumeInfo(v.vault, v.name);
            }
        }
        throw new CmdToolUtilException(PrCaMsgID.VOLDEVICE_NOT_EXIST, device);
    }
}
