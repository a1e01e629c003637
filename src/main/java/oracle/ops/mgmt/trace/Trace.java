package oracle.ops.mgmt.trace;

/**
 * Trace output of the library; written to stderr only when system property "trace" is "true".
 */
public class Trace {

    private Trace() {
    }

    private static boolean isEnabled() {
        // The property is read on every call, so tracing can be switched on at run time.
        return Boolean.getBoolean("trace");
    }

    /** Writes the message, formatted with String.format when arguments are given. */
    public static void out(String msg, Object... args) {
        if (!isEnabled())
            return;
        String text = msg;
        if (args != null && args.length > 0) {
            try {
                text = String.format(msg, args);
            } catch (java.util.IllegalFormatException e) {
                // A message that does not fit its arguments is still written, with the arguments
                // appended.
                text = msg + " " + java.util.Arrays.toString(args);
            }
        }
        System.err.println("[trace] " + text);
    }

    public static void out(Throwable t) {
        if (!isEnabled())
            return;
        System.err.print("[trace] ");
        t.printStackTrace();
    }
}
