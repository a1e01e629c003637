package oracle.cluster.asm;

import java.util.ArrayList;
import java.util.List;

import oracle.cluster.common.SoftwareModule;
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
 * The <code>IOServer</code> (I/O Server) base interface represents an I/O
 * Server module, such as the ADVM cluster-wide module or ACFS cluster-wide
 * module. This interface also abstracts a single Oracle process, which is the
 * simplest process that brings up an I/O Server module. Configuration APIs such
 * as <a
 * href="../asm/IOServerConfig.html#setListeners(java.util.List,boolean)">setListener</a>,
 * <a
 * href="../asm/IOServerConfig.html#setDiskString(java.lang.String)">setDiskString</a>,
 * and <a
 * href="../asm/IOServerConfig.html#setSPFile(java.lang.String)">setSPFile</a>
 * are also provided by this interface. Note that all methods that may
 * potentially modify an I/O Server during execution provide a
 * <code>force</code> argument. This argument specifies whether the call should
 * fail if the I/O Server is present in the base that it is worked on. Always
 * explicitly specify <code>force</code> in the operation
 * <code>relocate</code>, <code>start</code>, <code>stop</code>, or
 * <code>remove</code>.
 * <p>
 * One can determine all the I/O Servers in a cluster through the
 * {@code oracle.cluster.cluster.allIOServers} method.
 * <p>
 * <h3>Listeners</h3>
 * Various I/O Servers can listen on multiple listeners.
 * 
 * 
 * @see ClusterAsmConfig
 */
public interface IOServer extends SoftwareModule {
	
	/**
	 * Returns the number of I/O Server instances configured to run in the cluster.
	 */
	int getCount() throws ASMException;

	/**
	 * Sets the instance count without the force option.
	 */
	void setCount(int count) throws ASMException;

	/**
	 * With force set, the count is applied even while instances are running, following the force
	 * rules described for setListener.
	 */
	void setCount(int count, boolean force) throws ASMException;

	/**
	 * Sets the <a
	 * href="../nodeapps/Listener.html">
	 * <code>Listener</code></a> to the IOServer instance. Note that the local listener
	 * can be specified with either <code>listener</code> as NULL or the keyword
	 * <code>LOCAL_LISTENER</code>.
	 * @param listener
	 *            The listener.
	 * @throws ASMException
	 * @see #setListener(Listener, boolean)
	 */
	void setListener(Listener listener) throws ASMException;

	/**
	 * Sets the <a
	 * href="../nodeapps/Listener.html">
	 * <code>Listener</code></a> to the IOServer instance. Note that the local listener
	 * can be specified with either <code>listener</code> as NULL or the keyword
	 * <code>LOCAL_LISTENER</code>.
	 * The <code>ClusterASMConfig</code> supports single and multiple Listeners, unlike
	 * the <code>ASMConfig</code> in which the ASM instance is allowed to listen only on Default Listener.
	 * 
	 * @param listener
	 *            The listener.
	 * @param force
	 *            Specifies whether to rectify what is discovered. This is
	 *            applicable in cases where the storage system and I/O Servers
	 *            are inconsistent.
	 *            <p>
	 *            
	 *          <code>force = true</code>
	 *            <code><ul>
	 *            <li>Durably set the listener to configuration storage and rectify any
	 *            inconsistencies, if necessary</li>
	 *            </ul></code>
	 * 			<br>
	 *          <code>force = false</code>
	 *            <code><ul>
	 *            <li>Set the listener in a best effort basis to
	 *            configuration storage. Inconsistencies, if any, are <i>not</i>
	 *            rectified.The listener will be set only
	 *            if the status of the I/O Servers is OFFLINE. If the status is
	 *            INTERMEDIATE, UNKNOWN or UNAVAILABLE on any of them, it throws an
	 *            IllegalStateException.</li>
	 *            </ul></code>
	 * @throws ASMException
	 */
	void setListener(Listener listener, boolean force) throws ASMException;

	
	/**
	 * Returns the SPFile path used by the I/O Server instances.
	 */
	String getSPFile()
			throws ASMException;

	/**
	 * Sets the SPFile path that the I/O Server instances use at startup.
	 */
	void setSPFile(String spFile) throws ASMException;
		
	/**
	 * Stops the I/O Server on the listed nodes. A partial failure across the nodes is reported
	 * through CompositeOperationException.
	 */
	void stop(List<Node> nodes, boolean force)
		throws AlreadyStoppedException, CompositeOperationException, SoftwareModuleException;

	/**
	 * Starts the I/O Server on the listed nodes, applying the given options to each node.
	 */
	void start(List<Node> nodes, List<StartOptions> options)
		throws AlreadyRunningException, CompositeOperationException, SoftwareModuleException;

	/**
	 * Stops the I/O Server on the listed nodes, applying the given options to each node.
	 */
	void stop(List<Node> nodes, List<StopOptions> options, boolean force)
		throws AlreadyStoppedException, CompositeOperationException, SoftwareModuleException;
	
