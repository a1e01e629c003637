/*
 * Evaluates a tree of conditions against one entity's attribute map. Leaf filters compare a single
 * attribute, and inner filters join two subfilters with AND or OR, each evaluated recursively.
 */
package oracle.cluster.impl.crs;

import java.util.Map;

/**
 * A condition on the attributes of CRS entities: a comparison of one attribute with a value,
 * or two filters joined by AND or OR.
 */
public class Filter {

    public enum Comparator {
        EQ("=="), EQI("=i"), NEQ("!="), STARTS_WITH("st"), ENDS_WITH("en"), CONTAINS("co");
        private final String v; Comparator(String v) { this.v = v; } public String toString() { return v; }
    }

    public enum Operator { AND, OR }

    private final String m_attr;
    private final Comparator m_comp;
    private final String m_value;
    private final Operator m_op;
    private final Filter m_left;
    private final Filter m_right;

    Filter(Comparator comp, String attr, String value) {
        m_attr = attr;
        m_comp = comp;
        // A null value is stored as "". A filter built with a null value therefore matches EQ when
        // the attribute is missing.
        m_value = value == null ? "" : value;
        m_op = null;
        m_left = m_right = null;
    }

    Filter(Operator op, Filter left, Filter right) {
        m_attr = m_value = null;
        m_comp = null;
        m_op = op;
        m_left = left;
        m_right = right;
    }

    /** True when the attributes satisfy the filter; a missing attribute compares as "". */
    public boolean matches(Map<String, String> attrs) {
        if (m_op != null)
            return m_op == Operator.AND ? m_left.matches(attrs) && m_right.matches(attrs)
                                        : m_left.matches(attrs) || m_right.matches(attrs);
        // The exact key is tried first. Failing that, every key is scanned case-insensitively and
        // the last match wins, so a filter on "name" still finds a "NAME" entry.
        String v = attrs.get(m_attr);
        if (v == null)
            for (Map.Entry<String, String> e : attrs.entrySet())
                if (e.getKey().equalsIgnoreCase(m_attr))
                    v = e.getValue();
        v = v == null ? "" : v;
        switch (m_comp) {
        case EQ: return v.equals(m_value);
        case EQI: return v.equalsIgnoreCase(m_value);
        case NEQ: return !v.equals(m_value);
        case STARTS_WITH: return v.startsWith(m_value);
        case ENDS_WITH: return v.endsWith(m_value);
        // CONTAINS lands here. An empty value is contained in any string, so such a filter always
        // matches.
        default: return v.contains(m_value);
        }
    }

    @Override
    public String toString() {
        // For example, an AND of EQ on A with 1 and STARTS_WITH on B with x prints "((A == 1) AND
        // (B st x))".
        return m_op != null ? "(" + m_left + ' ' + m_op + ' ' + m_right + ')'
                            : "(" + m_attr + ' ' + m_comp + ' ' + m_value + ')';
    }
}
