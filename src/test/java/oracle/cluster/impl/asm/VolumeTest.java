/*
 * Registers the DATA and RECO disk groups and two RECO volumes in setUp, then checks volume
 * creation, lookup by device or by name and disk group, the three-way getVolumes filter, start,
 * stop, disable and enable, and the errors createVolume and generateODAFSResourceName give for bad
 * input. Volume and disk group names given in lower case come back upper-cased in resource names
 * of the form ora.<DG>.<VOL>.advm. Later tests count on the RECO volumes from setUp and add only
 * DATA volumes of their own.
 */
package oracle.cluster.impl.asm;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import oracle.cluster.asm.AsmClusterFileSystemException;
import oracle.cluster.asm.Volume;
import oracle.cluster.asm.VolumeException;
import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.impl.crs.ResourceAttribute;
import oracle.cluster.resources.PrCaMsgID;
import oracle.cluster.resources.PrCcMsgID;
import oracle.cluster.util.AlreadyExistsException;
import oracle.cluster.util.NotExistsException;

/** Volumes registered for their devices, found by device, by name and disk group, driven. */
public class VolumeTest
{
   static
   {
      // Set in the static initializer so the facts file is chosen before setUp calls getInstance.
      System.setProperty("cluster.facts", "src/test/resources/facts/volumes.properties");
   }

   private static ASMFactoryImpl f;

   @BeforeClass
   public static void setUp() throws Exception
   {
      f = ASMFactoryImpl.getInstance();
      for (String dg : new String[]{"DATA", "RECO"})
      {
         List<ResourceAttribute> attrs = new ArrayList<ResourceAttribute>();
         attrs.add(new ResourceAttribute("NAME", "ora." + dg + ".dg"));
         attrs.add(new ResourceAttribute("TYPE", "ora.diskgroup.type"));
         // Each disk group is registered with only NAME and TYPE.
         f.createClusterDiskGroup(attrs);
      }
      f.createVolume("/dev/asm/vol1-201", "RECO", "VOL1");
      // Given in lower case and stored as RECO and VOL3, as the filter test's ora.RECO.VOL3.advm
      // shows.
      f.createVolume("/dev/asm/vol3-202", "reco", "vol3");
   }

   private static List<String> names(List<Volume> vols)
   {
      List<String> l = new ArrayList<String>();
      for (Volume v : vols)
         l.add(v.getName());
      return l;
   }

   private static void notFound(String device, String volume, String dg) throws Exception
   {
      try
      {
         f.getVolumes(device, volume, dg);
         fail("found " + device + " " + volume + " " + dg);
      }
      catch (NotExistsException e)
      {
      }
   }

   @Test
   public void volumeLifecycle() throws Exception
   {
      // Same volume name as the RECO volume from setUp, so VOL1 exists in two disk groups.
      Volume v1 = f.createVolume("/dev/asm/vol1-101", "DATA", "VOL1");
      f.createVolume("/dev/asm/vol2-102", "data", "vol2");
      List<String> all = names(f.getVolumes());
      assertTrue(all.toString(), all.contains("ora.DATA.VOL1.advm") && all.contains("ora.DATA.VOL2.advm"));

      Volume v = f.getVolume("/dev/asm/vol2-102");
      assertEquals("VOL2", v.getVolumeName());
      assertEquals("DATA", v.getDiskGroup());
      assertEquals("/dev/asm/vol2-102", v.getVolumeDevice());
      // Lookup by name and disk group is case-blind: vol1 and data find ora.DATA.VOL1.advm.
      v = f.getVolume("vol1", "data");
      assertEquals("ora.DATA.VOL1.advm", v.getName());
      assertEquals("/dev/asm/vol1-101", v.getVolumeDevice());

      v1.start();
      // v and v1 are separate objects for the same resource, and the running state set through one
      // is seen through the other.
      assertTrue(v.isRunning());
      v.stop(false);
      assertFalse(v1.isRunning());
      v1.disable();
      try
      {
         // A disabled volume refuses to start with SoftwareModuleException and stays stopped,
         // until it is enabled again.
         v1.start();
         fail("disabled volume started");
      }
      catch (SoftwareModuleException e)
      {
      }
      assertFalse(v.isRunning());
      v1.enable();
      v1.start();
      assertTrue(v.isRunning());

      try
      {
         f.getVolume("/dev/asm/none-999");
         fail("unknown device found");
      }
      catch (NotExistsException e)
      {
      }
   }

