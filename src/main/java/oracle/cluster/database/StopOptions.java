package oracle.cluster.database;

/**
 * Shutdown modes of an instance stop; toString() gives the value the resource takes ("abort").
 */
public enum StopOptions
{
    NORMAL, TRANSACTIONAL, IMMEDIATE, ABORT;

    @Override
    public String toString()
    {
        // Lower-cased name only, for example IMMEDIATE gives "immediate".
        return name().toLowerCase();
    }
}
