/*
 * Gathers the string literals that the CRS code shares into one enum. Each constant keeps its
 * value in m_value and returns it from toString(), while name() gives the Java constant name.
 * Callers choose one or the other. For example, DatabaseFactoryImpl filters on TYPE.name(), which
 * is "TYPE", while TYPE.toString() is "type".
 */
package oracle.cluster.impl.crs;

/**
 * Names and values the CRS entities share: attribute names, type names, resource names, name
 * parts and the values of flags. name() is the constant's own name; toString() its value.
 */
public enum ResourceLiterals {
    NAME("NAME"),
    /**
     * TYPE and TYPE_ATTR both have the name "TYPE" somewhere: TYPE through name(), TYPE_ATTR
     * through toString(). Pick the accessor to match the form the caller expects.
     */
    TYPE("type"),
    TYPE_ATTR("TYPE"),
    TYPE_NAME("TYPE_NAME"),
    BASE_TYPE("BASE_TYPE"),
    TYPE_ACL("TYPE_ACL"),
    ID("ID"),
    STATE_ATTR_NAME("STATE"),
    CRS_LAST_SERVER("LAST_SERVER"),
    HOSTING_MEMBERS("HOSTING_MEMBERS"),
    DEBUG("DEBUG"),
    START_DEPENDENCIES("START_DEPENDENCIES"),
    STOP_DEPENDENCIES("STOP_DEPENDENCIES"),
    START_DEPENDENCIES_RTE_INTERNAL("START_DEPENDENCIES_RTE_INTERNAL"),
    STOP_DEPENDENCIES_RTE_INTERNAL("STOP_DEPENDENCIES_RTE_INTERNAL"),
    ASM_DISKSTRING("ASM_DISKSTRING"),
    ENABLED_VALUE("1"),
    DISABLED_VALUE("0"),
    FORCE("force"),
    CRS_HOME_VALUE("%CRS_HOME%"),
    CRS_CSS_NODENUMBER("%CRS_CSS_NODENUMBER%"),
    PATHSEP("/"),
    STAR("*"),
    ASM("asm"),
    DG("dg"),
    ADVM("advm"),
    ACFS("acfs"),
    FS("fs"),
    LSNR("lsnr"),
    LISTENER("LISTENER"),
    IOS("ios"),
    ASM_RES_NAME("ora.asm"),
    /**
     * CLUSTER_ASM_RES_NAME has the same value as ASM_RES_NAME, so comparing toString() values
     * cannot tell the two apart. Only comparing the constants themselves can.
     */
    CLUSTER_ASM_RES_NAME("ora.asm"),
    ASM_RES_DESC("storage instance resource"),
    ASM_GROUP_NAME("ora.asmgroup"),
    PROXY_ASM_RES_NAME("ora.proxy_advm"),
    CSSD_RESOURCE("ora.cssd"),
    ASM_TYPE("ora.asm.type"),
    ASM_LOCAL_TYPE("ora.local_asm.type"),
    ASM_CLUSTER_TYPE("ora.cluster_asm.type"),
    ASM_LISTENER_TYPE("ora.asm_listener.type"),
    ASM_GROUP_TYPE("ora.asmgroup.type"),
    DISKGROUP_TYPE("ora.diskgroup.type"),
    CLUSTER_DISKGROUP_TYPE("ora.cluster_diskgroup.type"),
    ACFS_TYPE("ora.acfs.type"),
    CLUSTER_ACFS_TYPE("ora.acfs_cluster.type"),
    DBAASFS_TYPE("ora.dbaasfs.type"),
    DBAASFS_CLUSTER_TYPE("ora.dbaasfs_cluster.type"),
    DEFAULT_ASMGROUP_COUNT("3"),
    RELOCATE_CLIENT("RELOCATE_CLIENT"),
    CLIENT_CONNECTED("CLIENT_CONNECTED"),
    CLIENT_NAMES("CLIENT_NAMES"),
    CONNECTED_TO_INSTANCE("CONNECTED_TO_INSTANCE"),
    ACTION_ERROR("ACTION_ERROR");

    /**
     * The value is fixed per constant when the enum is initialised, and toString() returns it
     * unchanged.
     */
    private final String m_value;

    ResourceLiterals(String value) {
        m_value = value;
    }

    @Override
    public String toString() {
        return m_value;
    }
}
