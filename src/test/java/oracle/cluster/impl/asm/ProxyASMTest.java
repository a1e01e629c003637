/*
 * Tests the proxy resource on the default three-node flex cluster. A storage instance resource is
 * created once for the class because the proxy depends on it, and each test's proxy is removed
 * afterwards. One test covers the SPFILE, a start that also starts the storage instance, instance
 * listing, stop, disable and removal. The other covers a proxy created disabled, and dropping and
 * restoring its dependency on the storage instance.
 */
package oracle.cluster.impl.asm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import oracle.cluster.asm.ASMInstance;
import oracle.cluster.asm.ProxyASM;
import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.impl.crs.CRSResourceImpl;
import oracle.cluster.impl.crs.ResourceType;
import oracle.cluster.util.AlreadyStoppedException;
import oracle.cluster.util.NotExistsException;
import oracle.ops.mgmt.cluster.Version;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The proxy resource on the default 3-node flex cluster. */
public class ProxyASMTest
{
    private static ASMFactoryImpl F;

    /** The proxy has a hard start dependency on the storage instance resource: register that. */
    @BeforeClass
    public static void storageInstance() throws Exception
    {
        F = ASMFactoryImpl.getInstance();
        // Created once for all tests and never removed here.
        F.createClusterASM("+DATA/orapwasm", "+DATA/spfile.ora", 2, new Version(), false);
    }

    @After
    public void removeProxy() throws Exception
    {
        try
        {
            // NotExistsException means the test already removed the proxy.
            F.getProxyASM().remove(true);
        }
        catch (NotExistsException e)
        {
        }
    }

    @Test
    public void proxyLifecycle() throws Exception
    {
        F.createProxyASM("+DATA/apx.ora", new Version());
        ProxyASM proxy = F.getProxyASM();
        assertEquals("+DATA/apx.ora", proxy.getSPFile());
        proxy.setSPFile("+DATA/apx2.ora");
        assertEquals("+DATA/apx2.ora", F.getProxyASM().getSPFile());

        proxy.start();
        assertTrue(proxy.isRunning());
        // Starting the proxy also starts the storage instance it depends on.
        assertTrue("pulled up", F.getClusterASM().isRunning());
        List<String> insts = new ArrayList<String>();
        for (ASMInstance inst : proxy.instances())
            insts.add(inst.getUserAssignedName() + "@" + inst.node().getName() + ":" + inst.getState());
        // One instance per node, +APX1 to +APX3, all ONLINE.
        assertEquals("[+APX1@node1:ONLINE, +APX2@node2:ONLINE, +APX3@node3:ONLINE]", insts.toString());

        proxy.stop(false);
        assertFalse(proxy.isRunning());
        try
        {
            // With nothing running, instances() throws AlreadyStoppedException.
            proxy.instances();
            fail("no instance runs");
        }
        catch (AlreadyStoppedException e)
        {
        }
        proxy.disable();
        try
        {
            // A disabled proxy refuses to start with a SoftwareModuleException and stays stopped.
            proxy.start();
            fail("disabled");
        }
        catch (SoftwareModuleException e)
        {
        }
        assertFalse(proxy.isRunning());
        proxy.enable();

        proxy.remove(false);
        try
        {
            F.getProxyASM();
            fail("removed");
        }
        catch (NotExistsException e)
        {
        }
    }

    /**
     * Created disabled, it starts only once enabled. Dropping the dependency leaves no global one
     * on the storage instance; adding it back restores the dependencies it was created with.
     */
    @Test
    public void disabledAndDependency() throws Exception
    {
        ProxyASM proxy = F.createDisabledProxyASM("+DATA/apx.ora", new Version());
        try
        {
            // Started through the object getProxyASM() returns, not the one createDisabledProxyASM
            // returned.
            F.getProxyASM().start();
            fail("created disabled");
        }
        catch (SoftwareModuleException e)
        {
        }
        assertFalse(proxy.isRunning());
        proxy.enable();
        proxy.start();
        assertTrue(proxy.isRunning());

        // Both attribute strings are kept so the restore can be compared exactly.
        String start = deps(proxy, true), stop = deps(proxy, false);
        assertTrue(start, start.contains("global:") && start.contains(ClusterASMImpl.getResourceName()));
        // false removes every global: entry from both start and stop dependencies.
        F.updateProxyASMDependencyOnASM(proxy, false);
        assertFalse(deps(proxy, true), deps(proxy, true).contains("global:"));
        assertFalse(deps(proxy, false), deps(proxy, false).contains("global:"));
        // true brings back exactly the strings captured before.
        F.updateProxyASMDependencyOnASM(proxy, true);
        assertEquals(start, deps(proxy, true));
        assertEquals(stop, deps(proxy, false));
    }

    private static String deps(ProxyASM proxy, boolean start) throws Exception
    {
        // Picks the START_DEPENDENCIES or STOP_DEPENDENCIES attribute by its enum name and returns
        // its raw value.
        return ((CRSResourceImpl) proxy.crsResource()).getAttribute(start
            ? ResourceType.LocalResource.START_DEPENDENCIES.name()
            : ResourceType.LocalResource.STOP_DEPENDENCIES.name()).getValue();
    }
}
