package oracle.cluster.asm;

import java.util.Map;

/**
 * What a running storage (or I/O server) instance answers to a connection request: the
 * connection string, the credentials, the client id asked for and the cluster's storage mode.
 */
public class ConnectionInfo
{
    private final String m_connStr;
    private final Map<String, String> m_credMap;
    private final String m_connID;
    private final ASMMode m_asmMode;

    /**
     * No argument is checked; any may be null.
     */
    public ConnectionInfo(String connStr, Map<String, String> credMap, String connID, ASMMode asmMode)
    {
        m_connStr = connStr;
        // The map is held as given, not copied, so later changes by the caller show through
        // getCredentials.
        m_credMap = credMap;
        m_connID = connID;
        m_asmMode = asmMode;
    }

    public String getConnectionString()
    {
        return m_connStr;
    }

    public Map<String, String> getCredentials()
    {
        return m_credMap;
    }

    public String getConnectionID()
    {
        return m_connID;
    }

    public ASMMode getASMMode()
    {
        return m_asmMode;
    }
}
