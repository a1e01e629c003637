/*
 * Stand-in for the local registry's failure (a key that does not exist, ...).
 */
package oracle.ops.mgmt.rawdevice;

public class OCRException extends Exception {

    public OCRException(String msg) {
        super(msg);
    }
}
