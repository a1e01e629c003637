/*
 * Stand-in for the resource manager daemon's native client error: a failure answered by the
 * in-memory registry of EntityOperations, with the daemon's message number ("CRS-nnnn : ...").
 */
package oracle.cluster.impl.crs.cops;

public class RTENativeException extends Exception {

    private final int m_code;

    public RTENativeException(int code, String msg) {
        super("CRS-" + code + " : " + msg);
        m_code = code;
    }

    /** The daemon's message number, e.g. 2640 for "not registered". */
    public int getCode() {
        return m_code;
    }
}
