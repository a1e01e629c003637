/*
 * Stand-in for the Exascale storage command-line tool (vaults, vault volumes and their
 * attachments): works on the storage model of this package (StorageModel). The tool is found on
 * Exascale hosts only (cluster fact "exascale"). An attached volume gets the device
 * /dev/exc/<volume name>.
 */
package oracle.cluster.cmdtools;

import java.util.ArrayList;
import java.util.List;

import oracle.cluster.asm.EDVolume;
import oracle.cluster.asm.VolumeException;
import oracle.cluster.impl.asm.EDVolumeImpl;
import oracle.cluster.resources.PrCcMsgID;
import oracle.cluster.resources.PrCtMsgID;
import oracle.cluster.util.AlreadyExistsException;
import oracle.cluster.util.NotExistsException;
import oracle.ops.mgmt.nativesystem.ClusterFacts;

public class ESCLIUtil {

    public ESCLIUtil() throws CmdToolUtilException {
        if (!ClusterFacts.flag("exascale"))
            throw new CmdToolUtilException(PrCtMsgID.TOOL_NOT_AVAILABLE, "escli");
    }

    public List<String> getVaultNames() {
        synchronized (StorageModel.class) {
            return new ArrayList<>(StorageModel.s_vaults);
        }
    }

    public void createVault(String vault) throws AlreadyExistsException {
        synchronized (StorageModel.class) {
            if (StorageModel.s_vaults.contains(vault))
                throw new AlreadyExistsException(PrCtMsgID.VAULT_ALREADY_EXISTS, vault);
            StorageModel.s_vaults.add(vault);
        }
    }

    /** Removes an empty vault. */
    public void removeVault(String vault) throws NotExistsException, CmdToolUtilException {
        synchronized (StorageModel.class) {
            if (!StorageModel.s_vaults.contains(vault))
                throw new NotExistsException(PrCtMsgID.VAULT_NOT_EXIST, vault);
            for (StorageModel.VaultVol v : StorageModel.s_vaultVols.values()) {
                if (v.vault.equals(vault))
                    throw new CmdToolUtilException(PrCtMsgID.VAULT_NOT_EMPTY, vault, v.name);
            }
            StorageModel.s_vaults.remove(vault);
        }
    }

    public boolean volumeExists(String name, String vault) {
        return find(name, vault) != null;
    }

    /** Creates volume name of sizeMB in the vault and returns its id. */
    public String createVolumeMBStr(String name, String vault, Integer sizeMB) throws CmdToolUtilException {
        synchronized (StorageModel.class) {
            if (!StorageModel.s_vaults.contains(vault))
                throw new CmdToolUtilException(PrCtMsgID.VAULT_NOT_EXIST, vault);
            if (sizeMB == null || sizeMB < 1)
                throw new CmdToolUtilException(PrCcMsgID.INVALID_PARAM_VALUE, "size", sizeMB);
            if (find(name, vault) != null)
                throw new CmdToolUtilException(PrCtMsgID.EDVOLUME_ALREADY_EXISTS, name, vault);
            StorageModel.VaultVol v = new StorageModel.VaultVol(StorageModel.nextId("vol"), name, vault, sizeMB);
            StorageModel.s_vaultVols.put(v.id, v);
            return v.id;
        }
    }

    /** Removes a detached volume. */
    public void removeVolume(String id) throws CmdToolUtilException {
        synchronized (StorageModel.class) {
            StorageModel.VaultVol v = byId(id);
            if (v.attachId != null)
                throw new CmdToolUtilException(PrCtMsgID.EDVOL_STILL_ATTACHED, v.name);
            StorageModel.s_vaultVols.remove(id);
        }
    }

    public List<EDVolume> getVolumes() throws CmdToolUtilException {
        List<EDVolume> l = new ArrayList<>();
        synchronized (StorageModel.class) {
            for (StorageModel.VaultVol v : StorageModel.s_vaultVols.values())
                l.add(edVolume(v));
        }
        return l;
    }

