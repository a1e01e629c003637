/*
 * Exercises the ora.asmgroup resource group through ASMFactoryImpl and ASMGroup, checking each
 * change by reading raw attributes back with attr. The BeforeClass method registers listener
 * resources once for the whole class, and the After method resets the upgrade phase and forcibly
 * removes ora.asm and ora.asmgroup when still registered, so each test starts without them. The
 * tests cover the group lifecycle, including moving an instance set registered outside the group
 * into it, the START_DEPENDENCIES built from listeners, and the count bounds of createASMGroup and
 * setCount.
 */
package oracle.cluster.impl.asm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.cluster.asm.ASMException;
import oracle.cluster.asm.ASMGroup;
import oracle.cluster.asm.ASMInstance;
import oracle.cluster.common.UpgradePhase;
import oracle.cluster.impl.crs.CRSEntity;
import oracle.cluster.impl.crs.CRSFactoryImpl;
import oracle.cluster.impl.crs.ResourceAttribute;
import oracle.cluster.impl.crs.ResourceType;
import oracle.cluster.impl.server.ServerFactoryImpl;
import oracle.cluster.nodeapps.Listener;
import oracle.cluster.nodeapps.NodeAppsFactory;
import oracle.cluster.resources.PrCaMsgID;
import oracle.cluster.util.NotExistsException;
import oracle.ops.mgmt.cluster.Version;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The ora.asmgroup resource group on the default 3-node flex cluster. */
public class ASMGroupTest
{
    /**
     * Set once in the BeforeClass method and shared by all tests: F is the ASM factory, crs the
     * resource factory, lsnrs the listeners ABC and LISTENER in that order.
     */
    private static ASMFactoryImpl F;
    private static CRSFactoryImpl crs;
    private static List<Listener> lsnrs;

    /**
     * Registers a resource from NAME, TYPE and extra name/value pairs; attrs must have even
     * length, or the last pair throws ArrayIndexOutOfBoundsException. For example ("NETNUM", "2")
     * adds one attribute NETNUM=2.
     */
    private static void register(String name, String type, String... attrs) throws Exception
    {
        List<ResourceAttribute> a = new ArrayList<ResourceAttribute>();
        a.add(crs.create("NAME", name));
        a.add(crs.create("TYPE", type));
        for (int i = 0; i < attrs.length; i += 2)
            a.add(crs.create(attrs[i], attrs[i + 1]));
        crs.create(CRSEntity.Type.Resource, a, ResourceType.ACL_CREATOR.CRS_USER);
    }

    /** Listeners of the CRS home on network 1 (the default one and ABC), others elsewhere, a storage one. */
    @BeforeClass
    public static void listeners() throws Exception
    {
        F = ASMFactoryImpl.getInstance();
        crs = CRSFactoryImpl.getInstance();
        String lt = ResourceType.Listener.NAME.toString();
        // Both listener types are recreated so the registrations below start from fresh types.
        crs.recreateResourceTypes(Arrays.asList(lt, ResourceType.ASMListener.NAME.toString()));
        register("ora.ABC.lsnr", lt);
        register("ora.LISTENER.lsnr", lt);
        // AAA and DB are the only ordinary listeners with extra attributes; the dependency rebuilt
        // by updateASMGroupDependency must leave both out.
        register("ora.AAA.lsnr", lt, "NETNUM", "2");
        register("ora.DB.lsnr", lt, "ORACLE_HOME", "/u01/app/oracle/product/19.0.0/dbhome_1");
        // Both storage listeners share one subnet; the lifecycle test expects both to end up
        // depending on ora.asmnet1.asmnetwork with that subnet.
        register("ora.ASMNET1LSNR_ASM.lsnr", ResourceType.ASMListener.NAME.toString(), "SUBNET", "192.168.10.0");
        register("ora.ASMNET2LSNR_ASM.lsnr", ResourceType.ASMListener.NAME.toString(), "SUBNET", "192.168.10.0");
        NodeAppsFactory na = NodeAppsFactory.getInstance();
        // The order ABC then LISTENER is the order expected in the start dependency built from
        // this list.
        lsnrs = Arrays.asList(na.getListener("ABC"), na.getListener("LISTENER"));
    }

