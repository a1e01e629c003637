package oracle.cluster.asm;

/**
 * An ACFS file system resource on a volume device (an ADVM volume or an EXC device).
 */
public interface AsmClusterFileSystem extends AsmBaseFileSystem
{
    /**
     * On Windows, grants the install group's permissions on the file system resource; does
     * nothing elsewhere.
     */
    void ntGrantAclsForTransparentHA() throws AsmClusterFileSystemException;
}
