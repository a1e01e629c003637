/*
 * Stand-in for the holder that the native connection call fills: the connection string and the
 * credentials that the running instance hands out.
 */
package oracle.cluster.impl.asm;

import java.util.HashMap;

public class ConnNativeResult {

    private String m_connStr;
    private HashMap<String, String> m_credMap;

    public String getConnectionStr() {
        return m_connStr;
    }

    public HashMap<String, String> getCredMap() {
        return m_credMap;
    }

    void set(String connStr, HashMap<String, String> credMap) {
        m_connStr = connStr;
        m_credMap = credMap;
    }
}
