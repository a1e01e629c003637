/*
 * Drives the factory's file-system calls, with the cluster.facts property pointing at a properties
 * file. The first test creates ACFS and other-type resources on volumes of disk group DATA, then
 * looks them up, starts, stops, relocates, changes and removes them. A second test checks the
 * minimum ACFS volume size and that one mount point, in any spelling, serves only one file system.
 * A third checks resource-name forms, mount-point normalisation and which creator accepts which
 * type. The static helpers build argument objects and turn result lists into name lists, so
 * results compare as plain lists.
 */
package oracle.cluster.impl.asm;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import oracle.cluster.asm.AsmBaseFileSystem;
import oracle.cluster.asm.AsmClusterFileSystem;
import oracle.cluster.asm.AsmClusterFileSystemException;
import oracle.cluster.asm.FSEnums;
import oracle.cluster.asm.FileSystem;
import oracle.cluster.asm.FileSystemOptionalArgs;
import oracle.cluster.impl.crs.CRSEntity;
import oracle.cluster.impl.crs.CRSFactoryImpl;
import oracle.cluster.impl.server.ServerFactoryImpl;
import oracle.cluster.resources.PrCaMsgID;
import oracle.cluster.server.Node;
import oracle.cluster.util.NotExistsException;
import oracle.ops.mgmt.cluster.Version;

/** File systems registered, found, driven and removed through the factory. */
public class FileSystemTest
{
    static
    {
        // Set when the class loads, before any test method; FileSystemNodeNamesTest reuses
        // registerDiskGroup under its own facts file.
        System.setProperty("cluster.facts", "src/test/resources/facts/filesystems.properties");
    }

    /** The disk group DATA that the volumes' resources depend on. */
    static void registerDiskGroup() throws Exception
    {
        CRSFactoryImpl crs = CRSFactoryImpl.getInstance();
        // A resource named ora.DATA.dg of type ora.diskgroup.type; the volumes created below name
        // their disk group as DATA.
        crs.create(CRSEntity.Type.Resource, Arrays.asList(crs.create("NAME", "ora.DATA.dg"),
                                                          crs.create("TYPE", "ora.diskgroup.type")));
    }

    /**
     * Turns a node name into the Node that start, stop, relocate and isRunning take.
     */
    private static Node node(String name) throws Exception
    {
        return ServerFactoryImpl.getInstance().getNode(name);
    }

    private static List<String> names(List<? extends AsmBaseFileSystem> fsList)
    {
        // Names keep the list's order, so assertEquals against Arrays.asList also checks order;
        // containsAll is used where order or extra entries may differ.
        String[] n = new String[fsList.size()];
        for (int i = 0; i < n.length; i++)
            n[i] = fsList.get(i).getName();
        return Arrays.asList(n);
    }

    private static FileSystemOptionalArgs args(String device, String mountPoint, FSEnums.FSTypeEnum type)
            throws Exception
    {
        // Only device, mount point and type are set; callers add nodes, server pools or the EXC
        // flag as each create needs.
        FileSystemOptionalArgs opts = new FileSystemOptionalArgs();
        opts.setVolumeDevicePath(device);
        opts.setMountPointPath(mountPoint);
        opts.setFSType(type);
        return opts;
    }

