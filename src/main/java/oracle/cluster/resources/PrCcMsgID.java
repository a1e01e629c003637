package oracle.cluster.resources;

import oracle.ops.mgmt.nls.MessageKey;

/**
 * Message keys of facility PrCc (argument checks). Ids are this library's own; no catalogue.
 */
public interface PrCcMsgID {
    String FACILITY = "PrCc";

    MessageKey CANNOT_CREATE_NON_ACFS_LOCAL_RESOURCE = new MessageKey(FACILITY, "1001");
    MessageKey FSTYPE_MUST_BE_ACFS = new MessageKey(FACILITY, "1002");
    MessageKey FSTYPE_MUST_BE_NON_ACFS = new MessageKey(FACILITY, "1003");
    /**
     * Used for a value that is present but unusable; it takes the name and the value.
     */
    MessageKey INVALID_PARAM_VALUE = new MessageKey(FACILITY, "1004");
    /**
     * Used for a null argument; it takes only the argument's name.
     */
    MessageKey PARAM_CANNOT_BE_NULL = new MessageKey(FACILITY, "1005");
    MessageKey SET_OHASD_DEP_FAILED = new MessageKey(FACILITY, "1006");
}
