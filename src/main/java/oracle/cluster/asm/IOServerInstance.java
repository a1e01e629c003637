package oracle.cluster.asm;

import oracle.cluster.database.InstanceException;
import oracle.cluster.server.Node;

/**
 * One instance of an I/O Server: the resource instance of the I/O Server resource on one node,
 * with its instance name and state. The detailed status (clients connected to it, the storage
 * instance it is connected to) is filled in by the factory's getIOSStatus(true).
 *
 * @see IOServer#allInstances()
 */
public interface IOServerInstance
{
    /**
     * Returns the resource instance id of this instance.
     */
    String getName();

    /**
     * Returns the instance name, for example +IOS1.
     */
    String getUserAssignedName();

    /**
     * Returns the state of the instance as the resource manager reports it (ONLINE, OFFLINE, ...).
     */
    String getState() throws InstanceException;

    /**
     * Returns the node on which the instance runs or last ran.
     */
    Node node() throws InstanceException;

    /**
     * Integer, not int, so the count can stay null when status was fetched without detail.
     */
    void setClientConnected(Integer clientConnected);

    /**
     * Filled in only by getIOSStatus(true).
     */
    void setClientNames(String clientNames);

    /**
     * instName is the storage instance this I/O server instance is connected to, as
     * getIOSStatus(true) reports.
     */
    void setConnectedToInstance(String instName);
}
