package oracle.cluster.crs;

import java.util.List;

import oracle.cluster.impl.crs.ResourcePermissionsImpl;
import oracle.cluster.server.Node;

/**
 * A resource registered with the cluster resource manager.
 */
public interface CRSResource {

    /** Values of the AUTO_START attribute. */
    enum AutoStart {
        ALWAYS("always"), RESTORE("restore"), NEVER("never");
        /**
         * toString gives the lower-case attribute value, for example "restore", while name() stays
         * "RESTORE".
         */
        private final String v; AutoStart(String v) { this.v = v; } public String toString() { return v; }
    }

    String getName();

    /** The nodes on which the resource runs now. */
    List<Node> fetchRunningNodes() throws CRSException;

    ResourcePermissionsImpl getPermissions() throws CRSException;
}
