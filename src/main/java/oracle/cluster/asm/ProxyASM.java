package oracle.cluster.asm;

import java.util.List;

import oracle.cluster.common.SoftwareModule;
import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.crs.CRSResource;
import oracle.cluster.database.StartOptions;
import oracle.cluster.database.StopOptions;
import oracle.cluster.server.Node;
import oracle.cluster.util.AlreadyDisabledException;
import oracle.cluster.util.AlreadyEnabledException;
import oracle.cluster.util.AlreadyRunningException;
import oracle.cluster.util.AlreadyStoppedException;
import oracle.cluster.util.CompositeOperationException;
import oracle.cluster.util.NotExistsException;

/*
 * The <code>ProxyASM</code> represents an ASM instance that provides proxy
 * services to database instances on the cluster nodes.
 */

public interface ProxyASM extends SoftwareModule
{
	/**
	 * Returns the presence policy of the proxy ASM. It uses the same ASMPresence type as
	 * ClusterASM.getPresence.
	 */
	public ASMPresence getPresence () throws ASMException;
	
	
	/**
	 * Enables the set of servers in the I/O Server module. This would imply that
	 * when there is a request to start, relocate, or register the I/O Server on a
	 * server, the corresponding operation will be allowed only on
	 * the servers that are in the enabled state. This allows for periods of
	 * offlining and onlining of an I/O Server on a server, which turns out to be a
	 * better choice than indefinitely moving the I/O Server to the corresponding
	 * list of servers. For example, an administrator may want to turn off a server
	 * for hardware maintenance. You may disable the server for that hardware so
	 * that it is not indefinitely quarantined in such a time period.
	 * 
	 * @throws CompositeOperationException
	 * 
	 * @see #disable(List)
	 */
	void enable(List<Node> nodes) throws AlreadyEnabledException,
			CompositeOperationException, SoftwareModuleException;

	/**
	 * Disable the set of servers in the I/O Server module. This would imply that
	 * if there is a request to start, relocate, or register the I/O Server on any
	 * server, then the corresponding operation will not be
	 * allowed. This can be used to quarantine a server from the list of preferred
	 * servers. For example, an administrator may want to toggle a faulty server
	 * that jeopardizes performance and stability. Disabling it would keep it from
	 * being brought back into the system inadvertently.
	 * 
	 * @param nodes
	 * @throws CompositeOperationException
	 * @see #enable(List)
	 */
	void disable(List<Node> nodes) throws AlreadyDisabledException,
			CompositeOperationException, SoftwareModuleException;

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
	List<ASMInstance> allInstances() throws ASMException;
	
	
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

	List<ASMInstance> instances()
			throws AlreadyStoppedException, ASMException;
	
	
	/**
	 * Starts the <code>SoftwareModule</code> on the specified list of
	 * nodes. If the specified list of nodes is empty, the
	 * <code>SoftwareModule</code> is started on all the nodes from which the
	 * call is executed.
	 * 
	 * @param options
	 *            The <a
	 *            href="StartOptions.html"><code>StartOptions</code></a>
	 *            to use. Same options are used for starting the
	 *            <code>SoftwareModule</code> on all the servers
	 *            specified. A
	 *            <code>NULL</code> reference allows for the default options to
	 *            be used.
	 * @throws AlreadyRunningException
	 * @throws CompositeOperationException
	 * 
	 * @see #stop(List, boolean)
	 * @see #stop(List, List, boolean)
	 * @see #stop(boolean, List)
	 * @see SoftwareModule#statusDetails(List)
	 */
	void start(List<Node> nodes, List<StartOptions> options)
			throws AlreadyRunningException, CompositeOperationException,
			SoftwareModuleException;