    public EDVolume getVolume(String name, String vault) throws NotExistsException, CmdToolUtilException {
        StorageModel.VaultVol v = find(name, vault);
        if (v == null)
            throw new NotExistsException(PrCtMsgID.EDVOLUME_NOT_EXIST, name, vault);
        return edVolume(v);
    }

    /** The volume attached at that device. */
    public EDVolume getVolume(String device) throws NotExistsException, CmdToolUtilException {
        synchronized (StorageModel.class) {
            for (StorageModel.VaultVol v : StorageModel.s_vaultVols.values()) {
                if (device.equals(v.attachDevice))
                    return edVolume(v);
            }
        }
        throw new NotExistsException(PrCtMsgID.EDVOLUME_NOT_EXIST, device, "");
    }

    /** Attaches the volume to every node of the cluster, at /dev/exc/<name>. */
    public void attachVolumeCluster(String name, String id) throws CmdToolUtilException {
        synchronized (StorageModel.class) {
            StorageModel.VaultVol v = byId(id);
            if (v.attachId != null)
                throw new CmdToolUtilException(PrCtMsgID.EDVOL_ALREADY_ATTACHED, v.name);
            String device = "/dev/exc/" + name;
            for (StorageModel.VaultVol o : StorageModel.s_vaultVols.values()) {
                if (device.equals(o.attachDevice))
                    throw new CmdToolUtilException(PrCtMsgID.EDV_DEVICE_IN_USE, device, o.name);
            }
            v.attachId = StorageModel.nextId("att");
            v.attachName = name;
            v.attachDevice = device;
        }
    }

    public void detachVolume(String attachId) throws CmdToolUtilException {
        synchronized (StorageModel.class) {
            for (StorageModel.VaultVol v : StorageModel.s_vaultVols.values()) {
                if (attachId != null && attachId.equals(v.attachId)) {
                    v.attachId = v.attachName = v.attachDevice = null;
                    return;
                }
            }
        }
        throw new CmdToolUtilException(PrCtMsgID.EDVOL_NOT_ATTACHED, attachId);
    }

    public boolean isVolumeAttached(String id) throws CmdToolUtilException {
        return byId(id).attachId != null;
    }

    public String getAttachmentID(String id) throws CmdToolUtilException {
        return attached(id).attachId;
    }

    public String getAttachmentName(String id) throws CmdToolUtilException {
        return attached(id).attachName;
    }

    public String getAttachmentDevice(String id) throws CmdToolUtilException {
        return attached(id).attachDevice;
    }

    private static StorageModel.VaultVol find(String name, String vault) {
        synchronized (StorageModel.class) {
            for (StorageModel.VaultVol v : StorageModel.s_vaultVols.values()) {
                if (v.name.equals(name) && v.vault.equals(vault))
                    return v;
            }
            return null;
        }
    }

    private static StorageModel.VaultVol byId(String id) throws CmdToolUtilException {
        synchronized (StorageModel.class) {
            StorageModel.VaultVol v = id == null ? null : StorageModel.s_vaultVols.get(id);
            if (v == null)
                throw new CmdToolUtilException(PrCtMsgID.EDVOLUME_NOT_EXIST, id, "");
            return v;
        }
    }

    private static StorageModel.VaultVol attached(String id) throws CmdToolUtilException {
        StorageModel.VaultVol v = byId(id);
        if (v.attachId == null)
            throw new CmdToolUtilException(PrCtMsgID.EDVOL_NOT_ATTACHED, v.name);
        return v;
    }

    private static EDVolume edVolume(StorageModel.VaultVol v) throws CmdToolUtilException {
        try {
            return new EDVolumeImpl(v.name, v.vault, v.id, v.sizeMB);
        } catch (VolumeException e) {
            throw new CmdToolUtilException(e);
        }
    }
}
