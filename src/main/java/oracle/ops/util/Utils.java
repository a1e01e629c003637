package oracle.ops.util;

/**
 * Small helpers of the management code.
 */
public class Utils {

    private Utils() {
    }

    /** True in a development sandbox (system property "sandbox", or environment SANDBOX). */
    public static boolean isSandboxEnv() {
        // The system property wins when it is set, the environment is the fallback, and with
        // neither the result is false.
        return Boolean.parseBoolean(System.getProperty("sandbox", System.getenv("SANDBOX")));
    }

    /** The values joined with the separator; "" for null. */
    public static String getString(String[] values, String separator) {
        return values == null ? "" : String.join(separator, values);
    }
}
