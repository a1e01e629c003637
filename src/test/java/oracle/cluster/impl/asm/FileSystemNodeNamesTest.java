/*
 * Checks that a mount point is taken only on the nodes it is placed on, when one node name begins
 * with another: two ext4 file systems share /mnt/data, first on node11 and then on node1.
 */
package oracle.cluster.impl.asm;

import static org.junit.Assert.assertEquals;

import oracle.cluster.asm.FSEnums;
import oracle.cluster.asm.FileSystemOptionalArgs;
import oracle.ops.mgmt.cluster.Version;

import org.junit.Test;

/** File systems placed on nodes whose names are part of one another (node1, node11). */
public class FileSystemNodeNamesTest
{
    static
    {
        // Set when the class loads, before any test method runs.
        System.setProperty("cluster.facts", "src/test/resources/facts/nodenames.properties");
    }

    /** A mount point used on node11 is still free on node1. */
    @Test
    public void mountPointInUseOnOtherNodeOnly() throws Exception
    {
        ASMFactoryImpl f = ASMFactoryImpl.getInstance();
        FileSystemTest.registerDiskGroup();
        // Each row is device path, volume name and the one node to place it on; node1 is a prefix
        // of node11.
        String[][] placed = { {"/dev/asm/vol1-101", "VOL1", "node11"}, {"/dev/asm/vol2-102", "VOL2", "node1"} };
        for (String[] p : placed)
        {
            f.createVolume(p[0], "DATA", p[1]);
            FileSystemOptionalArgs opts = new FileSystemOptionalArgs();
            opts.setVolumeDevicePath(p[0]);
            opts.setMountPointPath("/mnt/data");
            opts.setFSType(FSEnums.FSTypeEnum.EXT4);
            opts.setNodeNames(new String[] { p[2] });
            opts.setIsEXCDevicePath(false);
            f.createFileSystem(opts, new Version());
        }
        // Reaching this line means the second create was not refused.
        assertEquals("ora.data.vol2.fs", f.getFileSystem("VOL2", "DATA").getName());
    }
}
