/*
 * Models a clusterware resource for ASM and the operations on it: creating and removing it,
 * reading and updating its file attributes, listing its instances, and starting and stopping it.
 * The constructor checks the NAME attribute and loads the resource. It then sets the presence from
 * the base type of the resource's type and, for a cluster base type, binds a resource group. The
 * create overloads pack their arguments into an ASMArgs and all go through createHelper, which
 * recreates ora.asm.type, fills a profile from the local base type, adds dependencies and
 * registers the resource into m_crsResource. Accessors read or update single attributes on
 * m_crsResource and pick ClusterASM or LocalASM attribute names from m_isCluster and the factory's
 * presence. Start and stop go to m_crsResourceGroup when the constructor set it, and to
 * m_crsResource otherwise.
 */
package oracle.cluster.impl.asm;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import oracle.cluster.asm.ASM;
import oracle.cluster.asm.ASMArgs;
import oracle.cluster.asm.ASMException;
import oracle.cluster.asm.ASMFactory;
import oracle.cluster.asm.ASMInstance;
import oracle.cluster.asm.ASMPresence;
import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.common.UpgradePhase;
import oracle.cluster.crs.CRSException;
import oracle.cluster.database.StartOptions;
import oracle.cluster.database.StopOptions;
import oracle.cluster.impl.crs.CRSEntity;
import oracle.cluster.impl.crs.CRSFactoryImpl;
import oracle.cluster.impl.crs.CRSResourceGroupImpl;
import oracle.cluster.impl.crs.CRSResourceImpl;
import oracle.cluster.impl.crs.CRSResourceTypeEntity;
import oracle.cluster.impl.crs.Filter;
import oracle.cluster.impl.crs.FilterFactoryImpl;
import oracle.cluster.impl.crs.ResourceAttribute;
import oracle.cluster.impl.crs.ResourceDependency;
import oracle.cluster.impl.crs.ResourceGroupType;
import oracle.cluster.impl.crs.ResourceLiterals;
import oracle.cluster.impl.crs.ResourcePermissionsImpl;
import oracle.cluster.impl.crs.ResourceType;
import oracle.cluster.impl.crs.cops.EntityOperations;
import oracle.cluster.impl.nodeapps.ListenerImpl;
import oracle.cluster.impl.server.ServerFactoryImpl;
import oracle.cluster.impl.util.Utils;
import oracle.cluster.nodeapps.Listener;
import oracle.cluster.resources.PrCaMsgID;
import oracle.cluster.resources.PrCcMsgID;
import oracle.cluster.resources.PrCrMsgID;
import oracle.cluster.server.Node;
import oracle.cluster.server.ServerException;
import oracle.cluster.util.AlreadyExistsException;
import oracle.cluster.util.AlreadyRunningException;
import oracle.cluster.util.AlreadyStoppedException;
import oracle.cluster.util.CompositeOperationException;
import oracle.cluster.util.NotExistsException;
import oracle.ops.mgmt.asm.operation.ASMTreeDefinition;
import oracle.ops.mgmt.cluster.Cluster;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.has.ClusterLock;
import oracle.ops.mgmt.has.ClusterLockException;
import oracle.ops.mgmt.has.Util;
import oracle.ops.mgmt.has.UtilException;
import oracle.ops.mgmt.nativesystem.SystemFactory;
import oracle.ops.mgmt.nodeapps.NodeException;
import oracle.ops.mgmt.rawdevice.OCR;
import oracle.ops.mgmt.rawdevice.OCRException;
import oracle.ops.mgmt.trace.Trace;

/**
 * 
 * This class provides concrete implementation for ASM Interface.
 * 
 */

public class ASMImpl extends BaseASMImpl implements ASM
{
	/**
	 * Holds the NAME attribute checked by the constructor; createHelper copies its value into the
	 * profile's NAME attribute, so the registered resource carries exactly the name this object
	 * was built with.
	 */
	protected ResourceAttribute m_nameAttr;

	/**
	 * Computed once when the class loads and shared by every instance; it decides which create
	 * overloads are allowed, which attributes the accessors use, which dependencies are added and
	 * how much work remove does.
	 */
	protected static boolean m_isCluster = Cluster.isCluster();
	/**
	 * Starts as LEGACY and is only changed by the constructor; getPresence returns it as is and
	 * never re-reads it from the resource.
	 */
	protected ASMPresence 	 m_presence = ASMPresence.LEGACY;

	// ==================================================================
	// CTOR
	// Load CRSResource with data from CRS.
	// ==================================================================
	protected ASMImpl(ResourceAttribute nameAttr) throws ASMException
	{
		// Uses CRS mode, so the resource and its type are looked up in the clusterware registry
		// and not built locally.
		this(nameAttr, EntityOperations.EntityOpsMode.CRS);
	}
	
