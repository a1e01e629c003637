/*
 * Drives the ACFS apps lifecycle through ACFSFactory against the facts file set in the static
 * block, checking each outcome on the CCMB and ACFSRM modules fetched from ASMFactoryImpl. Both
 * factories are singletons obtained with getInstance, so registered resources are state shared
 * between the tests, and the tests end with forced removes of what they registered. Failures that
 * touch several resources are checked through assertNamesBoth, which looks for both resource names
 * in one exception message. Enable state is read back as the raw attribute value through enabled.
 */
package oracle.cluster.impl.asm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.cluster.asm.ACFSAppsException;
import oracle.cluster.asm.ACFSAppsMode;
import oracle.cluster.asm.ACFSFactory;
import oracle.cluster.asm.CCMB;
import oracle.cluster.common.SoftwareModule;
import oracle.cluster.deployment.ACFSClusterMode;
import oracle.cluster.impl.crs.CRSResourceImpl;
import oracle.cluster.impl.server.ServerFactoryImpl;
import oracle.cluster.server.Node;
import oracle.cluster.util.AlreadyExistsException;
import oracle.cluster.util.AlreadyRunningException;
import oracle.cluster.util.NotExistsException;

import org.junit.Test;

/** The ACFS apps on an Exascale host (EXC mode). */
public class ACFSAppsTest
{
    static
    {
        // Set in a static initializer, which runs when the class loads and so before any test body
        // asks a factory for its instance.
        System.setProperty("cluster.facts", "src/test/resources/facts/exascale.properties");
    }

    /** create, start/stop (all nodes, a node list), disable/enable (both forms), remove. */
    @Test
    public void excAppsLifecycle() throws Exception
    {
        // The facts file must make the host report isExascaleSystem, EXC as apps mode and a
        // STANDARD cluster mode; the rest of the test depends on all three.
        ACFSFactory acfs = ACFSFactory.getInstance();
        ASMFactoryImpl asm = ASMFactoryImpl.getInstance();
        assertTrue(acfs.isExascaleSystem());
        assertEquals(ACFSAppsMode.EXC, acfs.getACFSAppsMode());
        assertEquals(ACFSClusterMode.STANDARD, acfs.getACFSClusterMode());

        acfs.createACFSApps(ACFSAppsMode.EXC);
        // The two modules are fetched once after creation and reused, so their isRunning and
        // attribute reads must reflect later factory calls without being fetched again.
        CCMB ccmb = asm.getCCMB();
        SoftwareModule rm = asm.getACFSRM();
        try
        {
            // In EXC mode only CCMB and ACFSRM are created, so asking for ACFSRemote must throw
            // NotExistsException; reaching fail means it was registered.
            asm.getACFSRemote();
            fail("ACFSRemote is not registered in EXC mode");
        }
        catch (NotExistsException expected)
        {
        }

        acfs.startACFSApps();
        assertTrue(ccmb.isRunning() && rm.isRunning());
        // A stop with false still leaves neither module running anywhere.
        acfs.stopACFSApps(false);
        assertFalse(ccmb.isRunning() || rm.isRunning());

        // A one-node list: the start is limited to node2, and node1 must show neither module
        // running.
        List<Node> node2 = Arrays.asList(ServerFactoryImpl.getInstance().getNode("node2"));
        Node node1 = ServerFactoryImpl.getInstance().getNode("node1");
        acfs.startACFSApps(node2);
        assertTrue(ccmb.isRunning(node2.get(0)) && rm.isRunning(node2.get(0)));
        assertFalse(ccmb.isRunning(node1) || rm.isRunning(node1));
        // Stopping the same list with true leaves nothing running anywhere, since only node2 had
        // been started.
        acfs.stopACFSApps(node2, true);
        assertFalse(ccmb.isRunning() || rm.isRunning());

        // The cluster-wide disable writes "0" to ENABLED on both modules; the enable that follows
        // is checked on ACFSRM only.
        acfs.disableACFSApps();
        assertEquals("0", enabled(ccmb, "ENABLED"));
        assertEquals("0", enabled(rm, "ENABLED"));
        acfs.enableACFSApps();
        assertEquals("1", enabled(rm, "ENABLED"));
        // The node-list forms write the per-server attribute ENABLED@SERVERNAME(node2) rather than
        // the plain ENABLED.
        acfs.disableACFSApps(node2);
        assertEquals("0", enabled(ccmb, "ENABLED@SERVERNAME(node2)"));
        assertEquals("0", enabled(rm, "ENABLED@SERVERNAME(node2)"));
        acfs.enableACFSApps(node2);
        assertEquals("1", enabled(ccmb, "ENABLED@SERVERNAME(node2)"));

        // After a forced remove, each getter must throw NotExistsException, so neither module is
        // still registered.
        acfs.removeACFSApps(true);
        try { asm.getCCMB(); fail("CCMB is still registered"); } catch (NotExistsException expected) { }
        try { asm.getACFSRM(); fail("ACFSRM is still registered"); } catch (NotExistsException expected) { }
    }