    @Test
    public void fileSystemLifecycle() throws Exception
    {
        ASMFactoryImpl f = ASMFactoryImpl.getInstance();
        registerDiskGroup();
        String dev = "/dev/asm/vol1-101";
        // The volume is created first; the file system below is placed on it by device path.
        f.createVolume(dev, "DATA", "VOL1");
        // The single user oracle given here is what getMountUsers returns further down.
        AsmClusterFileSystem acfs = f.createAsmClusterFileSystem(dev, "VOL1", "DATA", "/mnt/acfs1",
                new String[] { "oracle" }, "rw", "first", null, new Version());
        // ACFS resources end in .acfs, with disk group and volume lowercased.
        assertEquals("ora.data.vol1.acfs", acfs.getName());

        // another type: an ext4 cluster resource on two nodes
        f.createVolume("/dev/asm/vol2-102", "DATA", "VOL2");
        FileSystemOptionalArgs opts = args("/dev/asm/vol2-102", "/mnt/ext4", FSEnums.FSTypeEnum.EXT4);
        // Pinned to node1 and node2 only, which is why it never runs on node3 below.
        opts.setNodeNames(new String[] { "node1", "node2" });
        opts.setIsEXCDevicePath(false);
        FileSystem ext4 = f.createFileSystem(opts, new Version());
        assertEquals("ora.data.vol2.fs", ext4.getName());

        // found by device, mount point, volume and disk group; listed
        assertEquals(acfs.getName(), f.getAsmClusterFileSystem(dev).getName());
        assertEquals(acfs.getName(), f.getAsmClusterFileSystemMtPnt("/mnt/acfs1").getName());
        assertEquals(acfs.getName(), f.getFileSystem("VOL1", "DATA").getName());
        assertEquals(ext4.getName(), f.getFileSystem("VOL2", "DATA").getName());
        assertEquals(ext4.getName(), f.getFileSystem("/dev/asm/vol2-102").getName());
        // getFileSystem by device path also returns the ACFS one, which carries the mount point
        // given at creation.
        assertEquals("/mnt/acfs1", f.getFileSystem(dev).getMountPoint());
        assertEquals(Arrays.asList(acfs.getName()), names(f.getAsmClusterFileSystems()));
        assertTrue(names(f.getFileSystems()).containsAll(Arrays.asList(acfs.getName(), ext4.getName())));
        // The trailing slash still matches /mnt/ext4, and each mount point returns only its own
        // file system.
        assertEquals(Arrays.asList(ext4.getName()), names(f.getValidationFileSystems("/mnt/ext4/", false)));
        assertEquals(Arrays.asList(acfs.getName()), names(f.getValidationFileSystems("/mnt/acfs1", false)));

        // start and stop, all nodes and one node
        acfs.start();
        // start with no node list starts it on all three nodes, unlike the ext4 resource, which is
        // limited to two.
        assertTrue(acfs.isRunning(node("node1")) && acfs.isRunning(node("node3")));
        // Stopping on node3 alone leaves node2 running; stop(false) then stops it everywhere.
        acfs.stop(Collections.singletonList(node("node3")), false);
        assertTrue(acfs.isRunning(node("node2")));
        assertFalse(acfs.isRunning(node("node3")));
        acfs.stop(false);
        assertFalse(acfs.isRunning());
        // Started on node1 only; relocateTo moves it, so it runs on node2 and no longer on node1.
        ext4.start(Collections.singletonList(node("node1")));
        assertTrue(ext4.isRunning(node("node1")));
        assertFalse(ext4.isRunning(node("node2")));
        ext4.relocateTo(node("node2"), false);
        assertTrue(ext4.isRunning(node("node2")));
        assertFalse(ext4.isRunning(node("node1")));
        ext4.stop(false);

        // users, mount owner, group, permissions, options, description
        assertEquals(Arrays.asList("oracle"), acfs.getMountUsers());
        // addUser then removeUser leaves just grid; setUser replaces the whole list in the order
        // given.
        acfs.addUser("grid");
        acfs.removeUser("oracle");
        assertArrayEquals(new String[] { "grid" }, acfs.getUsers());
        acfs.setUser(new String[] { "oracle", "root" });
        assertArrayEquals(new String[] { "oracle", "root" }, acfs.getUsers());
        acfs.setMountOwner("grid");
        FileSystemOptionalArgs mod = new FileSystemOptionalArgs();
        mod.setMountGroup("asmadmin");
        mod.setMountPerm("750");
        mod.setFSOptions("ro");
        mod.setDescription("changed");
        // acfs is fetched again before the getters, so they read what the factory now returns for
        // the device.
        acfs.modifyClusterResource(mod);
        acfs = f.getAsmClusterFileSystem(dev);
        assertEquals("grid", acfs.getMountOwner());
        assertEquals("asmadmin", acfs.getMountGroup());
        assertEquals("750", acfs.getMountPerms());
        assertEquals("ro", acfs.getFSOptions());
        assertEquals("changed", acfs.getFSDescription());

        // disable keeps it from starting; enable lets startFileSystems start the ones given
        acfs.disable();
        try
        {
            f.startFileSystems(new String[] { "VOL1" }, new String[] { "DATA" });
            fail("started while disabled");
        }
        catch (AsmClusterFileSystemException expected)
        {
        }
        assertFalse(acfs.isRunning());
        acfs.enable();
        // The two arrays pair up index by index: VOL1 with DATA, VOL2 with DATA.
        f.startFileSystems(new String[] { "VOL1", "VOL2" }, new String[] { "DATA", "DATA" });
        assertTrue(acfs.isRunning() && ext4.isRunning());
        // ext4 is still limited to node1 and node2, so starting it everywhere leaves node3 without
        // it.
        assertFalse(ext4.isRunning(node("node3")));

        // a volume made, formatted, registered and mounted in one call
        f.createACFSFileSystem("DATA", "NEWFS", "/mnt/newfs", 1024);
        AsmClusterFileSystem newfs = f.getAsmClusterFileSystemMtPnt("/mnt/newfs");
        assertEquals("ora.data.newfs.acfs", newfs.getName());
        assertTrue(newfs.isRunning(node("node2")));

        // remove unregisters it
        acfs.stop(false);
        acfs.remove(false);
        ext4.remove(true);
        try
        {
            // Both lookups must now throw NotExistsException, one by device path for each type.
            f.getAsmClusterFileSystem(dev);
            fail("still registered");
        }
        catch (NotExistsException expected)
        {
        }
        try
        {
            f.getFileSystem("/dev/asm/vol2-102");
            fail("still registered");
        }
        catch (NotExistsException expected)
        {
        }
    }

