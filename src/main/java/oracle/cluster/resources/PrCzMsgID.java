package oracle.cluster.resources;

import oracle.ops.mgmt.nls.MessageKey;

/**
 * Message keys of facility PrCz (ACFS remote). Ids are this library's own; no catalogue.
 */
public interface PrCzMsgID {
    /**
     * Must match the interface name: MessageKey.getName loads PrCzMsgID by this facility.
     */
    String FACILITY = "PrCz";

    MessageKey UNSUPPORTED_ACFSREMOTE_ASM_CLUSTER = new MessageKey(FACILITY, "1001");
}