    @After
    public void cleanUp() throws Exception
    {
        // Cleared first, so a test that fails between setting FIRST and resetting it does not
        // carry the phase into the next test.
        ASMFactoryImpl.setUpgradePhase(null);
        // The instance set is removed before the group, each only when still registered, so a test
        // that already removed one does not fail here.
        if (crs.isRegistered("ora.asm", CRSEntity.Type.Resource))
            F.getASM().remove(true);
        if (crs.isRegistered("ora.asmgroup", CRSEntity.Type.ResourceGroup))
            F.getASMGroup().remove(true);
    }

    /**
     * The group is a resource group rather than a resource, so it is read with getResourceGroup;
     * every other name is read with get.
     */
    private static String attr(String res, String name) throws Exception
    {
        if (res.equals("ora.asmgroup"))
            return crs.getResourceGroup(crs.create("NAME", res)).getAttribute(name).getValue();
        return crs.get(crs.create("NAME", res)).getAttribute(name).getValue();
    }

    @Test
    public void groupLifecycle() throws Exception
    {
        // Created with count 2 and without force; the group is not running after creation.
        F.createASMGroup(2, lsnrs, false);
        ASMGroup g = F.getASMGroup();
        assertFalse(g.isRunning());
        assertEquals(2, g.getCount());
        g.setCount(3);
        assertEquals(3, F.getASMGroup().getCount());
        // Setting ora.asm as critical is read back through a fresh lookup; the unset goes through
        // the ASMGroupImpl cast and leaves an empty string.
        g.setCriticalResources("ora.asm", true);
        assertEquals("ora.asm", F.getASMGroup().getCriticalResources());
        ((ASMGroupImpl) g).unsetCriticalResource("ora.asm", true);
        assertEquals("", g.getCriticalResources());
        g.disable();
        assertEquals("0", attr("ora.asmgroup", "ENABLED"));
        g.enable();
        assertEquals("1", attr("ora.asmgroup", "ENABLED"));

        // an instance set registered outside the group (first upgrade phase) is moved into it
        ASMFactoryImpl.setUpgradePhase(UpgradePhase.FIRST);
        F.createClusterASM("+DATA/orapwasm", 2, new Version());
        ASMFactoryImpl.setUpgradePhase(null);
        F.getClusterASM().start();
        assertEquals("", attr("ora.asm", "RESOURCE_GROUP"));
        // The move takes the instance set's count 2, replacing the 3 set earlier, makes ora.asm
        // critical, keeps the group enabled, sets RESOURCE_GROUP on the instance set, DATA disk
        // group and first storage listener, and points both storage listeners' start dependencies
        // at one network resource with their subnet.
        F.moveResourcesIntoASMGroup();
        assertEquals(2, g.getCount());
        assertEquals("ora.asm", g.getCriticalResources());
        assertEquals("1", attr("ora.asmgroup", "ENABLED"));
        for (String r : new String[] {"ora.asm", "ora.DATA.dg", "ora.ASMNET1LSNR_ASM.lsnr"})
            assertEquals(r, "ora.asmgroup", attr(r, "RESOURCE_GROUP"));
        for (String l : new String[] {"ora.ASMNET1LSNR_ASM.lsnr", "ora.ASMNET2LSNR_ASM.lsnr"})
            assertEquals("hard(ora.asmnet1.asmnetwork) pullup(ora.asmnet1.asmnetwork)",
                         attr(l, "START_DEPENDENCIES"));
        assertEquals("192.168.10.0", attr("ora.asmnet1.asmnetwork", "SUBNET"));

        // Relocating from node2 to node3 leaves instances on node1 and node3, so the group runs
        // cluster-wide and on node1 but not on node2.
        g.start();
        g.relocate(ServerFactoryImpl.getInstance().getNode("node2"),
                   ServerFactoryImpl.getInstance().getNode("node3"), false);
        List<String> nodes = new ArrayList<String>();
        for (ASMInstance i : F.getClusterASM().instances())
            nodes.add(i.node().getName());
        assertEquals(Arrays.asList("node1", "node3"), nodes);
        assertTrue(g.isRunning());
        assertTrue(g.isRunning(ServerFactoryImpl.getInstance().getNode("node1")));
        assertFalse(g.isRunning(ServerFactoryImpl.getInstance().getNode("node2")));

        // The call disables the group and unregisters ora.asm, the storage listener and the
        // network resource, while the ordinary LISTENER stays registered.
        F.stopRemoveResourcesWithASM();
        assertEquals("0", attr("ora.asmgroup", "ENABLED"));
        for (String r : new String[] {"ora.asm", "ora.ASMNET1LSNR_ASM.lsnr", "ora.asmnet1.asmnetwork"})
            assertFalse(r, crs.isRegistered(r, CRSEntity.Type.Resource));
        assertTrue(crs.isRegistered("ora.LISTENER.lsnr", CRSEntity.Type.Resource));

        // After a forced remove, getASMGroup must throw NotExistsException.
        g.remove(true);
        try
        {
            F.getASMGroup();
            fail("removed, still there");
        }
        catch (NotExistsException e)
        {
        }
    }

