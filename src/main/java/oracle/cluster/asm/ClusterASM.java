package oracle.cluster.asm;

import java.util.List;

import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.crs.CRSResource;
import oracle.cluster.crs.RelocateException;
import oracle.cluster.database.StartOptions;
import oracle.cluster.database.StopOptions;
import oracle.cluster.nodeapps.Listener;
import oracle.cluster.server.Node;
import oracle.cluster.util.AlreadyDisabledException;
import oracle.cluster.util.AlreadyEnabledException;
import oracle.cluster.util.AlreadyRunningException;
import oracle.cluster.util.AlreadyStoppedException;
import oracle.cluster.util.CompositeOperationException;
import oracle.cluster.util.NotExistsException;
import oracle.cluster.util.NotRunningException;

/**
 * A <code>ClusterASM</code> represents the cluster-wide ASM instance,
 * usually created at installation time for Oracle Grid Infrastructure.
 * <p>
 * Depending on the cluster configuration, this ASM instance may or may not execute locally on the server node.
 * To provide greater availability, a <code>ClusterASM</code> can be configured to execute on another server in the
 * cluster if the local ASM instance does not start on the local node. To ensure that the ASM instance executes on
 * the local node, set <code>count</code> equal to the number of instances that you want to run on each node,
 * usually 1.
 * 
 * <h3>Listeners</h3>
 * 
 * ASM can listen on multiple listeners.
 * 
 * @see ASM
 * @see ClusterASMConfig
 */
public interface ClusterASM extends ASM {

	/**
	 * Returns the
	 * {@link Listener} that the
	 * <code>ASM</code> is using. The <a
	 * href="../common/SoftwareModule.html#getListeners()">getListeners</a>
	 * method is preferable to this one as a <code>ClusterASM</code>
	 * can listen on multiple listeners.
	 * Note that a value of
	 * <code>NULL</code> is returned if the default listener is being
	 * used.
	 * 
	 * @return
	 *             {@link Listener} or
	 *             <code>NULL</code>
	 * @throws ASMException
	 * @see SoftwareModule#getListeners()
	 */
	Listener listener() throws ASMException;
	

	/**
	 * Returns the list of <a
	 * href="../nodeapps/Listener.html">
	 * <code>Listener</code>s</a> that the
	 * <code>ClusterASM</code> is using.
	 * This method returns a
	 * <code>NULL</code> reference if the default listener is being used.
	 * 
	 * @return List of <a
	 *             href="../nodeapps/Listener.html">
	 *             <code>Listener</code>s</a>
	 *             
	 * @throws ASMException
	 * @see SoftwareModule#getListeners()
	 */
	List<Listener> listeners() throws ASMException;
	
	/**
	 * Sets one <a
	 * href="../nodeapps/Listener.html">
	 * <code>Listener</code></a> for the ASM instance. 
	 * 
	 * @param listener The listener.
	 */
	void setListener(Listener listener) throws ASMException;

	/**
	 * Specifies the password file associated with
	 * the
	 * <code>ASM</code> instance (that is, the complete path of the password file).
	 * 
	 * @return Absolute path of the password file.
	 * @throws ASMException
	 */
	String getPWFile() throws ASMException;

	/**
	 * Specifies the password file backup location.
	 * 
	 * @return Absolute path of the password file backup.
	 * @throws ASMException
	 */
	String getPWFileBackup() throws ASMException;

	/**
	 * Sets the password file associated with
	 * the
	 * <code>ASM</code>
	 * instance (that is, the complete path of the password file).
	 * 
	 * @param pwFile
	 *            Absolute path of the password file.
	 * @throws ASMException
	 */
	void setPWFile(String pwFile) throws ASMException;

	/**
	 * Specifies the directory used by the
	 * <code>ASM</code> instance to 
	 * search for disks that it can add to disk groups.
	 * Return
	 * <code>NULL</code>
	 * if the default setting is in use.
	 * 
	 * @return
	 * @throws ASMException
	 */
	String getDiskString() throws ASMException;

	/**
	 * Sets the directory used by the
	 * <code>ASM</code> instance to 
	 * search for disks that it can add to disk groups.
	 * Specify
	 * <code>NULL</code>
	 * to reset to the default setting.
	 * Note that only (OS-supported) wildcards are allowed; otherwise, you get
	 * an exception when the disk string is specified. A valid example is
	 * {
	 * <code>"/dev/raw/raw?"</code>
	 * }.
	 * 
	 * @param diskString
	 * @throws ASMException
	 */
	void setDiskString(String diskString) throws ASMException;

