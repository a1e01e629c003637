/*
 * Checks that with the client facts file the factory reports client mode and no local presence,
 * refuses to hand out an instance, and builds connection descriptors that point at a remote TCP
 * address instead of a local one.
 */
package oracle.cluster.impl.asm;

import static org.junit.Assert.*;

import oracle.cluster.asm.ASMMode;
import oracle.cluster.asm.ASMPresence;
import oracle.cluster.asm.ConnectionInfo;
import oracle.cluster.resources.PrCaMsgID;
import oracle.cluster.util.NotExistsException;
import org.junit.Test;

/** Status and mode on a client cluster: no instance of its own, connections go to the storage server cluster. */
public class StatusModeClientTest
{
    static
    {
        // Set in the static initializer so the property is already in place when the test method
        // first calls getInstance.
        System.setProperty("cluster.facts", "src/test/resources/facts/client.properties");
    }

    @Test
    public void clientModeBranch() throws Exception
    {
        ASMFactoryImpl f = ASMFactoryImpl.getInstance();
        assertTrue(ASMFactoryImpl.isClientMode());
        assertEquals(ASMMode.CLIENT, f.getASMMode());
        assertEquals(ASMPresence.NONE, f.getASMPresence());
        try
        {
            // getASM is expected to throw NotExistsException keyed ASM_CLIENT_CLUSTER, not to
            // return an empty instance.
            f.getASM();
            fail("instance on a client cluster");
        }
        catch (NotExistsException e)
        {
            assertEquals(PrCaMsgID.ASM_CLIENT_CLUSTER, e.getMessageKey());
        }
        ConnectionInfo c = f.getConnectionInfo(false, "svc", null, "c3");
        assertEquals(ASMMode.CLIENT, c.getASMMode());
        assertEquals("(DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=storage-scan)(PORT=1525))"
                     + "(CONNECT_DATA=(SERVICE_NAME=svc)))", c.getConnectionString());
        // Two calls with the same arguments must give equal credentials, so the credentials depend
        // only on the arguments, such as the connection id c3.
        assertEquals(c.getCredentials(), f.getConnectionInfo(false, "svc", null, "c3").getCredentials());
    }
}
