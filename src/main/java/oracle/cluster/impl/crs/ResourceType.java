/*
 * Describes each resource type this library registers as a nested enum whose constants carry
 * attribute defaults. The TYPES table pairs each type with its base type and any extra enums whose
 * attributes it inherits. typeNames and definition both walk that table: typeName takes a type's
 * name from the first constant of its enum (NAME in every enum listed) or from a string given in
 * its place. definition merges the type's enum and its extra enums into one attribute map.
 * getProfile filters an attribute list down to profile attributes. LocalASM can rewrite its
 * node-numbered defaults for clusters that number nodes from 0.
 */
package oracle.cluster.impl.crs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The resource types this library registers, one nested enum per type. A constant's name() is
 * an attribute name and its toString() the attribute's default value; NAME's toString() is the
 * type's own name and a *_TEMPLATE constant holds a dependency template, not an attribute.
 * Templates name their arguments as ${arg} (see CRSFactoryImpl.rteEvalAttrValue).
 */
public final class ResourceType {

    private ResourceType() {
    }

    /**
     * These are the base types written into BASE_TYPE for the types in TYPES that derive directly
     * from a plain local or cluster resource.
     */
    static final String LOCAL = "local_resource", CLUSTER = "cluster_resource";
    /**
     * NODENUM is the placeholder inside instance-naming defaults, and defaultValNode0Exist
     * replaces it with NODENUM_PLUS1. For example, "+ASM%CRS_CSS_NODENUMBER%" becomes
     * "+ASM%CRS_CSS_NODENUMBER_PLUS1%".
     */
    static final String NODENUM = "%CRS_CSS_NODENUMBER%", NODENUM_PLUS1 = "%CRS_CSS_NODENUMBER_PLUS1%";

    /** Who creates an entity: the owner written into its ACL. */
    public enum ACL_CREATOR { CRS_USER }

    /**
     * LocalResource is not in TYPES. Its START_DEPENDENCIES, STOP_DEPENDENCIES and VERSION names
     * are used by the database and listener code as attribute names on any resource.
     */
    public enum LocalResource {
        NAME(LOCAL), AUTO_START("restore"), ENABLED("1"), START_DEPENDENCIES(""), STOP_DEPENDENCIES(""),
        VERSION("");
        private final String v; LocalResource(String v) { this.v = v; } public String toString() { return v; }
    }

    public enum ClusterResource {
        NAME(CLUSTER), AUTO_START("restore"), VERSION("");
        private final String v; ClusterResource(String v) { this.v = v; } public String toString() { return v; }
    }

    public enum LocalASM {
        /**
         * ALIAS_NAME and USR_ORA_INST_NAME are the only LocalASM defaults that contain NODENUM, so
         * they are the two that modifyAttrForAsmWithNode0 replaces.
         */
        NAME("ora.local_asm.type"), DESCRIPTION(""), ALIAS_NAME("+ASM" + NODENUM), SPFILE(""), PWFILE(""), PWFILE_BACKUP(""),
        ASM_DISKSTRING(""), USR_ORA_INST_NAME("+ASM" + NODENUM), USR_ORA_OPEN_MODE("mount"),
        USR_ORA_STOP_MODE("immediate");
        private final String v; LocalASM(String v) { this.v = v; } public String toString() { return v; }

        /** The default of an instance-naming attribute where the cluster numbers its nodes from 0. */
        public static String defaultValNode0Exist(String attrName) {
            // valueOf throws IllegalArgumentException for a name that is not a LocalASM constant.
            // A default without NODENUM comes back unchanged.
            return valueOf(attrName).v.replace(NODENUM, NODENUM_PLUS1);
        }

