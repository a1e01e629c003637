package oracle.cluster.asm;

import oracle.cluster.database.InstanceException;
import oracle.cluster.server.Node;

/**
 * One instance of the storage instance resource: its resource instance on one node, with its
 * instance name and state. The detailed status (clients connected to it) is filled in by the
 * factory's getASMStatus(true).
 */
public interface ASMInstance
{
    /** The resource instance id, or the instance name when the id is not known. */
    String getName();

    /** The instance name, for example +ASM1. */
    String getUserAssignedName();

    /** The state as the resource manager reports it (ONLINE, OFFLINE, ...). */
    String getState() throws InstanceException;

    /** The node on which the instance runs or last ran. */
    Node node() throws InstanceException;

    /**
     * Integer, not int, so the count may be left null when no detail was fetched.
     */
    void setClientConnected(Integer clientConnected);

    /**
     * Filled in only by getASMStatus(true).
     */
    void setClientNames(String clientNames);
}
