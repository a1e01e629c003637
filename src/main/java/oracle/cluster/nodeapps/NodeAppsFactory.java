package oracle.cluster.nodeapps;

import java.util.List;

import oracle.cluster.impl.nodeapps.NodeAppsFactoryImpl;
import oracle.cluster.util.NotExistsException;

/**
 * Entry point to the node applications registered with the resource manager: the listeners.
 */
public abstract class NodeAppsFactory
{
    /**
     * This always hands out the single NodeAppsFactoryImpl instance.
     */
    public static NodeAppsFactory getInstance()
    {
        return NodeAppsFactoryImpl.getInstance();
    }

    /** The listeners of the plain listener type; NotExistsException when there is none. */
    public abstract List<Listener> getListeners() throws NotExistsException, ListenerException;

    /** The storage listeners; NotExistsException when there is none. */
    public abstract List<Listener> getASMListeners() throws NotExistsException, ListenerException;

    /** The listener of that name (e.g. LISTENER), of any listener type. */
    public abstract Listener getListener(String name) throws NotExistsException, ListenerException;
}
