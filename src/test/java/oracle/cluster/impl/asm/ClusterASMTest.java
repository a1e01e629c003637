/*
 * Tests the flex instance set ora.asm and its group ora.asmgroup through ASMFactoryImpl and
 * ClusterASM, observing placement by the node names of the instances. The BeforeClass method
 * registers one storage listener and keeps the factory's list of them; the After method forcibly
 * removes ora.asm and then the group when registered, so each test creates both afresh. The tests
 * cover the lifecycle with count changes, stop options and disable, the count bounds of creation
 * and setCount, the group following instance start and stop, and relocation through the group.
 */
package oracle.cluster.impl.asm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.cluster.asm.ASMException;
import oracle.cluster.asm.ASMInstance;
import oracle.cluster.asm.ClusterASM;
import oracle.cluster.crs.RelocateException;
import oracle.cluster.database.StartOptions;
import oracle.cluster.database.StopOptions;
import oracle.cluster.impl.crs.CRSEntity;
import oracle.cluster.impl.crs.CRSFactoryImpl;
import oracle.cluster.impl.crs.ResourceAttribute;
import oracle.cluster.impl.crs.ResourceType;
import oracle.cluster.impl.server.ServerFactoryImpl;
import oracle.cluster.nodeapps.Listener;
import oracle.cluster.nodeapps.NodeAppsFactory;
import oracle.cluster.resources.PrCaMsgID;
import oracle.cluster.resources.PrCrMsgID;
import oracle.cluster.server.Node;
import oracle.cluster.util.NotExistsException;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.nls.MessageKey;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The flex instance set (ora.asm in ora.asmgroup) on the default 3-node flex cluster. */
public class ClusterASMTest
{
    /**
     * Set once in the BeforeClass method and shared by all tests: F is the ASM factory, crs the
     * resource factory, lsnrs the storage listeners returned after registration.
     */
    private static ASMFactoryImpl F;
    private static CRSFactoryImpl crs;
    private static List<Listener> lsnrs;

    /** One storage listener is registered, as the network setup leaves it. */
    @BeforeClass
    public static void listener() throws Exception
    {
        F = ASMFactoryImpl.getInstance();
        crs = CRSFactoryImpl.getInstance();
        // Only the storage listener type is recreated, and one resource of it is registered with
        // no extra attributes; the lifecycle test expects exactly that one in the instance set's
        // listeners.
        crs.recreateResourceTypes(Arrays.asList(ResourceType.ASMListener.NAME.toString()));
        List<ResourceAttribute> a = new ArrayList<ResourceAttribute>();
        a.add(crs.create("NAME", "ora.ASMNET1LSNR_ASM.lsnr"));
        a.add(crs.create("TYPE", ResourceType.ASMListener.NAME.toString()));
        crs.create(CRSEntity.Type.Resource, a);
        lsnrs = NodeAppsFactory.getInstance().getASMListeners();
    }

    @After
    public void cleanUp() throws Exception
    {
        if (crs.isRegistered("ora.asm", CRSEntity.Type.Resource))
            F.getASM().remove(true);
        if (crs.isRegistered("ora.asmgroup", CRSEntity.Type.ResourceGroup))
            F.getASMGroup().remove(true);
    }

    private static Node node(String name) throws Exception
    {
        return ServerFactoryImpl.getInstance().getNode(name);
    }

    /**
     * Collects the node name of each current instance in the order instances returns them; the
     * tests compare against ordered lists, so they depend on that order.
     */
    private static List<String> nodes(ClusterASM asm) throws Exception
    {
        List<String> l = new ArrayList<String>();
        for (ASMInstance i : asm.instances())
            l.add(i.node().getName());
        return l;
    }

    @Test
    public void instanceSetLifecycle() throws Exception
    {
        // Count 2 with the storage listener list and no force.
        F.createClusterASM("+DATA/orapwasm", null, null, 2, lsnrs, new Version(), false);
        ClusterASM asm = F.getClusterASM();
        assertEquals(2, asm.getCount());
        assertEquals(lsnrs.get(0).getName(), asm.listeners().get(0).getName());
        assertEquals(1, asm.listeners().size());

        // Raised to 3 before the start, so an instance runs on each of the three nodes; dropping
        // back to 2 removes one instance at once, as instances().size() shows.
        asm.setCount(3);
        assertEquals(3, F.getClusterASM().getCount());
        asm.start();
        assertEquals(Arrays.asList("node1", "node2", "node3"), nodes(asm));
        asm.setCount(2);
        assertEquals(2, F.getClusterASM().getCount());
        assertEquals(2, asm.instances().size());

        // Stopping on node2 alone leaves the set running elsewhere.
        asm.stop(Arrays.asList(node("node2")), true);
        assertFalse(asm.isRunning(node("node2")));
        assertTrue(asm.isRunning());
        asm.stop(true);
        assertFalse(asm.isRunning());
        asm.disable();
        // Disable writes "0" to ENABLED on ora.asm; a start must then throw, and any exception
        // type passes as long as nothing runs afterwards.
        assertEquals("0", crs.get(crs.create("NAME", "ora.asm")).getAttribute("ENABLED").getValue());
        try
        {
            asm.start();
            fail("a disabled instance set started");
        }
        catch (Exception e)
        {
            assertFalse(asm.isRunning());
        }
        asm.enable();
        asm.start();
        assertTrue(asm.isRunning());
        // stopped with options alone, it stops through its group, the disk groups with it
        asm.stop(new ArrayList<StopOptions>(Arrays.asList(StopOptions.IMMEDIATE)), false);
        assertFalse(asm.isRunning());

        // After a forced remove, getClusterASM must throw NotExistsException.
        asm.remove(true);
        try
        {
            F.getClusterASM();
            fail("removed, still there");
        }
        catch (NotExistsException e)
        {
        }

        // the client cluster's instance is the local-mode resource of the storage type
        assertNotNull(F.createClientASM("+DATA/orapwasm", new Version()));
        // The client instance is registered under the same name ora.asm, so the After method
        // removes it too.
        assertEquals("ora.asm.type", crs.get(crs.create("NAME", "ora.asm")).getAttribute("TYPE").getValue());
    }

