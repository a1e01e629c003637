/*
 * Stand-in for the result holder that the registry's native calls fill: a status and the native
 * message.
 */
package oracle.ops.mgmt.rawdevice;

public class OCRResult {

    private boolean m_status;
    private String m_nativeResult = "";

    public boolean getStatus() {
        return m_status;
    }

    public String getNativeResultString() {
        return m_nativeResult;
    }

    public void setResult(boolean status, String nativeResult) {
        m_status = status;
        m_nativeResult = nativeResult;
    }
}
