package oracle.cluster.nodeapps;

import oracle.cluster.common.SoftwareModule;

/**
 * A listener registered with the resource manager: getName() is its resource name
 * (ora.LISTENER.lsnr), getUserAssignedName() its own name (LISTENER).
 */
public interface Listener extends SoftwareModule
{
    String getOracleHome() throws ListenerException;

    /** The network the listener listens on. */
    Network network() throws ListenerException;

    /** The subnet the listener listens on. */
    Subnet subnet() throws ListenerException;

    /** The storage network the listener depends on, or null when it depends on none. */
    ASMNetwork asmnetwork() throws ListenerException;
}
