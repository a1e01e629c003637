/*
 * Stand-in for the registry's native calls: setOHASDDependencies records, in the registry, the
 * storage mode that the local stack's start dependencies follow.
 */
package oracle.ops.mgmt.nativesystem;

import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.rawdevice.OCR;
import oracle.ops.mgmt.rawdevice.OCRException;
import oracle.ops.mgmt.rawdevice.OCRResult;

public class OCRNative {

    private static final String OHASD_ASM_MODE_KEY = "SYSTEM.OHASD.ASM_MODE";

    private OCRNative() {
    }

    public static void setOHASDDependencies(int asmmode, OCRResult result) {
        if (!new SystemFactory().CreateSystem().isOCRLibraryLoaded()) {
            result.setResult(false, "registry library not loaded");
        } else if (asmmode < 0) {
            result.setResult(false, "invalid storage mode " + asmmode);
        } else {
            try {
                OCR.init(7, new Version()).setValue(OHASD_ASM_MODE_KEY, String.valueOf(asmmode));
                result.setResult(true, "");
            } catch (OCRException e) {
                result.setResult(false, e.getMessage());
            }
        }
    }
}
