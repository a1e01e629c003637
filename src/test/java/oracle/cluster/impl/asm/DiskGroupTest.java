/*
 * Creates disk group resources through createClusterDiskGroup from raw attribute pairs, then
 * lists, looks up, starts, stops and removes them through ASMFactoryImpl and DiskGroup. Database
 * resources whose START_DEPENDENCIES name a disk group are registered through CRSFactoryImpl to
 * check that databases returns only those depending on that disk group. A second test covers name
 * rules and the errors for dotted, foreign, missing, unknown and blank names.
 */
package oracle.cluster.impl.asm;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import oracle.cluster.asm.ASMException;
import oracle.cluster.asm.DiskGroup;
import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.database.Database;
import oracle.cluster.impl.crs.CRSEntity;
import oracle.cluster.impl.crs.CRSFactoryImpl;
import oracle.cluster.impl.crs.ResourceAttribute;
import oracle.cluster.resources.PrCaMsgID;
import oracle.cluster.resources.PrCcMsgID;
import oracle.cluster.resources.PrCrMsgID;
import oracle.cluster.server.Node;
import oracle.cluster.util.NotExistsException;
import oracle.ops.mgmt.cluster.Version;

/** Disk groups registered, listed, started, stopped, their databases, removed. */
public class DiskGroupTest
{
   /**
    * Pairs names with values in order; an odd count throws ArrayIndexOutOfBoundsException on the
    * last name.
    */
   private static List<ResourceAttribute> attrs(String... nv)
   {
      List<ResourceAttribute> l = new ArrayList<ResourceAttribute>();
      for (int i = 0; i < nv.length; i += 2)
         l.add(new ResourceAttribute(nv[i], nv[i + 1]));
      return l;
   }

   /**
    * The resource is named ora.<dg>.dg, so DATA gives ora.DATA.dg.
    */
   private static DiskGroup create(String dg) throws Exception
   {
      return ASMFactoryImpl.getInstance().createClusterDiskGroup(
         attrs("NAME", "ora." + dg + ".dg", "TYPE", "ora.diskgroup.type"));
   }

   /**
    * VERSION is the default Version string.
    */
   private static void database(String name, String startDeps) throws Exception
   {
      CRSFactoryImpl.getInstance().create(CRSEntity.Type.Resource, attrs("NAME", name,
         "TYPE", "ora.database.type", "START_DEPENDENCIES", startDeps, "VERSION", new Version().toString()));
   }

   @Test
   public void diskGroupLifecycle() throws Exception
   {
      ASMFactoryImpl f = ASMFactoryImpl.getInstance();
      DiskGroup data = create("DATA");
      create("RECO");
      List<String> names = new ArrayList<String>();
      for (DiskGroup dg : f.getDiskGroups())
         names.add(dg.getUserAssignedName());
      assertTrue(names.toString(), names.contains("DATA") && names.contains("RECO"));
      assertEquals("ora.DATA.dg", data.getName());
      // The lookup by lower-case reco still finds ora.RECO.dg.
      assertEquals("ora.RECO.dg", f.getDiskGroup("reco").getName());

      // Started on node2 only, then startDiskGroupByName runs it on all three nodes; the stop
      // without force leaves it running nowhere.
      f.startDiskGroup("DATA", new Node("node2"));
      assertTrue(data.isRunning(new Node("node2")));
      assertFalse(data.isRunning(new Node("node1")));
      f.startDiskGroupByName("DATA");
      for (String n : new String[]{"node1", "node2", "node3"})
         assertTrue(n, data.isRunning(new Node(n)));
      data.stop(false);
      assertFalse(data.isRunning());

      // db1 depends on DATA and db2 on RECO only, so databases of DATA returns just db1, by its
      // short name.
      database("ora.db1.db", "hard(ora.DATA.dg) pullup(ora.DATA.dg)");
      database("ora.db2.db", "hard(ora.RECO.dg)");
      List<Database> dbs = data.databases();
      assertEquals(1, dbs.size());
      assertEquals("db1", dbs.get(0).getName());

      // DATA is stopped, so a remove without force is expected to succeed; the lookup afterwards
      // must throw DG_NOT_EXIST.
      data.remove(false);
      try
      {
         f.getDiskGroup("DATA");
         fail("removed disk group found");
      }
      catch (NotExistsException e)
      {
         assertEquals(PrCaMsgID.DG_NOT_EXIST, e.getMessageKey());
      }
   }

   @Test
   public void nameRulesAndErrors() throws Exception
   {
      ASMFactoryImpl f = ASMFactoryImpl.getInstance();
      // the resource name is ora.<NAME>.dg; a dotted or foreign name is refused, and not registered
      assertEquals("ora.FRA.dg", DiskGroupImpl.getResourceName("fra"));
      // Each name with an extra dot, a prefix other than ora or a suffix other than dg fails with
      // RES_ATTR_VALUE_INVALID and leaves no resource registered.
      for (String bad : new String[]{"ora.A.B.dg", "crs.A.dg", "ora.A.vol"})
      {
         try
         {
            f.createClusterDiskGroup(attrs("NAME", bad, "TYPE", "ora.diskgroup.type"));
            fail(bad + " taken");
         }
         catch (ASMException e)
         {
            assertEquals(PrCrMsgID.RES_ATTR_VALUE_INVALID, e.getMessageKey());
         }
         assertFalse(bad, CRSFactoryImpl.getInstance().isRegistered(bad, CRSEntity.Type.Resource));
      }
      try
      {
         // Without a NAME attribute the create fails with INVALID_PARAM_VALUE.
         f.createClusterDiskGroup(attrs("TYPE", "ora.diskgroup.type"));
         fail("nameless disk group taken");
      }
      catch (ASMException e)
      {
         assertEquals(PrCcMsgID.INVALID_PARAM_VALUE, e.getMessageKey());
      }

      // an unknown disk group: the name the user typed is reported
      try
      {
         f.getDiskGroup("NODG");
         fail("unknown disk group found");
      }
      catch (NotExistsException e)
      {
         assertEquals(PrCaMsgID.DG_NOT_EXIST, e.getMessageKey());
         assertTrue(e.getMessage(), e.getMessage().contains("NODG"));
      }
      try
      {
         // Starting an unknown disk group must throw; any SoftwareModuleException passes.
         f.startDiskGroup("NODG");
         fail("unknown disk group started");
      }
      catch (SoftwareModuleException e)
      {
      }
      // A null name and a whitespace-only name are both refused with INVALID_PARAM_VALUE.
      for (String blank : new String[]{null, " "})
      {
         try
         {
            f.startDiskGroup(blank, new Node("node1"));
            fail("blank name taken");
         }
         catch (ASMException e)
         {
            assertEquals(PrCcMsgID.INVALID_PARAM_VALUE, e.getMessageKey());
         }
      }
   }
}
