package oracle.cluster.asm;

import oracle.cluster.resources.PrCcMsgID;
import oracle.cluster.util.EnumConstNotFoundException;

/**
 * The storage mode of the cluster: LEGACY (an instance on every node), REMOTE (the flex mode:
 * instances on some nodes, reached over the network) or CLIENT (a client cluster using the
 * instances of another cluster). The native connection call reports the mode as its number.
 */
public enum ASMMode
{
    /**
     * The numbers must stay distinct, since getEnumMember returns the first match.
     */
    LEGACY(1),
    REMOTE(2),
    CLIENT(3);

    private final int m_value;

    ASMMode(int value)
    {
        m_value = value;
    }

    /** The member whose number is value; EnumConstNotFoundException for any other number. */
    public static ASMMode getEnumMember(int value) throws EnumConstNotFoundException
    {
        // Only 1, 2 and 3 match; any other number, such as 0 or 4, throws.
        for (ASMMode mode : values())
        {
            if (mode.m_value == value)
                return mode;
        }
        throw new EnumConstNotFoundException(PrCcMsgID.INVALID_PARAM_VALUE, "ASMMode", value);
    }
}
