/*
 * Declares the PrCa message keys as interface constants, so each field is implicitly public,
 * static and final and is built once when the interface is initialised. A key pairs FACILITY with
 * an id text. The same id texts recur in PrCc, PrCn and PrCr, which also start at 1001, so only
 * the pair tells keys apart. The ids here fall in two blocks: 1001 to 1081 and 1201 to 1202.
 */
package oracle.cluster.resources;

import oracle.ops.mgmt.nls.MessageKey;

/**
 * Message keys of facility PrCa (storage instance, disk groups, volumes and file systems). Ids are this library's own; no catalogue.
 */
public interface PrCaMsgID {
    /**
     * Shared by every key below; changing it moves all keys of this interface into another
     * facility.
     */
    String FACILITY = "PrCa";

    /**
     * From here to 1081 the constants are listed in ASCII order of their names, with ids one
     * apart, so an id follows from a key's place in the list. A name added in sorted position
     * would have to shift the ids after it, giving existing constants new ids, or else break that
     * pattern.
     */
    MessageKey ACFSAPPS_UNSUPPORTED = new MessageKey(FACILITY, "1001");
    MessageKey ACFSINFO_INVALID_MOUNTPOINT = new MessageKey(FACILITY, "1002");
    /**
     * Separate from EXC_ACFS_ALREADY_EXISTS (1028); the sort order puts these similar names far
     * apart, so choose by constant, not by id.
     */
    MessageKey ACFS_ALREADY_EXISTS = new MessageKey(FACILITY, "1003");
    /**
     * Not the same key as CREATE_ACFS_FAILED (1022), although the names use the same words.
     */
    MessageKey ACFS_CREATE_FAILED = new MessageKey(FACILITY, "1004");
    MessageKey ACFS_NOT_SUPPORTED_MSG = new MessageKey(FACILITY, "1005");
    MessageKey ACFS_RES_ADD_FAILED = new MessageKey(FACILITY, "1006");
    MessageKey ACFS_RES_NOT_EXIST = new MessageKey(FACILITY, "1007");
    MessageKey ACFS_RES_NOT_EXIST_CLUSTER = new MessageKey(FACILITY, "1008");
    MessageKey ACFS_RES_NOT_EXIST_MTPNT = new MessageKey(FACILITY, "1009");
    MessageKey ACFS_UPGRADE_FAILED = new MessageKey(FACILITY, "1010");
    MessageKey API_NOT_SUPPORTED_CLUSTER = new MessageKey(FACILITY, "1011");
    MessageKey ASMGROUP_ALREADY_EXISTS = new MessageKey(FACILITY, "1012");
    MessageKey ASMGROUP_CREATE_FAILED = new MessageKey(FACILITY, "1013");
    MessageKey ASM_ALREADY_EXISTS = new MessageKey(FACILITY, "1014");
    MessageKey ASM_CLIENT_CLUSTER = new MessageKey(FACILITY, "1015");
    MessageKey ASM_CREATE_FAILED = new MessageKey(FACILITY, "1016");
    MessageKey ASM_REMOVE_FAILED = new MessageKey(FACILITY, "1017");
    MessageKey AUXILIARY_VOLUME_IS_PRIMARY = new MessageKey(FACILITY, "1018");
    MessageKey AUXILIARY_VOLUME_NOT_FORMATTED = new MessageKey(FACILITY, "1019");
    MessageKey CLUSTERASM_CREATE_FAILED = new MessageKey(FACILITY, "1020");
    MessageKey CLUSTERASM_OCRONASM_CHECK_FAIL = new MessageKey(FACILITY, "1021");
    MessageKey CREATE_ACFS_FAILED = new MessageKey(FACILITY, "1022");
    MessageKey DGNAME_UNSUPPORTED_DOMU = new MessageKey(FACILITY, "1023");
    MessageKey DG_NOT_EXIST = new MessageKey(FACILITY, "1024");
    MessageKey DG_REMOVE_FAILED = new MessageKey(FACILITY, "1025");
    MessageKey DG_RES_NOT_EXIST = new MessageKey(FACILITY, "1026");
    MessageKey ERROR_UPDATE_IOS_TARGET_INSTANCE = new MessageKey(FACILITY, "1027");
    MessageKey EXC_ACFS_ALREADY_EXISTS = new MessageKey(FACILITY, "1028");
    MessageKey FILESYSTEM_IN_ACFS_REG = new MessageKey(FACILITY, "1029");
    MessageKey FILESYSTEM_RES_NOT_FOUND = new MessageKey(FACILITY, "1030");
    MessageKey FS_MOUNTPOINT_IN_USE = new MessageKey(FACILITY, "1031");
    MessageKey FS_MOUNTPOINT_IN_USE_ON_NODE = new MessageKey(FACILITY, "1032");
    MessageKey FS_NOT_MOUNTED = new MessageKey(FACILITY, "1033");
    MessageKey FS_RUNNING_MOD_MTPT = new MessageKey(FACILITY, "1034");
    MessageKey GET_ASMINSTANCE_LIST_FAILED = new MessageKey(FACILITY, "1035");
    MessageKey GET_ASM_MODE_FAILED = new MessageKey(FACILITY, "1036");
    MessageKey GET_DG_DATABASES_FAILED = new MessageKey(FACILITY, "1037");
    MessageKey GET_DISKSTRING_FAILED = new MessageKey(FACILITY, "1038");
    /**
     * Spelled with an underscore in PWFILE_BACKUP, while its counterpart SET_PWFILEBACKUP_FAILED
     * (1061) has none; search for both spellings.
     */
    MessageKey GET_PWFILE_BACKUP_FAILED = new MessageKey(FACILITY, "1039");
    MessageKey GET_PWFILE_FAILED = new MessageKey(FACILITY, "1040");
    MessageKey GET_SPFILE_FAILED = new MessageKey(FACILITY, "1041");
    MessageKey INVALID_DISKGROUP = new MessageKey(FACILITY, "1042");
    MessageKey INVALID_LOCAL_AUX_VOL = new MessageKey(FACILITY, "1043");
    MessageKey INVALID_MOUNTGROUP = new MessageKey(FACILITY, "1044");
    MessageKey INVALID_MOUNTPERM_VALUE = new MessageKey(FACILITY, "1045");
    MessageKey INVALID_USER = new MessageKey(FACILITY, "1046");
    MessageKey INVALID_VOLUME = new MessageKey(FACILITY, "1047");
    MessageKey IOS_INSTANCES_NOT_RUNNING = new MessageKey(FACILITY, "1048");
    MessageKey MODIFY_FILESYSTEM_FAILED = new MessageKey(FACILITY, "1049");
    MessageKey NONACFS_UNSUPPORTED_DOMU = new MessageKey(FACILITY, "1050");
    MessageKey NOT_SINGLE_VOLUME_ERROR = new MessageKey(FACILITY, "1051");
    MessageKey NOT_UNIQUE_FILESYSTEM_FOR_GIVEN_VOLUME_DEVICE = new MessageKey(FACILITY, "1052");
    MessageKey NOT_UNIQUE_VOLUME_DEVICE = new MessageKey(FACILITY, "1053");
    MessageKey NO_FILESYSTEM_FOUND_FOR_VOLUME_DEVICE = new MessageKey(FACILITY, "1054");
    MessageKey NO_RUNNING_ASMINSTANCE = new MessageKey(FACILITY, "1055");
    MessageKey NO_RUNNING_IOS_INSTANCE_ON_NODES = new MessageKey(FACILITY, "1056");
    MessageKey PARAMS_NOT_USED = new MessageKey(FACILITY, "1057");
    MessageKey PRIMARY_VOLUME_IN_AUX_LIST = new MessageKey(FACILITY, "1058");
    MessageKey PWFILE_NOT_ON_ASM = new MessageKey(FACILITY, "1059");
    MessageKey SET_DISKSTRING_FAILED = new MessageKey(FACILITY, "1060");
    MessageKey SET_PWFILEBACKUP_FAILED = new MessageKey(FACILITY, "1061");
    MessageKey SET_PWFILE_FAILED = new MessageKey(FACILITY, "1062");
    MessageKey SET_SPFILE_FAILED = new MessageKey(FACILITY, "1063");
    MessageKey SMALL_VOLUME_SIZE_FOR_ACFS = new MessageKey(FACILITY, "1064");
    MessageKey START_FILESYSTEMS_FAIL = new MessageKey(FACILITY, "1065");
    /**
     * Ids 1066 to 1069 form two pairs, large and small, each for ASM and ASM_GROUP, and only the
     * name tells them apart.
     */
    MessageKey TOO_LARGE_COUNT_FOR_ASM = new MessageKey(FACILITY, "1066");
    MessageKey TOO_LARGE_COUNT_FOR_ASM_GROUP = new MessageKey(FACILITY, "1067");
    MessageKey TOO_SMALL_COUNT_FOR_ASM = new MessageKey(FACILITY, "1068");
    MessageKey TOO_SMALL_COUNT_FOR_ASM_GROUP = new MessageKey(FACILITY, "1069");
    MessageKey UNMATCHING_VOLDG_NAME = new MessageKey(FACILITY, "1070");
    MessageKey UNSUPPORTED_CCMB_ASM_CLUSTER = new MessageKey(FACILITY, "1071");
    MessageKey UNSUPPORTED_MULTI_AUX_VOLS = new MessageKey(FACILITY, "1072");
    MessageKey UNSUPPORTED_PLATFORM_AUXVOLS = new MessageKey(FACILITY, "1073");
    MessageKey UNSUPPORTED_PLATFORM_FS_TYPE = new MessageKey(FACILITY, "1074");
    MessageKey VOLDEVICE_CHECK_FAILED = new MessageKey(FACILITY, "1075");
    /**
     * A different key from VOLUME_DEVICE_NOT_EXIST (1078) despite the near-identical names.
     */
    MessageKey VOLDEVICE_NOT_EXIST = new MessageKey(FACILITY, "1076");
    MessageKey VOLNAME_UNSUPPORTED_DOMU = new MessageKey(FACILITY, "1077");
    MessageKey VOLUME_DEVICE_NOT_EXIST = new MessageKey(FACILITY, "1078");
    MessageKey VOLUME_DG_VOLNAME_NOT_EXIST = new MessageKey(FACILITY, "1079");
    MessageKey VOLUME_RES_NOT_EXIST = new MessageKey(FACILITY, "1080");
    /**
     * Last id of the sorted block; ids 1082 to 1200 are not used here.
     */
    MessageKey VOLUME_UPGRADE_FAILED = new MessageKey(FACILITY, "1081");

    // mount users of a file system
    MessageKey FS_USER_ALREADY_EXISTS = new MessageKey(FACILITY, "1201");
    /**
     * Continues from 1201 rather than from 1081, keeping this pair outside the sorted block.
     */
    MessageKey FS_USER_NOT_EXIST = new MessageKey(FACILITY, "1202");
}