	/**
	 * Checks that nameAttr is the NAME attribute with a value of the form "ora.<x>", where x
	 * matches ResourceLiterals.ASM ignoring case. It sets the name fields before any lookup, so
	 * they are usable even when the resource is not yet registered.
	 */
	protected ASMImpl(ResourceAttribute nameAttr, EntityOperations.EntityOpsMode mode) 
		throws ASMException
	{
		// Only the attribute name is checked here, ignoring case; a wrongly named attribute is
		// rejected before its value is parsed.
		if (!nameAttr.getName().equalsIgnoreCase(ResourceType.ClusterASM.NAME.name()))
		{
			throw new ASMException(PrCrMsgID.RES_ATTR_NAME_INVALID, 
						 ResourceType.ClusterASM.NAME.name(),nameAttr.getName());
		}

		String attVal = nameAttr.getValue();
		Trace.out("ASM resource name is %s", nameAttr.getValue());

		// The dot is quoted so the split is literal and not the regex any-character; for example
		// "ora.x.y" gives three parts and fails the length check below, and a value with no dot
		// gives one part and fails too.
		String [] values = attVal.split(Pattern.quote(String.valueOf('.')));

		// Adding a dot to values[0] and comparing with "ora." ignoring case amounts to requiring
		// that the first segment equals "ora" ignoring case.
		if (values.length!= 2  || 
		    !("ora.".equalsIgnoreCase(values[0]+ String.valueOf('.'))) || 
		    	!ResourceLiterals.ASM.toString().equalsIgnoreCase(values[1]))
		{
			throw new ASMException(PrCrMsgID.RES_ATTR_VALUE_INVALID, 
					 ResourceLiterals.NAME.name(),nameAttr.getValue());
		}

		// These are set before the lookup, so an object whose resource does not exist yet still
		// has m_name and m_displayName for create and for error messages; m_displayName is only
		// the second segment.
		m_nameAttr 	 = nameAttr;
		m_name		 = attVal;
		m_displayName = values[1];

    	try
    	{
    		CRSFactoryImpl crsFactoryImpl = CRSFactoryImpl.getInstance();
    			    		
    		// In Local mode the resource comes from getResource with that mode and the type is
    		// never inspected, so presence is forced to NONE.
    		if (mode == EntityOperations.EntityOpsMode.Local)
    		{
    			m_crsResource = (CRSResourceImpl)crsFactoryImpl.getResource(nameAttr, mode);
    			m_presence = ASMPresence.NONE;
    		}
    		else
    		{
    			// In CRS mode the resource's TYPE attribute is resolved to its type entity, and
    			// that entity's BASE_TYPE decides the presence below.
    			m_crsResource = (CRSResourceImpl)crsFactoryImpl.get(nameAttr);
    			
    			// find out the ASM base type from resource type, i.e. local_asm or cluster_asm
    			ResourceAttribute attr = m_crsResource.getAttribute(ResourceLiterals.TYPE.name());
    			Trace.out("Resource type is " + attr.getValue());
    			
    			attr.getValue();
    			CRSResourceTypeEntity baseResType = (CRSResourceTypeEntity) crsFactoryImpl.getResourceTypeEntity(attr);
    			
    			String baseType = baseResType.getAttribute(ResourceLiterals.BASE_TYPE.toString()).getValue();
    			Trace.out("Resource base type is " + baseType);
    			    			
    			// Only two base types are recognised: the local one gives LEGACY, the cluster one
    			// gives REMOTE plus an attempt to bind a resource group, and any other value gives
    			// NONE.
    			if (baseType.equals(ResourceType.LocalASM.NAME.toString()))
        		{
        			Trace.out("Setting ASMPresence to LEGACY");
        			m_presence = ASMPresence.LEGACY;        			
        		}
        		else if (baseType.equals(ResourceType.ClusterASM.NAME.toString()))
        		{
        			Trace.out("Setting ASMPresence to FLEX");
                	m_presence = ASMPresence.REMOTE;
                	
                	// Left empty when RESOURCE_GROUP cannot be read during the first upgrade
                	// phase, so the group binding below is skipped and start and stop fall back to
                	// the plain resource.
                	String grpname = "";
                	
                	try
                	{
                		ResourceAttribute grpattr = m_crsResource.getAttribute(ResourceType.ClusterASM.RESOURCE_GROUP.name());
                		grpname = grpattr.getValue().trim();
                		Trace.out("resource group name is %s", grpname);
                	}
                	catch (CRSException e)
                	{
                		// CRSException here can be because RESOURCE_GROUP is not added yet 
                		// during upgrade first phase. If this is the case, it's ok.
    					Trace.out("Failed to get RESOURCE_GROUP attribute");
    					// A missing RESOURCE_GROUP is tolerated only in UpgradePhase.FIRST; in any
    					// other phase the CRSException is wrapped and construction fails.
    					if (CRSFactoryImpl.getUpgradePhase() != UpgradePhase.FIRST)
    					{
    						Trace.out("Got CRSException: " + e.getMessage());
        					throw new ASMException(e);
    					} 
    					else
    					{
    						Trace.out("In upgrade first phase, RESOURCE_GROUP attribute is not added. " +
    								  "Not an error.");
    					}                		
                	}
                	
                	// A non-blank group name leads to fetching the group by a NAME attribute built
                	// from the group name; once m_crsResourceGroup is set, every start and stop
                	// method acts on the group and not on the resource.
                	if (!grpname.equals(""))
                	{
                    	Trace.out("Set crs resource group to ora.asmgroup");
                		m_crsResourceGroup = (CRSResourceGroupImpl)(crsFactoryImpl.
                				getResourceGroup(crsFactoryImpl.create(
    							ResourceGroupType.ASMGroup.NAME.name(), grpname)));    
                	}
        		}
        		else
        		{
        			Trace.out("ASM base type is not set to local_asm or cluster_asm. Setting ASMPresence to NONE");
            		m_presence = ASMPresence.NONE;
        		}
    		}
    	}
    	catch (NotExistsException e) {
    		// An unregistered resource is not an error, so the object can still be used to call
    		// create; m_crsResource is not assigned here, and presence keeps its LEGACY default in
    		// both modes because every reassignment comes after the failing lookup.
    		Trace.out("Got NotExistsException. OK as create may not be done yet.");
    	}
    	catch (CRSException e) {
			Trace.out("Got CRSException: " + e.getMessage());
    		// Any other clusterware failure aborts construction, wrapped as an ASMException.
    		throw new ASMException(e);
    	}		
	}

	// ==================================================================
	// Create a ASM resource for the node
	// Since null passed as the Listener all spfile/pwfile is at default
	// location in ASM
	// ==================================================================
	/**
	 * 
	 * creates ASM resrc on the node from ora_home
	 * 
	 * @param Version
	 *            version
	 */
	void create(Version version) throws AlreadyExistsException, ASMException
	{
		// An empty ASMArgs leaves every optional field null, so createHelper keeps the type
		// defaults for spfile, pwfile, backup and disk string and uses the default listener name.
		ASMArgs asmArgs = new ASMArgs();
		createHelper(version, null, asmArgs);
	}

	// ==================================================================
	// Create a ASM resource for the node
	// Since null passed as the Listener all spfile/pwfile is at default
	// location in ASM
	// ==================================================================
	/**
	 * 
	 * creates ASM resrc on the node from ora_home
	 * 
	 * @param String
	 *            pwfile
	 * @param Version
	 *            version
	 */
	void create(String pwfile, Version version) throws AlreadyExistsException,
			ASMException
	{
		ASMArgs asmArgs = new ASMArgs();
		// Only the password file is set; createHelper overrides the PWFILE profile attribute with
		// it as long as it is non-null.
		asmArgs.setPWFile(pwfile);
		createHelper(version, null, asmArgs);
	}
	

	// ==================================================================
	// Create a ASM resource for the node
	// Since null passed as the Listener all spfile/pwfile is at default
	// location in ASM
	// ==================================================================
	/**
	 * 
	 * creates ASM resrc on the node from ora_home
	 * 
	 * @param String
	 *            pwfile
	 * @param String
	 *            pwfileBackup
	 * @param Version
	 *            version
	 */
	void create(String pwfile, String pwfileBackup, Version version)
			throws AlreadyExistsException, ASMException
	{
		ASMArgs asmArgs = new ASMArgs();
		asmArgs.setPWFile(pwfile);
		// Both values are applied in createHelper only when non-null, so a null backup keeps the
		// type's default PWFILE_BACKUP.
		asmArgs.setPWFileBackup(pwfileBackup);
		createHelper(version, null, asmArgs);
	}


	// ==================================================================
	// create
	// Create a ASM resource on the node.
	// Sets default spfile/pwfile when calling createHelper
	// Sets listener in Start_Dependency
	// ==================================================================
	/**
	 * 
	 * creates ASM resrc on the node from ora_home
	 * 
	 * @param Listener
	 *            listener
	 * @param Version
	 *            version
	 */
	void create(Listener lsnr, Version version)
			throws AlreadyExistsException, ASMException
	{
		ASMArgs asmArgs = new ASMArgs();
		// A null listener leaves the name unset, and createHelper then makes the start dependency
		// point at the default listener resource.
		if (lsnr != null)
		{
			asmArgs.setListenerName(lsnr.getName());
		}
		createHelper(version, null, asmArgs);
	}

