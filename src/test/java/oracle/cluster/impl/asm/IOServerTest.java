/*
 * Exercises the I/O server resource: creation with and without a listener, changing listener,
 * SPFILE and count, then starting, relocating and stopping instances. It also points instances at
 * a storage instance, for all of them, by instance name or by node. Failing calls must leave the
 * count and the status unchanged. The static factory and nodes are set once per class, and the
 * @After hook removes any I/O server so each test starts without one. status() turns getIOSStatus
 * into one comparable string.
 */
package oracle.cluster.impl.asm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.cluster.asm.ASMException;
import oracle.cluster.asm.IOServer;
import oracle.cluster.asm.IOServerInstance;
import oracle.cluster.impl.crs.CRSEntity;
import oracle.cluster.impl.crs.CRSFactoryImpl;
import oracle.cluster.impl.crs.ResourceType;
import oracle.cluster.impl.nodeapps.ListenerImpl;
import oracle.cluster.impl.server.ServerFactoryImpl;
import oracle.cluster.nodeapps.Listener;
import oracle.cluster.nodeapps.NodeAppsFactory;
import oracle.cluster.resources.PrCaMsgID;
import oracle.cluster.server.Node;
import oracle.cluster.util.NotExistsException;
import oracle.cluster.util.NotRunningException;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.nls.MessageKey;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The I/O server resource on the default 3-node flex cluster. */
public class IOServerTest
{
    private static ASMFactoryImpl F;
    private static Node N1, N2, N3;

    @BeforeClass
    public static void setUp() throws Exception
    {
        F = ASMFactoryImpl.getInstance();
        ServerFactoryImpl sf = ServerFactoryImpl.getInstance();
        N1 = sf.getNode("node1");
        N2 = sf.getNode("node2");
        N3 = sf.getNode("node3");
    }

    @After
    public void removeIOServer() throws Exception
    {
        try
        {
            // remove(true) runs after every test; NotExistsException just means the test already
            // removed it.
            F.getIOServer().remove(true);
        }
        catch (NotExistsException e)
        {
        }
    }

    @Test
    public void ioServerLifecycle() throws Exception
    {
        Listener l1 = listener("LISTENER"), l2 = listener("LSNR2");
        F.createIOServer("+DATA/ios.ora", 1024, l1, new Version());
        IOServer ios = F.getIOServer();
        // Three instances right after creation, so the 1024 passed above is not the count.
        assertEquals(3, ios.getCount());
        assertEquals("+DATA/ios.ora", ios.getSPFile());
        // listener() and listeners() are only on IOServerImpl, hence the casts.
        assertEquals(l1.getName(), ((IOServerImpl) ios).listener().getName());
        ios.setListener(l2);
        // After setListener only l2 is listed: the listener is replaced, not added.
        assertEquals(Arrays.asList(l2.getName()), names(((IOServerImpl) F.getIOServer()).listeners()));
        ios.setSPFile("+DATA/ios2.ora");
        assertEquals("+DATA/ios2.ora", F.getIOServer().getSPFile());
        ios.setCount(2);
        assertEquals(2, F.getIOServer().getCount());

        ios.start();
        // With count 2, instances 1 and 2 start on node1 and node2.
        assertEquals("[+IOS1@node1:ONLINE, +IOS2@node2:ONLINE]", status(false));
        // Moving off node2 onto node3 renames the instance to +IOS3.
        ios.relocate(N2, N3);
        assertEquals("[+IOS1@node1:ONLINE, +IOS3@node3:ONLINE]", status(false));

        F.updateIosTarget("+ASM1");
        assertEquals("[+IOS1@node1:ONLINE>+ASM1, +IOS3@node3:ONLINE>+ASM1]", status(true));
        F.updateIosTargetForInstances("+ASM2", new String[] {"+IOS3"});
        assertEquals("[+IOS1@node1:ONLINE>+ASM1, +IOS3@node3:ONLINE>+ASM2]", status(true));
        // NODE1 in upper case still selects node1's instance, while errors() shows instance names
        // are matched case-sensitively.
        F.updateIosTargetOnNodes("+ASM3", new String[] {"NODE1"});
        assertEquals("[+IOS1@node1:ONLINE>+ASM3, +IOS3@node3:ONLINE>+ASM2]", status(true));

        ios.stop(Arrays.asList(N1), false);
        // A stopped instance stays in the status list as OFFLINE.
        assertEquals("[+IOS1@node1:OFFLINE, +IOS3@node3:ONLINE]", status(false));
        ios.stop(false);
        assertFalse(ios.isRunning());
        ios.remove(false);
        try
        {
            F.getIOServer();
            fail("removed");
        }
        catch (NotExistsException e)
        {
        }
    }