	/**
	 * Returns the <code>ASMPresence</code> of the cluster-wide
	 * <code>ClusterASM</code>.
	 * <br><br>
	 * The <code>ASMPresence</code> of the <code>ClusterASM</code>
	 * determines if <code>ClusterASM</code> would start. If the
	 * <code>ASMPresence</code> is {
	 * <code>ASMPresence.ALWAYS</code>
	 * }, then <code>ClusterASM</code> will <i>always</i> start on the local
	 * server, regardless of the availability of shared storage.
	 * <br><br>
	 * Also, if the<code>ASMPresence</code> is {
	 * <code>ASMPresence.ALWAYS</code>
	 * } on a server, it must not allow non-<code>ASMPresence.ALWAYS</code>
	 * ASM configurations. This restriction guarantees that if <code>ClusterASM</code>
	 * cannot be started on a server and the server contains an ASM instance
	 * (<code>ASMInstance</code>), then
	 * the ASM instance <i>cannot</i> start.
	 * An exception is thrown on calling the
	 * <a
	 * href="../asm/ClusterASM.html#setPresence(oracle.cluster.asm.ASMPresence)">setPresence</a>
	 * method of
	 * <code>ClusterASM</code>
	 * if this restriction is violated.
	 * 
	 * @throws ASMException
	 */
	ASMPresence getPresence ( ) throws ASMException;

	/**
	 * Relocates the
	 * <code>ClusterASM</code> from its current location by stopping the
	 * <code>ClusterASM</code>
	 * on the current server and starting the <code>ClusterASM</code> on
	 * another server that has sufficient capacity.
	 * 
	 * @param node
	 *            Use {
	 * <code>Node.ANYNODE</code>
	 * } if no
	 *            preference exists for target node selection.
	 * @throws NotRunningException
	 * @throws RelocateException
	 * @see #relocate(Node, boolean)
	 * @see #relocate(Node, Node)
	 * @see #relocate(Node, Node, boolean)
	 */
	void relocate(Node node) throws NotRunningException, RelocateException;

	
	
	/**
	 * Relocates the
	 * <code>ClusterASM</code> from its current location by stopping the
	 * <code>ClusterASM</code>
	 * on the current server and starting the <code>ClusterASM</code> on
	 * another server that has sufficient capacity.
	 * 
	 * @param node
	 *            Use {
	 * <code>Node.ANYNODE</code>
	 * } if no
	 *            preference exists for target node selection.
	 * @param force If {@code true}, then relocate the {@code Oracle ASM} instances immediately without waiting for transactions to complete.
	 * If {@code false}, then relocate the {@code Oracle ASM} instances with waiting for
	 * transactions to complete.
	 * 
	 * @throws NotRunningException
	 * @throws RelocateException
	 * @see #relocate(Node)
	 * @see #relocate(Node, Node)
	 * @see #relocate(Node, Node, boolean)
	 */
	void relocate(Node node, boolean force) throws NotRunningException, RelocateException;

	/**
	 * Relocates the
	 * <code>ClusterASM</code>
	 * from its current location by stopping the <code>ClusterASM</code>
	 * on the current server and restarting the <code>ClusterASM</code>
	 * on the target, if available, otherwise on some other server that has
	 * sufficient capacity. 
	 * Note that the use of this relocate call in preference to the other relocate
	 * call may lead to reduced availability if the target node is unavailable
	 * at the time of relocate (for example, due to node failure), as the
	 * software component being relocated may be in the 'OFFLINE' state.
	 * 
	 * @param node
	 *            The current node where the <code>ClusterASM</code> is running.
	 * @param targetNode
	 *            The node on which the <code>ClusterASM</code> needs to be
	 *            relocated. Use {
	 * <code>Node.ANYNODE</code>
	 * } if no
	 *            preference exists for target node selection.
	 * @throws RelocateException
	 * @throws NotRunningException
	 * @see #relocate(Node)
	 * @see #relocate(Node, boolean)
	 * @see #relocate(Node, Node, boolean)
	 */
	void relocate(Node node, Node targetNode) throws NotRunningException, RelocateException;

