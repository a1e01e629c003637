package oracle.cluster.database;

import oracle.cluster.common.SoftwareModuleException;
import oracle.ops.mgmt.nls.MessageKey;

/**
 * Failure concerning one instance of a database or storage instance set.
 */
public class InstanceException extends SoftwareModuleException
{
    public InstanceException(MessageKey key, Object... args)
    {
        super(key, args);
    }

    /**
     * Message, key and warning flag come from cause when applicable.
     */
    public InstanceException(Throwable cause)
    {
        super(cause);
    }
}
