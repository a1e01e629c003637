package oracle.cluster.nodeapps;

import oracle.cluster.common.SoftwareModuleException;
import oracle.ops.mgmt.nls.MessageKey;

/**
 * Failure to look up or drive a listener or a network.
 */
public class ListenerException extends SoftwareModuleException
{
    public ListenerException(MessageKey key, Object... args)
    {
        super(key, args);
    }

    /**
     * Used to wrap resource manager failures, e.g. CRSException in NodeAppsFactoryImpl.
     */
    public ListenerException(Throwable cause)
    {
        super(cause);
    }
}
