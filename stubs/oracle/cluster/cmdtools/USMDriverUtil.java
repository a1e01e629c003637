/*
 * Stand-in for the storage drivers' state tool: whether the cluster file system drivers are
 * supported on this host, from the OS of the cluster facts (osName).
 */
package oracle.cluster.cmdtools;

import java.util.Arrays;

import oracle.ops.mgmt.nativesystem.DeterminePlatform;

public class USMDriverUtil {

    public enum ACFSDriverState { SUPPORTED }

    public USMDriverUtil(String crsHome) {
    }

    /** True when the drivers of the home are in that state. */
    public boolean checkACFSState(ACFSDriverState state, String oraHome) throws CmdToolUtilException {
        // the drivers exist for these systems only
        boolean supported = Arrays.asList("Linux", "SunOS", "Solaris", "AIX").contains(DeterminePlatform.getOSName())
                || DeterminePlatform.getOSGroup().equals("WINDOWS");
        return oraHome != null && state == ACFSDriverState.SUPPORTED && supported;
    }
}
