package oracle.cluster.asm;

import oracle.cluster.crs.CompositeActionStatus;
import oracle.cluster.server.Node;

/**
 * The interface <code>CompositeIOSActionStatus</code> is a container for multiple
 * <code>IOSActionStatus</code> objects.
 * 
 * @see IOSActionStatus
 * @see IOSModuleBase#start
 * @see IOSModuleBase#stop
 */
public interface CompositeIOSActionStatus extends CompositeActionStatus {

	/**
	 * Returns the <code>IOSActionStatus</code> corresponding to the Server.
	 * 
	 * @param server
	 *            <code>Server</code>
	 * 
	 * @return The corresponding <code>IOSActionStatus</code>; returns
	 *         <code>NULL</code> if not found.
	 */
	IOSActionStatus getIOSActionStatus(Node server);
}