    /** Start dependencies: the listeners given, in order; none given: the default one; null: none. */
    @Test
    public void listenerDependencies() throws Exception
    {
        // Count -1 is accepted. The given listeners become weak start dependencies in list order;
        // an empty list falls back to LISTENER alone, null clears them, and STOP_DEPENDENCIES
        // stays empty.
        ASMGroup g = F.createASMGroup(-1, lsnrs, false);
        assertEquals(-1, g.getCount());
        assertEquals("weak(ora.ABC.lsnr,ora.LISTENER.lsnr)", attr("ora.asmgroup", "START_DEPENDENCIES"));
        g.setListeners(new ArrayList<Listener>());
        assertEquals("weak(ora.LISTENER.lsnr)", attr("ora.asmgroup", "START_DEPENDENCIES"));
        assertEquals("", attr("ora.asmgroup", "STOP_DEPENDENCIES"));
        g.setListeners(null);
        assertEquals("", attr("ora.asmgroup", "START_DEPENDENCIES"));

        // built from the CRS home's listeners on network 1: the default listener first
        F.updateASMGroupDependency();
        // The rebuilt dependency puts LISTENER ahead of ABC, the reverse of lsnrs, and leaves out
        // AAA and DB.
        assertEquals("weak(ora.LISTENER.lsnr,ora.ABC.lsnr)", attr("ora.asmgroup", "START_DEPENDENCIES"));
    }

    /** -1 and 2..1024 are allowed, 1 only with force. */
    @Test
    public void countBounds() throws Exception
    {
        // Each refused count maps to a key: above 1024 gives TOO_LARGE, anything else TOO_SMALL,
        // so 1025 is too large and -2, 0 and 1 are too small; a refused create registers no group.
        for (int c : new int[] {-2, 0, 1, 1025})
        {
            try
            {
                F.createASMGroup(c, false);
                fail("count " + c);
            }
            catch (ASMException e)
            {
                assertSame(e.getMessage(), c > 1024 ? PrCaMsgID.TOO_LARGE_COUNT_FOR_ASM_GROUP
                                                   : PrCaMsgID.TOO_SMALL_COUNT_FOR_ASM_GROUP, e.getMessageKey());
                assertFalse(crs.isRegistered("ora.asmgroup", CRSEntity.Type.ResourceGroup));
            }
        }
        // With force, count 1 is taken; setCount has no force flag, so all four values including 1
        // are refused and the count stays 1.
        ASMGroup g = F.createASMGroup(1, true);
        assertEquals(1, g.getCount());
        for (int c : new int[] {-2, 0, 1, 1025})
        {
            try
            {
                g.setCount(c);
                fail("count " + c);
            }
            catch (ASMException e)
            {
                assertSame(e.getMessage(), c > 1024 ? PrCaMsgID.TOO_LARGE_COUNT_FOR_ASM_GROUP
                                                   : PrCaMsgID.TOO_SMALL_COUNT_FOR_ASM_GROUP, e.getMessageKey());
            }
        }
        assertEquals(1, g.getCount());
        // The upper bound is inclusive: 1024 is accepted.
        g.setCount(1024);
        assertEquals(1024, g.getCount());
    }
}