        /** Sets, in the list, the instance-naming attributes to their node-0 defaults. */
        public static List<ResourceAttribute> modifyAttrForAsmWithNode0(List<ResourceAttribute> attrs) {
            // The list passed in is changed in place and also returned, so it must be modifiable.
            for (LocalASM a : values()) {
                if (!a.v.contains(NODENUM))
                    continue;
                // Any entry of the same name is removed first, so each replaced attribute appears
                // once, appended at the end of the list. This happens whether or not the list
                // already held that attribute.
                attrs.removeIf(x -> x.getName().equals(a.name()));
                attrs.add(new ResourceAttribute(a.name(), defaultValNode0Exist(a.name())));
            }
            return attrs;
        }
    }

    public enum ClusterASM {
        NAME("ora.cluster_asm.type"), ACTIONS("RELOCATE_CLIENT"), ALIAS_NAME("+ASM" + NODENUM), CARDINALITY("3"),
        INSTANCE_FAILOVER("1"), SPFILE(""), PWFILE(""), PWFILE_BACKUP(""), RESOURCE_GROUP(""), SERVER_CATEGORY(""),
        ASM_DISKSTRING(""), USR_ORA_INST_NAME("+ASM" + NODENUM), USR_ORA_OPEN_MODE("mount"),
        USR_ORA_STOP_MODE("immediate"),
        /**
         * ClusterASM's templates are not attributes, so definition leaves them out. Their
         * ${weakasmlsnr} and ${hardasmlsnr} arguments are not substituted anywhere in this class.
         */
        START_DEPENDENCIES_TEMPLATE("weak(${weakasmlsnr}) hard(${hardasmlsnr}) pullup(${hardasmlsnr})"),
        STOP_DEPENDENCIES_TEMPLATE("hard(intermediate:${hardasmlsnr})");
        private final String v; ClusterASM(String v) { this.v = v; } public String toString() { return v; }
    }

    public enum ProxyASM {
        NAME("ora.proxy_asm.type"), SPFILE(""), USR_ORA_INST_NAME("+APX" + NODENUM), USR_ORA_OPEN_MODE("mount"),
        USR_ORA_STOP_MODE("immediate");
        private final String v; ProxyASM(String v) { this.v = v; } public String toString() { return v; }
    }

    public enum IOServer {
        NAME("ora.ioserver.type"), ACTIONS("RELOCATE_CLIENT"), CARDINALITY("3"), SPFILE(""), TARGET_TYPE(""),
        TARGET_NAME(""), USR_ORA_INST_NAME("+IOS" + NODENUM),
        /**
         * IOServer reads ClusterASM's template values directly, so the dependency templates of the
         * two types stay identical. Accessing ClusterASM here initialises that enum first.
         */
        IO_MEMORY(""), START_DEPENDENCIES_TEMPLATE(ClusterASM.START_DEPENDENCIES_TEMPLATE.v),
        STOP_DEPENDENCIES_TEMPLATE(ClusterASM.STOP_DEPENDENCIES_TEMPLATE.v);
        private final String v; IOServer(String v) { this.v = v; } public String toString() { return v; }
    }

    public enum CCMB {
        NAME("ora.ccmb.type");
        private final String v; CCMB(String v) { this.v = v; } public String toString() { return v; }
    }

    public enum ACFSRM {
        NAME("ora.acfsrm.type");
        private final String v; ACFSRM(String v) { this.v = v; } public String toString() { return v; }
    }

    public enum ACFSREMOTE {
        NAME("ora.acfsremote.type");
        private final String v; ACFSREMOTE(String v) { this.v = v; } public String toString() { return v; }
    }

    public enum ClusterDiskGroup {
        NAME("ora.cluster_diskgroup.type"), CARDINALITY("%CRS_HUB_SIZE%"), USR_ORA_STOP_MODE("");
        private final String v; ClusterDiskGroup(String v) { this.v = v; } public String toString() { return v; }
    }

    public enum DiskGroup {
        NAME("ora.diskgroup.type"), USR_ORA_STOP_MODE("");
        private final String v; DiskGroup(String v) { this.v = v; } public String toString() { return v; }
    }

    public enum Volume {
        NAME("ora.volume.type"), VOLUME_DEVICE(""), CANONICAL_VOLUME_DEVICE("");
        private final String v; Volume(String v) { this.v = v; } public String toString() { return v; }
    }

