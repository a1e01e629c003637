package oracle.cluster.asm;

/**
 * A file system resource of a type other than ACFS (for example ext3 or ext4) on a volume.
 */
public interface FileSystem extends AsmBaseFileSystem
{
}
