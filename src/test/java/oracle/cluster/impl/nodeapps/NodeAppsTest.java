/*
 * Checks that listener lookups separate registered resources by their resource type, and that
 * looking up a node by name ignores case and refuses unknown or blank names. Resources are created
 * through the CRSFactoryImpl singleton and read back through the NodeAppsFactoryImpl singleton, so
 * registrations persist across test methods in the same run.
 */
package oracle.cluster.impl.nodeapps;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import oracle.cluster.impl.crs.CRSEntity;
import oracle.cluster.impl.crs.CRSFactoryImpl;
import oracle.cluster.impl.crs.ResourceAttribute;
import oracle.cluster.impl.crs.ResourceType;
import oracle.cluster.impl.server.ServerFactoryImpl;
import oracle.cluster.nodeapps.Listener;
import oracle.cluster.server.Node;
import oracle.cluster.server.ServerException;
import oracle.cluster.util.NotExistsException;

/** Listeners found by their type, nodes looked up by name. */
public class NodeAppsTest
{
    /**
     * Creates a resource entity that carries only a NAME and a TYPE attribute; the listener
     * queries below are expected to find it by that type.
     */
    private static void register(String name, String type) throws Exception
    {
        CRSFactoryImpl f = CRSFactoryImpl.getInstance();
        List<ResourceAttribute> a = new ArrayList<ResourceAttribute>();
        a.add(f.create("NAME", name));
        a.add(f.create("TYPE", type));
        f.create(CRSEntity.Type.Resource, a);
    }

    private static List<String> names(List<Listener> l)
    {
        List<String> n = new ArrayList<String>();
        for (Listener x : l)
            n.add(x.getName());
        return n;
    }

    @Test
    public void listenersByType() throws Exception
    {
        NodeAppsFactoryImpl na = NodeAppsFactoryImpl.getInstance();
        try
        {
            // With nothing registered yet, this query must throw NotExistsException rather than
            // return an empty list.
            na.getASMListeners();
            fail("storage listeners before any was registered");
        }
        catch (NotExistsException e)
        {
        }
        // One plain listener and one storage listener are registered, so each query must leave out
        // the other's type.
        register("ora.LISTENER.lsnr", ResourceType.Listener.NAME.toString());
        register("ora.ASMNET1LSNR_ASM.lsnr", ResourceType.ASMListener.NAME.toString());
        assertEquals(Arrays.asList("ora.ASMNET1LSNR_ASM.lsnr"), names(na.getASMListeners()));
        assertEquals(Arrays.asList("ora.LISTENER.lsnr"), names(na.getListeners()));
    }

    @Test
    public void nodeByName() throws Exception
    {
        ServerFactoryImpl sf = ServerFactoryImpl.getInstance();
        // Upper-case NODE2 must still find node2.
        assertEquals(new Node("node2"), sf.getNode("NODE2"));
        for (String bad : new String[]{"node9", " "})
        {
            try
            {
                sf.getNode(bad);
                fail("node " + bad + " taken");
            }
            catch (ServerException e)
            {
            }
        }
    }
}
