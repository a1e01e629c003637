/*
 * Runs the ACFS apps lifecycle with system property cluster.facts pointing at the client facts
 * file. It checks that the system is not Exascale and is in ACFSR mode, then creates and starts
 * the apps and checks that CCMB, ACFSRM and ACFSRemote all run. It stops them and checks that none
 * runs, then removes them and expects looking up ACFSRemote to throw NotExistsException.
 */
package oracle.cluster.impl.asm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import oracle.cluster.asm.ACFSAppsMode;
import oracle.cluster.asm.ACFSFactory;
import oracle.cluster.common.SoftwareModule;
import oracle.cluster.util.NotExistsException;

import org.junit.Test;

/** The ACFS apps on a client cluster (ACFSR mode): ACFSRemote joins CCMB and ACFSRM. */
public class ACFSAppsClientTest
{
    /**
     * A static block sets the property at class initialisation, before any test obtains the
     * factories.
     */
    static
    {
        System.setProperty("cluster.facts", "src/test/resources/facts/client.properties");
    }

    @Test
    public void acfsrAppsIncludeRemote() throws Exception
    {
        ACFSFactory acfs = ACFSFactory.getInstance();
        ASMFactoryImpl asm = ASMFactoryImpl.getInstance();
        assertFalse(acfs.isExascaleSystem());
        assertEquals(ACFSAppsMode.ACFSR, acfs.getACFSAppsMode());

        acfs.createACFSApps(ACFSAppsMode.ACFSR);
        SoftwareModule[] apps = {asm.getCCMB(), asm.getACFSRM(), asm.getACFSRemote()};
        acfs.startACFSApps();
        for (SoftwareModule m : apps)
            assertTrue(m.getName(), m.isRunning());
        acfs.stopACFSApps(false);
        for (SoftwareModule m : apps)
            assertFalse(m.getName(), m.isRunning());

        acfs.removeACFSApps(false);
        try
        {
            asm.getACFSRemote();
            fail("ACFSRemote is still registered");
        }
        catch (NotExistsException expected)
        {
        }
    }
}