    /**
     * Each call tries every resource and reports those that failed together: a second create
     * (leaving them registered), a second start, a remove without force while they run, and a
     * start once they are removed.
     */
    @Test
    public void failuresReportedTogether() throws Exception
    {
        ACFSFactory acfs = ACFSFactory.getInstance();
        // The first create succeeds; the repeat must fail with AlreadyExistsException naming both
        // resources, and the start below relies on them still being registered.
        acfs.createACFSApps(ACFSAppsMode.EXC);
        try
        {
            acfs.createACFSApps(ACFSAppsMode.EXC);
            fail("created twice");
        }
        catch (AlreadyExistsException e)
        {
            assertNamesBoth(e);
        }
        acfs.startACFSApps();
        try
        {
            // A second start must fail with AlreadyRunningException that names both resources.
            acfs.startACFSApps();
            fail("started twice");
        }
        catch (AlreadyRunningException e)
        {
            assertNamesBoth(e);
        }
        try
        {
            // Without force, removing running apps fails for both; the assert after the catch
            // confirms the failed remove left ACFSRM running.
            acfs.removeACFSApps(false);
            fail("removed running apps without force");
        }
        catch (AlreadyRunningException e)
        {
            assertNamesBoth(e);
        }
        assertTrue(ASMFactoryImpl.getInstance().getACFSRM().isRunning());
        // Once removed by force, a start must fail with NotExistsException naming both resources.
        acfs.removeACFSApps(true);
        try
        {
            acfs.startACFSApps();
            fail("started removed apps");
        }
        catch (NotExistsException e)
        {
            assertNamesBoth(e);
        }

        // a create that fails keeps the resource that it did not create
        ASMFactoryImpl.getInstance().createCCMB(true);
        // With CCMB registered on its own, creating ACFSR apps on this host must throw
        // ACFSAppsException; the forced remove afterwards unregisters that CCMB so it does not
        // carry into other tests.
        try
        {
            acfs.createACFSApps(ACFSAppsMode.ACFSR);
            fail("ACFSR apps created on an Exascale host");
        }
        catch (ACFSAppsException expected)
        {
        }
        ASMFactoryImpl.getInstance().getCCMB().remove(true);
    }

    /**
     * Each node-list form of start, stop, enable and disable must refuse an empty list with
     * ACFSAppsException; nothing is created first, so these run with no apps registered.
     */
    @Test
    public void emptyNodeListRefused() throws Exception
    {
        ACFSFactory acfs = ACFSFactory.getInstance();
        List<Node> none = new ArrayList<>();
        try { acfs.startACFSApps(none); fail(); } catch (ACFSAppsException expected) { }
        try { acfs.stopACFSApps(none, false); fail(); } catch (ACFSAppsException expected) { }
        try { acfs.enableACFSApps(none); fail(); } catch (ACFSAppsException expected) { }
        try { acfs.disableACFSApps(none); fail(); } catch (ACFSAppsException expected) { }
    }

    /**
     * Passes when the message holds both names from CCMBImpl.getResourceName and
     * ACFSRMImpl.getResourceName; the message is also the failure text, so a failing run shows it.
     */
    private static void assertNamesBoth(Exception e)
    {
        assertTrue(e.getMessage(), e.getMessage().contains(CCMBImpl.getResourceName())
                   && e.getMessage().contains(ACFSRMImpl.getResourceName()));
    }

    private static String enabled(SoftwareModule m, String attr) throws Exception
    {
        return ((CRSResourceImpl) m.crsResource()).getAttribute(attr).getValue();
    }
}
