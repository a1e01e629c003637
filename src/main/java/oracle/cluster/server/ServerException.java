package oracle.cluster.server;

import oracle.cluster.common.ManageableEntityException;
import oracle.ops.mgmt.nls.MessageKey;

/**
 * Failure to look up the cluster's servers (nodes, server pools).
 */
public class ServerException extends ManageableEntityException
{
    /**
     * The key names the failure, and args are the values it reports, passed on unchanged.
     */
    public ServerException(MessageKey key, Object... args)
    {
        super(key, args);
    }

    public ServerException(Throwable cause)
    {
        super(cause);
    }
}