    public enum BaseFileSystem {
        NAME("ora.fs.type"), VOLUME_DEVICE(""), CANONICAL_VOLUME_DEVICE(""), AUX_VOLUMES(""), MOUNTPOINT_PATH(""),
        INTERNAL_MOUNTPOINT_PATH(""), FS_OPTIONS(""), FS_DESCRIPTION(""), MOUNT_ACL("");
        private final String v; BaseFileSystem(String v) { this.v = v; } public String toString() { return v; }
    }

    public enum AsmClusterFileSystem {
        NAME("ora.acfs.type"), VOLUME_DEVICE(""), CANONICAL_VOLUME_DEVICE(""), MOUNTPOINT_PATH(""),
        INTERNAL_MOUNTPOINT_PATH(""), FS_OPTIONS(""), FS_DESCRIPTION(""), FS_TYPE("ACFS"), GH_CREATED("false");
        private final String v; AsmClusterFileSystem(String v) { this.v = v; } public String toString() { return v; }
    }

    public enum DBAASFSLocal {
        NAME("ora.dbaasfs.type");
        private final String v; DBAASFSLocal(String v) { this.v = v; } public String toString() { return v; }
    }

    public enum DBAASFSCluster {
        NAME("ora.dbaasfs_cluster.type");
        private final String v; DBAASFSCluster(String v) { this.v = v; } public String toString() { return v; }
    }

    public enum Listener {
        NAME("ora.listener.type"), ORACLE_HOME("%CRS_HOME%"), NETNUM("1"), SUBNET("");
        private final String v; Listener(String v) { this.v = v; } public String toString() { return v; }
    }

    public enum ClusterASMListener {
        NAME("ora.cluster_asm_listener.type"), CARDINALITY("%CRS_HUB_SIZE%"), RESOURCE_GROUP("");
        private final String v; ClusterASMListener(String v) { this.v = v; } public String toString() { return v; }
    }

    public enum ASMListener {
        NAME("ora.asm_listener.type");
        private final String v; ASMListener(String v) { this.v = v; } public String toString() { return v; }
    }

    public enum ASMNetwork {
        NAME("ora.asm_network.type"), SUBNET(""), DEPTYPE("OPTIONAL");
        private final String v; ASMNetwork(String v) { this.v = v; } public String toString() { return v; }
    }

    public enum Database {
        NAME("ora.database.type"), SPFILE("");
        private final String v; Database(String v) { this.v = v; } public String toString() { return v; }
    }

    /**
     * The types registered when the library first reaches the CRS, base types first: the type
     * (its enum, or its name), its base type, and the enums whose attributes it has.
     */
    private static final Object[][] TYPES = {
        { LocalASM.class, LOCAL },
        { ClusterASM.class, CLUSTER },
        { ProxyASM.class, LOCAL },
        { IOServer.class, CLUSTER },
        { CCMB.class, LOCAL },
        { ACFSRM.class, LOCAL },
        { ACFSREMOTE.class, LOCAL },
        { ClusterDiskGroup.class, CLUSTER },
        { DiskGroup.class, ClusterDiskGroup.NAME.v },
        { Volume.class, LOCAL },
        { BaseFileSystem.class, LOCAL },
        { AsmClusterFileSystem.class, BaseFileSystem.NAME.v },
        { ResourceLiterals.CLUSTER_ACFS_TYPE.toString(), CLUSTER, BaseFileSystem.class, AsmClusterFileSystem.class },
        { DBAASFSLocal.class, AsmClusterFileSystem.NAME.v },
        { DBAASFSCluster.class, ResourceLiterals.CLUSTER_ACFS_TYPE.toString() },
        { Listener.class, LOCAL },
        { ClusterASMListener.class, CLUSTER, Listener.class },
        { ASMListener.class, ClusterASMListener.NAME.v },
        { ASMNetwork.class, LOCAL },
        { Database.class, CLUSTER },
    };

