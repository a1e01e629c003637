/*
 * Checks the CRS factory rules the storage code relies on: searches that must match all given
 * pairs, a single attribute or a composed Filter; updates seen on a fresh read and rename
 * collisions; starts and stops per node; and the errors for an unregistered resource. A helper
 * registers each resource with NAME, TYPE and DESCRIPTION and returns it read back by name. Each
 * test uses its own t.* names, so resources left by another test do not match its searches.
 */
package oracle.cluster.impl.crs;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import oracle.cluster.crs.CRSException;
import oracle.cluster.resources.PrCrMsgID;
import oracle.cluster.server.Node;
import oracle.cluster.util.AlreadyExistsException;
import oracle.cluster.util.AlreadyRunningException;
import oracle.cluster.util.AlreadyStoppedException;
import oracle.cluster.util.NotExistsException;
import oracle.ops.mgmt.nodeapps.NodeException;

/** The CRS client API rules the storage code rests on. */
public class CRSResourceTest
{
    /**
     * Every resource made by the helper gets this type, so a TYPE filter alone matches all of
     * them.
     */
    private static final String VOL = "ora.volume.type";
    private static CRSFactoryImpl f;

    @BeforeClass
    public static void setUp() throws Exception
    {
        f = CRSFactoryImpl.getInstance();
    }

    private static CRSResourceImpl create(String name, String desc) throws Exception
    {
        List<ResourceAttribute> a = new ArrayList<ResourceAttribute>();
        a.add(f.create("NAME", name));
        a.add(f.create("TYPE", VOL));
        a.add(f.create("DESCRIPTION", desc));
        f.create(CRSEntity.Type.Resource, a);
        // Returned through get by name, not from create, so callers work with the registered copy.
        return f.get(f.create("NAME", name));
    }

    /**
     * Search results come as attribute lists whose values are resource names, as the assertions
     * compare them to t.f1 and t.f2.
     */
    private static List<String> names(List<ResourceAttribute> l)
    {
        List<String> n = new ArrayList<String>();
        for (ResourceAttribute a : l)
            n.add(a.getValue());
        return n;
    }

    @Test
    public void filtersMatchOrNot() throws Exception
    {
        create("t.f1", "alpha");
        create("t.f2", "beta").start(new Node("node1"));
        // Both pairs must match, so t.f2, which has the same type but beta, is left out.
        assertEquals(Arrays.asList("t.f1"), names(f.searchResources_matchAll(
            new String[]{"TYPE", "DESCRIPTION"}, new String[]{VOL, "alpha"})));
        assertTrue(f.searchResources(new ResourceAttribute("DESCRIPTION", "gamma")).isEmpty());
        Filter either = f.getFilter(Filter.Operator.OR, f.getFilter(Filter.Comparator.EQ, "DESCRIPTION", "alpha"),
                                    f.getFilter(Filter.Comparator.EQ, "DESCRIPTION", "beta"));
        // The OR filter yields both resources, in the order t.f1, t.f2.
        assertEquals(Arrays.asList("t.f1", "t.f2"), names(f.searchResources(CRSEntity.Type.Resource, either)));
        Filter running = f.getFilter(Filter.Operator.AND, either, FilterFactoryImpl.getFilter4RunningState());
        // Adding the running-state filter with AND leaves only t.f2, the one started on node1.
        assertEquals(Arrays.asList("t.f2"), names(f.searchResources(CRSEntity.Type.Resource, running)));
    }

    @Test
    public void updateIsReadBack() throws Exception
    {
        create("t.u1", "old").update(new ResourceAttribute("DESCRIPTION", "new"));
        // A fresh get after update reads the new description.
        assertEquals("new", f.get(f.create("NAME", "t.u1")).getAttribute("DESCRIPTION").getValue());
        create("t.u2", "");
        try
        {
            // Renaming t.u1 to the existing name t.u2 must throw AlreadyExistsException.
            f.get(f.create("NAME", "t.u1")).update(Arrays.asList(new ResourceAttribute("NAME", "t.u2")));
            fail("renamed onto another resource");
        }
        catch (AlreadyExistsException e)
        {
        }
    }

    @Test
    public void startStopOnNodesAsked() throws Exception
    {
        CRSResourceImpl r = create("t.s1", "");
        r.start(new Node("node2"));
        r.start(new Node("node3"));
        // Running nodes are listed in start order, node2 then node3; node1 was never used.
        assertEquals(Arrays.asList(new Node("node2"), new Node("node3")), r.fetchRunningNodes());
        assertFalse(r.isRunning("node1"));
        try
        {
            r.start(new Node("node2"));
            fail("started twice");
        }
        catch (AlreadyRunningException e)
        {
        }
        try
        {
            // A start on an unknown node fails with NodeException, not with a CRS error.
            r.start(new Node("node9"));
            fail("started on no node");
        }
        catch (NodeException e)
        {
        }
        // Stopping on a node list stops only those nodes; stop(false) below stops the rest, and a
        // second stop(false) throws AlreadyStoppedException.
        r.stop(Arrays.asList(new Node("node2")), false, null);
        assertEquals(Arrays.asList(new Node("node3")), r.fetchRunningNodes());
        r.stop(false);
        assertTrue(r.fetchRunningNodes().isEmpty());
        try
        {
            r.stop(false);
            fail("stopped twice");
        }
        catch (AlreadyStoppedException e)
        {
        }
    }

    @Test
    public void missingResource() throws Exception
    {
        try
        {
            f.get(f.create("NAME", "t.none"));
            fail("found t.none");
        }
        catch (NotExistsException e)
        {
        }
        try
        {
            // getRegisteredOrNot does not fail for the unknown name; the failure comes on the
            // attribute read, as a CRSException keyed RES_NOT_EXISTS, whereas get above fails at
            // once.
            f.getRegisteredOrNot(f.create("NAME", "t.none")).getAttribute("DESCRIPTION");
            fail("read t.none");
        }
        catch (CRSException e)
        {
            assertEquals(PrCrMsgID.RES_NOT_EXISTS, e.getMessageKey());
        }
    }
}
