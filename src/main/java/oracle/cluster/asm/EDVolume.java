package oracle.cluster.asm;

import oracle.cluster.util.AlreadyAttachedException;
import oracle.cluster.util.AlreadyExistsException;
import oracle.cluster.util.NotAttachedException;

/**
 * The EDVolume class provides an interface for the management of ADVM volume.
 *
 */
public interface EDVolume
{
    /**
     * Creates a database volume.
     *
     * @param volumeSize The size of the volume to be created in MB.
     *
     * @Throws AlreadyExistsException  If volume already exists
     * @Throws VolumeException With techincal details and error code, if any error occurs during volume create operation
     */
    public void create (Integer volumeSize)
        throws AlreadyExistsException, VolumeException;

    /**
     * Attach volume to an ASM instance.
     *
     * @Throws AlreadyAttachedException If volume is already attached
     * @Throws VolumeException With techincal details and error code, if any error occurs during volume attach operation
     */
    public void attach ()
        throws AlreadyAttachedException, VolumeException;

    /**
     * Returns the status of volume
     *
     * @return TRUE, if the volume is attached to ASM instance, FALSE otherwise.
     *
     * @Throws VolumeException With techincal details and error code, if any error occurs
     * 			during the volume attach status call.
     */
    public Boolean isAttached ()
        throws VolumeException;

    /**
     * Detaches the volume from ASM instance
     *
     * @Throws NotAttachedException      If volume is not attached
     * @Throws VolumeException           With techincal details and error code,
     *                                   If any error occurs during the volume deattach call.
     */
    public void detach ()
        throws NotAttachedException,
               VolumeException;

    /**
     * Removes the volume from ASM instance.
     *
     * @Throws AlreadyAttachedException  If volume is attached
     * @Throws VolumeException           With techincal details and error code,
     *                                   If any error occurs during volume remove operation
     */
    public void remove ()
        throws AlreadyAttachedException, VolumeException;

    /**
     * Returns the name of volume.
     *
     * @return String the name of volume.
     *
     * @Throws VolumeException With techincal details and error code, if any error occurs
     */
    public String getName ()
        throws VolumeException;

    /**
     * Returns the vault name of volume.
     *
     * @return String the vault name of volume.
     *
     * @Throws VolumeException With techincal details and error code, if any error occurs
     */
    public String getVault ()
        throws VolumeException;

    /**
     * Returns the ID of volume.
     *
     * @return Integer the ID of volume.
     *
     * @Throws VolumeException With techincal details and error code, if any error occurs
     */
    public Integer getID ()
        throws VolumeException;

    /**
     * Returns the Id of volume.
     *
     * @return String the Id of volume.
     *
     * @Throws VolumeException With techincal details and error code, if any error occurs
     */
    public String getId ()
        throws VolumeException;

    /**
     * Returns the size of volume.
     *
     * @return Integer the size of volume in MB.
     *
     * @Throws VolumeException With techincal details and error code, if any error occurs
     */
    public Integer getSize ()
        throws VolumeException;

    /**
     * Returns the ID of attached device if volume is attached,
     * else throws an exception.
     *
     * @return Integer the ID of attached device
     *
     * @Throws NotAttachedException If any, if the volume is not attached
     * @Throws VolumeException With techincal details and error code, if any error occurs
     *                    while getting the attached device ID.
     */
    public Integer getAttachmentID ()
        throws NotAttachedException,
               VolumeException;

    /**
     * Returns the attachment ID of attached device if volume is attached,
     * else throws an exception.
     *
     * @return String the attachment ID of attached device
     *
     * @Throws NotAttachedException If any, if the volume is not attached
     * @Throws VolumeException With techincal details and error code, if any error occurs
     *                    while getting the attached device ID.
     */
    public String getAttachmentId ()
        throws NotAttachedException,
               VolumeException;

    /**
     * Returns the name of attached device if volume is attached,
     * else throws an exception.
     *
     * @return String the name of attached device.
     *
     * @Throws NotAttachedException If volume is not attached
     * @Throws VolumeException With techincal details and error code, if any error occurs
     */
    public String getAttachmentName ()
        throws NotAttachedException,
               VolumeException;

    /**
     * Returns the device file path of the volume if its attached,
     * else throws an exception.
     *
     * @return String the volume device.
     *
     * @Throws NotAttachedException If volume is not attached
     * @Throws VolumeException With techincal details and error code, if any error occurs
     */
    public String getVolumeDevice ()
        throws NotAttachedException,
               VolumeException;
}