    /** The names of the types above, base types first. */
    static List<String> typeNames() {
        // The list follows the order of TYPES, so a base type always precedes the types built on
        // it.
        List<String> l = new ArrayList<>();
        for (Object[] t : TYPES)
            l.add(typeName(t[0]));
        return l;
    }

    static String typeName(Object t) {
        // A String entry is taken as the type name itself. Otherwise the first enum constant's
        // value is used, e.g. LocalASM.class gives "ora.local_asm.type" and the CLUSTER_ACFS_TYPE
        // entry gives "ora.acfs_cluster.type".
        return t instanceof String ? (String) t : ((Class<?>) t).getEnumConstants()[0].toString();
    }

    /**
     * The registration attributes of a type of this schema (TYPE_NAME, BASE_TYPE and its
     * attributes with their defaults), or null for a type the schema does not have.
     */
    static Map<String, String> definition(String typeName) {
        // This is a linear scan over TYPES. The first entry with a matching name is used, and an
        // unknown name falls through to null.
        for (Object[] t : TYPES) {
            if (!typeName(t[0]).equals(typeName))
                continue;
            Map<String, String> m = new LinkedHashMap<>();
            m.put(ResourceLiterals.TYPE_NAME.name(), typeName);
            // BASE_TYPE is t[1]: LOCAL, CLUSTER or another type's name. For example, DiskGroup's
            // base is "ora.cluster_diskgroup.type" and DBAASFSCluster's is
            // "ora.acfs_cluster.type".
            m.put(ResourceLiterals.BASE_TYPE.name(), (String) t[1]);
            // Entries after index 1 are the extra enums whose attributes the type also has. For a
            // Class entry, the type's own enum is put in front of them.
            List<Object> enums = new ArrayList<>(Arrays.asList(t).subList(2, t.length));
            if (t[0] instanceof Class)
                enums.add(0, t[0]);
            // If an attribute name repeats across enums, the later enum's default overwrites the
            // value but the LinkedHashMap keeps its first position. For the CLUSTER_ACFS_TYPE
            // entry, VOLUME_DEVICE through FS_DESCRIPTION take AsmClusterFileSystem's defaults,
            // AUX_VOLUMES and MOUNT_ACL come only from BaseFileSystem, and FS_TYPE=ACFS is added.
            for (Object e : enums)
                for (Object c : ((Class<?>) e).getEnumConstants()) {
                    String n = ((Enum<?>) c).name();
                    // NAME is already in the map as TYPE_NAME, and *_TEMPLATE constants would
                    // otherwise appear as attributes. ClusterASMListener, for example, ends with
                    // CARDINALITY, RESOURCE_GROUP, ORACLE_HOME, NETNUM and SUBNET.
                    if (!n.equals("NAME") && !n.endsWith("_TEMPLATE"))
                        m.put(n, c.toString());
                }
            return m;
        }
        return null;
    }

    /**
     * The profile attributes among a type's attributes: all but those that describe the type
     * itself (TYPE_NAME, BASE_TYPE, TYPE_ACL) and the run-time ones (STATE, TARGET, ...).
     */
    public static List<ResourceAttribute> getProfile(List<ResourceAttribute> attrs) {
        // Names are upper-cased before the check, so "state" or "Type_Name" are skipped as well.
        List<String> skip = Arrays.asList("TYPE_NAME", "BASE_TYPE", "TYPE_ACL", "STATE", "TARGET",
                "LAST_SERVER", "ID", "CARDINALITY_ID", "STATE_DETAILS", "INTERNAL_STATE");
        List<ResourceAttribute> l = new ArrayList<>();
        // Kept attributes are rebuilt as new ResourceAttribute objects from name and value, in
        // their input order.
        for (ResourceAttribute a : attrs)
            if (!skip.contains(a.getName().toUpperCase()))
                l.add(new ResourceAttribute(a.getName(), a.getValue()));
        return l;
    }
}
