/*
 * Runs the storage instance on a legacy three-node cluster. The first test covers creation with
 * password file and backup, a second create refused, per-node start and stop, instance listing,
 * enable and disable read from the resource's ENABLED attribute, and removal. A second test checks
 * that SPFILE and disk-string calls are refused in a cluster and that null or empty arguments get
 * INVALID_PARAM_VALUE; expect() runs each call as a lambda and compares the message key. Tests
 * that create an instance remove it in finally so the others start without one.
 */
package oracle.cluster.impl.asm;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import oracle.cluster.asm.ASM;
import oracle.cluster.asm.ASMInstance;
import oracle.cluster.asm.ASMPresence;
import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.impl.crs.CRSEntity;
import oracle.cluster.impl.crs.CRSFactoryImpl;
import oracle.cluster.impl.crs.CRSResourceImpl;
import oracle.cluster.impl.crs.ResourceType;
import oracle.cluster.nodeapps.Listener;
import oracle.cluster.nodeapps.NodeAppsFactory;
import oracle.cluster.impl.server.ServerFactoryImpl;
import oracle.cluster.resources.PrCaMsgID;
import oracle.cluster.resources.PrCcMsgID;
import oracle.cluster.server.Node;
import oracle.ops.mgmt.nls.MessageKey;
import oracle.cluster.util.AlreadyExistsException;
import oracle.cluster.util.AlreadyStoppedException;
import oracle.cluster.util.NotExistsException;
import oracle.ops.mgmt.cluster.Version;
import org.junit.Test;

/** The storage instance of a legacy cluster (one local instance on every node). */
public class LegacyASMTest
{
    static
    {
        System.setProperty("cluster.facts", "src/test/resources/facts/legacy.properties");
    }

    private static ASMFactoryImpl factory() throws SoftwareModuleException
    {
        return ASMFactoryImpl.getInstance();
    }

    private static String enabled(ASM asm) throws Exception
    {
        // ENABLED is read straight from the resource: "1" when enabled and "0" when disabled, as
        // the test asserts.
        return ((CRSResourceImpl) asm.crsResource()).getAttribute("ENABLED").getValue();
    }

    @Test
    public void legacyInstanceLifecycle() throws Exception
    {
        ASMFactoryImpl f = factory();
        // Version, password file and password file backup.
        f.createASM(new Version(), "+DATA/orapwasm", "+DATA/orapwasm.bak");
        try
        {
            // A second create fails with AlreadyExistsException even without password files.
            f.createASM(new Version());
            fail("created twice");
        }
        catch (AlreadyExistsException e)
        {
        }
        ASM asm = f.getASM();
        assertEquals(ASMPresence.LEGACY, asm.getPresence());
        assertEquals("+DATA/orapwasm", asm.getPWFile());
        assertEquals("+DATA/orapwasm.bak", asm.getPWFileBackup());
        asm.setPWFile("+DATA/orapw2");
        asm.setPWFileBackup("+RECO/orapw2.bak");
        assertEquals("+DATA/orapw2", f.getASM().getPWFile());
        assertEquals("+RECO/orapw2.bak", f.getASM().getPWFileBackup());

        ServerFactoryImpl sf = ServerFactoryImpl.getInstance();
        List<Node> nodes = Arrays.asList(sf.getNode("node1"), sf.getNode("node2"), sf.getNode("node3"));
        asm.start();
        for (Node n : nodes)
            assertTrue(n.getName(), asm.isRunning(n));
        // Only node2 is stopped; the other two keep running.
        asm.stop(Collections.singletonList(nodes.get(1)), true);
        assertFalse(asm.isRunning(nodes.get(1)));
        assertTrue(asm.isRunning(nodes.get(0)) && asm.isRunning(nodes.get(2)));
        List<ASMInstance> insts = asm.instances();
        assertEquals(2, insts.size());
        for (ASMInstance i : insts)
        {
            assertNotEquals("node2", i.node().getName());
            assertEquals("ONLINE", i.getState());
        }
        // instances() lists only the running ones, allInstances() all three.
        assertEquals(3, asm.allInstances().size());
        asm.stop(true);
        assertFalse(asm.isRunning());
        try
        {
            asm.instances();
            fail("instances of a stopped instance");
        }
        catch (AlreadyStoppedException e)
        {
            // The message carries the key name NO_RUNNING_ASMINSTANCE.
            assertTrue(e.getMessage(), e.getMessage().contains("NO_RUNNING_ASMINSTANCE"));
        }

        asm.disable();
        assertEquals("0", enabled(f.getASM()));
        asm.enable();
        assertEquals("1", enabled(f.getASM()));

        // Starts on node1 only, with the MOUNT start option; node3 stays down.
        asm.start(Collections.singletonList(nodes.get(0)),
                  Collections.singletonList(oracle.cluster.database.StartOptions.MOUNT));
        assertTrue(asm.isRunning(nodes.get(0)) && !asm.isRunning(nodes.get(2)));
        asm.remove(true);
        try
        {
            f.getASM();
            fail("getASM after remove");
        }
        catch (NotExistsException e)
        {
        }
    }

