package oracle.cluster.deployment;

/**
 * One volume as the storage tool lists it: its device path and its size in MB.
 */
public class VolumeInfo
{
    private final String m_device;
    private final int m_sizeMB;

    /**
     * Held as int megabytes, so the largest size is 2,147,483,647 MB, about 2 PiB.
     */
    public VolumeInfo(String device, int sizeMB)
    {
        m_device = device;
        m_sizeMB = sizeMB;
    }

    public String getDevice()
    {
        return m_device;
    }

    /** The size in MB. */
    public int getSize()
    {
        return m_sizeMB;
    }
}