    /**
     * assertSame compares the keys by identity, so the exception must carry the same key constant;
     * the message is shown on failure.
     */
    private static void assertKey(MessageKey key, ASMException e)
    {
        assertSame(e.getMessage(), key, e.getMessageKey());
    }

    /** The factory allows -1 and 2..1024 (1 only with force); setCount also refuses 0. */
    @Test
    public void countBounds() throws Exception
    {
        // Each pair is a count and the expected key, 0 for TOO_SMALL and 1 for TOO_LARGE: -2 and 1
        // without force are too small, 1025 too large, and no ora.asm is left registered.
        int[][] bad = { {-2, 0}, {1, 0}, {1025, 1} };
        for (int[] c : bad)
        {
            try
            {
                F.createClusterASM("+DATA/orapwasm", null, null, c[0], lsnrs, new Version(), false);
                fail("count " + c[0]);
            }
            catch (ASMException e)
            {
                assertKey(c[1] == 0 ? PrCaMsgID.TOO_SMALL_COUNT_FOR_ASM : PrCaMsgID.TOO_LARGE_COUNT_FOR_ASM, e);
                assertFalse(crs.isRegistered("ora.asm", CRSEntity.Type.Resource));
            }
        }
        ClusterASM asm = F.createClusterASM("+DATA/orapwasm", null, null, 1, lsnrs, new Version(), true);
        assertEquals(1, F.getClusterASM().getCount());
        // setCount refuses 0 and 1 as well as -2 and 1025, even though this set was created with
        // count 1 under force.
        for (int[] c : new int[][] { {0, 0}, {1, 0}, {-2, 0}, {1025, 1} })
        {
            try
            {
                asm.setCount(c[0]);
                fail("count " + c[0]);
            }
            catch (ASMException e)
            {
                assertKey(c[1] == 0 ? PrCaMsgID.TOO_SMALL_COUNT_FOR_ASM : PrCaMsgID.TOO_LARGE_COUNT_FOR_ASM, e);
            }
        }
        assertEquals(1, asm.getCount());
        asm.setCount(1024);
        assertEquals(1024, asm.getCount());
        // Count -1 is carried to the group's count as well; started with -1, an instance runs on
        // each of the three nodes.
        asm.setCount(-1);
        assertEquals(-1, F.getClusterASM().getCount());
        assertEquals(-1, F.getASMGroup().getCount());
        asm.start();
        assertEquals(3, asm.instances().size());
    }

    /**
     * The group runs where its instances run: an instance started alone stops through the group,
     * and the group starts again after a stop with options.
     */
    @Test
    public void groupFollowsInstances() throws Exception
    {
        ClusterASM asm = F.createClusterASM("+DATA/orapw", "+DATA/spfile.ora", 2, new Version());
        // Starting on node3 with MOUNT runs that instance only; stopping it with IMMEDIATE leaves
        // nothing running.
        asm.start(Arrays.asList(node("node3")), Arrays.asList(StartOptions.MOUNT));
        assertEquals(Arrays.asList("node3"), nodes(asm));
        asm.stop(Arrays.asList(node("node3")), Arrays.asList(StopOptions.IMMEDIATE), true);
        assertFalse(asm.isRunning());

        // After a stop with ABORT, a plain start brings back the full count of 2 instances.
        asm.start();
        asm.stop(new ArrayList<StopOptions>(Arrays.asList(StopOptions.ABORT)), true);
        assertFalse(asm.isRunning());
        asm.start();
        assertEquals(2, nodes(asm).size());
    }

    /** In the group, relocation goes through the group; the source must run an instance. */
    @Test
    public void relocate() throws Exception
    {
        // The default start places the two instances on node1 and node2.
        ClusterASM asm = F.createClusterASM("+DATA/orapwasm", 2, new Version());
        asm.start();
        assertEquals(Arrays.asList("node1", "node2"), nodes(asm));
        asm.relocate(node("node2"), node("node3"));
        assertEquals(Arrays.asList("node1", "node3"), nodes(asm));
        // The one-node form moves the instance off node3; it lands on node2, the only node without
        // one.
        asm.relocate(node("node3"), true);
        assertEquals(Arrays.asList("node1", "node2"), nodes(asm));
        try
        {
            // node3 runs no instance now, so this fails with RESGRP_RELOCATE_FAILED_FROM_NODE and
            // the placement is unchanged.
            asm.relocate(node("node3"), node("node2"));
            fail("relocated from a node without an instance");
        }
        catch (RelocateException e)
        {
            assertSame(PrCrMsgID.RESGRP_RELOCATE_FAILED_FROM_NODE, e.getMessageKey());
            assertEquals(Arrays.asList("node1", "node2"), nodes(asm));
        }
        // A null source is accepted: one instance moves to node3, and which node it left is not
        // checked.
        asm.relocate(null, node("node3"));
        assertEquals(2, nodes(asm).size());
        assertTrue(nodes(asm).contains("node3"));
    }
}