    /** The volume must hold getACFSRequiredVolumeSize() MB; a mount point may serve one file system. */
    @Test
    public void sizeAndMountPointChecks() throws Exception
    {
        ASMFactoryImpl f = ASMFactoryImpl.getInstance();
        // SMALL is the volume below the required size; VOL3 and VOL4 are used for the mount-point
        // clash.
        f.createVolume("/dev/asm/small-105", "DATA", "SMALL");
        f.createVolume("/dev/asm/vol3-103", "DATA", "VOL3");
        f.createVolume("/dev/asm/vol4-104", "DATA", "VOL4");
        int required = ASMFactoryImpl.getACFSRequiredVolumeSize();
        // The no-argument size lies above 256 and at most 1024, equals the size for 3 and is more
        // than the size for 1, so a larger argument means a larger requirement.
        assertTrue(256 < required && required <= 1024);
        assertEquals(required, ASMFactoryImpl.getACFSRequiredVolumeSize(3));
        assertTrue(ASMFactoryImpl.getACFSRequiredVolumeSize(1) < required);
        try
        {
            f.createAsmClusterFileSystem(args("/dev/asm/small-105", "/mnt/small", FSEnums.FSTypeEnum.ACFS),
                                         new Version());
            fail("small volume accepted");
        }
        catch (AsmClusterFileSystemException e)
        {
            // The key tells this refusal apart from the mount-point refusals checked below.
            assertEquals(PrCaMsgID.SMALL_VOLUME_SIZE_FOR_ACFS, e.getMessageKey());
        }
        AsmClusterFileSystem fs = f.createAsmClusterFileSystem(
                args("/dev/asm/vol3-103", "/mnt/used", FSEnums.FSTypeEnum.ACFS), new Version());
        // Upper-cased because only the disk group, not its case, is checked.
        assertEquals("DATA", fs.getDiskGroup().toUpperCase());
        // the same mount point, also in another spelling, for ACFS and for another type
        try
        {
            // /mnt//used/ has a doubled and a trailing slash, yet counts as the same mount point
            // as /mnt/used.
            f.createAsmClusterFileSystem("/dev/asm/vol4-104", "VOL4", "DATA", "/mnt//used/", new Version());
            fail("mount point used twice");
        }
        catch (AsmClusterFileSystemException e)
        {
            assertEquals(PrCaMsgID.FS_MOUNTPOINT_IN_USE, e.getMessageKey());
        }
        FileSystemOptionalArgs opts = args("/dev/asm/vol4-104", "/mnt/used", FSEnums.FSTypeEnum.EXT3);
        // Placed by server pool instead of node list; the clash is found regardless of type or
        // placement.
        opts.setServerPools(new String[] { "Generic" });
        opts.setIsEXCDevicePath(false);
        try
        {
            f.createFileSystem(opts, new Version());
            fail("mount point used twice");
        }
        catch (AsmClusterFileSystemException e)
        {
            assertEquals(PrCaMsgID.FS_MOUNTPOINT_IN_USE, e.getMessageKey());
        }
        // Removes the one file system this test registered.
        fs.remove(true);
    }

