/*
 * Checks the legacy branch with the legacy facts file: the mode is LEGACY before any instance
 * exists, createASM turns presence to LEGACY, and after start all three status entries are ONLINE.
 * The connection string then uses the IPC key form, not a TCP host.
 */
package oracle.cluster.impl.asm;

import static org.junit.Assert.*;

import java.util.List;

import oracle.cluster.asm.ASM;
import oracle.cluster.asm.ASMInstance;
import oracle.cluster.asm.ASMMode;
import oracle.cluster.asm.ASMPresence;
import oracle.cluster.asm.ConnectionInfo;
import oracle.ops.mgmt.cluster.Version;
import org.junit.Test;

/** Status and mode on a legacy cluster: an instance on every node, registered on local_asm. */
public class StatusModeLegacyTest
{
    static
    {
        // Set in the static initializer so the facts file is chosen before getInstance runs.
        System.setProperty("cluster.facts", "src/test/resources/facts/legacy.properties");
    }

    @Test
    public void legacyModeBranch() throws Exception
    {
        ASMFactoryImpl f = ASMFactoryImpl.getInstance();
        assertEquals(ASMMode.LEGACY, f.getASMMode());
        assertFalse(ASMFactoryImpl.isClientMode());
        ASM asm = f.createASM(new Version());
        // Presence is read only after createASM, since it reflects the registered instance.
        assertEquals(ASMPresence.LEGACY, f.getASMPresence());
        asm.start();
        List<ASMInstance> status = f.getASMStatus(true);
        assertEquals(3, status.size());
        for (ASMInstance i : status)
            assertEquals("ONLINE", i.getState());
        ConnectionInfo c = f.getConnectionInfo(false, "svc", null, "c2");
        assertEquals(ASMMode.LEGACY, c.getASMMode());
        // The connection string is passed as the assertion message, so a failure shows the whole
        // descriptor.
        assertTrue(c.getConnectionString(), c.getConnectionString().contains("(KEY=ASM)"));
    }
}