	/**
	 * Stops the <code>SoftwareModule</code> from the specified list of
	 * nodes. If the specified list of nodes is empty, the
	 * <code>SoftwareModule</code> is stopped on all the nodes from which the
	 * call is executed.
	 * 
	 * @param force
	 *            If {@code true}, then stop the ASM instances immediately
	 *            without waiting for transactions to complete. If
	 *            {@code false}, then stop the ASM instances with waiting for
	 *            transactions to complete. However, this is applicable only for
	 *            stopping an <code>ASMInstance</code>. For other
	 *            <code>SoftwareModule</code>s, you should set
	 *            <code>force</code> to <code>true</code> if you want all instances to
	 *            be stopped, or <code>false</code> only if you want only
	 *            ONLINE instances to be stopped.
	 * 
	 * @throws AlreadyStoppedException
	 * @throws CompositeOperationException
	 * 
	 * @see #start(List, List)
	 */
	void stop(List<Node> nodes, boolean force)
			throws AlreadyStoppedException, CompositeOperationException,
			SoftwareModuleException;
	
	/**
	 * Stops the <code>SoftwareModule</code> on the specified list of
	 * nodes. If the specified list of nodes is empty, the
	 * <code>SoftwareModule</code> is stopped on all the nodes from which the
	 * call is executed.
	 * 
	 * @param options
	 *            The
	 *            <a
	 *            href="StopOptions.html"><code>StopOptions</code></a> to
	 *            use. Same options are used for stopping the
	 *            <code>SoftwareModule</code> on all the servers specified.
	 *            A <code>NULL</code> reference allows for the default options to
	 *            be used.
	 * 
	 * @param force
	 *            If {@code true}, then stop the ASM instances immediately
	 *            without waiting for transactions to complete. If
	 *            {@code false}, then stop the ASM instances with waiting for
	 *            transactions to complete. However, this is applicable only for
	 *            stopping an <code>ASMInstance</code>. For other
	 *            <code>SoftwareModule</code>s, you should set
	 *            <code>force</code> to <code>true</code> if you want all instances to
	 *            be stopped, or <code>false</code> only if you want only
	 *            ONLINE instances to be stopped.
	 * 
	 * @throws AlreadyStoppedException
	 * @throws CompositeOperationException
	 * 
	 * @see #start(List, List)
	 */
	void stop(List<Node> nodes, List<StopOptions> options, boolean force)
			throws AlreadyStoppedException, CompositeOperationException,
			SoftwareModuleException;

	/**
	 * Stops the <code>SoftwareModule</code>.
	 * 
	 * @param force
	 *            If {@code true}, then stop the ASM instances immediately
	 *            without waiting for transactions to complete. If
	 *            {@code false}, then stop the ASM instances with waiting for
	 *            transactions to complete. However, this is applicable only for
	 *            stopping an <code>ASMInstance</code>. For other
	 *            <code>SoftwareModule</code>s, you should set
	 *            <code>force</code> to <code>true</code> if you want all instances to
	 *            be stopped, or <code>false</code> only if you want only
	 *            ONLINE instances to be stopped.
	 * @param options
	 *            The
	 *            <a
	 *            href="StopOptions.html"><code>StopOptions</code></a>
	 *            to use.
	 * 
	 * @throws AlreadyStoppedException
	 * @throws CompositeOperationException
	 * 
	 * @see #start(List, List)
	 */
	void stop(boolean force, List<StopOptions> options)
			throws AlreadyStoppedException, CompositeOperationException,
			SoftwareModuleException;

	/**
	 * Removes a<code>SoftwareModule</code> from the storage system.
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
	 * 
	 * @see ASM#stop(java.util.List, java.util.List, boolean)
	 */
	void remove(boolean force) throws AlreadyRunningException, ASMException;
	
	/**
	 * Sets the SPFile path for the proxy <code>ASM</code> instance. 
	 * 
	 * @param spFile SPFile path
	 * @throws ASMException
	 */
	void setSPFile(String spFile) throws ASMException;
	
	/**
	 * Returns the SPFile path of the proxy <code>ASM</code> instance.
	 * 
	 * @return SPFile path
	 * @throws ASMException
	 */
	String getSPFile() throws ASMException;
	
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
	public CRSResource crsResource() throws NotExistsException, ASMException;
}