	/**
	 * 
	 * create
	 * 
	 * creates ASM resrc on the node from ora_home
	 * 
	 * @param Listener
	 *            listener
	 * @param String
	 *            pwfile
	 * @param Version
	 *            version
	 */
	void create(Listener lsnr, String pwfile, Version version)
			throws AlreadyExistsException, ASMException
	{
		// Same as the listener-only overload, plus a password file that overrides the PWFILE
		// profile attribute when non-null.
		ASMArgs asmArgs = new ASMArgs();
		if (lsnr != null)
		{
			asmArgs.setListenerName(lsnr.getName());
		}
		asmArgs.setPWFile(pwfile);
		createHelper(version, null, asmArgs);
	}

	/**
	 * 
	 * create
	 * 
	 * creates ASM resrc on the node from ora_home
	 * 
	 * @param Listener
	 *            listener
	 * @param String
	 *            spfile
	 * @param String
	 *            diskString
	 * @param Version
	 *            version
	 */
	void create(Listener lsnr, String spfile, String diskString,
			Version version) throws AlreadyExistsException, ASMException
	{
		// Refused in a cluster before anything is created, because this overload sets the spfile
		// and disk string; no type or resource is touched in that case.
		if (m_isCluster)
		{
			throw new ASMException(PrCaMsgID.API_NOT_SUPPORTED_CLUSTER);
		}
		ASMArgs asmArgs = new ASMArgs();
		if (lsnr != null)
		{
			asmArgs.setListenerName(lsnr.getName());
		}
		asmArgs.setSPFile(spfile);
		createHelper(version, diskString, asmArgs);
	}

	/**
	 * 
	 * create
	 * 
	 * creates ASM resrc on the node from ora_home
	 * 
	 * @param Listener
	 *            listener
	 * @param String
	 *            pwfile
	 * @param String
	 *            spfile
	 * @param String
	 *            diskString
	 * @param Version
	 *            version
	 */
	void create(Listener lsnr, String pwfile, String spfile, String diskString,
			Version version) throws AlreadyExistsException, ASMException
	{
		// Same cluster refusal as the previous overload, applied before the password file, spfile
		// and disk string are packed.
		if (m_isCluster)
		{
			throw new ASMException(PrCaMsgID.API_NOT_SUPPORTED_CLUSTER);
		}
		ASMArgs asmArgs = new ASMArgs();
		if (lsnr != null)
		{
			asmArgs.setListenerName(lsnr.getName());
		}
		asmArgs.setPWFile(pwfile);
		asmArgs.setSPFile(spfile);
		createHelper(version, diskString, asmArgs);
	}

	/**
	 * 
	 * create
	 * 
	 * creates ASM resrc on the node from ora_home
	 * 
	 * @param Listener
	 *            listener
	 * @param String
	 *            pwfile
	 * @param String
	 *            pwfileBackup
	 * @param String
	 *            spfile
	 * @param String
	 *            diskString
	 * @param Version
	 *            version
	 */
	void create(Listener lsnr, String pwfile, String pwfileBackup,
			String spfile, String diskString, Version version)
			throws AlreadyExistsException, ASMException
	{
		// This overload has no cluster check, so its spfile, disk string and password values reach
		// createHelper in both environments.
		ASMArgs asmArgs = new ASMArgs();
		if (lsnr != null)
		{
			asmArgs.setListenerName(lsnr.getName());
		}
		asmArgs.setPWFile(pwfile);
		asmArgs.setPWFileBackup(pwfileBackup);
		asmArgs.setSPFile(spfile);
		createHelper(version, diskString, asmArgs);
	}

