package oracle.cluster.deployment;

/**
 * The vault volume behind an attached volume device: its vault and its name.
 */
public class EDVUtilVolumeInfo
{
    private final String m_vault;
    private final String m_volume;

    /**
     * Both names are stored as given; neither is checked.
     */
    public EDVUtilVolumeInfo(String vault, String volume)
    {
        m_vault = vault;
        m_volume = volume;
    }

    public String getVaultName()
    {
        return m_vault;
    }

    public String getVolumeName()
    {
        return m_volume;
    }
}
