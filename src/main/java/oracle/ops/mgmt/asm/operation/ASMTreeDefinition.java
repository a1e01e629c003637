package oracle.ops.mgmt.asm.operation;

/**
 * Layout of the storage instances' keys in the cluster registry.
 */
public class ASMTreeDefinition {

    /**
     * The key is the same for every instance, with no per-node or per-release part.
     */
    private static final String ASM_ROOT_KEY = "SYSTEM.ASM";

    /** The key under which each node's storage instance keeps its subkey. */
    public String getASMRootKey() {
        return ASM_ROOT_KEY;
    }
}
