package oracle.cluster.impl.asm;

import oracle.cluster.asm.AsmClusterFileSystemException;
import oracle.cluster.asm.FileSystem;
import oracle.cluster.impl.crs.ResourceAttribute;

/**
 * Implements interface oracle.cluster.asm.FileSystem: a file system resource of a type other than
 * ACFS (ora.DISKGROUP.VOLUME.fs), always a cluster resource.
 */
public class FileSystemImpl extends AsmBaseFileSystemImpl implements FileSystem
{
    //package constructor; the resource need not be registered yet
    FileSystemImpl(ResourceAttribute nameAttr) throws AsmClusterFileSystemException
    {
        // Name handling and the resource lookup are left to the base class; this type adds nothing
        // of its own.
        super(nameAttr);
    }
}
