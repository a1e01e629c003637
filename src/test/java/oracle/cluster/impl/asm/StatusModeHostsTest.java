package oracle.cluster.impl.asm;

import static org.junit.Assert.*;

import org.junit.Test;

/** Instance counts and platform on an extended cluster of two sites, on Windows. */
public class StatusModeHostsTest
{
    static
    {
        System.setProperty("cluster.facts", "src/test/resources/facts/extended-windows.properties");
    }

    @Test
    public void extendedClusterCountsTwoASiteAndWindowsHasNoACFS() throws Exception
    {
        ASMFactoryImpl f = ASMFactoryImpl.getInstance();
        // Expected 4 from two sites at two instances each. ACFS is reported as unsupported on
        // Windows.
        assertEquals(4, f.getDefaultCardinality());
        assertFalse(f.isACFSSupported("/u01/app/19.0.0/grid"));
    }
}
