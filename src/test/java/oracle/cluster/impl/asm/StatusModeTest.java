/*
 * Runs one flex cluster scenario whose steps depend on each other. Mode, presence and counts are
 * checked first, then the RES_NOT_EXISTS failures while nothing is registered, then
 * createClusterASM with cardinality 2, which turns presence to REMOTE and gives OFFLINE instances
 * until start. After start it compares status, the IPC connection for a named instance and the TCP
 * connection from the listener, and last it times a connection attempt that must fail.
 */
package oracle.cluster.impl.asm;

import static org.junit.Assert.*;

import java.util.List;

import oracle.cluster.asm.ASMException;
import oracle.cluster.asm.ASMInstance;
import oracle.cluster.asm.ASMMode;
import oracle.cluster.asm.ASMPresence;
import oracle.cluster.asm.ClusterASM;
import oracle.cluster.asm.ConnectionInfo;
import oracle.cluster.resources.PrCaMsgID;
import oracle.cluster.util.AlreadyStoppedException;
import oracle.ops.mgmt.cluster.Version;
import org.junit.Test;

/** Status, mode, presence, counts and connections on the default 3-node flex cluster. */
public class StatusModeTest
{
    @Test
    public void statusModeAndConnectionOfFlexCluster() throws Exception
    {
        ASMFactoryImpl f = ASMFactoryImpl.getInstance();
        assertEquals(ASMMode.REMOTE, f.getASMMode());
        assertFalse(ASMFactoryImpl.isClientMode());
        assertEquals(ASMPresence.NONE, f.getASMPresence());
        assertEquals(3, f.getDefaultASMCount());
        assertEquals(3, f.getDefaultCardinality());
        assertTrue(f.isACFSSupported("/u01/app/19.0.0/grid"));

        // nothing registered yet: the calls that need the instance fail at once
        try
        {
            f.getASMStatus(true);
            fail("status without an instance resource");
        }
        catch (ASMException e)
        {
            assertTrue(e.getMessage(), e.getMessage().contains("RES_NOT_EXISTS"));
        }
        try
        {
            f.getConnectionInfo(false, "svc", "+ASM1", "c1", 1);
            fail("connection without an instance resource");
        }
        catch (ASMException e)
        {
            assertTrue(e.getMessage(), e.getMessage().contains("RES_NOT_EXISTS"));
        }

        // Cardinality 2 is below the default count of 3, so after start status lists two
        // instances, on node1 and node2.
        ClusterASM asm = f.createClusterASM("+DATA/orapwasm", 2, new Version());
        assertEquals(ASMPresence.REMOTE, f.getASMPresence());
        try
        {
            // Before start, instances() throws AlreadyStoppedException keyed
            // NO_RUNNING_ASMINSTANCE, while getASMStatus below still answers with OFFLINE entries.
            asm.instances();
            fail("instances while none runs");
        }
        catch (AlreadyStoppedException e)
        {
            assertEquals(PrCaMsgID.NO_RUNNING_ASMINSTANCE, e.getMessageKey());
        }
        for (ASMInstance i : f.getASMStatus(true))
            assertEquals("OFFLINE", i.getState());

        asm.start();
        List<ASMInstance> status = f.getASMStatus(true);
        assertEquals(2, status.size());
        StringBuilder nodes = new StringBuilder();
        for (ASMInstance i : status)
        {
            assertEquals("ONLINE", i.getState());
            assertTrue(i.toString(), i.toString().contains("clients=0"));
            nodes.append(i.node().getName()).append(' ');
        }
        // The trailing space comes from appending one after each name, and the string also fixes
        // the order, node1 before node2.
        assertEquals("node1 node2 ", nodes.toString());

        ConnectionInfo c = f.getConnectionInfo(false, "svc", "+ASM1", "c1");
        assertEquals("(DESCRIPTION=(ADDRESS=(PROTOCOL=IPC)(KEY=ASM))"
                     + "(CONNECT_DATA=(SERVICE_NAME=svc)(INSTANCE_NAME=+ASM1)))", c.getConnectionString());
        assertEquals(ASMMode.REMOTE, c.getASMMode());
        assertEquals("c1", c.getConnectionID());
        // The user is derived from the connection id: c1 gives conn_c1.
        assertEquals("conn_c1", c.getCredentials().get("user"));
        // With no instance name, the listener form gives a TCP address on node1 port 1525, and its
        // credentials must equal those of the IPC form.
        ConnectionInfo l = f.getConnectionInfoFromASMListener(false, "svc", null, "c1", 1);
        assertTrue(l.getConnectionString(), l.getConnectionString().contains("(PROTOCOL=TCP)(HOST=node1)(PORT=1525)"));
        assertEquals(c.getCredentials(), l.getCredentials());

        // no I/O server runs: the try that fails waits before the next one
        long begin = System.currentTimeMillis();
        try
        {
            f.getConnectionInfo(true, "svc", null, "c1", 2);
            fail("connection to an I/O server that does not run");
        }
        catch (ASMException e)
        {
            // Only a lower bound is checked: the failure must take at least 10000 ms of wall time,
            // so the test is slow by design.
            assertTrue(System.currentTimeMillis() - begin >= 10000);
        }
    }
}
