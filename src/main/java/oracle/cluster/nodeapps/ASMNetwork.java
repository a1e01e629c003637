package oracle.cluster.nodeapps;

import oracle.cluster.common.SoftwareModule;

/**
 * A network that carries the storage traffic (resource ora.asmnet<number>.asmnetwork).
 */
public interface ASMNetwork extends SoftwareModule, Network
{
    /** Whether the storage instances need the listeners of this network (hard dependency) or not. */
    enum DepType { MANDATORY, OPTIONAL }

    /** The subnet's address. */
    String subnetStr() throws ListenerException;
}
