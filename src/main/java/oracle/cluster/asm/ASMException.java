package oracle.cluster.asm;

import oracle.cluster.common.SoftwareModuleException;
import oracle.ops.mgmt.nls.MessageKey;

/**
 * Failure of an operation on the storage instance, its groups, disk groups or proxies.
 */
public class ASMException extends SoftwareModuleException
{
    public ASMException(MessageKey key, Object... args)
    {
        super(key, args);
    }

    public ASMException(MessageKey key, Throwable cause, Object... args)
    {
        super(key, cause, args);
    }

    /**
     * Takes message, key and warning flag from cause when cause is a ManageableEntityException.
     */
    public ASMException(Throwable cause)
    {
        super(cause);
    }
}
