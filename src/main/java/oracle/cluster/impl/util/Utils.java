package oracle.cluster.impl.util;

import java.io.File;

import oracle.cluster.common.InvalidArgsException;
import oracle.cluster.install.InstallException;
import oracle.cluster.resources.PrCcMsgID;
import oracle.ops.mgmt.has.Util;
import oracle.ops.mgmt.has.UtilException;
import oracle.ops.mgmt.nativesystem.SystemFactory;

/**
 * Input checks and small helpers of the cluster management code.
 */
public class Utils {

    /**
     * Static helpers only; no instances.
     */
    private Utils() {
    }

    /** Fails when the value is null or blank; name names the argument in the message. */
    public static void assertInput(String value, String name) throws InvalidArgsException {
        // Null and blank values give different messages: null reports the name only, blank reports
        // the value too.
        if (value == null)
            throw new InvalidArgsException(PrCcMsgID.PARAM_CANNOT_BE_NULL, name);
        if (value.trim().isEmpty())
            throw new InvalidArgsException(PrCcMsgID.INVALID_PARAM_VALUE, name, value);
    }

    /** Fails when the array is null or empty or holds a null or blank value. */
    public static void assertInput(String[] values, String name) throws InvalidArgsException {
        if (values == null)
            throw new InvalidArgsException(PrCcMsgID.PARAM_CANNOT_BE_NULL, name);
        // An empty array is reported with "" as its value.
        if (values.length == 0)
            throw new InvalidArgsException(PrCcMsgID.INVALID_PARAM_VALUE, name, "");
        // Stops at the first null or blank element and reports it under the array's name.
        for (String value : values)
            assertInput(value, name);
    }

    /** The node name as the cluster membership knows it: the host name without domain, in lower case. */
    public static String convertToCSSNodeName(String nodeName) {
        if (nodeName == null)
            return null;
        // dot > 0 keeps a name that starts with a dot whole. Trimming happens after the cut, e.g.
        // " Node1.dom" gives node1.
        int dot = nodeName.indexOf('.');
        return (dot > 0 ? nodeName.substring(0, dot) : nodeName).trim().toLowerCase();
    }

    /** The file system utility of the clusterware home. */
    public static String getACFSUTILPath() throws InstallException {
        try {
            String bin = new Util().getCRSHome() + File.separator + "bin" + File.separator;
            // Only the file name differs between Unix and Windows.
            return bin + (new SystemFactory().CreateSystem().isUnixSystem() ? "acfsutil" : "acfsutil.exe");
        } catch (UtilException e) {
            throw new InstallException(e);
        }
    }

    /** The options' values (toString()) joined with the separator, e.g. "mount restrict". */
    public static String getEnumString(Enum<?>[] values, String separator) {
        StringBuilder sb = new StringBuilder();
        for (Enum<?> v : values) {
            // The separator goes only between values; an empty array gives "".
            if (sb.length() > 0)
                sb.append(separator);
            sb.append(v);
        }
        return sb.toString();
    }
}
