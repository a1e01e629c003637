/*
 * Declares the message keys of facility PrCt, each a MessageKey built from the shared FACILITY
 * prefix and a four-digit id. MessageKey.getName scans this interface's public fields for the very
 * same instance, so a key printed through format reads, for example, "PRCT-1010 :
 * VAULT_NOT_EXIST".
 */
package oracle.cluster.resources;

import oracle.ops.mgmt.nls.MessageKey;

/**
 * Message keys of facility PrCt (storage tools). Ids are this library's own; no catalogue.
 */
public interface PrCtMsgID {
    /**
     * This value also forms the holder class name PrCtMsgID that MessageKey.getName loads by
     * reflection, so it must match this interface's name.
     */
    String FACILITY = "PrCt";

    MessageKey EDVOLUME_ALREADY_EXISTS = new MessageKey(FACILITY, "1001");
    MessageKey EDVOL_ALREADY_ATTACHED = new MessageKey(FACILITY, "1002");
    MessageKey EDVOL_NOT_ATTACHED = new MessageKey(FACILITY, "1003");
    MessageKey EDVOL_STILL_ATTACHED = new MessageKey(FACILITY, "1004");
    MessageKey UNEXPECTED_INTERNAL_ERROR = new MessageKey(FACILITY, "1005");
    MessageKey VOLUME_ALREADY_EXISTS = new MessageKey(FACILITY, "1006");
    MessageKey VOLUME_ALREADY_FORMATTED = new MessageKey(FACILITY, "1007");
    MessageKey VOLUME_NOT_FORMATTED = new MessageKey(FACILITY, "1008");
    MessageKey VAULT_ALREADY_EXISTS = new MessageKey(FACILITY, "1009");
    MessageKey VAULT_NOT_EXIST = new MessageKey(FACILITY, "1010");
    MessageKey VAULT_NOT_EMPTY = new MessageKey(FACILITY, "1011");
    MessageKey EDVOLUME_NOT_EXIST = new MessageKey(FACILITY, "1012");
    MessageKey EDV_DEVICE_IN_USE = new MessageKey(FACILITY, "1013");
    MessageKey TOOL_NOT_AVAILABLE = new MessageKey(FACILITY, "1014");
}