    /** Resource names, the internal mount point form and the file-system type checks. */
    @Test
    public void namesAndTypes() throws Exception
    {
        ASMFactoryImpl f = ASMFactoryImpl.getInstance();
        // The same disk group and volume give .acfs for ACFS and .fs otherwise.
        assertEquals("ora.data.vol1.acfs", f.generateFSResourceName("DATA", "VOL1", true));
        assertEquals("ora.data.vol1.fs", f.generateFSResourceName("DATA", "VOL1", false));
        // From /dev/asm/vol1-123 the part after the dash, 123, takes the disk group's place and
        // vol1 is the volume.
        assertEquals("ora.123.vol1.acfs", f.generateODAFSResourceName("/dev/asm/vol1-123", true));
        // The leading @ of @Vault1 is dropped and the rest lowercased to vault1; vol1 is the last
        // element of the device path.
        assertEquals("ora.vault1.vol1.fs", f.generateEXCFSResourceName("/dev/exc/vol1", "@Vault1", false));
        try
        {
            // A disk group of one space counts as blank and is refused.
            f.generateFSResourceName(" ", "VOL1", true);
            fail("blank disk group accepted");
        }
        catch (AsmClusterFileSystemException expected)
        {
        }
        // Trims the spaces, resolves x/.. and drops the trailing slash: " /mnt/x/../a/ " becomes
        // /mnt/a.
        assertEquals("/mnt/a", ASMFactoryImpl.getInternalMountPoint(" /mnt/x/../a/ "));

        assertTrue(f.isSupportedFSType(FSEnums.FSTypeEnum.ACFS));
        assertTrue(f.isSupportedFSType(FSEnums.FSTypeEnum.EXT4));
        assertFalse(f.isSupportedFSType(FSEnums.FSTypeEnum.NTFS));
        FileSystemOptionalArgs opts = args("/dev/asm/vol1-101", "/mnt/t", FSEnums.FSTypeEnum.NTFS);
        opts.setNodeNames(new String[] { "node1" });
        opts.setIsEXCDevicePath(false);
        try
        {
            f.createFileSystem(opts, new Version());
            fail("unsupported type accepted");
        }
        catch (AsmClusterFileSystemException e)
        {
            assertEquals(PrCaMsgID.UNSUPPORTED_PLATFORM_FS_TYPE, e.getMessageKey());
        }
        // The same arguments with ACFS are refused by createFileSystem, and with EXT3 by
        // createAsmClusterFileSystem, so each creator takes only its own side; only that a key is
        // set is checked.
        opts.setFSType(FSEnums.FSTypeEnum.ACFS);
        try
        {
            f.createFileSystem(opts, new Version());
            fail("ACFS accepted by createFileSystem");
        }
        catch (AsmClusterFileSystemException e)
        {
            assertNotNull(e.getMessageKey());
        }
        opts.setFSType(FSEnums.FSTypeEnum.EXT3);
        try
        {
            f.createAsmClusterFileSystem(opts, new Version());
            fail("EXT3 accepted by createAsmClusterFileSystem");
        }
        catch (AsmClusterFileSystemException e)
        {
            assertNotNull(e.getMessageKey());
        }
    }
}
