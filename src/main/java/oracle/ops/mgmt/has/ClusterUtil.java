package oracle.ops.mgmt.has;

import oracle.cluster.asm.ASMMode;
import oracle.ops.mgmt.nativesystem.NativeException;
import oracle.ops.mgmt.nativesystem.NativeSystem;
import oracle.ops.mgmt.nativesystem.SystemFactory;

/**
 * Membership and storage mode of the cluster, as the native system reports them.
 */
public class ClusterUtil {

    private final NativeSystem m_system = new SystemFactory().CreateSystem();

    public String[] getNodeNames() throws ClusterUtilException {
        String[] nodes = m_system.getNodeNames();
        // An empty membership is an error, so callers always get at least one name.
        if (nodes.length == 0)
            throw new ClusterUtilException("no node is configured");
        return nodes;
    }

    /** True when a member node has node number 0. */
    public boolean isNodeNum0Exists() throws ClusterUtilException {
        // Failures from getNodeNumber become ClusterUtilException, the same type that getNodeNames
        // throws.
        try {
            for (String node : getNodeNames()) {
                if (m_system.getNodeNumber(node) == 0)
                    return true;
            }
            return false;
        } catch (NativeException e) {
            throw new ClusterUtilException(e.getMessage(), e);
        }
    }

    /**
     * The configured storage mode: "flex" (instances on some nodes, reached over the network) is
     * REMOTE; any other name is the ASMMode of that name ("legacy", "client", ...).
     */
    public ASMMode getASMMode() throws ClusterUtilException {
        String mode = m_system.getASMMode();
        if (mode == null || mode.isEmpty())
            throw new ClusterUtilException("the storage mode is not configured");
        try {
            // "flex" in any case maps to REMOTE; other names are upper-cased, e.g. "legacy"
            // becomes LEGACY.
            return ASMMode.valueOf("flex".equalsIgnoreCase(mode) ? "REMOTE" : mode.toUpperCase());
        } catch (IllegalArgumentException e) {
            throw new ClusterUtilException("unknown storage mode " + mode, e);
        }
    }
}
