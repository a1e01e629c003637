/*
 * Registers a disk group, a primary and an auxiliary volume and a file system on them, starts it,
 * and checks through assertInfo that the same ACFSInfo comes back whether asked by mount point, by
 * disk group and volume names, or by volume device. Stopping the file system on node1 makes the
 * info report isNodeLocal; stopping it everywhere makes the device lookup fail with
 * FS_NOT_MOUNTED. A path that is no mount point gives NotExistsException with
 * ACFSINFO_INVALID_MOUNTPOINT.
 */
package oracle.cluster.impl.asm;

import static org.junit.Assert.*;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

import oracle.cluster.asm.ACFSInfo;
import oracle.cluster.asm.AsmClusterFileSystem;
import oracle.cluster.asm.AsmClusterFileSystemException;
import oracle.cluster.asm.AuxiliaryADVMInfo;
import oracle.cluster.impl.server.ServerFactoryImpl;
import oracle.cluster.resources.PrCaMsgID;
import oracle.cluster.util.NotExistsException;
import oracle.ops.mgmt.cluster.Version;

/** The information of a mounted file system, asked by mount point, by names and by device. */
public class ACFSInfoTest
{
    static
    {
        // VOL5 (2048 MB, /dev/asm/vol5-106) holds a file system with auxiliary volume AUX5 (512 MB)
        System.setProperty("cluster.facts", "src/test/resources/facts/filesystems.properties");
    }

    /**
     * Device paths of the two volumes; they are passed to createVolume and compared with what
     * ACFSInfo reports.
     */
    private static final String DEV = "/dev/asm/vol5-106", AUX = "/dev/asm/aux5-107";

    private static void assertInfo(ACFSInfo info, boolean nodeLocal) throws Exception
    {
        assertEquals(DEV, info.getPrimaryVolumeDevice());
        assertEquals(DEV, info.getPrimaryVolume().getVolumeDevice());
        assertEquals("VOL5", info.getVolumeLabel());
        assertEquals("DATA", info.getPrimaryVolume().getDiskgroup());
        // Sizes are in bytes: shifting MB left by 20 multiplies by 1048576, so 2048 MB is
        // 2147483648; the L suffix keeps the shift in long arithmetic.
        assertEquals(2048L << 20, info.getVolumeSize());
        assertEquals(106, info.getVolumeMinor());
        assertEquals(2, info.getVolumeCount());
        // The total counts both volumes: (2048 + 512) << 20 = 2684354560 bytes.
        assertEquals((2048L + 512) << 20, info.getTotalSize());
        // Free space is the total less 32 MB, that is 2528 MB.
        assertEquals((2048L + 512 - 32) << 20, info.getTotalFreeSpace());
        assertEquals(new Version().toString(), info.getOnDiskVersion());
        List<AuxiliaryADVMInfo> aux = info.getAuxiliaryVolumes();
        assertEquals(1, aux.size());
        assertEquals(AUX, aux.get(0).getVolumeDevice());
        assertEquals(512L << 20, aux.get(0).getSize());
        // The auxiliary volume's accelerator version must equal the on-disk version, which is
        // itself the default Version string.
        assertEquals(info.getOnDiskVersion(), aux.get(0).getAcceleratorVersion());
        assertEquals(nodeLocal, info.isNodeLocal());
    }

    @Test
    public void infoByMountPointNamesAndDevice() throws Exception
    {
        ASMFactoryImpl f = ASMFactoryImpl.getInstance();
        // The DATA disk group is registered first, since both volumes below are created in it.
        FileSystemTest.registerDiskGroup();
        f.createVolume(DEV, "DATA", "VOL5");
        f.createVolume(AUX, "DATA", "AUX5");
        AsmClusterFileSystem fs = f.createAsmClusterFileSystem(DEV, "VOL5", "DATA", "/mnt/acfs5", new Version());
        fs.start();

        // The mount point is given with a trailing slash here and without one further down; both
        // must resolve to the same file system.
        assertInfo(f.getACFSInfo("/mnt/acfs5/"), false);
        assertInfo(f.getACFSInfo("DATA", "VOL5"), false);
        assertInfo(f.getACFSInfo4VolDevice(DEV), false);

        // mounted on another node only: asked there
        fs.stop(Collections.singletonList(ServerFactoryImpl.getInstance().getNode("node1")), false);
        assertInfo(f.getACFSInfo("/mnt/acfs5"), true);
        // Stopped on every node, so no node can answer for the device.
        fs.stop(false);
        try
        {
            f.getACFSInfo4VolDevice(DEV);
            fail("info of an unmounted file system");
        }
        catch (AsmClusterFileSystemException e)
        {
            assertEquals(PrCaMsgID.FS_NOT_MOUNTED, e.getMessageKey());
        }
    }

    @Test
    public void noACFSMountPoint() throws Exception
    {
        try
        {
            ASMFactoryImpl.getInstance().getACFSInfo("/mnt/none");
            fail("info for a path that is no mount point");
        }
        catch (NotExistsException e)
        {
            assertEquals(PrCaMsgID.ACFSINFO_INVALID_MOUNTPOINT, e.getMessageKey());
        }
    }
}
