package oracle.ops.mgmt.has;

import oracle.ops.mgmt.nativesystem.NativeSystem;
import oracle.ops.mgmt.nativesystem.SystemFactory;

/**
 * The clusterware's home and users, as the native system reports them.
 */
public class Util {

    /**
     * Compared with the current user's name in hasHAPrivilege.
     */
    private static final String ROOT = "root";

    private final NativeSystem m_system = new SystemFactory().CreateSystem();

    public String getCRSHome() throws UtilException {
        return required(m_system.getCRSHome(), "the clusterware home");
    }

    public String getCRSUser() throws UtilException {
        return required(m_system.getCRSUser(), "the clusterware user");
    }

    /** The owner of the given home (the node is not needed: the homes are alike on all nodes). */
    public String getOracleUser(String home, String node) throws UtilException {
        if (home == null || home.isEmpty())
            throw new UtilException("no home given");
        return required(m_system.getHomeOwner(home), "the owner of home " + home);
    }

    /** True when the OS knows the user. */
    public boolean isUserValid(String user) throws UtilException {
        // A null or empty user name throws instead of returning false.
        return m_system.isUserValid(required(user, "a user name"));
    }

    /** True when this process runs as root or as the clusterware user. */
    public boolean hasHAPrivilege() throws UtilException {
        String user = m_system.getCurrentUser();
        // The root check comes first, so root passes even when the clusterware user cannot be
        // found; for anyone else a missing user throws.
        return ROOT.equals(user) || getCRSUser().equals(user);
    }

    private static String required(String value, String what) throws UtilException {
        // Null and empty both count as missing and throw, so callers never get either.
        if (value == null || value.isEmpty())
            throw new UtilException("cannot find " + what);
        return value;
    }
}
