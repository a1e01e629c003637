/*
 * Drives the factory's upgrade and conversion steps against resources registered through the CRS
 * factory, then reads attributes back to see how each step rewrote them. Small helpers turn flat
 * name/value lists into ResourceAttribute arrays and register, update and read resources. setUp
 * registers the DATA disk group once for all tests. The upgrade phase is static and shared, so
 * each test sets it before a step that depends on it, and conversionPath leaves it at FIRST after
 * recreateASM.
 */
package oracle.cluster.impl.asm;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import oracle.cluster.asm.ASMException;
import oracle.cluster.asm.AsmClusterFileSystem;
import oracle.cluster.asm.Volume;
import oracle.cluster.common.UpgradePhase;
import oracle.cluster.impl.crs.CRSEntity;
import oracle.cluster.impl.crs.CRSFactoryImpl;
import oracle.cluster.impl.crs.CRSResourceImpl;
import oracle.cluster.impl.crs.ResourceAttribute;
import oracle.cluster.resources.PrCaMsgID;
import oracle.cluster.resources.PrCcMsgID;
import oracle.cluster.resources.PrCrMsgID;
import oracle.cluster.util.UpgradeException;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.rawdevice.OCR;

/** Upgrade and conversion steps rewrite the registered resources. */
public class UpgradeTest
{
   static
   {
      // Set in the static initializer so the facts file is chosen before setUp calls getInstance.
      System.setProperty("cluster.facts", "src/test/resources/facts/filesystems.properties");
   }

   /**
    * Shared by every test; assigned once in setUp.
    */
   private static ASMFactoryImpl f;
   private static CRSFactoryImpl crs;

   @BeforeClass
   public static void setUp() throws Exception
   {
      f = ASMFactoryImpl.getInstance();
      crs = CRSFactoryImpl.getInstance();
      // Registered once here because every test creates volumes or file systems on DATA.
      register("NAME", "ora.DATA.dg", "TYPE", "ora.diskgroup.type", "RESOURCE_GROUP", "ora.asmgroup");
   }

   /**
    * Reads the arguments as name, value pairs; integer division drops an unpaired last name, so
    * five arguments give two attributes and the fifth is ignored.
    */
   private static ResourceAttribute[] attrs(String... nv)
   {
      ResourceAttribute[] a = new ResourceAttribute[nv.length / 2];
      for (int i = 0; i < a.length; i++)
         a[i] = crs.create(nv[2 * i], nv[2 * i + 1]);
      return a;
   }

   private static CRSResourceImpl register(String... nv) throws Exception
   {
      // The cast assumes the CRS factory returns its resource implementation, which the helpers
      // below need for update and unregister.
      return (CRSResourceImpl) crs.create(CRSEntity.Type.Resource, Arrays.asList(attrs(nv)));
   }

   private static void set(CRSResourceImpl r, String... nv) throws Exception
   {
      // All pairs go in one update call.
      r.update(attrs(nv));
   }

   private static String get(CRSResourceImpl r, String attr) throws Exception
   {
      return r.getAttribute(attr).getValue();
   }

   @Test
   public void upgradePath() throws Exception
   {
      f.createVolume("/dev/asm/vol1-101", "DATA", "VOL1");
      AsmClusterFileSystem acfs = f.createAsmClusterFileSystem("/dev/asm/vol1-101", "VOL1", "DATA", "/mnt/up1",
         new String[]{"oracle"}, "rw", "up", null, new Version());
      // The file system resource is edited directly below to look like one registered by the old
      // release.
      CRSResourceImpl fs = (CRSResourceImpl) acfs.crsResource();
      // as registered at 11.2.0.2: an old version, no canonical device, mount path or
      // dependencies, and no volume resource
      set(fs, "VERSION", "11.2.0.2.0", "CANONICAL_VOLUME_DEVICE", "", "INTERNAL_MOUNTPOINT_PATH", "",
          "START_DEPENDENCIES", "", "STOP_DEPENDENCIES", "");
      ((CRSResourceImpl) f.getVolume("VOL1", "DATA").crsResource()).unregister(true);

      // The first-phase step runs with the phase set to FIRST.
      ASMFactoryImpl.setUpgradePhase(UpgradePhase.FIRST);
      assertEquals(UpgradePhase.FIRST, ASMFactoryImpl.getUpgradePhase());
      f.upgradeACFS11202To11203FirstPhase();
      // The version attribute is brought up to the current Version, and the canonical device is
      // filled from the volume device.
      assertEquals(new Version().toString(), get(fs, "VERSION"));
      assertEquals("/dev/asm/vol1-101", get(fs, "CANONICAL_VOLUME_DEVICE"));

      ASMFactoryImpl.setUpgradePhase(UpgradePhase.LAST);
      // Besides other edits, this step re-creates the volume resource unregistered above, since
      // getVolume finds it again with its device, adds a hard start dependency on
      // ora.DATA.VOL1.advm, and fills the internal mount path from /mnt/up1.
      f.upgradeACFS11204To12101LastPhase();
      Volume vol = f.getVolume("VOL1", "DATA");
      assertEquals("/dev/asm/vol1-101", vol.getVolumeDevice());
      assertTrue(get(fs, "START_DEPENDENCIES"), get(fs, "START_DEPENDENCIES").contains("hard(ora.DATA.VOL1.advm)"));
      assertEquals("/mnt/up1", get(fs, "INTERNAL_MOUNTPOINT_PATH"));

      CRSResourceImpl volRes = (CRSResourceImpl) vol.crsResource();
      set(volRes, "CANONICAL_VOLUME_DEVICE", "");
      // The canonical device cleared just above is restored from the volume's device path.
      f.upgradeVolume12101To12102LastPhase();
      assertEquals("/dev/asm/vol1-101", get(volRes, "CANONICAL_VOLUME_DEVICE"));

      f.upgradeACFS18000To19000FirstPhase();
      // The ACL is passed as the message, so a failure shows the whole value.
      assertTrue(get(fs, "ACL"), get(fs, "ACL").contains("user:grid:"));
   }