    /**
     * Unlike Runnable, run() may throw checked exceptions, so the lambdas below can call throwing
     * methods.
     */
    private interface Call
    {
        void run() throws Exception;
    }

    private static void expect(MessageKey key, Call call) throws Exception
    {
        try
        {
            call.run();
            // fail() throws an AssertionError, which the catch below does not take, so a call that
            // succeeds fails the test.
            fail("expected " + key);
        }
        catch (SoftwareModuleException e)
        {
            assertEquals(e.getMessage(), key, e.getMessageKey());
        }
    }

    /** In a cluster the legacy instance has no SPFILE or disk string of its own; bad arguments. */
    @Test
    public void clusterRejectsLocalOnlyCallsAndBadArguments() throws Exception
    {
        ASMFactoryImpl f = factory();
        // The SPFILE-and-disk-string overload is for standalone hosts only.
        expect(PrCaMsgID.API_NOT_SUPPORTED_CLUSTER, () -> f.createASM("+DATA/spfile.ora", "/dev/sd*", new Version()));
        // The cast picks the one-argument Version overload.
        expect(PrCcMsgID.INVALID_PARAM_VALUE, () -> f.createASM((Version) null));
        // Removed in finally, so a failing expect still leaves no instance for the other tests.
        ASM asm = f.createASM("+DATA/orapwx", new Version());
        try
        {
            expect(PrCaMsgID.API_NOT_SUPPORTED_CLUSTER, () -> asm.getSPFile());
            expect(PrCaMsgID.API_NOT_SUPPORTED_CLUSTER, () -> asm.setSPFile("+DATA/sp.ora"));
            expect(PrCaMsgID.API_NOT_SUPPORTED_CLUSTER, () -> asm.getDiskString());
            expect(PrCaMsgID.API_NOT_SUPPORTED_CLUSTER, () -> asm.setDiskString("/dev/sd*"));
            expect(PrCcMsgID.INVALID_PARAM_VALUE, () -> asm.setPWFile(null));
            // An empty node list and an empty start option list are both invalid.
            expect(PrCcMsgID.INVALID_PARAM_VALUE, () -> asm.stop(Collections.<Node>emptyList(), true));
            expect(PrCcMsgID.INVALID_PARAM_VALUE, () -> asm.start(new java.util.ArrayList<oracle.cluster.database.StartOptions>()));
        }
        finally
        {
            asm.remove(true);
        }
    }

    /** The listener given at creation, and the one set later, are the instance's start dependency. */
    @Test
    public void listenerIsTheWeakStartDependency() throws Exception
    {
        CRSFactoryImpl crs = CRSFactoryImpl.getInstance();
        // The listener type is recreated before the two listener resources are registered with it.
        crs.recreateResourceTypes(Collections.singletonList(ResourceType.Listener.NAME.toString()));
        for (String name : new String[] { "ora.LISTENER.lsnr", "ora.LSNR2.lsnr" })
            crs.create(CRSEntity.Type.Resource, Arrays.asList(crs.create("NAME", name),
                       crs.create("TYPE", ResourceType.Listener.NAME.toString())));
        NodeAppsFactory nf = NodeAppsFactory.getInstance();
        // The listener given here is the one listener() returns.
        ASM asm = factory().createASM(nf.getListener("LISTENER"), "+DATA/orapw", new Version());
        try
        {
            assertEquals("ora.LISTENER.lsnr", asm.listener().getName());
            asm.setListener(nf.getListener("LSNR2"));
            // Read through a fresh getASM(): setListener replaces the dependency, leaving one
            // listener.
            List<Listener> now = factory().getASM().listeners();
            assertEquals(1, now.size());
            assertEquals("ora.LSNR2.lsnr", now.get(0).getName());
        }
        finally
        {
            asm.remove(true);
        }
    }
}
