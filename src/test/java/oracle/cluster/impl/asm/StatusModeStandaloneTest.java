package oracle.cluster.impl.asm;

import static org.junit.Assert.*;

import org.junit.Test;

/** Status and mode on a standalone host: no instance count, never client mode. */
public class StatusModeStandaloneTest
{
    static
    {
        System.setProperty("cluster.facts", "src/test/resources/facts/standalone.properties");
    }

    @Test
    public void standaloneHasNoCardinality() throws Exception
    {
        ASMFactoryImpl f = ASMFactoryImpl.getInstance();
        // A standalone host has no instance count, so the cardinality is 0, and client mode stays
        // off.
        assertEquals(0, f.getDefaultCardinality());
        assertFalse(ASMFactoryImpl.isClientMode());
    }
}