	// ==================================================================
	// createHelper
	// Create a ASM resource for the node.
	// ==================================================================
	/**
	 * 
	 * createHelper
	 * 
	 * creates ASM resrc on the node from ora_home
	 * 
	 * @param Version
	 *            version
	 * @param String
	 *            diskString
	 * @param ASMArgs
	 *            asmArgs
	 */
	private void createHelper(Version version, String diskString,
			ASMArgs asmArgs) throws AlreadyExistsException, ASMException
	{
		// In asmArgs a null value means keep the type default for the matching profile attribute;
		// only the listener name gets a default, which is filled in later.
		String lsnrName = asmArgs.getListenerName();
		String spfile = asmArgs.getSPFile();
		String pwfile = asmArgs.getPWFile();
		String pwfileBackup = asmArgs.getPWFileBackup();

		Trace.out("Parameters passed to ASMImpl.createHelper():\n" + 
	              "    version      = " + version + "\n" +
			      "    spfile       = " + spfile + "\n" +
			      "    pwfile       = " + pwfile + "\n" +
			      "    pwfileBackup = " + pwfileBackup);
		
		try
		{
			CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();
						
			// Create actual ASM resource
			ResourceAttribute asmLocalTypeAttr = crsFactory.create(ResourceLiterals.NAME
					.name(), ResourceLiterals.ASM_LOCAL_TYPE.toString());
			ResourceAttribute asmTypeAttr = crsFactory.create(ResourceLiterals.NAME
					.name(), ResourceLiterals.ASM_TYPE.toString());

			// This check runs before deleteASMType, so an existing registration leaves the current
			// type untouched and the caller gets AlreadyExistsException.
			if (crsFactory.isRegistered(ResourceLiterals.ASM_RES_NAME.toString(),
										CRSEntity.Type.Resource))
			{
				Trace.out("Forcing AlreadyExistsException for ora.asm...");
				
				// if ora.asm is already registered we throw AlreadyExists
				throw new AlreadyExistsException(PrCaMsgID.ASM_ALREADY_EXISTS);
			}

			// delete any existing ora.asm.type before recreating it
			deleteASMType();
			createASMType(true);
			
			// Outside a cluster the cssd resource must already be registered, because the new
			// resource gets hard start and stop dependencies on it below.
			if (!m_isCluster)
			{
				Trace.out("ensuring that ora.cssd exists");

				// Check that the cssd resource exists
				if (!crsFactory.isRegistered(ResourceLiterals.CSSD_RESOURCE.toString(),
											 CRSEntity.Type.Resource))
				{
					throw new ASMException(PrCrMsgID.RES_NOT_EXISTS,
										   ResourceLiterals.CSSD_RESOURCE.toString());
				}
			}

			// Reads the local base type's attributes and keeps only the profile ones; the loop
			// then changes these values in place before they are passed to the resource creation.
			List<ResourceAttribute> attrList = crsFactory.getResourceTypeEntity(
									asmLocalTypeAttr).getAttributes();

			// Get's a list of all the profile attributes.
			attrList = ResourceType.getProfile(attrList);

			// Names are matched ignoring case and the first matching branch wins; the optional
			// branches apply only when their argument is non-null, so the type default stays
			// otherwise.
			for (Iterator<ResourceAttribute> it = attrList.iterator(); it.hasNext();)
			{
				ResourceAttribute attr = it.next();

				String attrName = attr.getName();

				if (attrName.equalsIgnoreCase(asmTypeAttr.getName()))
				{
					attr.setValue(m_nameAttr.getValue());
					Trace.out("SETTING: " + attrName + "=" + attr.getValue());
				}
				else if (attrName.equalsIgnoreCase(ResourceLiterals.TYPE.toString()))
				{
					attr.setValue(ResourceLiterals.ASM_TYPE.toString());
					Trace.out("SETTING: " + attrName + "=" + attr.getValue());
				}
				else if (attrName.equalsIgnoreCase(
						ResourceType.LocalASM.DESCRIPTION.name()))
				{
					attr.setValue(ResourceLiterals.ASM_RES_DESC.toString());
					Trace.out("SETTING: " + attrName + "=" + attr.getValue());
				}
				else if (attrName.equalsIgnoreCase(ResourceType.Database.SPFILE.name())
						&& spfile != null)
				{
					attr.setValue(spfile);
					Trace.out("SETTING: " + attrName + "="
							+ attr.getValue());
				}
				else if (attrName.equalsIgnoreCase(ResourceType.LocalASM.PWFILE.name())
						&& pwfile != null)
				{
					attr.setValue(pwfile);
					Trace.out("SETTING: " + attrName + "="
							+ attr.getValue());
				}
				else if (attrName.equalsIgnoreCase(
						ResourceType.LocalASM.PWFILE_BACKUP.name())
						&& pwfileBackup != null)
				{
					attr.setValue(pwfileBackup);
					Trace.out("SETTING: " + attrName + "="
							+ attr.getValue());
				}
				else if (attrName.equalsIgnoreCase(ResourceLiterals.ASM_DISKSTRING.name()) 
							&& diskString != null)
				{
					attr.setValue(diskString);
					Trace.out("SETTING: " + attrName + "="
							+ attr.getValue());
				}
			}

			Trace.out("Adding VERSION=" + version.toString());
			// VERSION is appended after the loop instead of being taken from the template, so it
			// always reflects the caller's version argument.
			attrList.add(crsFactory.create(ResourceType.LocalResource.VERSION.name(),
					version.toString()));

			if (lsnrName == null)
			{
				// Use the default listener resource name if none is provided.
				lsnrName = ListenerImpl.getResourceName(ResourceLiterals.LISTENER.name());
			}

			// The listener dependency is weak. In a cluster it is the only start dependency;
			// otherwise it is paired with a hard cssd dependency for start, and cssd alone becomes
			// the stop dependency.
			ResourceDependency weakDep = crsFactory.createResourceDependency(crsFactory.
					create(ResourceType.Listener.NAME.name(), lsnrName), ResourceDependency.DepType.
					WEAK_DEP);
			if (m_isCluster)
			{
				attrList.add(crsFactory.create(
						ResourceType.LocalResource.START_DEPENDENCIES.name(),
						ResourceDependency.toString(new ResourceDependency[] { weakDep })));				
			}
			else
			{
				ResourceAttribute cssdAttr = crsFactory.create(ResourceType.LocalResource.NAME.name(),
						ResourceLiterals.CSSD_RESOURCE.toString());
				ResourceDependency hardDep = crsFactory.createResourceDependency(cssdAttr,
						ResourceDependency.DepType.HARD_DEP);
				
				attrList.add(crsFactory.create(
						ResourceType.LocalResource.START_DEPENDENCIES.name(),
						ResourceDependency.toString(new ResourceDependency[] { hardDep, weakDep })));				
				
                attrList.add(crsFactory.create( 
                        ResourceType.LocalResource.STOP_DEPENDENCIES.name(), 
                        ResourceDependency.toString(hardDep)));
				
			}

			// Registers the resource with CRS_USER as ACL creator and keeps the result, so later
			// accessors, start and stop, and the ACL grant below all work on it.
			m_crsResource = (CRSResourceImpl)crsFactory.create(CRSEntity.Type.Resource,
					attrList, ResourceType.ACL_CREATOR.CRS_USER);			
			
			// grant ACLs to ora_install group
	    	ntGrantAclsForTransparentHA();			
		}
		catch (CRSException e)
		{
			// Every clusterware failure in the sequence is reported as ASM_CREATE_FAILED with the
			// user-assigned name and the resource name, so a failure after the type was recreated
			// leaves the new type registered.
			throw new ASMException(PrCaMsgID.ASM_CREATE_FAILED, e, 
					getUserAssignedName(), m_nameAttr.getValue());
		}
	}

	/* (non-Javadoc)
	 * @see oracle.cluster.asm.ASM#ntGrantAclsForTransparentHA()
	 */
	public void ntGrantAclsForTransparentHA() throws ASMException
	{
		// Does nothing on Unix systems or while m_crsResource is unset; otherwise it reads the
		// permissions, adds the ora install group rights and writes the permissions back.
		try
		{			
			SystemFactory sf = new SystemFactory();
			if (!sf.CreateSystem().isUnixSystem() && (m_crsResource != null))
			{
				ResourcePermissionsImpl perm = (ResourcePermissionsImpl)m_crsResource.getPermissions();
				perm.ntGrantOraInstallPermissions();
				m_crsResource.setPermissions(perm);  
			}			
		}
		catch (CRSException e)
		{
			throw new ASMException(e);
		}
	}
	
	/* (non-Javadoc)
	 * @see oracle.cluster.asm.ASM#getPresence()
	 */
	public ASMPresence getPresence() throws ASMException
	{
		// Returns the value fixed at construction; a resource created or retyped later is not
		// reflected until a new object is built.
		return m_presence;
	}

	/* (non-Javadoc)
	 * @see oracle.cluster.asm.ASM#getPWFileBackup()
	 */
	public String getPWFileBackup() throws ASMException
	{
		// get pwfilebackup value
		try
		{
			// Always reads the ClusterASM PWFILE_BACKUP attribute name, whatever the environment
			// or presence.
			return m_crsResource.getAttribute(ResourceType.ClusterASM.PWFILE_BACKUP.name()).getValue();
		}
		catch (CRSException e)
		{
			throw new ASMException(PrCaMsgID.GET_PWFILE_BACKUP_FAILED, e, 
					 getUserAssignedName());
		}
	}

	/* (non-Javadoc)
	 * @see oracle.cluster.asm.ASM#setPWFileBackup(java.lang.String)
	 */
	public void setPWFileBackup(String pwfilebackup) throws ASMException
	{
		// The ASM object is looked up first, so a missing ASM or factory error is reported before
		// the null check; the new value is then written as a single-attribute update.
		ASMFactory asmfact = null;
		ASM asm = null;
		 
		try {
			asmfact = ASMFactory.getInstance();
			asm = asmfact.getASM();
		} catch (SoftwareModuleException e) {
			throw new ASMException(e);
		} catch (NotExistsException e) {
			throw new ASMException(e);
		}
		
		if (pwfilebackup == null)
		{
			throw new ASMException(PrCcMsgID.INVALID_PARAM_VALUE, "pwfilebackup",
					pwfilebackup);
		}
		try
		{
			m_crsResource.update(CRSFactoryImpl.getInstance().create(ResourceType.
					ClusterASM.PWFILE_BACKUP.name(), pwfilebackup));
		}
		catch (CRSException e)
		{
			throw new ASMException(PrCaMsgID.SET_PWFILEBACKUP_FAILED, e,
					pwfilebackup);
		}
	}