   /** The CRS user is added to every file system, also to those after one that has it already. */
   @Test
   public void crsUserOnEveryFileSystem() throws Exception
   {
      // A second disk group so the file systems span RECO as well as DATA.
      register("NAME", "ora.RECO.dg", "TYPE", "ora.diskgroup.type", "RESOURCE_GROUP", "ora.asmgroup");
      // Each row is disk group, file system name and user; the first already has grid, so the step
      // must not stop at it and skip the rows after it.
      String[][] fss = { {"DATA", "APPS", "grid"}, {"DATA", "LOGS", "oracle"}, {"RECO", "ARCH", "oracle"} };
      for (String[] fs : fss)
      {
         // The mount path is built from the lower-cased name, for example APPS gives /mnt/apps,
         // and the same expression finds it again below.
         f.createACFSFileSystem(fs[0], fs[1], "/mnt/" + fs[1].toLowerCase(), 1024);
         f.getAsmClusterFileSystemMtPnt("/mnt/" + fs[1].toLowerCase()).setUser(new String[]{fs[2]});
      }
      f.upgradeACFS18000To19000FirstPhase();
      for (String[] fs : fss)
      {
         AsmClusterFileSystem acfs = f.getAsmClusterFileSystemMtPnt("/mnt/" + fs[1].toLowerCase());
         assertTrue(acfs.getName(), Arrays.asList(acfs.getUsers()).contains("grid"));
      }
   }

   @Test
   public void conversionPath() throws Exception
   {
      Volume vol = f.createVolume("/dev/asm/vol2-102", "DATA", "VOL2");
      CRSResourceImpl volRes = (CRSResourceImpl) vol.crsResource();
      // Kept to check that converting back restores the exact string.
      String legacyStart = get(volRes, "START_DEPENDENCIES");
      CRSResourceImpl db = register("NAME", "ora.cdb1.db", "TYPE", "ora.database.type",
         "START_DEPENDENCIES", "hard(ora.DATA.dg,ora.asm) pullup(ora.DATA.dg,ora.asm)",
         "STOP_DEPENDENCIES", "hard(intermediate:ora.asm,ora.DATA.dg)");
      // The proxy resource is present during the conversion to flex and unregistered before the
      // conversion back.
      CRSResourceImpl proxy = register("NAME", ProxyASMImpl.getResourceName(), "TYPE", "ora.proxy_asm.type");

      String dbStart = get(db, "START_DEPENDENCIES"), dbStop = get(db, "STOP_DEPENDENCIES");
      // to flex: global disk group dependencies, the volumes also on the volume proxy
      f.updateDependenciesASMConversion(true);
      // Exact strings, so prefix order counts: the volume gets global:uniform: on the disk group
      // and ora.proxy_advm in place of ora.asm, while the database below keeps ora.asm and gets
      // uniform:global: only on the disk group.
      assertEquals("hard(global:uniform:ora.DATA.dg,ora.proxy_advm) pullup(global:ora.DATA.dg,ora.proxy_advm)",
         get(volRes, "START_DEPENDENCIES"));
      assertEquals("hard(uniform:global:ora.DATA.dg,ora.asm) pullup(global:ora.DATA.dg,ora.asm)",
         get(db, "START_DEPENDENCIES"));
      // In the stop dependency both names gain global:, after the existing intermediate: modifier.
      assertEquals("hard(intermediate:global:ora.asm,global:ora.DATA.dg)", get(db, "STOP_DEPENDENCIES"));

      proxy.unregister(true);
      // and back to the legacy form
      f.updateDependenciesASMConversion(false);
      // Conversion back restores all three attributes exactly as they were before.
      assertEquals(legacyStart, get(volRes, "START_DEPENDENCIES"));
      assertEquals(dbStart, get(db, "START_DEPENDENCIES"));
      assertEquals(dbStop, get(db, "STOP_DEPENDENCIES"));

      CRSResourceImpl dg = (CRSResourceImpl) f.getDiskGroup("DATA").crsResource();
      f.unsetResourceGroupForDG();
      // setUp registered DATA with RESOURCE_GROUP ora.asmgroup; the step leaves it empty.
      assertEquals("", get(dg, "RESOURCE_GROUP"));

      f.setOHASDDependencies(2);
      // The mode passed in is stored as the string "2" under SYSTEM.OHASD.ASM_MODE.
      assertEquals("2", OCR.init(7, new Version()).getValue("SYSTEM.OHASD.ASM_MODE"));
      try
      {
         // A negative mode is refused with SET_OHASD_DEP_FAILED.
         f.setOHASDDependencies(-1);
         fail("negative mode taken");
      }
      catch (ASMException e)
      {
         assertEquals(PrCcMsgID.SET_OHASD_DEP_FAILED, e.getMessageKey());
      }

      // the legacy instance is re-registered as the flex instance set, keeping its password file
      f.createASM("+DATA/orapwasm", new Version());
      f.recreateASM(Version.VersionEnum.V11204, Version.VersionEnum.V19000);
      CRSResourceImpl asm = (CRSResourceImpl) f.getASM().crsResource();
      // The re-created instance set has cardinality 3 and keeps the PWFILE given to createASM.
      assertEquals("3", get(asm, "CARDINALITY"));
      assertEquals("+DATA/orapwasm", get(asm, "PWFILE"));
      assertEquals(UpgradePhase.FIRST, ASMFactoryImpl.getUpgradePhase());
   }

