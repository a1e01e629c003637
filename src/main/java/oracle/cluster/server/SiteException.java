package oracle.cluster.server;

import oracle.cluster.common.ManageableEntityException;
import oracle.ops.mgmt.nls.MessageKey;

/**
 * Failure to look up the sites of an extended cluster.
 */
public class SiteException extends ManageableEntityException
{
    public SiteException(MessageKey key, Object... args)
    {
        super(key, args);
    }

    /**
     * Use this when a lower-level failure caused it, so that failure stays the cause.
     */
    public SiteException(Throwable cause)
    {
        super(cause);
    }
}
