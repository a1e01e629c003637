/*
 * Checks with the clustered facts file that a host which is not isExascaleSystem and has CLUSTERED
 * cluster mode gets ACFSAppsUnsupportedException from getACFSAppsMode instead of a mode.
 */
package oracle.cluster.impl.asm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import oracle.cluster.asm.ACFSAppsUnsupportedException;
import oracle.cluster.asm.ACFSFactory;
import oracle.cluster.deployment.ACFSClusterMode;

import org.junit.Test;

/** A flex cluster that is no Exascale host and no client cluster has no ACFS apps mode. */
public class ACFSAppsUnsupportedTest
{
    static
    {
        // Set at class load, so it is in place before the factory instance is first obtained in
        // this class.
        System.setProperty("cluster.facts", "src/test/resources/facts/clustered.properties");
    }

    @Test
    public void noModeOutsideExascaleAndClient() throws Exception
    {
        ACFSFactory acfs = ACFSFactory.getInstance();
        assertFalse(acfs.isExascaleSystem());
        assertEquals(ACFSClusterMode.CLUSTERED, acfs.getACFSClusterMode());
        try
        {
            acfs.getACFSAppsMode();
            fail("an ACFS apps mode on a flex cluster");
        }
        catch (ACFSAppsUnsupportedException expected)
        {
        }
    }
}