	/* (non-Javadoc)
	 * @see oracle.cluster.asm.ASM#getPWFile()
	 */
    public String getPWFile() throws ASMException
    {    
		// The branch depends on the presence of the ASM object returned by the factory, not on
		// this object's m_presence.
		ASMFactory asmfact = null;
		ASM asm = null;
		 
		try {
			asmfact = ASMFactory.getInstance();
			asm = asmfact.getASM();
		} catch (SoftwareModuleException e) {
			throw new ASMException(e);
		} catch (NotExistsException e) {
			throw new ASMException(e);
		}
		
    	try
        {
    		// Only a cluster with REMOTE presence reads the ClusterASM PWFILE name; a non-cluster
    		// setup, or a cluster with any other presence, reads the LocalASM PWFILE name.
    		if (m_isCluster && (asm.getPresence() == ASMPresence.REMOTE))
    		{
    			return m_crsResource.getAttribute(ResourceType.ClusterASM.PWFILE.name()).getValue();
    		}
    		else
    		{
    			return m_crsResource.getAttribute(ResourceType.LocalASM.PWFILE.name()).getValue();
    		}
        }
        catch (CRSException e)
        {
        	throw new ASMException(PrCaMsgID.GET_PWFILE_FAILED, e, 
        			 getUserAssignedName());
        }
    }
    
	/* (non-Javadoc)
	 * @see oracle.cluster.asm.ASM#setPWFile(java.lang.String)
	 */
    public void setPWFile(String pwfile) throws ASMException
    {
		// Same lookup and branch rules as getPWFile, so a value set here is read back by getPWFile
		// under the same presence.
		ASMFactory asmfact = null;
		ASM asm = null;
		 
		try {
			asmfact = ASMFactory.getInstance();
			asm = asmfact.getASM();
		} catch (SoftwareModuleException e) {
			throw new ASMException(e);
		} catch (NotExistsException e) {
			throw new ASMException(e);
		}
		
    	// Null is rejected before any update, so the stored password file is never cleared through
    	// this method.
    	if (pwfile == null)
        {
            throw new ASMException(PrCcMsgID.INVALID_PARAM_VALUE, "pwfile",
                    pwfile);
        }
    	
        try
        {
    		if (m_isCluster && (asm.getPresence() == ASMPresence.REMOTE))
    		{
        		m_crsResource.update(CRSFactoryImpl.getInstance().create(
        				ResourceType.ClusterASM.PWFILE.name(), pwfile));    			
    		}
    		else
    		{
			m_crsResource.update(CRSFactoryImpl.getInstance().create(ResourceType.
					LocalASM.PWFILE.name(), pwfile));
    		}
    		
        }
        catch (CRSException e)
        {
        	throw new ASMException(PrCaMsgID.SET_PWFILE_FAILED, e, pwfile,
                    getUserAssignedName());
        }
    }
    

	/* (non-Javadoc)
	 * @see oracle.cluster.asm.ASM#getSPFile()
	 */
    public String getSPFile() throws ASMException
    {    	
		ASMFactory asmfact = null;
		ASM asm = null;
		 
		try {
			asmfact = ASMFactory.getInstance();
			asm = asmfact.getASM();
		} catch (SoftwareModuleException e) {
			throw new ASMException(e);
		} catch (NotExistsException e) {
			throw new ASMException(e);
		}
		
    	// In a cluster only REMOTE presence may read the spfile, so the LocalASM path at the else
    	// branch is reached only outside a cluster.
    	if (m_isCluster && (asm.getPresence() != ASMPresence.REMOTE))
        {
            throw new ASMException(PrCaMsgID.API_NOT_SUPPORTED_CLUSTER);
        }
    	
        try
        {
    		// With the check above, this condition is true exactly when running in a cluster;
    		// outside a cluster the Database SPFILE attribute name is used.
    		if (m_isCluster && (asm.getPresence() == ASMPresence.REMOTE))
    		{
    			return m_crsResource.getAttribute(ResourceType.ClusterASM.SPFILE.name()).getValue();
    		}
    		else
    		{
    			return m_crsResource.getAttribute(ResourceType.Database.SPFILE.name()).getValue();
    		}        	
        }
        catch (CRSException e)
        {
        	throw new ASMException(PrCaMsgID.GET_SPFILE_FAILED, e, 
        			 getUserAssignedName());
        }
    }

	/* (non-Javadoc)
	 * @see oracle.cluster.asm.ASM#setSPFile(java.lang.String)
	 */
    public void setSPFile(String spfile) throws ASMException
    {    	
		ASMFactory asmfact = null;
		ASM asm = null;
		 
		try {
			asmfact = ASMFactory.getInstance();
			asm = asmfact.getASM();
		} catch (SoftwareModuleException e) {
			throw new ASMException(e);
		} catch (NotExistsException e) {
			throw new ASMException(e);
		}
		
    	// Same rule as getSPFile: in a cluster only REMOTE presence may set the spfile, and this
    	// is checked before the null argument.
    	if (m_isCluster && (asm.getPresence() != ASMPresence.REMOTE))
        {
            throw new ASMException(PrCaMsgID.API_NOT_SUPPORTED_CLUSTER);
        }

    	if (spfile == null)
        {
            throw new ASMException(PrCcMsgID.INVALID_PARAM_VALUE, "spfile",
                    spfile);
        }
        try
        {
    		// Writes to the same attribute name that getSPFile reads under the same conditions, so
    		// a value set here is read back there.
    		if (m_isCluster && (asm.getPresence() == ASMPresence.REMOTE))
    		{
        		m_crsResource.update(CRSFactoryImpl.getInstance().create(ResourceType.ClusterASM.SPFILE.name(), spfile));
    		}
    		else
    		{
    		   m_crsResource.update(CRSFactoryImpl.getInstance().create(ResourceType.
                    Database.SPFILE.name(), spfile));
    		}        
        }
        catch (CRSException e)
        {
        	throw new ASMException(PrCaMsgID.SET_SPFILE_FAILED, e, spfile,
                           getUserAssignedName());
        }
    }

	/* (non-Javadoc)
	 * @see oracle.cluster.asm.ASM#getDiskString()
	 */
    public String getDiskString() throws ASMException
    {
    	// Disk strings exist only for the non-cluster setup; in a cluster the call fails before
    	// touching the resource.
    	if (m_isCluster)
        {
            throw new ASMException(PrCaMsgID.API_NOT_SUPPORTED_CLUSTER);
        }
        try
        {
            return m_crsResource.getAttribute(ResourceLiterals.ASM_DISKSTRING.name()).getValue();
        }
        catch (CRSException e)
        {
        	throw new ASMException(PrCaMsgID.GET_DISKSTRING_FAILED, e, 
        			 getUserAssignedName());
        }
    }

