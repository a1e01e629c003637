/*
 * Stand-in for the native library's failure (a library that cannot be loaded, a call that fails).
 */
package oracle.ops.mgmt.nativesystem;

public class NativeException extends Exception {

    public NativeException(String msg) {
        super(msg);
    }
}
