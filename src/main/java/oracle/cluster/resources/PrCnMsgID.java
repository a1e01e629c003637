package oracle.cluster.resources;

import oracle.ops.mgmt.nls.MessageKey;

/**
 * Message keys of facility PrCn (network and listeners). Ids are this library's own; no catalogue.
 */
public interface PrCnMsgID {
    String FACILITY = "PrCn";

    MessageKey CLUSTER_ASM_LSNR_NOT_EXIST = new MessageKey(FACILITY, "1001");
    MessageKey DEP_RES_NOT_FOUND = new MessageKey(FACILITY, "1002");
    MessageKey LISTENER_NOT_EXIST = new MessageKey(FACILITY, "1003");
    MessageKey ASMNETWORK_NOT_EXIST = new MessageKey(FACILITY, "1004");
    /**
     * Takes either the resource name alone or the resource name and the subnet, depending on which
     * check failed.
     */
    MessageKey ASMNETWORK_ALREADY_EXISTS = new MessageKey(FACILITY, "1005");
    MessageKey INVALID_NETNUM = new MessageKey(FACILITY, "1006");
    MessageKey USER_NOT_ROOT = new MessageKey(FACILITY, "1007");
}