   @Test
   public void phaseRulesAndErrors() throws Exception
   {
      // the file system's dependencies on its volume: no intermediate stop dependency in FIRST
      Volume vol = f.createVolume("/dev/asm/vol3-103", "DATA", "VOL3");
      CRSResourceImpl fs = (CRSResourceImpl) f.createAsmClusterFileSystem("/dev/asm/vol3-103", "VOL3", "DATA",
         "/mnt/up3", new String[]{"oracle"}, "rw", "up", null, new Version()).crsResource();
      set(fs, "START_DEPENDENCIES", "", "STOP_DEPENDENCIES", "");
      // In FIRST the step writes pullup and hard start dependencies on the volume and leaves the
      // stop dependency empty; trim absorbs spacing around the values.
      ASMFactoryImpl.setUpgradePhase(UpgradePhase.FIRST);
      f.updateFSDependencyOnVolumes(Arrays.asList(vol));
      assertEquals("pullup(ora.DATA.VOL3.advm) hard(ora.DATA.VOL3.advm)", get(fs, "START_DEPENDENCIES").trim());
      assertEquals("", get(fs, "STOP_DEPENDENCIES").trim());
      ASMFactoryImpl.setUpgradePhase(UpgradePhase.LAST);
      // Run again in LAST on the same file system, the step adds the intermediate hard stop
      // dependency.
      f.updateFSDependencyOnVolumes(Arrays.asList(vol));
      assertEquals("hard(intermediate:ora.DATA.VOL3.advm)", get(fs, "STOP_DEPENDENCIES").trim());

      // each step reports its own error
      try
      {
         // This name has one part between ora. and .advm, unlike the ora.DATA.VOL3.advm form, and
         // the step wraps the failure as FAILED_UPGRADE_DEPENDENCIES.
         f.upgradeVolumeDepAttrs(crs.create("NAME", "ora.VOL9.advm"), new java.util.ArrayList<ResourceAttribute>(), true, true);
         fail("bad volume name taken");
      }
      catch (UpgradeException e)
      {
         assertEquals(PrCrMsgID.FAILED_UPGRADE_DEPENDENCIES, e.getMessageKey());
      }
      // resources whose device the storage no longer has
      CRSResourceImpl gone = register("NAME", "ora.DATA.GONE.advm", "TYPE", "ora.volume.type",
         "VOLUME_DEVICE", "/dev/asm/gone-199");
      try
      {
         f.upgradeVolume12101To12102LastPhase();
         fail("volume of no device upgraded");
      }
      catch (UpgradeException e)
      {
         assertEquals(PrCaMsgID.VOLUME_UPGRADE_FAILED, e.getMessageKey());
      }
      finally
      {
         // Unregistered in finally so the device-less resource cannot make the same step fail in
         // upgradePath when it runs later.
         gone.unregister(true);
      }
      // The same device, now on a file system resource, must make the first ACFS step fail with
      // ACFS_UPGRADE_FAILED.
      gone = register("NAME", "ora.data.gone.acfs", "TYPE", "ora.acfs.type", "VOLUME_DEVICE", "/dev/asm/gone-199",
         "MOUNTPOINT_PATH", "/mnt/gone");
      try
      {
         f.upgradeACFS11202To11203FirstPhase();
         fail("file system of no device upgraded");
      }
      catch (UpgradeException e)
      {
         assertEquals(PrCaMsgID.ACFS_UPGRADE_FAILED, e.getMessageKey());
      }
      finally
      {
         gone.unregister(true);
      }
   }
}
