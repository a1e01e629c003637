package oracle.cluster.database;

/**
 * Open modes of an instance start; toString() gives the value the resource takes ("mount").
 */
public enum StartOptions
{
    NOMOUNT, MOUNT, OPEN, READ_ONLY, RESTRICT;

    @Override
    public String toString()
    {
        // READ_ONLY becomes "read only": lower case, underscore turned into a space.
        return name().toLowerCase().replace('_', ' ');
    }
}
