package oracle.ops.mgmt.cluster;

/**
 * The locations of the cluster registry.
 */
public class OCRInfo {

    private final String[] m_paths;

    OCRInfo(String[] paths) {
        m_paths = paths;
    }

    public String[] getPaths() {
        // Returns a copy each time, so callers cannot change the stored paths.
        return m_paths.clone();
    }
}
