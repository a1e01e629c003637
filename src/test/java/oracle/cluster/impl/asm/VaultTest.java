/*
 * Exercises the vault side of ACFSFactory with the exascale facts file: vaults and vault volumes
 * are made, listed, looked up by name and vault or by device, attached, detached and removed. A
 * cluster file system is put on an attached vault volume through ASMFactoryImpl and found again by
 * mount point. Argument checks and attach-state errors are tested on their own. Each test uses its
 * own vault, v1 to v4, so runs in any order do not clash on creation.
 */
package oracle.cluster.impl.asm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import oracle.cluster.asm.ACFSFactory;
import oracle.cluster.asm.AsmClusterFileSystem;
import oracle.cluster.asm.EDVolume;
import oracle.cluster.asm.FSEnums;
import oracle.cluster.asm.FileSystemOptionalArgs;
import oracle.cluster.common.InvalidArgsException;
import oracle.cluster.util.AlreadyAttachedException;
import oracle.cluster.util.NotAttachedException;
import oracle.cluster.util.NotExistsException;
import oracle.ops.mgmt.cluster.Version;

import org.junit.Test;

/** Vaults and vault volumes on an Exascale host (the vault tools are there). */
public class VaultTest
{
    static
    {
        // Set in the static initializer so the facts file is chosen before any getInstance call.
        System.setProperty("cluster.facts", "src/test/resources/facts/exascale.properties");
    }

    /** Vaults created, listed and removed; volumes created, listed, found, attached, detached, removed. */
    @Test
    public void vaultsAndVolumes() throws Exception
    {
        ACFSFactory acfs = ACFSFactory.getInstance();
        acfs.createVault("v1");
        acfs.createVault("v2");
        assertTrue(acfs.getVaults().containsAll(List.of("v1", "v2")));
        // v2 exists only to show that removal drops it from getVaults.
        acfs.removeVault("v2");
        assertFalse(acfs.getVaults().contains("v2"));

        acfs.createEDVolume("vol1", "v1", 1024);
        acfs.createEDVolume("vol2", "v1", 2048);
        List<String> listed = new ArrayList<>();
        for (EDVolume v : acfs.getEDVolumes())
            listed.add(v.getName() + "@" + v.getVault() + ":" + v.getSize());
        // containsAll allows volumes from other tests in the list.
        assertTrue(listed.toString(), listed.containsAll(List.of("vol1@v1:1024", "vol2@v1:2048")));

        for (String name : new String[] {"vol1", "vol2"})
        {
            EDVolume vol = acfs.getEDVolume(name, "v1");
            assertFalse(vol.isAttached());
            vol.attach();
            assertTrue(vol.isAttached());
            // Only an attached volume has an attachment id and a device; the device lookup must
            // return the same id.
            assertNotNull(vol.getAttachmentId());
            EDVolume byDevice = acfs.getEDVolume(vol.getVolumeDevice());
            assertEquals(name, byDevice.getName());
            assertEquals(vol.getId(), byDevice.getId());
            // The size read back must equal the size given at creation: 1024 for vol1, 2048 for
            // vol2.
            assertEquals(name.equals("vol1") ? 1024 : 2048, (int) byDevice.getSize());
            // Detached so the remove below is allowed; attachStateErrors shows that an attached
            // volume cannot be removed.
            vol.detach();
            assertFalse(vol.isAttached());
        }

        acfs.getEDVolume("vol1", "v1").remove();
        try
        {
            // After remove, the name lookup must throw NotExistsException while vol2 in the same
            // vault stays.
            acfs.getEDVolume("vol1", "v1");
            fail("vol1 is still there");
        }
        catch (NotExistsException expected)
        {
        }
        assertEquals("vol2", acfs.getEDVolume("vol2", "v1").getName());
    }

    /** A cluster file system on an attached vault volume is found by its mount point. */
    @Test
    public void fileSystemOnVaultVolume() throws Exception
    {
        ACFSFactory acfs = ACFSFactory.getInstance();
        acfs.createVault("v4");
        EDVolume vol = acfs.createEDVolume("vol4", "v4", 1024);
        // Attached first, because getVolumeDevice throws NotAttachedException on a detached
        // volume.
        vol.attach();
        FileSystemOptionalArgs opts = new FileSystemOptionalArgs();
        opts.setVolumeDevicePath(vol.getVolumeDevice());
        opts.setMountPointPath("/mnt/vault4");
        opts.setFSType(FSEnums.FSTypeEnum.ACFS);
        opts.setNodeNames(new String[] {"node1", "node2"});
        // The options-object form of createAsmClusterFileSystem takes the device, mount point,
        // type and nodes from opts.
        AsmClusterFileSystem fs = ASMFactoryImpl.getInstance().createAsmClusterFileSystem(opts, new Version());
        assertEquals(fs.getName(), ASMFactoryImpl.getInstance().getAsmClusterFileSystemMtPnt("/mnt/vault4").getName());
    }

    /** An empty name or vault, or a size under 1 MB, is refused before the tools are asked. */
    @Test
    public void invalidArguments() throws Exception
    {
        ACFSFactory acfs = ACFSFactory.getInstance();
        // Rows are name, vault and size: an empty name, an empty vault, size 0, and a null size
        // passed through the Integer cast.
        Object[][] creates = {{"", "v", 10}, {"x", "", 10}, {"x", "v", 0}, {"x", "v", null}};
        for (Object[] c : creates)
        {
            try
            {
                acfs.createEDVolume((String) c[0], (String) c[1], (Integer) c[2]);
                fail("created " + List.of(c));
            }
            catch (InvalidArgsException expected)
            {
            }
        }
        // Each call gets an empty or null argument and must fail with InvalidArgsException.
        try { acfs.createVault(""); fail(); } catch (InvalidArgsException expected) { }
        try { acfs.removeVault(null); fail(); } catch (InvalidArgsException expected) { }
        try { acfs.getEDVolume("x", ""); fail(); } catch (InvalidArgsException expected) { }
        try { acfs.getEDVolume(""); fail(); } catch (InvalidArgsException expected) { }
    }

    /** A detached volume cannot be detached or give a device; an attached one cannot be attached or removed. */
    @Test
    public void attachStateErrors() throws Exception
    {
        ACFSFactory acfs = ACFSFactory.getInstance();
        acfs.createVault("v3");
        // Size 1 is the smallest size accepted, while 0 is refused in invalidArguments.
        EDVolume vol = acfs.createEDVolume("vol3", "v3", 1);
        try { vol.detach(); fail("detached a detached volume"); } catch (NotAttachedException expected) { }
        try { vol.getVolumeDevice(); fail(); } catch (NotAttachedException expected) { }
        vol.attach();
        try { vol.attach(); fail("attached an attached volume"); } catch (AlreadyAttachedException expected) { }
        // Removing an attached volume is refused, and the fresh lookup below confirms that the
        // failed attach and remove left it attached.
        try { vol.remove(); fail("removed an attached volume"); } catch (AlreadyAttachedException expected) { }
        assertTrue(acfs.getEDVolume("vol3", "v3").isAttached());
    }
}
