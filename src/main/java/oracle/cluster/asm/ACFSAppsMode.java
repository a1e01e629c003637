/*
 * Maps the ACFS application mode names used as text to enum constants and back.
 */
package oracle.cluster.asm;

import oracle.cluster.resources.PrCtMsgID;
import oracle.cluster.util.EnumConstNotFoundException;

public enum ACFSAppsMode {
    EXC("exc"),
    ACFSR("acfsr"),
    UNSUPPORTED("unsupported");

    private String m_acfsAppsMode;
    private ACFSAppsMode(String acfsAppsMode) {
        m_acfsAppsMode = acfsAppsMode;
    }

    /**
     * Returns the lowercase text given at construction, which is what getEnumMember compares input
     * against.
     */
    public String toString() {
        return m_acfsAppsMode;
    }

    public static ACFSAppsMode getEnumMember(String acfsAppsMode) throws EnumConstNotFoundException {
        if (acfsAppsMode == null)
            throw new EnumConstNotFoundException(PrCtMsgID.UNEXPECTED_INTERNAL_ERROR, new Object[] { "ACFSAppsModeNPE-01" });
        for(ACFSAppsMode embr : ACFSAppsMode.values()) {
            // Matching trims the input and ignores case, so " Exc " resolves to EXC. Null input
            // and input that matches no constant both raise EnumConstNotFoundException under the
            // internal-error message id.
            if (embr.toString().equalsIgnoreCase(acfsAppsMode.trim()))
                return embr;
        }
        throw new EnumConstNotFoundException(PrCtMsgID.UNEXPECTED_INTERNAL_ERROR, new Object[] { "Invalid ACFSAppsMode " + acfsAppsMode });
    }
}
