package oracle.cluster.asm;

import oracle.cluster.common.SoftwareModule;
import oracle.cluster.crs.CRSResource;
import oracle.cluster.util.NotExistsException;

/**
 * A volume of a disk group, registered as a resource named ora.DISKGROUP.VOLUME.advm.
 */
public interface Volume extends SoftwareModule
{
    /**
     * @return the volume name (upper case, as in the resource name)
     */
    String getVolumeName();

    /**
     * @return the name of the disk group holding this volume (upper case)
     */
    String getDiskGroup();

    /**
     * @return the volume device path as registered
     */
    String getVolumeDevice() throws VolumeException;

    /**
     * @return the canonical form of the volume device path
     */
    String getCanonicalVolumeDevice() throws VolumeException;

    /**
     * Narrows the failure type of SoftwareModule.crsResource to VolumeException.
     */
    CRSResource crsResource() throws NotExistsException, VolumeException;
}
