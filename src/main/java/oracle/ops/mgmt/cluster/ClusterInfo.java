package oracle.ops.mgmt.cluster;

import oracle.ops.mgmt.nativesystem.SystemFactory;
import oracle.ops.mgmt.trace.Trace;

/**
 * Configuration facts of the cluster that do not depend on a node.
 */
public class ClusterInfo {

    private ClusterInfo() {
    }

    /** The registry locations for the given release; fails when none is configured. */
    public static OCRInfo getOCRLocations(Version version) throws ClusterInfoException {
        // The version is only checked and traced; the locations are the same for any version
        // given.
        if (version == null)
            throw new ClusterInfoException("no version given");
        String[] paths = new SystemFactory().CreateSystem().getOCRLocations();
        // An empty list fails here, so an OCRInfo from here always holds at least one path.
        if (paths.length == 0)
            throw new ClusterInfoException("no cluster registry location is configured");
        Trace.out("%d registry location(s) for version %s", paths.length, version);
        return new OCRInfo(paths);
    }
}