	/* (non-Javadoc)
	 * @see oracle.cluster.asm.ASM#setDiskString(java.lang.String)
	 */
    public void setDiskString(String diskString) throws ASMException
    {
    	if (m_isCluster)
        {
            throw new ASMException(PrCaMsgID.API_NOT_SUPPORTED_CLUSTER);
        }
    	
    	// A null disk string is rejected, so the attribute can be changed but never cleared
    	// through this method.
    	if (diskString == null)
        {
            throw new ASMException(PrCcMsgID.INVALID_PARAM_VALUE, "diskString",
                    diskString);
        }
        try
        {
            m_crsResource.update(CRSFactoryImpl.getInstance().create(ResourceLiterals
                    .ASM_DISKSTRING.name(), diskString));
        }
        catch (CRSException e)
        {
        	throw new ASMException(PrCaMsgID.SET_DISKSTRING_FAILED, e, diskString,
        			getUserAssignedName());
        }
    }

	/* (non-Javadoc)
	 * @see oracle.cluster.asm.ASM#getParameters()
	 */
    public Map<String, String> getParameters() throws NotExistsException,
            ASMException
    {
    	// Always throws, whatever the state of the resource, and never returns a map.
    	throw new NotExistsException(PrCaMsgID.PARAMS_NOT_USED,
    			 getUserAssignedName(), "PLEASE DO NOT CALL THIS API ANYMORE");
    }

	/* (non-Javadoc)
	 * @see oracle.cluster.asm.ASM#allInstances()
	 */
    public List<ASMInstance> allInstances() throws ASMException
    {
        try
        {
			CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();
        	// Matches every instance of the resource named getName(), whatever its state, so the
        	// list can include stopped instances and may be empty.
        	Filter nameFilter = crsFactory.getFilter(Filter.Comparator.EQ, 
        			ResourceLiterals.NAME.name(), getName());
        	
        	Trace.out("getName=" + getName());
        	return getInstances(nameFilter);
        }
        catch (CRSException e)
        {
            throw new ASMException(PrCaMsgID.GET_ASMINSTANCE_LIST_FAILED, e, getUserAssignedName());
        }
    }

	/* (non-Javadoc)
	 * @see oracle.cluster.asm.ASM#instances()
	 */
    public List<ASMInstance> instances() throws AlreadyStoppedException,
            ASMException
    {
        try
        {
			CRSFactoryImpl.getInstance();
        	// Builds a filter for running instances of m_crsResource on all nodes (no node list),
        	// so an empty result means no instance is running anywhere.
        	Filter resFilter = FilterFactoryImpl.
        		getFilter4RunningResource(this.m_crsResource, (Node[])null);        	

        	List<ASMInstance> asmInstList = getInstances(resFilter);
            // No running instances is reported as AlreadyStoppedException and not as an empty
            // list.
            if (asmInstList.size() == 0)
            {
                throw new AlreadyStoppedException(
                        PrCaMsgID.NO_RUNNING_ASMINSTANCE,
                        getUserAssignedName());
            }
            return asmInstList;
        }
        catch (CRSException e)
        {
            throw new ASMException(PrCaMsgID.GET_ASMINSTANCE_LIST_FAILED, e, getUserAssignedName());
        }
    }

    /**
     * For each resource instance matching the filter, reads its last server and instance name and
     * builds one ASMInstanceImpl bound to this object, with the node looked up by that server
     * name. The list order follows the result map's key order.
     */
    private List<ASMInstance> getInstances(Filter filter) throws ASMException
    {
        try
        {
			CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();
			String nodeAttr = ResourceLiterals.CRS_LAST_SERVER.toString();
			String instAttr = ResourceType.LocalASM.USR_ORA_INST_NAME.name();
            Map<String, Map<String, String>> resultData = 
            	crsFactory.searchEntities(CRSEntity.Type.ResourceInstance, true, filter, nodeAttr, instAttr);
            
            ServerFactoryImpl sfImpl = ServerFactoryImpl.getInstance();
            List<ASMInstance> asmInstList = new LinkedList<ASMInstance>();
            
            for (String riID: resultData.keySet())
            {
                Map<String, String> result = resultData.get(riID);

              String instName = result.get(instAttr);
              String nodeName = result.get(nodeAttr);
                asmInstList.add(new ASMInstanceImpl(this, instName, sfImpl.getNode(nodeName, false), m_isCluster));
            }
            
            return asmInstList;
        }
        catch (CRSException e)
        {
            throw new ASMException(PrCaMsgID.GET_ASMINSTANCE_LIST_FAILED, e, getUserAssignedName());
        }
        catch (NodeException e)
        {
            throw new ASMException(PrCaMsgID.GET_ASMINSTANCE_LIST_FAILED, e, getUserAssignedName());
        }
        catch (ServerException e)
        {
            throw new ASMException(PrCaMsgID.GET_ASMINSTANCE_LIST_FAILED, e, getUserAssignedName());
        }
    }

	/* (non-Javadoc)
	 * @see oracle.cluster.asm.ASM#start(oracle.cluster.server.Node)
	 */
    public void start(Node node) throws AlreadyRunningException,
            ASMException
    {
		try {
			// Prefers the resource group when the constructor bound one; otherwise it starts the
			// resource on the given node.
			if (m_crsResourceGroup != null)
			{
				m_crsResourceGroup.start(node);
			}
			else
			{
				m_crsResource.start(node);
			}
		}
		catch (NodeException e) {
			throw new ASMException(e);
		}
		catch (CRSException e) {
			throw new ASMException(e);
		}
    }
    
    @Override
    public void start(ArrayList<StartOptions> startupOptions)
            throws AlreadyRunningException, CompositeOperationException,
                    SoftwareModuleException
    {
        // Options must be non-empty; they are joined by Utils.getEnumString with a single-space
        // separator into one USR_ORA_OPEN_MODE attribute passed to the start call.
        if ((startupOptions == null) || (startupOptions.size() == 0))
            throw new SoftwareModuleException(PrCcMsgID.INVALID_PARAM_VALUE,
                    new Object[]{"startupOptions", startupOptions});

        try
        {
            ResourceAttribute[] options = new ResourceAttribute[1];
            StartOptions[] soarr = startupOptions
                    .toArray(new StartOptions[startupOptions.size()]);
            options[0] = CRSFactoryImpl.getInstance().create(
                    ResourceType.LocalASM.USR_ORA_OPEN_MODE.name(),
                    Utils.getEnumString(soarr, String.valueOf(' ')));
            if (m_crsResourceGroup != null)
            {
                m_crsResourceGroup.start(options);
            }
            else
            {
                m_crsResource.start(options);
            }
        }
        catch (CRSException e)
        {
            throw new SoftwareModuleException(e);
        }
    }

