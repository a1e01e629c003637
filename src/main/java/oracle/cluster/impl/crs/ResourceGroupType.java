/*
 * Keeps the attribute defaults of the resource group types in enums and turns the storage group
 * type's enum into the attribute map used to register it. ClusterResourceGroup supplies only ROOT,
 * which serves as the base type of the storage group type.
 */
package oracle.cluster.impl.crs;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The resource group types this library registers, as ResourceType does for resource types.
 */
public final class ResourceGroupType {

    private ResourceGroupType() {
    }

    static final String ROOT = "cluster_resourcegroup";

    public enum ClusterResourceGroup {
        NAME(ROOT), VERSION("");
        private final String v; ClusterResourceGroup(String v) { this.v = v; } public String toString() { return v; }
    }

    public enum ASMGroup {
        NAME(ResourceLiterals.ASM_GROUP_TYPE.toString()), AUTO_START("restore"),
        CARDINALITY(ResourceLiterals.DEFAULT_ASMGROUP_COUNT.toString()),
        CRITICAL_RESOURCES(""), DEBUG("0"), START_DEPENDENCIES_RTE_INTERNAL(""), STOP_DEPENDENCIES_RTE_INTERNAL(""),
        START_DEPENDENCIES_TEMPLATE("weak(${crslistener})"),
        STOP_DEPENDENCIES_TEMPLATE("");
        private final String v; ASMGroup(String v) { this.v = v; } public String toString() { return v; }
    }

    /** The registration attributes of a group type of this schema, or null. */
    static Map<String, String> definition(String typeName) {
        // Any name other than ASMGroup's own yields null, so ClusterResourceGroup gets no
        // definition here.
        if (!ASMGroup.NAME.v.equals(typeName))
            return null;
        Map<String, String> m = new LinkedHashMap<>();
        m.put(ResourceLiterals.TYPE_NAME.name(), typeName);
        m.put(ResourceLiterals.BASE_TYPE.name(), ROOT);
        // NAME is skipped because it is already written as TYPE_NAME, and the _TEMPLATE constants
        // hold dependency templates. The result is TYPE_NAME, BASE_TYPE=cluster_resourcegroup,
        // AUTO_START=restore, CARDINALITY=3, then the remaining attributes in enum order.
        for (ASMGroup a : ASMGroup.values())
            if (a != ASMGroup.NAME && !a.name().endsWith("_TEMPLATE"))
                m.put(a.name(), a.v);
        return m;
    }
}
