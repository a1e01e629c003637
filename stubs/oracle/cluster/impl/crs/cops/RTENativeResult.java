/*
 * Stand-in for the daemon's answer to a template evaluation: the attribute value and the hint
 * (the template with its arguments) that lets the value be evaluated again later.
 */
package oracle.cluster.impl.crs.cops;

public class RTENativeResult {

    private final String m_value;
    private final String m_hint;

    RTENativeResult(String value, String hint) {
        m_value = value;
        m_hint = hint;
    }

    public String getAttrValue() {
        return m_value;
    }

    public String getAttrValueHint() {
        return m_hint;
    }
}
