package oracle.cluster.asm;

import oracle.cluster.crs.ActionStatus;

/**
 * The interface <code>IOSActionStatus</code> provides status for a
 * specific <code>start</code> or <code>stop</code> action for an instance of an I/O Server
 * module such as Database or ASM or ClusterASM. Typically, this status
 * can be <code>FAILED</code> or <code>SUCCEEDED</code>.
 * <P>
 * Note that all the methods are not
 * applicable to all configurations and are implemented to throw
 * <code>UnsupportedOperationException</code>.
 * 
 * @see CompositeIOSActionStatus
 */
public interface IOSActionStatus extends ActionStatus {

	/**
	 * Returns the <code>ASMInstance</code> connected to by the DB
	 * instance, <code>null</code> if unsuccessful. Applicable to only Database
	 * module.
	 * 
	 * @throws UnsupportedOperationException
	 */
	ASMInstance getConnectedASMInst();
}
