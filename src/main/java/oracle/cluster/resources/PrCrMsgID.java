/*
 * Declares the PrCr message keys, of which ServerFactoryImpl raises the node, site and pool lookup
 * keys. Ids fall in three ranges: 1001 to 1018, then the 1100 and 1200 ranges marked below.
 */
package oracle.cluster.resources;

import oracle.ops.mgmt.nls.MessageKey;

/**
 * Message keys of facility PrCr (cluster resources). Ids are this library's own; no catalogue.
 */
public interface PrCrMsgID {
    String FACILITY = "PrCr";

    /**
     * Ids 1001 to 1015 are sorted by name, while 1016 to 1018 are appended after them out of that
     * order, so ids follow listing position, not name.
     */
    MessageKey CRS_RELOCATE_NOT_RUNNING_ON_NODE = new MessageKey(FACILITY, "1001");
    MessageKey FAILED_UPGRADE_DEPENDENCIES = new MessageKey(FACILITY, "1002");
    /**
     * Distinct from PrCcMsgID.INVALID_PARAM_VALUE (PrCc 1004), which NodeAppsFactoryImpl uses; the
     * two share a name but not a key.
     */
    MessageKey INVALID_PARAM_VALUE = new MessageKey(FACILITY, "1003");
    MessageKey NODE_NUM0_CHECK_FAILED = new MessageKey(FACILITY, "1004");
    MessageKey RESGRP_RELOCATE_FAILED = new MessageKey(FACILITY, "1005");
    MessageKey RESGRP_RELOCATE_FAILED_FROM_NODE = new MessageKey(FACILITY, "1006");
    MessageKey RESGRP_RELOCATE_FAILED_NODE = new MessageKey(FACILITY, "1007");
    MessageKey RESGRP_RELOCATE_FAILED_NODE_NODE = new MessageKey(FACILITY, "1008");
    MessageKey RES_ALREADY_RUNNING = new MessageKey(FACILITY, "1009");
    MessageKey RES_ATTR_NAME_INVALID = new MessageKey(FACILITY, "1010");
    MessageKey RES_ATTR_VALUE_INVALID = new MessageKey(FACILITY, "1011");
    MessageKey RES_LOOKUP_FAILED = new MessageKey(FACILITY, "1012");
    MessageKey RES_LOOKUP_FAILED_TYPE = new MessageKey(FACILITY, "1013");
    MessageKey RES_NOT_EXISTS = new MessageKey(FACILITY, "1014");
    MessageKey RES_RELOCATE_FAILED = new MessageKey(FACILITY, "1015");
    /**
     * Raised by getNode when a verified name matches no cluster node.
     */
    MessageKey NODE_NOT_EXIST = new MessageKey(FACILITY, "1016");
    MessageKey NODE_SITE_NOT_FOUND = new MessageKey(FACILITY, "1017");
    MessageKey SERVERPOOL_NOT_EXIST = new MessageKey(FACILITY, "1018");
    // CRS client API (ids 1100-1199)
    MessageKey CRS_OPERATION_FAILED = new MessageKey(FACILITY, "1100");
    MessageKey RES_ATTR_NOT_FOUND = new MessageKey(FACILITY, "1101");
    MessageKey RES_NOT_RUNNING = new MessageKey(FACILITY, "1102");
    MessageKey RES_ALREADY_EXISTS = new MessageKey(FACILITY, "1103");
    MessageKey ACTION_FAILED = new MessageKey(FACILITY, "1104");
    // software modules (ids 1200-1299)
    MessageKey RES_ALREADY_ENABLED = new MessageKey(FACILITY, "1200");
    MessageKey RES_ALREADY_DISABLED = new MessageKey(FACILITY, "1201");
}