   @Test
   public void filters() throws Exception
   {
      // volume name and disk group are matched case-blind, as whole parts of the resource name
      List<String> l = names(f.getVolumes(null, "vol1", null));
      assertTrue(l.toString(), l.contains("ora.RECO.VOL1.advm"));
      for (String n : l)
         assertTrue(n, n.endsWith(".VOL1.advm"));
      // reco matches RECO's VOL1 and VOL3 only; the DATA volumes made in volumeLifecycle do not
      // change this count of 2.
      assertEquals(2, f.getVolumes(null, null, "reco").size());
      assertEquals(List.of("ora.RECO.VOL3.advm"), names(f.getVolumes(null, "VOL3", "RECO")));
      // Partial parts do not match: OL1 finds no VOL1, and REC finds no RECO.
      notFound(null, "OL1", null);
      notFound(null, null, "REC");
      notFound(null, "VOL3", "DATA");
      // by device: its own path or its canonical form, within the other filters given
      assertEquals(List.of("ora.RECO.VOL1.advm"), names(f.getVolumes("/dev/asm/vol1-201", null, null)));
      // Spaces around the device path are ignored.
      assertEquals("ora.RECO.VOL1.advm", f.getVolume(" /dev/asm/vol1-201 ").getName());
      assertEquals(List.of("ora.RECO.VOL1.advm"), names(f.getVolumes("/dev/asm/vol1-201", "VOL1", "RECO")));
      // The device exists, but it belongs to RECO, so filtering on DATA finds nothing.
      notFound("/dev/asm/vol1-201", null, "DATA");
      notFound("/dev/asm/vol9-999", null, null);
      try
      {
         f.getVolume("VOL9", "RECO");
         fail("unknown volume found");
      }
      catch (NotExistsException e)
      {
      }
   }

   @Test
   public void deviceRules() throws Exception
   {
      // the device must be the one the storage gives that volume
      check(PrCaMsgID.INVALID_VOLUME, "/dev/asm/vol1-201", "RECO", "VOL3");
      check(PrCaMsgID.VOLUME_DEVICE_NOT_EXIST, "/dev/asm/vol3-299", "RECO", "VOL3");
      check(PrCaMsgID.VOLUME_DG_VOLNAME_NOT_EXIST, "/dev/asm/vol3-202", "RECO", "VOL4");
      check(PrCcMsgID.INVALID_PARAM_VALUE, " ", "RECO", "VOL3");
      check(PrCcMsgID.INVALID_PARAM_VALUE, "/dev/asm/vol3-202", "", "VOL3");
      try
      {
         // A correct but already registered device, disk group and volume give
         // AlreadyExistsException, not a VolumeException.
         f.createVolume("/dev/asm/vol3-202", "RECO", "VOL3");
         fail("volume registered twice");
      }
      catch (AlreadyExistsException e)
      {
      }
      // a device path /dev/asm/<name>-<number> names the file-system resource ora.<number>.<name>
      assertEquals("ora.202.vol3.acfs", f.generateODAFSResourceName(f.getVolume("VOL3", "RECO").getVolumeDevice(), true));
      // Refused: an upper-case name, no number, an underscore in the name, and a path outside
      // /dev/asm.
      for (String bad : new String[]{"/dev/asm/VOL3-202", "/dev/asm/vol3", "/dev/asm/vol_3-202", "/dev/vol3-202"})
      {
         try
         {
            f.generateODAFSResourceName(bad, false);
            fail(bad + " taken");
         }
         catch (AsmClusterFileSystemException e)
         {
         }
      }
   }

   private static void check(oracle.ops.mgmt.nls.MessageKey key, String device, String dg, String vol)
      throws Exception
   {
      try
      {
         f.createVolume(device, dg, vol);
         fail(device + " taken for " + dg + "/" + vol);
      }
      catch (VolumeException e)
      {
         // The exception message is the assertion message, so a wrong key shows the text that came
         // back.
         assertEquals(e.getMessage(), key, e.getMessageKey());
      }
   }
}