	/**
	 * Relocates the
	 * <code>ClusterASM</code>
	 * from its current location by stopping the <code>ClusterASM</code>
	 * on the current server and restarting the <code>ClusterASM</code>
	 * on the target, if available, otherwise on some other server that has
	 * sufficient capacity.
	 * Note that the use of this relocate call in preference to the other relocate
	 * call may lead to reduced availability if the target node is unavailable
	 * at the time of relocate (for example, due to node failure), as the
	 * software component being relocated may be in the 'OFFLINE' state.
	 * 
	 * @param node
	 *            The current node where the <code>ClusterASM</code> is running.
	 * @param targetNode
	 *            The node on which the <code>ClusterASM</code> needs to be
	 *            relocated. Use {
	 * <code>Node.ANYNODE</code>
	 * } if no
	 *            preference exists for target node selection.
	 * @param force If {@code true}, then relocate the {@code Oracle ASM} instances immediately without waiting for transactions to complete.
	 * If {@code false}, then relocate the {@code Oracle ASM} instances with waiting for
	 * transactions to complete.
	 * 
	 * @throws RelocateException
	 * @throws NotRunningException
	 * @see #relocate(Node)
	 * @see #relocate(Node, boolean)
	 * @see #relocate(Node, Node)
	 */
	void relocate(Node node, Node targetNode, boolean force) throws NotRunningException, RelocateException;
	
	
	/**
	 * Enables the ClusterASM on each listed node. A failure on some nodes out of several surfaces
	 * as a CompositeOperationException, so callers must not assume that all nodes or no nodes
	 * changed state.
	 */
	void enable(List<Node> nodes) throws AlreadyEnabledException,
			CompositeOperationException, SoftwareModuleException;

	/**
	 * Disables the ClusterASM on each listed node. A failure on some nodes out of several surfaces
	 * as a CompositeOperationException, and nodes that already succeeded stay disabled.
	 */
	void disable(List<Node> nodes) throws AlreadyDisabledException,
			CompositeOperationException, SoftwareModuleException;

	/**
	 * Stops the ClusterASM on the listed nodes with default stop options. The force flag has the
	 * same meaning as in relocate: true does not wait for transactions to complete.
	 */
	void stop(List<Node> nodes, boolean force)
			throws AlreadyStoppedException, CompositeOperationException,
			SoftwareModuleException;

	/**
	 * Starts the ClusterASM on the listed nodes, applying the given start options to every node.
	 * AlreadyRunningException separates "nothing to do" from a real failure.
	 */
	void start(List<Node> nodes, List<StartOptions> options)
			throws AlreadyRunningException, CompositeOperationException,
			SoftwareModuleException;

	/**
	 * Stops the ClusterASM on the listed nodes, applying the given stop options to every node. A
	 * partial failure across the nodes is reported through CompositeOperationException.
	 */
	void stop(List<Node> nodes, List<StopOptions> options, boolean force)
			throws AlreadyStoppedException, CompositeOperationException,
			SoftwareModuleException;

	/**
	 * Returns the configured number of ClusterASM instances in the cluster. See setCount(int,
	 * boolean) for the meaning of the value.
	 */
	int getCount() throws ASMException;

	/**
	 * Sets the instance count without the force option. Values below one are not supported, as
	 * stated on setCount(int, boolean).
	 */
	void setCount(int count) throws ASMException;

	/**
	 * Sets the count or the number of <code>ClusterASM</code> instances that
	 * should run in the cluster. To make sure that the <code>ClusterASM</code>
	 * instance executes on the local node, set count to the number of instances
	 * that should be run on each node (usually one). Setting it to less than
	 * one is not supported. A value of one, the default, means the ASM instance
	 * will be started on the local server; two means it will be started on the
	 * local server and another server. If the local server is not available,
	 * the above care (two instances started on two servers) need not be
	 * exercised, still get expected results.
	 * 
	 * @throws ASMException
	 */
	void setCount(int count, boolean force) throws ASMException;
	
	/**
	 * Returns the list of <code>Listener</code>s associated with <code>ClusterASM</code>. 
	 * <code>ClusterASM</code> works with only the default listener, else it
	 * throws UnsupportedOperationException.
	 * <code>Please use <b><a href = "../common/ASM.html#listeners()">listeners()</a></b>
	 * api to determine the whole set of <code>Listener</code>s associated with <code>ClusterASM</code>.
	 * 
	 * @throws ASMException
	 */
	List<Listener> ASMListeners () throws ASMException;
	
	/**
	 * {@inheritDoc}
	 */
	CRSResource crsResource() throws NotExistsException, ASMException;
	
	/**
	 * {@inheritDoc}
	 */
	void remove(boolean force) throws AlreadyRunningException, ASMException;
}
