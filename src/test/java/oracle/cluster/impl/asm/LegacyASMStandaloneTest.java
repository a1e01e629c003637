/*
 * Creates the storage instance with the standalone facts, where it takes an SPFILE and a disk
 * string, then reads and changes both. It checks that a null disk string is refused with
 * INVALID_PARAM_VALUE, starts the instance and removes it.
 */
package oracle.cluster.impl.asm;

import static org.junit.Assert.*;

import oracle.cluster.asm.ASM;
import oracle.cluster.asm.ASMException;
import oracle.cluster.resources.PrCcMsgID;
import oracle.ops.mgmt.cluster.Version;
import org.junit.Test;

/** The storage instance on a standalone host, where the instance keeps its SPFILE and disk string. */
public class LegacyASMStandaloneTest
{
    static
    {
        // Set when the class loads, before the factory is used in the test.
        System.setProperty("cluster.facts", "src/test/resources/facts/standalone.properties");
    }

    @Test
    public void spfileAndDiskString() throws Exception
    {
        ASMFactoryImpl f = ASMFactoryImpl.getInstance();
        f.createASM("+DATA/spfile.ora", "/dev/sd*", new Version());
        ASM asm = f.getASM();
        assertEquals("+DATA/spfile.ora", asm.getSPFile());
        assertEquals("/dev/sd*", asm.getDiskString());
        asm.setSPFile("+RECO/spfile2.ora");
        asm.setDiskString("/dev/oracleasm/*");
        // Both values are read back through a fresh getASM().
        assertEquals("+RECO/spfile2.ora", f.getASM().getSPFile());
        assertEquals("/dev/oracleasm/*", f.getASM().getDiskString());
        try
        {
            asm.setDiskString(null);
            fail("null disk string");
        }
        catch (ASMException e)
        {
            assertEquals(PrCcMsgID.INVALID_PARAM_VALUE, e.getMessageKey());
        }
        asm.start();
        // Only the first listed instance is checked; after start it reads ONLINE.
        assertEquals("ONLINE", asm.instances().get(0).getState());
        asm.remove(true);
    }
}
