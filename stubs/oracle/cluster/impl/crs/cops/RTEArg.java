/*
 * Stand-in for an argument of the daemon's resource template evaluator: a named list of values
 * that EntityOperations.rteEvalAttrValue puts in place of ${name} in a template.
 */
package oracle.cluster.impl.crs.cops;

import java.util.ArrayList;
import java.util.List;

public class RTEArg {

    public enum RTEArgType { ResList }

    private final String m_name;
    private final List<String> m_values = new ArrayList<>();

    /** A ResList value may hold several resource names separated by commas. */
    public RTEArg(String name, RTEArgType type, String[] values) throws RTENativeException {
        if (name == null || !name.matches("\\w+"))
            throw new RTENativeException(2680, "invalid template argument name '" + name + "'");
        m_name = name;
        for (String v : values == null ? new String[0] : values) {
            for (String s : v == null ? new String[0] : v.split(",")) {
                s = s.trim();
                if (s.isEmpty())
                    continue;
                if (!s.matches("[^\\s(),:]+"))
                    throw new RTENativeException(2681, "invalid resource name '" + s + "' in argument " + name);
                m_values.add(s);
            }
        }
    }

    public String getName() {
        return m_name;
    }

    public List<String> getValues() {
        return m_values;
    }
}