	/**
	 * Stops the I/O Server without a node list. This overload takes an ArrayList rather than a
	 * List, so callers holding some other List type must copy it first.
	 */
	void stop(ArrayList<StopOptions> options, boolean force)
		throws AlreadyStoppedException, CompositeOperationException, SoftwareModuleException;

	
	 /**
     * Relocates the I/O Server from its current location, that is, it stops it on the current node
     * and restarts it on another node that has sufficient capacity.
     *
     * @param node Use Node.ANYNODE if no preference for target node selection exists.
     */
    void relocate(Node node)
    	throws NotRunningException, RelocateException;

    /**
     * Relocates the I/O Server from its current location to a designated target node.
     *
     * @param node Current node that we are relocating the software component from.
     * @param targetNode Target node to relocate this listener to.
     *      Use Node.ANYNODE if no preference for target node selection exists.
     */
    void relocate(Node node, Node targetNode)
    	throws NotRunningException, RelocateException;
    
	
	/**
	 * Enables the I/O Server on each listed node. Only enabled nodes accept start and relocate
	 * requests.
	 */
	void enable(List<Node> nodes) throws
			AlreadyEnabledException, CompositeOperationException, SoftwareModuleException;
	
	/**
	 * Disables the I/O Server on each listed node, keeping it from being started or relocated
	 * there.
	 */
	void disable(List<Node> nodes) throws
		AlreadyDisabledException, CompositeOperationException, SoftwareModuleException;

	/**
	 * Removes an I/O Server from the storage system.
	 * 
	 * @param force
	 *            Specifies whether to rectify what is discovered; this is
	 *            applicable in cases where the storage system and I/O Servers
	 *            are inconsistent.
	 *            <p>
	 *            
	 *            <code>force = true</code>
	 *            <code><ul>
	 *            <li>Remove the I/O Server from configuration storage and rectify
	 *            any inconsistencies, if necessary</li>
	 *            </ul></code>
	 * 			<br>
	 * 			
	 *            <code>force = false</code>
	 *            <code><ul>
	 *            <li>Remove the I/O Server in a best-effort basis from configuration
	 *            storage. Inconsistencies, if any, are <i>not</i> rectified.
	 *            The I/O Server will be removed only if the
	 *            status of the server is OFFLINE. If the status is UNKNOWN, an
	 *            exception is thrown unless no inconsistency is found.</li>
	 *            </ul></code>
	 * @throws AlreadyRunningException
	 * @throws ASMException
	 */
	void remove(boolean force) throws AlreadyRunningException,
			ASMException;
	
	/**
	 * Returns a list of just the instances of the I/O Server (if any)
	 * that discover and report themselves as running. The replies to
	 * requests to the I/O Servers are gathered and returned to the caller.
	 * 
	 * @return The list of the instances of the replied I/O Servers.
	 * @throws AlreadyStoppedException
	 * @throws ASMException
	 * 
	 * @see #allInstances()
	 * @see IOServerInstance
	 */

	List<IOServerInstance> instances()
			throws AlreadyStoppedException, ASMException;

	/**
	 * Returns all instances which the I/O Server (if any) can report.
	 * <p>
	 * For <code>ClusterASM</code>, returns all <code>ClusterASM</code>
	 * instances. This includes all running <code>ClusterASM</code> instances (irrespective of nodes) configured on
	 * all nodes and relocated to the current node. In cases where some
	 * configured <code>ClusterASM</code> instances are unable to respond, all
	 * <code>ClusterASM</code> instances that can be contacted are returned to
	 * the caller. This is a helpful API when one intends to determine all nodes
	 * where <code>ClusterASM</code> can potentially run.
	 * <p>
	 * For non-<code>ClusterASM</code> I/O Servers, only returns running
	 * instances for the local node as the other nodes would likely not be
	 * configured as servers and thus unable to service any request.
	 * <p>
	 * Note that not all instances in a list may have accessible ASM instances.
	 * If the status of the I/O Server on a node is not <code>ONLINE</code>, then
	 * the ASM instance on that node is not accessible. By checking the status
	 * of the module through the <code>IOServerInstance.getStatus</code> method,
	 * you can implement the appropriate logic to deal with this case.
	 * 
	 * @return The list of  I/O Server instances for the
	 *         cluster.
	 * @throws ASMException
	 * 
	 * @see #instances()
	 * @see IOServerInstance#getStatus()
	 */
	List<IOServerInstance> allInstances() throws ASMException;
	
	/**
	 * Returns the cluster-wide CRSResource.
	 * <p>
	 * The CRS repository is a persistent and distributed storage system and
	 * is transactional in nature. For example, when updating a configuration
	 * object in the storage system, the object may be read from the storage
	 * system and later operated on by the caller. When the caller is ready to
	 * persist the changes back into storage, the transaction library would
	 * validate and store all the committed changes of the object. If the object
	 * is modified externally, perhaps the library would determine that the
	 * locally performed changes could no longer be successfully committed. The
	 * transaction library detects such conflicts, and may
	 * throw an <code>OperationsException</code> with an appropriate exception
	 * status to indicate the retriability of the operation; that is, if
	 * performing the same sequence of operations would succeed on a retry.
	 * 
	 * @return CRSResource
	 * @throws NotExistsException
	 * @throws ASMException
	 */
	 CRSResource crsResource() throws NotExistsException,
	ASMException;

	
}