	/* (non-Javadoc)
	 * @see oracle.cluster.asm.ASM#start(java.util.List, java.util.List)
	 */
	public void start(List<Node> nodes, List<StartOptions> startupOptions)
			throws AlreadyRunningException, 
			CompositeOperationException, 
			SoftwareModuleException 
	{
        // Both lists must be non-empty; an empty or null node list is rejected before the options
        // are checked.
        if (nodes == null || nodes.size() == 0)
            throw new SoftwareModuleException(PrCcMsgID.INVALID_PARAM_VALUE, 
            		new Object[] {"nodes", nodes});
        
        if (startupOptions == null || startupOptions.size() == 0)
            throw new SoftwareModuleException(PrCcMsgID.INVALID_PARAM_VALUE, 
            		new Object[] {"startupOptions", startupOptions});

        try
        {
            ResourceAttribute[] options = new ResourceAttribute[1];
            StartOptions[] soarr = startupOptions
                    .toArray(new StartOptions[startupOptions.size()]);
            // The separator " " matches String.valueOf(' ') used by the other overloads, so open
            // modes are joined the same way everywhere.
            options[0] = CRSFactoryImpl.getInstance().create(
                    ResourceType.LocalASM.USR_ORA_OPEN_MODE.name(),
                    Utils.getEnumString(soarr, " "));
            
			if (m_crsResourceGroup != null)
			{
				m_crsResourceGroup.start(nodes,options);
			}
			else
			{
				m_crsResource.start(nodes, options);
			}
        }
        catch (CRSException e)
        {
            throw new SoftwareModuleException(e);
        }
	}
    
	/* (non-Javadoc)
	 * @see oracle.cluster.asm.ASM#stop(boolean)
	 */
    public void stop(boolean force)
            throws AlreadyStoppedException, SoftwareModuleException
    {
        try
        {
			// Passes no nodes and no options, so stopHelper stops everywhere and, when force is
			// true, adds USR_ORA_STOP_MODE set to ABORT.
			stopHelper(null, null, force);
		}
		catch (CompositeOperationException e) {
			/*
			 * No composite operation is done here, so this exception is not
			 * expected; it is traced and wrapped.
			 */
			Trace.out("CompositeOperationException was caught but ignored as it is infeasible");
			throw new SoftwareModuleException(e);
		}
    }
    
	/* (non-Javadoc)
	 * @see oracle.cluster.asm.ASM#stop(java.util.List, boolean)
	 */
	public void stop(List<Node> nodeList, boolean force)
			throws AlreadyStoppedException, 
			CompositeOperationException, 
			SoftwareModuleException 
	{
        // A non-empty node list is required; with no stop options, force alone decides whether
        // ABORT mode is added.
        if(nodeList == null || nodeList.size() == 0) 
            throw new SoftwareModuleException(PrCcMsgID.INVALID_PARAM_VALUE, 
            		new Object[] {"nodeList"});
               
        stopHelper(nodeList, null, force);
	}

	/* (non-Javadoc)
	 * @see oracle.cluster.asm.ASM#stop(java.util.List, java.util.List, boolean)
	 */
	public void stop(List<Node> nodeList, List<StopOptions> stopOptions,
			boolean force) throws AlreadyStoppedException,
			CompositeOperationException, SoftwareModuleException 
	{
		// Both lists must be non-empty, so explicit stop options always replace the ABORT default
		// in stopHelper.
		if (nodeList == null || nodeList.size() == 0)
		{
			throw new SoftwareModuleException(PrCcMsgID.INVALID_PARAM_VALUE, 
					new Object[] {"nodeList"});		
		}

		if (stopOptions == null || stopOptions.size() == 0)
		{
			throw new SoftwareModuleException(PrCcMsgID.INVALID_PARAM_VALUE, 
					new Object[] {"stopOptions", stopOptions});
		}
		
		stopHelper(nodeList, stopOptions, force);
	}
	
	/**
	 * Turns the stop options into at most one USR_ORA_STOP_MODE attribute, then picks the stop
	 * call from whether nodes and options are present, using the group when it is bound.
	 */
	protected void stopHelper(List<Node> nodeList, List<StopOptions> stopOptions, 
			boolean force)
			throws AlreadyStoppedException, 
			CompositeOperationException, 
			SoftwareModuleException 
	{
        try
        {
            ResourceAttribute[] options = null;
            
            // Force with no options gives ABORT mode; non-empty options are joined with spaces and
            // take precedence over the ABORT default; otherwise options stays null. Force is still
            // passed to the stop call in every case.
            if (force && (stopOptions == null || stopOptions.size() == 0))
            {
            	options = new ResourceAttribute[1];
            	options[0] = CRSFactoryImpl.getInstance().create(
            			ResourceType.LocalASM.USR_ORA_STOP_MODE.name(),
            			StopOptions.ABORT.toString());            	
            }
            else if (stopOptions != null && stopOptions.size() > 0)
            {
				StopOptions[] soarr = stopOptions.toArray(
						new StopOptions[stopOptions.size()]);
				
				options = new ResourceAttribute[1];
                options[0] = CRSFactoryImpl.getInstance().create(
                        ResourceType.LocalASM.USR_ORA_STOP_MODE.name(),
                        Utils.getEnumString(soarr, String.valueOf(' ')));                
            }
			
			// For example stop(null, null, false) becomes a plain stop(false), and stop(null,
			// null, true) becomes stop(true, [ABORT]); any non-null node list goes to the last
			// branch, even when options is null.
			if (nodeList == null && options == null)
			{
				if (m_crsResourceGroup != null)
				{
					m_crsResourceGroup.stop(force);
				}
				else
				{
					m_crsResource.stop(force);
				}				
			}
			else if (nodeList == null && options != null)
			{
				if (m_crsResourceGroup != null)
				{
					m_crsResourceGroup.stop(force, options);
				}
				else
				{
					m_crsResource.stop(force, options);
				}				
			}
			else
			{			
				if (m_crsResourceGroup != null)
				{
					// The group's node-scoped stop takes an extra false argument that the
					// resource's version lacks; the other arguments are passed the same way.
					m_crsResourceGroup.stop(nodeList, force,false,options);
				}
				else
				{
					m_crsResource.stop(nodeList, force, options);
				}
			}
		}
		catch (CRSException e)
		{
			throw new SoftwareModuleException(e);
		}
	}    
    
    @Override
    public void stop(ArrayList<StopOptions> stopOptions, boolean force)
            throws AlreadyStoppedException, CompositeOperationException,
                    SoftwareModuleException
    {
        // Same joining as stopHelper, but with no node list and with options always present, so
        // force never adds ABORT here.
        if ((stopOptions == null) || (stopOptions.size() == 0))
            throw new SoftwareModuleException(PrCcMsgID.INVALID_PARAM_VALUE,
                    new Object[]{"stopOptions", stopOptions});
        try
        {
            ResourceAttribute[] options = new ResourceAttribute[1];
            StopOptions[] soarr = stopOptions
                    .toArray(new StopOptions[stopOptions.size()]);
            options[0] = CRSFactoryImpl.getInstance().create(
                    ResourceType.LocalASM.USR_ORA_STOP_MODE.name(),
                    Utils.getEnumString(soarr, String.valueOf(' ')));
            
            if (m_crsResourceGroup != null)
            {
                m_crsResourceGroup.stop(force, options);
            }
            else
            {
                m_crsResource.stop(force, options);
            }
        }
        catch (CRSException e)
        {
            throw new SoftwareModuleException(e);
        }

    }

