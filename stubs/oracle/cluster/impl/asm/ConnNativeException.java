/*
 * Stand-in for the failure of the native connection call (no running instance to ask, ...).
 */
package oracle.cluster.impl.asm;

public class ConnNativeException extends Exception {

    public ConnNativeException(String msg) {
        super(msg);
    }
}
