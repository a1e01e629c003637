/*
 * Stand-in for the native platform probe: the OS name and its group (UNIX or WINDOWS) from the
 * cluster facts (osName).
 */
package oracle.ops.mgmt.nativesystem;

public class DeterminePlatform {

    private DeterminePlatform() {
    }

    public static String getOSName() {
        String os = ClusterFacts.get("osName");
        return os == null || os.isEmpty() ? "Linux" : os;
    }

    /** "WINDOWS" for any Windows name, else "UNIX". */
    public static String getOSGroup() {
        return getOSName().toUpperCase().startsWith("WINDOWS") ? "WINDOWS" : "UNIX";
    }
}
