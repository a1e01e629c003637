package oracle.cluster.database;

import oracle.cluster.common.SoftwareModuleException;
import oracle.ops.mgmt.nls.MessageKey;

/**
 * Failure to look up or change a database.
 */
public class DatabaseException extends SoftwareModuleException
{
    public DatabaseException(MessageKey key, Object... args)
    {
        super(key, args);
    }

    /**
     * Message, key and warning flag come from cause when applicable.
     */
    public DatabaseException(Throwable cause)
    {
        super(cause);
    }
}