    /**
     * remove
     * 
     * @param force
     * @throws ASMException
     */
    public void remove(boolean force) throws AlreadyRunningException, ASMException
    {	    	
    	ClusterLock clusterLock = null;
    	// The lock key is built from the ASM root key; for a root key R it is "SRVM.ASM.R", the
    	// same key is used to acquire and release, and it is traced in both places.
    	ASMTreeDefinition asmTreeDef = new ASMTreeDefinition();
    	String asmRootKey = asmTreeDef.getASMRootKey();
    	String lockKey = "SRVM.ASM." + asmRootKey;

    	try
    	{        
    		// Outside a cluster only the resource itself is removed; no lock is taken and no
    		// registry keys are touched.
    		if (!m_isCluster)
    		{
    			super.remove(force);
    		}
    		else
    		{
				// delete ora.asm
				ASMFactory asmfact = ASMFactory.getInstance();
				try {
					// In a cluster the group is disabled and its critical resources are cleared
					// before the resource is removed; a missing group is tolerated so removal can
					// go on during upgrade.
					ASMGroupImpl asmgrp = (ASMGroupImpl) asmfact.getASMGroup();
					asmgrp.disable();
					asmgrp.setCriticalResources("", true);
				} catch (NotExistsException e) {
					Trace.out("ASM Resource group does not exist. Not an error during upgrade first phase. Otherwise, should never happen");
				}
				super.remove(force);
            
            // delete asm db key
    			OCR ocr = OCR.init(7, new Version());
    			clusterLock = new ClusterLock();

    			Trace.out("Acquiring exclusive CSS lock " + lockKey);
    			clusterLock.acquire(lockKey);
            // delete the subkeys under the asm root key
            String subKeys[] = ocr.listSubKeys(asmRootKey,false);
            // A null listing means there is nothing under the root key to delete.
            if(subKeys != null)
            {
            	for (String key : subKeys)
            	{
            	    Trace.out("key = " + key);
            	    // Each subkey is addressed by its full dotted path, for example root key R and
            	    // subkey k give "R.k"; a failure stops the loop and is reported as
            	    // ASM_REMOVE_FAILED.
            	    ocr.deleteKey(asmRootKey + '.' + key, true);
            	}  
            }
    	    }
        }
        catch (OCRException e)
        {
            throw new ASMException(PrCaMsgID.ASM_REMOVE_FAILED, e, getName(), getUserAssignedName());
        }
    	catch (ClusterLockException e)
    	{
    		throw new ASMException(PrCaMsgID.ASM_REMOVE_FAILED, e, getName(), 
    								getUserAssignedName());
    	}
    	catch (SoftwareModuleException e) {
            throw new ASMException(PrCaMsgID.ASM_REMOVE_FAILED, e, getName(), getUserAssignedName());
		} 
    	finally
    	{	    		
    		Trace.out("Releasing exclusive CSS lock " + lockKey);
    		
    		try
    		{    		
    			// The lock object exists once it has been constructed, so release is attempted
    			// even if acquire failed; a release failure throws from the finally block and
    			// replaces any exception already propagating.
    			if (clusterLock != null)
    			{
    				clusterLock.release(lockKey);
    			}
    		}
    		catch (ClusterLockException e)
    		{
        		throw new ASMException(PrCaMsgID.ASM_REMOVE_FAILED, e, getName(), 
    							getUserAssignedName());    			
    		}
    	}
    }

    /**
     * getResourceName
     * 
     * @return the ASM resource name
     */
    public static String getResourceName()
    {
        // The name checked by createHelper to decide whether the ASM resource is already
        // registered.
        return ResourceLiterals.ASM_RES_NAME.toString();
    }

    /**
     * getResourceType
     * 
     * @return the ASM resource type name
     */
    public static String getResourceType()
    {
        // The type name that deleteASMType and createASMType use for the NAME attribute, and that
        // createHelper puts in the resource's TYPE attribute.
        return ResourceLiterals.ASM_TYPE.toString();
    }

    /**
     * Deletes the ASM resource type if it is registered.
     * 
     * @throws CRSException
     */
    public static void deleteASMType() throws CRSException
    {
    	Trace.out("Deleting ora.asm.type if it exists...");
		CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();
		ResourceAttribute asmTypeAttr = crsFactory.create(
				ResourceLiterals.NAME.name(), 
				getResourceType());
        
		// Unregisters only when the type is registered, so a call with no type is a no-op;
		// createHelper relies on this before recreating it.
		if (crsFactory.isRegistered(asmTypeAttr.getValue(), CRSEntity.Type.ResourceType))
		{    	
			Trace.out("Deleting ora.asm.type...");    	
			CRSResourceTypeEntity asmResType = (CRSResourceTypeEntity)crsFactory.
												getResourceTypeEntity(asmTypeAttr);    	
			asmResType.unregister(true);
		}
    }    

    /**
     * @param isLocal
     *            true to base the type on local_asm, false for cluster_asm
     * @throws CRSException
     */
    public static void createASMType(boolean isLocal) 
    	   throws CRSException, AlreadyExistsException
    {      	
    	Trace.out("Creating ora.asm.type..., isLocal=" + isLocal);
		CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();

		ResourceAttribute asmTypeAttr = crsFactory.create(
				ResourceLiterals.NAME.name(), 
				getResourceType());
    	List<ResourceAttribute> baseList = new ArrayList<ResourceAttribute>();
    	
    	// Chooses the base type that the constructor later reads back through BASE_TYPE: the local
    	// base gives LEGACY presence, and the cluster base gives REMOTE.
    	String bType = ResourceType.LocalASM.NAME.toString(); 
    	if (!isLocal)
    	{
    		bType = ResourceType.ClusterASM.NAME.toString();    		
    	}
    	
		ResourceAttribute baseLocalAttr = crsFactory.create(ResourceLiterals
				.BASE_TYPE.name(), bType);
		Trace.out("Base name=" + baseLocalAttr.getName() + ", base value=" + baseLocalAttr.getValue());
		
		baseList.add(asmTypeAttr);
		baseList.add(baseLocalAttr);
		
    	try
    	{
    		// With HA privilege the type is created with CRS_USER as ACL creator, otherwise with
    		// default ownership; a failing privilege check is rethrown as a CRSException so
    		// callers handle one exception type.
    		if ((new Util()).hasHAPrivilege())
    		{
                crsFactory.create(CRSEntity.Type.ResourceType, baseList,
                        ResourceType.ACL_CREATOR.CRS_USER);
    		}
    		else
    		{
    			crsFactory.create(CRSEntity.Type.ResourceType, baseList);    			
    		}
    	}
    	catch (UtilException e)
    	{
    		throw new CRSException(e);
    	}
    }

}
