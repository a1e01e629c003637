package oracle.cluster.asm;

/**
 * Where the storage instance of a node is: LEGACY (one local instance on every node, base type
 * local_asm), REMOTE (a set of instances on some nodes, base type cluster_asm), ALWAYS (an
 * instance is always present) or NONE (no instance resource registered).
 */
public enum ASMPresence
{
    LEGACY,
    REMOTE,
    /**
     * ALWAYS and NONE carry no base type, unlike LEGACY and REMOTE.
     */
    ALWAYS,
    NONE
}