    /** Names that do not run, a node it does not run on, a count out of range: each changes nothing. */
    @Test
    public void errors() throws Exception
    {
        // The overload without a listener; here the count is set to 2 before start.
        IOServer ios = F.createIOServer("+DATA/ios.ora", 512, new Version());
        ios.setCount(2);
        ios.start();
        F.updateIosTarget("+ASM1");
        String before = "[+IOS1@node1:ONLINE>+ASM1, +IOS2@node2:ONLINE>+ASM1]";
        assertEquals(before, status(true));

        try
        {
            // +IOS1 runs but is not changed either: the whole call is refused when any name does
            // not run.
            F.updateIosTargetForInstances("+ASM2", new String[] {"+IOS1", "+IOS3", "+ios2"});
            fail("+IOS3 does not run, names are case-sensitive");
        }
        catch (ASMException e)
        {
            assertKey(PrCaMsgID.IOS_INSTANCES_NOT_RUNNING, e);
            // The message ends with the names that do not run, in brackets, in the order given.
            assertEquals("+IOS3,+ios2", e.getMessage().replaceAll(".*\\[(.*)\\]$", "$1"));
        }
        try
        {
            // node1 has an instance and node3 has none; the call is refused as a whole.
            F.updateIosTargetOnNodes("+ASM2", new String[] {"node1", "node3"});
            fail("none runs on node3");
        }
        catch (ASMException e)
        {
            assertKey(PrCaMsgID.NO_RUNNING_IOS_INSTANCE_ON_NODES, e);
        }
        assertEquals(before, status(true));

        try
        {
            // Relocating from node3, where nothing runs, throws NotRunningException.
            ios.relocate(N3, N1);
            fail("none runs on node3");
        }
        catch (NotRunningException e)
        {
        }
        // 0 is below the allowed count and 1025 above it; each has its own key.
        for (int count : new int[] {0, 1025})
        {
            try
            {
                ios.setCount(count);
                fail("count " + count);
            }
            catch (ASMException e)
            {
                assertKey(count == 0 ? PrCaMsgID.TOO_SMALL_COUNT_FOR_ASM : PrCaMsgID.TOO_LARGE_COUNT_FOR_ASM, e);
            }
        }
        assertEquals(2, ios.getCount());
        assertEquals(before, status(true));
    }

    private static Listener listener(String name) throws Exception
    {
        CRSFactoryImpl crs = CRSFactoryImpl.getInstance();
        crs.create(CRSEntity.Type.Resource, Arrays.asList(crs.create("NAME", ListenerImpl.getResourceName(name)),
                   crs.create("TYPE", ResourceType.Listener.NAME.toString())));
        return NodeAppsFactory.getInstance().getListener(name);
    }

    private static List<String> names(List<Listener> lsnrs)
    {
        List<String> l = new ArrayList<String>();
        for (Listener lsnr : lsnrs)
            l.add(lsnr.getName());
        return l;
    }

    /** name@node:state of each instance, with the storage instance it is connected to when detailed. */
    private static String status(boolean detailed) throws Exception
    {
        // Instances come in getIOSStatus order; OFFLINE ones get no target appended.
        List<String> l = new ArrayList<String>();
        for (IOServerInstance i : F.getIOSStatus(detailed))
        {
            // For detailed ONLINE entries the greedy .* drops everything up to the last
            // connectedTo=, leaving the target name, such as +ASM1.
            String s = i.getUserAssignedName() + "@" + i.node().getName() + ":" + i.getState();
            // the detail has no getter: it shows in the instance's description
            if (detailed && i.getState().equals("ONLINE"))
                s += ">" + i.toString().replaceAll(".*connectedTo=", "");
            l.add(s);
        }
        return l.toString();
    }

    private static void assertKey(MessageKey key, ASMException e)
    {
        // The exception's message is the assertion message, so a wrong key shows the text.
        assertEquals(e.getMessage(), key, e.getMessageKey());
    }
}
