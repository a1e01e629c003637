/*
 * Checks that Utils.assertInput refuses null and blank input with distinct message keys, that node
 * names are lower-cased with their domain part dropped, and that an unrecognised storage mode in
 * the cluster facts makes ASMFactoryImpl.isClientMode fail.
 */
package oracle.cluster.impl.util;

import static org.junit.Assert.*;

import org.junit.Test;

import oracle.cluster.asm.ASMException;
import oracle.cluster.common.InvalidArgsException;
import oracle.cluster.impl.asm.ASMFactoryImpl;
import oracle.cluster.resources.PrCaMsgID;
import oracle.cluster.resources.PrCcMsgID;
import oracle.ops.mgmt.nls.MessageKey;

/** Input checks, node names and the storage mode read from the cluster facts. */
public class UtilsTest
{
    static
    {
        // This is set in a static initializer so the facts file is named before any test here
        // reads the cluster facts.
        System.setProperty("cluster.facts", "src/test/resources/facts/badmode.properties");
    }

    private static void refused(String[] values, MessageKey key)
    {
        try
        {
            // A one-element array goes to the single-value overload; null, empty and longer arrays
            // go to the array overload.
            if (values != null && values.length == 1)
                Utils.assertInput(values[0], "name");
            else
                Utils.assertInput(values, "names");
            fail("accepted " + (values == null ? null : String.join("|", values)));
        }
        catch (InvalidArgsException e)
        {
            assertEquals(key, e.getMessageKey());
        }
    }

    @Test
    public void assertInputRefusesEmpty() throws Exception
    {
        refused(new String[]{null}, PrCcMsgID.PARAM_CANNOT_BE_NULL);
        refused(new String[]{" "}, PrCcMsgID.INVALID_PARAM_VALUE);
        // A null array counts as missing and an empty array as invalid; one blank element makes
        // the whole array invalid.
        refused(null, PrCcMsgID.PARAM_CANNOT_BE_NULL);
        refused(new String[0], PrCcMsgID.INVALID_PARAM_VALUE);
        refused(new String[]{"DATA", ""}, PrCcMsgID.INVALID_PARAM_VALUE);
        Utils.assertInput(new String[]{"DATA", "RECO"}, "names");
    }

    @Test
    public void nodeNameAsMembershipKnowsIt()
    {
        assertEquals("node2", Utils.convertToCSSNodeName("Node2.example.com"));
        assertEquals("node3", Utils.convertToCSSNodeName("NODE3"));
    }

    @Test
    public void unknownStorageModeRefused()
    {
        try
        {
            ASMFactoryImpl.isClientMode();
            fail("mode 'hybrid' taken");
        }
        catch (ASMException e)
        {
            assertEquals(PrCaMsgID.GET_ASM_MODE_FAILED, e.getMessageKey());
        }
    }
}
