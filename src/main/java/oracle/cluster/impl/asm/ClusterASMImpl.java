/*
 * Manages the single cluster-wide ASM resource in CRS: it registers the resource, changes how many
 * instances it runs, lists its instances and listeners, and starts, stops, enables, disables and
 * relocates it. Every create overload packs its arguments into an ASMArgs and hands them to
 * createHelper. createHelper clones the ASM resource type's profile, fills in name, files,
 * cardinality, alias and listener dependencies, joins or creates the ASM group, and then registers
 * the resource. That step sets the inherited m_crsResource, which getCount, setCount and the
 * instance queries read. It may also set m_crsResourceGroup, which decides whether relocation goes
 * through the ASM group. A count of -1 means every hub node; it is stored as the %CRS_HUB_SIZE%
 * placeholder and changes the failover and alias settings.
 */
package oracle.cluster.impl.asm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import oracle.cluster.asm.ASMArgs;
import oracle.cluster.asm.ASMException;
import oracle.cluster.asm.ASMInstance;
import oracle.cluster.asm.ClusterASM;
import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.common.UpgradePhase;
import oracle.cluster.crs.CRSException;
import oracle.cluster.crs.RelocateException;
import oracle.cluster.database.StartOptions;
import oracle.cluster.database.StopOptions;
import oracle.cluster.impl.crs.CRSEntity;
import oracle.cluster.impl.crs.CRSFactoryImpl;
import oracle.cluster.impl.crs.CRSResourceGroupImpl;
import oracle.cluster.impl.crs.CRSResourceImpl;
import oracle.cluster.impl.crs.Filter;
import oracle.cluster.impl.crs.FilterFactoryImpl;
import oracle.cluster.impl.crs.ResourceAttribute;
import oracle.cluster.impl.crs.ResourceDependency;
import oracle.cluster.impl.crs.ResourceGroupType;
import oracle.cluster.impl.crs.ResourceLiterals;
import oracle.cluster.impl.crs.ResourcePermissionsImpl;
import oracle.cluster.impl.crs.ResourceType;
import oracle.cluster.impl.crs.cops.RTEArg;
import oracle.cluster.impl.crs.cops.RTENativeException;
import oracle.cluster.impl.crs.cops.RTENativeResult;
import oracle.cluster.impl.nodeapps.ASMNetworkImpl;
import oracle.cluster.impl.nodeapps.ListenerImpl;
import oracle.cluster.impl.server.ServerFactoryImpl;
import oracle.cluster.impl.util.Utils;
import oracle.cluster.nodeapps.ASMNetwork;
import oracle.cluster.nodeapps.Listener;
import oracle.cluster.nodeapps.ListenerException;
import oracle.cluster.nodeapps.NodeAppsFactory;
import oracle.cluster.resources.PrCaMsgID;
import oracle.cluster.resources.PrCcMsgID;
import oracle.cluster.resources.PrCnMsgID;
import oracle.cluster.resources.PrCrMsgID;
import oracle.cluster.server.Node;
import oracle.cluster.server.ServerException;
import oracle.cluster.util.AlreadyDisabledException;
import oracle.cluster.util.AlreadyEnabledException;
import oracle.cluster.util.AlreadyExistsException;
import oracle.cluster.util.AlreadyRunningException;
import oracle.cluster.util.AlreadyStoppedException;
import oracle.cluster.util.CompositeOperationException;
import oracle.cluster.util.NotExistsException;
import oracle.cluster.util.NotRunningException;
import oracle.ops.mgmt.cluster.Cluster;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.has.ClusterUtil;
import oracle.ops.mgmt.has.ClusterUtilException;
import oracle.ops.mgmt.nativesystem.NativeSystem;
import oracle.ops.mgmt.nativesystem.SystemFactory;
import oracle.ops.mgmt.nodeapps.NodeException;
import oracle.ops.mgmt.trace.Trace;

public class ClusterASMImpl extends ASMImpl implements ClusterASM
{
/**
 * The superclass keeps the NAME attribute. Any value other than the fixed cluster ASM resource
 * name from getResourceName is then rejected, so every object built here stands for that one
 * resource.
 */
ClusterASMImpl (ResourceAttribute nameAttr)
               throws ASMException
{
  super (nameAttr);

  String attVal = nameAttr.getValue ();
  if (!attVal.equals (getResourceName ()))
    throw new ASMException (PrCrMsgID.RES_ATTR_VALUE_INVALID,
                            ResourceType.ClusterASM.NAME.name (),
                            getResourceName (), attVal);
}

@Override
void create (Version version) throws AlreadyExistsException, ASMException
{
  // Default creation uses a cardinality of 3 and sets no password file, spfile or server category,
  // so createHelper keeps the type's defaults for those attributes.
  ASMArgs asmArgs = new ASMArgs();
  asmArgs.setCount(3);
  createHelper (null, version, asmArgs);
}

/**
 * Like the other create overloads, this one only fills an ASMArgs; every string argument left null
 * keeps the value already present in the cloned type profile.
 */
void create (String pwfile, int count, Version version)
        throws AlreadyExistsException, ASMException
{
  ASMArgs asmArgs = new ASMArgs();
  asmArgs.setPWFile(pwfile);
  asmArgs.setCount(count);
  createHelper (null, version, asmArgs);
}

/**
 * The server category travels as a separate argument to createHelper instead of inside ASMArgs;
 * null leaves the profile's SERVER_CATEGORY unchanged.
 */
void create (String pwfile, int count, String serverCategory,
        Version version)
        throws AlreadyExistsException, ASMException
{
  ASMArgs asmArgs = new ASMArgs();
  asmArgs.setPWFile(pwfile);
  asmArgs.setCount(count);
  createHelper (serverCategory, version, asmArgs);
}

void create (String pwfile, String spfile, int count, Version version)
        throws AlreadyExistsException, ASMException
{
  ASMArgs asmArgs = new ASMArgs();
  asmArgs.setSPFile(spfile);
  asmArgs.setPWFile(pwfile);
  asmArgs.setCount(count);
  createHelper(null, version, asmArgs);
}

void create (String pwfile, String spfile, int count, String serverCategory,
        Version version)
        throws AlreadyExistsException, ASMException
{
  ASMArgs asmArgs = new ASMArgs();
  asmArgs.setSPFile(spfile);
  asmArgs.setPWFile(pwfile);
  asmArgs.setCount(count);
  createHelper(serverCategory, version, asmArgs);
}

/**
 * force reaches the ASM group only: it is passed to setCount on an existing group or to
 * createASMGroup on a new one.
 */
void create (String pwfile, String spfile, int count, String serverCategory,
                             Version version, boolean force)
                             throws AlreadyExistsException, ASMException
{
  ASMArgs asmArgs = new ASMArgs();
  asmArgs.setSPFile(spfile);
  asmArgs.setPWFile(pwfile);
  asmArgs.setCount(count);
  asmArgs.setForce(force);
  createHelper(serverCategory, version, asmArgs);
}

/**
 * Same as the fuller overload below, but with an empty listener list, so a new ASM group is
 * created with no listeners passed in.
 */
void create (String pwfile, String pwfileBackup, String spfile, int count, String serverCategory,
             Version version, boolean force)
    throws AlreadyExistsException, ASMException
{
  ASMArgs asmArgs = new ASMArgs();
  asmArgs.setSPFile(spfile);
  asmArgs.setPWFile(pwfile);
  asmArgs.setPWFileBackup(pwfileBackup);
  asmArgs.setCount(count);
  asmArgs.setForce(force);
  /**
   * No listeners given here, so pass an empty list
   */
  asmArgs.setListeners (new ArrayList<Listener>());
  createHelper(serverCategory, version, asmArgs);
}


/**
 * The listeners given here feed only the ASM group (createASMGroup or createDepAttrsForLsnrs); the
 * non-group dependency path reads the registered ASM listeners from NodeAppsFactory instead.
 */
void create (String pwfile, String pwfileBackup, String spfile, int count, String serverCategory,
             List<Listener> listeners, Version version, boolean force)
    throws AlreadyExistsException, ASMException
{
  ASMArgs asmArgs = new ASMArgs();
  asmArgs.setSPFile(spfile);
  asmArgs.setPWFile(pwfile);
  asmArgs.setPWFileBackup(pwfileBackup);
  asmArgs.setCount(count);
  asmArgs.setForce(force);
  asmArgs.setListeners(listeners);
  createHelper(serverCategory, version, asmArgs);
}

/**
 * Builds and registers the ASM resource. The steps are: reject an existing resource, rebuild the
 * type, clone and edit its profile, add VERSION and the listener dependencies, attach to the ASM
 * group, create the resource, and finally update an already existing group's listener
 * dependencies.
 */
private void createHelper (String serverCategory, Version version, ASMArgs asmArgs)
        throws AlreadyExistsException, ASMException
{
  String spfile = asmArgs.getSPFile();
  String pwfile = asmArgs.getPWFile();
  String pwfileBackup = asmArgs.getPWFileBackup();
  Integer count = asmArgs.getCount();
  boolean force = asmArgs.isForce();
  List<Listener> listeners = asmArgs.getListeners();
  Trace.out ("Parameters passed to ClusterASMImpl.createHelper():\n" +
             "    serverCategory = " + serverCategory + "\n" +
             "    version        = " + version + "\n" +
             "    spfile         = " + spfile + "\n" +
             "    pwfile         = " + pwfile + "\n" +
             "    pwfileBackup   = " + pwfileBackup + "\n" +
             "    count          = " + count + "\n" +
             "    listeners      = " + listeners + "\n" +
             "    force          = " + force);
  try
  {
    CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance ();

    // get asm type object
    ResourceAttribute asmTypeAttr =
    crsFactory.create (ResourceLiterals.NAME.name (),
                       ResourceLiterals.ASM_CLUSTER_TYPE.toString ());

    // This existence check runs before the type is deleted, so a second create fails without
    // touching the current type definition.
    if (crsFactory.isRegistered (ResourceLiterals.ASM_RES_NAME.toString (),
                                 CRSEntity.Type.Resource))
    {
      Trace.out ("Forcing AlreadyExistsException for ora.asm...");
        throw new AlreadyExistsException (PrCaMsgID.ASM_ALREADY_EXISTS);

    }
    // The ASM type is deleted and created again before its attributes are read, so the profile
    // cloned below comes from the freshly created type.
    deleteASMType ();
    createASMType (false);
    // clone resource type object to create asm resource object from it
    List<ResourceAttribute> attrList =
        crsFactory.getResourceTypeEntity (asmTypeAttr).getAttributes();

    // get appropriate attributes only that are neeed for asm
    // the attrList will have obsolete attributes removed
    attrList  = ResourceType.getProfile (attrList);

    // modify some attribute values in attrList
    for (ResourceAttribute attr : attrList)
    {
      String attrName = attr.getName();
      Trace.out ("Profile: " + attrName + "=" + attr.getValue());

      // asmTypeAttr's name is the NAME literal, so this branch renames the cloned profile to this
      // resource's own name. All attribute names are compared without regard to case.
      if (attrName.equalsIgnoreCase (asmTypeAttr.getName ()))
      {
        attr.setValue (m_nameAttr.getValue ());
        Trace.out ("SETTING: " + attrName + "=" + attr.getValue());
      }
      else if (attrName.equalsIgnoreCase (ResourceLiterals.TYPE.name ()))
      {
        // The cloned profile came from the cluster ASM type, but the resource itself is given
        // ASM_TYPE as its TYPE.
        attr.setValue (ResourceLiterals.ASM_TYPE.toString());
        Trace.out ("SETTING: " + attrName + "=" + attr.getValue());
      }
      else if (attrName.equalsIgnoreCase (ResourceType.ClusterASM.SPFILE.name ()))
      {
        // A null spfile keeps the type's default value; the password file, backup file and server
        // category branches below follow the same rule.
        if (spfile != null)
        {
          attr.setValue (spfile);
          Trace.out ("SETTING: " + attrName + "=" + attr.getValue());
        }
      }
      else if (attrName.equalsIgnoreCase (ResourceType.ClusterASM.PWFILE.name ()))
      {
        if (pwfile != null)
        {
          attr.setValue (pwfile);
          Trace.out ("SETTING: " + attrName + "=" + attr.getValue());
        }
      }
      else if (attrName.equalsIgnoreCase (ResourceType.ClusterASM.PWFILE_BACKUP.name ()))
      {
        if (pwfileBackup != null)
        {
          attr.setValue (pwfileBackup);
          Trace.out ("SETTING: " + attrName + "=" + attr.getValue());
        }
      }
      else if (attrName.equalsIgnoreCase (ResourceType.ClusterASM.CARDINALITY.name ()))
      {
        // count -1 means all hub nodes
        if (count == -1)
          attr.setValue ("%CRS_HUB_SIZE%");
        else
          attr.setValue (String.valueOf (count));

        // The stored cardinality reads back through getCount. For example, count 3 is stored as
        // "3" and read as 3, while count -1 is stored as %CRS_HUB_SIZE% and read as -1.
        Trace.out ("SETTING: " + attrName + "=" + attr.getValue());
      }
      else if (attrName.equalsIgnoreCase (ResourceType.ClusterASM.SERVER_CATEGORY.name ()))
      {
          if (serverCategory != null)
          {
            attr.setValue (serverCategory);
            Trace.out ("SETTING: " + attrName + "=" + attr.getValue());
          }
      }
        
      // This is a separate if rather than part of the else-if chain. Failover is disabled only for
      // count -1; any other count leaves the type's default, which setCount later sets to enabled
      // on its own.
      if (attrName.equalsIgnoreCase (ResourceType.ClusterASM.INSTANCE_FAILOVER.name()) && (count == -1))
      {
        attr.setValue (ResourceLiterals.DISABLED_VALUE.toString ());
        Trace.out ("SETTING: " + attrName + "=" + attr.getValue());
      }

      // The ACTIONS value from the type serves as a template that createActionsAttr expands for
      // m_name. The expanded text replaces the template value.
      if (attrName.equalsIgnoreCase (ResourceType.ClusterASM.ACTIONS.name ()))
      {
        String attrValue = attr.getValue ();
        Trace.out ("Adding ACTIONS using template: " + attrValue);
        CRSFactoryImpl cf = CRSFactoryImpl.getInstance ();
        String actionAttrValue = cf.createActionsAttr (m_name, null, attrValue);
        attr.setValue (actionAttrValue);
        Trace.out ("SETTING: " + attrName + "=" + attr.getValue());
      }

      if (attrName.equalsIgnoreCase (ResourceType.ClusterASM.ALIAS_NAME.name ()))
      {
        // For a fixed count the alias is cleared. For all hub nodes (-1) it depends on whether a
        // node numbered 0 exists, using the same rule as setCount.
        if (count != -1)
        {
          // alias name is only set when running on all hub nodes
          attr.setValue ("");
        }
        else
        {
          boolean n0Exists = false;
          try {
            // A failed node-0 check becomes a CRSException, which the outer catch reports as
            // CLUSTERASM_CREATE_FAILED.
            n0Exists = (new ClusterUtil()).isNodeNum0Exists();
            Trace.out("n0Exists = " + n0Exists);
          }
          catch (ClusterUtilException ce) {
            throw new CRSException(PrCrMsgID.NODE_NUM0_CHECK_FAILED, ce);
          }

          if (n0Exists) {
            attr.setValue(ResourceType.LocalASM.defaultValNode0Exist(ResourceType.LocalASM.ALIAS_NAME.name()));
          }
          else {
            attr.setValue(ResourceType.ClusterASM.ALIAS_NAME.toString());
          }
        }
        Trace.out ("SETTING: " + attrName + "=" + attr.getValue());
      }

    }
    // VERSION is not part of the cloned profile, so it is appended after the loop. version must be
    // non-null because toString is called on it.
    Trace.out ("Adding VERSION=" + version.toString ());

    attrList.add (crsFactory.create(ResourceType.LocalResource.VERSION.name (),
                                    version.toString ()));

    // With the ASM group in use and outside the first upgrade phase, the listener dependencies
    // come from RTE templates. Otherwise they are written out below as literal dependency strings.
    if (Cluster.useASMGrp() && ASMFactoryImpl.getUpgradePhase() != UpgradePhase.FIRST)
    {
      // start and stop dependencies on the ASM listeners are built from templates
      Trace.out ("Adding dependencies attributes");
      createASMDepAttrsHelper(attrList);

    }
    else
    {
      // Literal path: a weak start dependency on the default listener, then pull-up and hard start
      // dependencies plus an intermediate hard stop dependency for each registered ASM listener.
      Trace.out("Adding weak dependency to public network listener");
      // weak start dependency on the default listener, plus pull-up and hard
      // dependencies on every ASM listener

      // get quoted attribute value for dependencies
      ResourceAttribute resAttr =
          crsFactory.create (ResourceType.Listener.NAME.name (),
                             ListenerImpl.getResourceName (ResourceLiterals.LISTENER.name ()));
      // The weak dependency points at the resource name of the default LISTENER, so the ASM
      // resource can start whether or not that listener is up.
      ResourceDependency weakDep =
          crsFactory.createResourceDependency
          (resAttr, ResourceDependency.DepType.WEAK_DEP);
      ResourceAttribute startDepAttr =
          crsFactory.create (ResourceType.LocalResource.START_DEPENDENCIES.name (),
                             ResourceDependency.toString ( new ResourceDependency[] { weakDep }  ));

      // The stop dependencies start empty and only gain entries for ASM listeners. With none
      // registered, the attribute stays empty.
      ResourceAttribute stopDepAttr =
          crsFactory.create (ResourceType.LocalResource.STOP_DEPENDENCIES.name (),"");

      List<Listener> lsnrsList = null;
      try
      {
        lsnrsList = NodeAppsFactory.getInstance ().getASMListeners ();

        for (Listener listener : lsnrsList)
        {      
          resAttr =
            crsFactory.create (ResourceType.Listener.NAME.name (), 
                              listener.getName());

          // set start and pullup dependencies
          ResourceDependency.updateDependencyAttr (startDepAttr, resAttr,
                                                   ResourceDependency.DepType.PULLUP_DEP,
                                                   true);

          // updateDependencyAttr adds to the existing attribute value instead of replacing it. For
          // listeners A and B, the start dependencies end up with the weak default entry plus
          // pull-up and hard entries for both A and B.
          ResourceDependency.updateDependencyAttr (startDepAttr, resAttr,
                                                   ResourceDependency.DepType.HARD_DEP,
                                                   true);
          // The stop side gets a hard dependency with the intermediate modifier for the same
          // listener.
          ResourceDependency.updateDependencyAttr (stopDepAttr, resAttr,
                                                   ResourceDependency.DepType.HARD_DEP, ResourceDependency.DepModifier.INTERMEDIATE_MODIFIER_DEP,
                                                   true);
        }
      }
      catch (NotExistsException e)
      {
        // Having no ASM listener is allowed; the start dependency then holds only the weak
        // default-listener entry.
        Trace.out ("There is no ASM listener registered. Not an error");
      }

      // Outside the first phase of a rolling upgrade, disperse ASM
      // instances based on site and asm type.
      if (ASMFactoryImpl.getUpgradePhase() != UpgradePhase.FIRST)
      {
        // Outside the first upgrade phase, an active dispersion dependency on ASM_TYPE with site
        // and type modifiers is added, which spreads the instances across sites and types.
        resAttr =
          crsFactory.create(ResourceLiterals.NAME.name(), ResourceLiterals.ASM_TYPE.toString());
      
          ResourceDependency.updateDependencyAttrModifier(true, startDepAttr, resAttr,
                                                          ResourceDependency.DepType.DISPERSION_ACTIVE_DEP,
                                                          new ResourceDependency.DepModifier[]{ResourceDependency.DepModifier.SITE_MODIFIER_DEP, ResourceDependency.DepModifier.TYPE_MODIFIER_DEP});
      }

      // Both dependency attributes are added only on this path; the template path added its own in
      // createASMDepAttrsHelper.
      attrList.add (startDepAttr);
      attrList.add (stopDepAttr);
    }

    // If the ASM group already exists, its dependencies on the listeners are
    // updated after the ASM resource is created; a newly created ASM group
    // already has them.
    boolean updateASMGroup = true;

    // No group work is done when the group is not used or during the first upgrade phase. In that
    // case setCount also writes CARDINALITY directly on the resource.
    if (!Cluster.useASMGrp() || ASMFactoryImpl.getUpgradePhase() == UpgradePhase.FIRST)
    {
      updateASMGroup = false;
    }
    else
    {
      ASMFactoryImpl asmFactoryImpl =
          ASMFactoryImpl.getInstance ();

      // check asm group existence and its count
      ASMGroupImpl asmgrpImpl = null;
      try
      {
        // getASMGroup throws NotExistsException when no group is registered; the catch below turns
        // that into the create-a-group branch.
        asmgrpImpl = (ASMGroupImpl) (asmFactoryImpl.getASMGroup ());
        // count is unboxed for the comparison. For example, a group at 3 with a requested count of
        // 5 is set to 5 with the caller's force flag, while equal counts leave the group alone.
        int currCount = asmgrpImpl.getCount ();
        // Change asm group count if needed
        if(currCount != count)
        {
          Trace.out("Changing 'count' from " + currCount + " to " + count + " with force = " + force);
          asmgrpImpl.setCount (count, force);
        }
        Trace.out ("Set ora.asm as the critical resource for 'ora.asmgroup'");
        // An existing group is told that this resource is critical to it.
        asmgrpImpl.setCriticalResources(m_nameAttr.getValue(),true);
      }
      catch (NotExistsException e)
      {
        Trace.out ("Get NotExistsException when creating asm group. Not an error!");
        asmgrpImpl = null;
      }

      // The resource joins the group's CRS resource group. Keeping m_crsResourceGroup non-null
      // also sends relocate through the group.
      if (asmgrpImpl != null)
      {
        // Asm group already exists so just update the resource group object
        // based on the one obtained from asm group.
        m_crsResourceGroup =
            (CRSResourceGroupImpl) (asmgrpImpl.crsResourceGroup ());
      }
      else
      {
        // as asm group does not exist create it.
        ASMGroupImpl asmGrpImpl = (ASMGroupImpl) (asmFactoryImpl.createASMGroup
                                                  (count, listeners, force));

        // A new group is built with the caller's count and listeners, so its listener dependencies
        // are already in place and the later update is skipped.
        m_crsResourceGroup =
            (CRSResourceGroupImpl) (asmGrpImpl.crsResourceGroup ());

        // the new ASM group already depends on the listeners
        updateASMGroup = false;
      }

      // take AUTO_START from the resource group
      String autoStart =
          m_crsResourceGroup.getAttribute (ResourceGroupType.ASMGroup.AUTO_START.name ()).getValue ();
      // AUTO_START is copied from the group so the resource and its group start under the same
      // policy.
      attrList.add (crsFactory.create (ResourceType.LocalResource.AUTO_START.name (),
                                 autoStart));

      // the ASM resource belongs to the ASM group
      attrList.add (crsFactory.create(ResourceType.ClusterASMListener.RESOURCE_GROUP.name(),
                                ResourceLiterals.ASM_GROUP_NAME.toString()));

    }

    // m_crsResource is set here. getCount, setCount, instances and start all read it, so they work
    // only after a create or on an object whose resource has already been loaded.
    m_crsResource =
    (CRSResourceImpl) crsFactory.create (CRSEntity.Type.Resource,
                                         attrList, ResourceType.ACL_CREATOR.CRS_USER, false, true);

    // grant install permissions on non-Unix systems
    if (!(new SystemFactory()).CreateSystem().isUnixSystem())
    {
      // On systems other than Unix, install permissions are added to the new resource's
      // permissions and written back.
      ResourcePermissionsImpl perm = (ResourcePermissionsImpl)(m_crsResource.getPermissions());
      perm.ntGrantOraInstallPermissions();
      m_crsResource.setPermissions(perm);
    }

    // Update the dependencies of ASM group to set it on ASM listeners
    // if already created.
    if (updateASMGroup && Cluster.useASMGrp() && ASMFactoryImpl.getUpgradePhase() != UpgradePhase.FIRST)
    {
      // This point is reached only when the group existed before this call. Its listener
      // dependencies are rebuilt from the caller's listener list and applied with an update.
      Trace.out ("ASMGroup already created, updating dependencies");
      ASMGroupImpl asmGroup = (ASMGroupImpl)  (ASMFactoryImpl.getInstance ().getASMGroup());

      List<ResourceAttribute> attrs = new ArrayList<ResourceAttribute>();

      asmGroup.createDepAttrsForLsnrs(attrs, listeners);

      CRSResourceGroupImpl crsResourcegroup =
        (CRSResourceGroupImpl) (asmGroup.crsResourceGroup ());

      crsResourcegroup.update(attrs);
    }
  }
  catch (CRSException|SoftwareModuleException|NotExistsException e)
  {
    // Every CRS, module or not-exists failure during creation is reported as one create failure,
    // carrying the user-assigned name and the resource name.
    throw new ASMException (PrCaMsgID.CLUSTERASM_CREATE_FAILED, e, getUserAssignedName (),
                            m_nameAttr.getValue ());
  }
}


/**
 * Adds dependency attributes on all registered ASM listeners.
 */
void createASMDepAttrsHelper(List<ResourceAttribute> attrList) throws ASMException

{

  // Builds start and stop dependency attributes on every registered ASM listener, with no listener
  // left out.
  createASMDepAttrsHelper(attrList,null);

}


/**
 * Adds dependency attributes on the registered ASM listeners; unless bAdd
 * is set, the listener named by resAttr is left out.
 */
void createASMDepAttrsHelper(List<ResourceAttribute> attrList , ResourceAttribute resAttr , boolean bAdd) throws ASMException

{

  // When bAdd is true, resAttr is ignored and all listeners are included. When it is false, the
  // listener whose name equals resAttr's value is skipped.
  if (bAdd)

  {

    createASMDepAttrsHelper(attrList);

  }

  else

  {

    ResourceAttribute resAttrToRemove = resAttr;

    createASMDepAttrsHelper(attrList,resAttrToRemove);

  }

}

/**
 * Looks up the registered ASM listeners and passes them on with both start and stop dependencies
 * requested. A lookup that finds none passes a null list.
 */
private void createASMDepAttrsHelper(List<ResourceAttribute> attrList, ResourceAttribute resAttrToRemove) throws ASMException
{

  List<Listener> asmLsnrList = null;

  try

  {

    asmLsnrList = NodeAppsFactory.getInstance().getASMListeners();

  }

  catch (NotExistsException e)

  {

    // With no listeners, the list stays null; the template arguments then become empty strings
    // instead of an error.
    Trace.out ("There is no asm listener registered. Not an error");

  }

  catch (ListenerException e)

  {

    throw new ASMException(e);

  }

  catch (SoftwareModuleException e)

  {

  throw new ASMException(e);

  }

  // Both include flags are true here, so the start and the stop attributes are both produced.
  createASMDepAttrsHelper(attrList,asmLsnrList,resAttrToRemove,true,true);

}


/**
 * create dependency attributes to be added/updated to ASM.
 */

void createASMDepAttrsHelper(List<ResourceAttribute> attrList, List<Listener> asmLsnrList,
                            boolean inclStartDep, boolean inclStopDep) throws ASMException
{
  //Call the below with resAttrToRemove as null
  createASMDepAttrsHelper( attrList, asmLsnrList, null, inclStartDep, inclStopDep);
}

/**
 * Sorts the listeners into hard and weak comma-separated name lists, feeds both lists to the RTE
 * as arguments, and appends the evaluated START and STOP dependency attributes, each with its
 * internal hint attribute, to attrList.
 */
void createASMDepAttrsHelper(List<ResourceAttribute> attrList, List<Listener> asmLsnrList,
                             ResourceAttribute resAttrToRemove, boolean inclStartDep, boolean inclStopDep) throws ASMException
{
  Trace.out("Calling createASMDepAttrs");

  // If neither set of dependencies is requested, attrList is left unchanged.
  if (!inclStartDep && !inclStopDep)
  {
    return;
  }

  try
  {
    ASMFactoryImpl.getInstance ();
    CRSFactoryImpl crsFactory =
      CRSFactoryImpl.getInstance ();

    // condMap stays empty; the evaluation gets only the two listener lists as arguments.
    final Map<String, RTEArg> argMap = new HashMap<String, RTEArg> ();
    final Map<String, String> condMap = new HashMap<String, String> ();

    // create dependencies on all asm listeners
    String resNameToRemove = (resAttrToRemove == null) ? "" : resAttrToRemove.getValue();
    // The builders stay null until a first name arrives, which avoids a leading comma. For
    // example, L1 and L2 on optional networks give the weak list "L1,L2".
    StringBuilder weakLsnrSB = null;
    StringBuilder hardLsnrSB = null;
    if(asmLsnrList != null)
        for(Listener lsnr : asmLsnrList)
        {
           // A null resAttrToRemove becomes an empty string for this comparison. The listener
           // being dropped is left out of both lists.
           if(resNameToRemove.equals(lsnr.getName()))
           {
             continue;
           }
           ASMNetworkImpl asmnet = (ASMNetworkImpl)lsnr.asmnetwork();
           // Only a listener whose ASM network is marked MANDATORY becomes a hard dependency; a
           // missing network or any other type counts as optional and goes to the weak list.
           if((asmnet != null) && (asmnet.depType() ==  ASMNetwork.DepType.MANDATORY))
           {
             if(hardLsnrSB != null)
               hardLsnrSB.append("," + lsnr.getName() );
             else
               hardLsnrSB = new StringBuilder(lsnr.getName());
           }
           else //case asmnetwork null depType is default ie optional depType
           {
             if(weakLsnrSB != null)
               weakLsnrSB.append("," + lsnr.getName());
             else
               weakLsnrSB = new StringBuilder(lsnr.getName());
           }
        }

        // Missing lists become empty strings, so the template always receives both arguments. For
        // example, L1 (mandatory), L2 (no network) and L3 (removed) give hardasmlsnr "L1" and
        // weakasmlsnr "L2".
        String asmWeakLsnrStr = (weakLsnrSB != null) ? weakLsnrSB.toString() : "";
        String asmHardLsnrStr = (hardLsnrSB != null) ? hardLsnrSB.toString() : "";

          try {

            // The argument keys weakasmlsnr and hardasmlsnr are the names the dependency templates
            // refer to, passed as single-element resource lists.
            argMap.put(("weakasmlsnr"), new RTEArg((( "weakasmlsnr" ))  , RTEArg.RTEArgType.ResList,

               new String[] {asmWeakLsnrStr} ));

            argMap.put(("hardasmlsnr"), new RTEArg((( "hardasmlsnr" ))  , RTEArg.RTEArgType.ResList,

               new String[] {asmHardLsnrStr} ));

          } catch (RTENativeException e){

            throw new ASMException(e);

          }
    try
    {
      if (inclStartDep)
      {
        // The template is evaluated in the context of this resource's name. The result carries
        // both the final dependency text and a hint, which is stored in the RTE_INTERNAL
        // attribute.
        String template = ResourceType.ClusterASM.START_DEPENDENCIES_TEMPLATE.toString ();

        // evaluate attribute value using RTE
        RTENativeResult result =
          CRSFactoryImpl.getInstance ().rteEvalAttrValue (template, argMap, null, condMap, m_nameAttr.getValue ());
        String dep = result.getAttrValue ();
        String depHint = result.getAttrValueHint ();
        Trace.out ("START_DEPENDENCIES is %s", dep);
        Trace.out ("START_DEPENDENCIES_RTE_INTERNAL is %s", depHint);

        // Each evaluated value and its hint are added as a pair, so the resource keeps the data
        // needed to evaluate the template again later.
        attrList.add (crsFactory.create (ResourceLiterals.START_DEPENDENCIES.name (),
                                         dep));

        attrList.add (crsFactory.create (ResourceLiterals.START_DEPENDENCIES_RTE_INTERNAL.name (),
                                         depHint));
      }

      // The stop template is evaluated separately with the same arguments when stop dependencies
      // are requested.
      if (inclStopDep)
      {
        String template = ResourceType.ClusterASM.STOP_DEPENDENCIES_TEMPLATE.toString ();

        // evaluate attribute value using RTE
        RTENativeResult result =
          CRSFactoryImpl.getInstance ().rteEvalAttrValue (template, argMap, null, condMap, m_nameAttr.getValue ());
        String dep = result.getAttrValue ();
        String depHint = result.getAttrValueHint ();
        Trace.out ("STOP_DEPENDENCIES is %s", dep);
        Trace.out ("STOP_DEPENDENCIES_RTE_INTERNAL is %s", depHint);

        attrList.add (crsFactory.create (ResourceLiterals.STOP_DEPENDENCIES.name (),
                                         dep));

        attrList.add (crsFactory.create (ResourceLiterals.STOP_DEPENDENCIES_RTE_INTERNAL.name (),
                                         depHint));
      }
    }
    catch (CRSException e)
    {
      // CRS failures from evaluation are traced and then wrapped, as in the outer catches.
      Trace.out (e);
      throw new ASMException (e);
    }
  }
  catch (SoftwareModuleException se)
  {
    throw new ASMException (se);
  }
  catch (CRSException ae)
  {
    throw new ASMException (ae);
  }
}


@Override
public int getCount () throws ASMException
{
  // -1 is both the default and the value returned for the %CRS_HUB_SIZE% placeholder. For example,
  // "4" returns 4, while the placeholder returns -1.
  int count = -1;
  String countStr = null;

  try
  {
    Trace.out("m_crsResource = " + m_crsResource);
    // The cardinality is read from m_crsResource, so the resource must already be set. A value
    // that is neither a number nor the placeholder makes Integer.valueOf throw.
    countStr = m_crsResource.getAttribute
               (ResourceType.IOServer.CARDINALITY.name ()).getValue ();
    if (!countStr.equals ("%CRS_HUB_SIZE%"))
      count = Integer.valueOf (countStr);
  }
  catch (CRSException e)
  {
    throw new ASMException (e);
  }

  return count;
}


@Override
public void setCount (int count) throws ASMException
{
  // Delegates without force, so a count of 1 is rejected on this path.
  setCount(count,false);
  return;

}



@Override
public void setCount(int count, boolean forceFlag) throws ASMException
{

  // Valid counts are -1 and 2 to 1024, plus 1 with force. For example, 0 and -2 are always too
  // small, 1 fails unless forceFlag is true, and 1025 is too large.
  if ((count <= 0 && count != -1) ||
      ( count == 1 && ! forceFlag ))
    throw new ASMException (PrCaMsgID.TOO_SMALL_COUNT_FOR_ASM,
                            count);

  if (count > 1024)
    throw new ASMException (PrCaMsgID.TOO_LARGE_COUNT_FOR_ASM,
                            count);

  try
  {
    ASMGroupImpl asmgrpImpl = null;
    Trace.out ("Set count for asmgroup: " + count);

    // Only when the group is used outside the first upgrade phase is the group's own count
    // changed. asmgrpImpl stays null when the group is missing or not in use, and the CARDINALITY
    // decisions below depend on that.
    if (Cluster.useASMGrp() && ASMFactoryImpl.getUpgradePhase() != UpgradePhase.FIRST)
    {
      // check asm group existence and its count
      try
      {
       ASMFactoryImpl asmFactoryImpl =
           ASMFactoryImpl.getInstance ();
       asmgrpImpl = (ASMGroupImpl) (asmFactoryImpl.getASMGroup ());
        if(asmgrpImpl.getCount() != count)
        {
          asmgrpImpl.setCount (count,forceFlag);
          Trace.out("The count for asmgroup is " + count);
        }
      }
      catch (NotExistsException e)
      {
        // A missing group is not an error here; CARDINALITY is then written on the resource
        // directly.
        Trace.out ("Get NotExistsException when creating asm group. Not an error!");
        asmgrpImpl = null;
      }
      catch (SoftwareModuleException e)
      {
        throw new ASMException(e);
      }

    }

    List<ResourceAttribute> attrList = new ArrayList<ResourceAttribute>();
    CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance ();

    // adjust the attributes when node number 0 exists
    if(Cluster.isCluster())
    {
      // When a node numbered 0 exists, modifyAttrForAsmWithNode0 returns the list that receives
      // the attributes added below.
      boolean n0Exists = false;
      try {
        n0Exists = (new ClusterUtil()).isNodeNum0Exists();
        Trace.out("n0Exists = " + n0Exists);
      } catch (ClusterUtilException ce) {
        throw new CRSException(PrCrMsgID.NODE_NUM0_CHECK_FAILED, ce);
      }

      if (n0Exists) {
        attrList = ResourceType.LocalASM.modifyAttrForAsmWithNode0(attrList);
      }
    }
    // All hub nodes: failover is disabled and the alias depends on node 0, as in createHelper.
    if (count == -1)
    {
      attrList.add (crsFactory.create (ResourceType.ClusterASM.INSTANCE_FAILOVER.name(), ResourceLiterals.DISABLED_VALUE.toString ()));
      // CARDINALITY is written to the resource only when no group holds the count, that is, when
      // the group is not used, is missing, or the first upgrade phase is running.
      if (!Cluster.useASMGrp() || asmgrpImpl == null || ASMFactoryImpl.getUpgradePhase() == UpgradePhase.FIRST)
        attrList.add (crsFactory.create (ResourceType.ClusterASM.CARDINALITY.name (),"%CRS_HUB_SIZE%"));
      boolean n0Exists = false;
      try {
        n0Exists = (new ClusterUtil()).isNodeNum0Exists();
        Trace.out("n0Exists = " + n0Exists);
      } catch (ClusterUtilException ce) {
        throw new CRSException(PrCrMsgID.NODE_NUM0_CHECK_FAILED, ce);
      }
      if (n0Exists) {
          attrList.add(crsFactory.create(ResourceType.ClusterASM.ALIAS_NAME.name(), ResourceType.LocalASM.defaultValNode0Exist(ResourceType.LocalASM.ALIAS_NAME.name())));
      }
      else{
          attrList.add(crsFactory.create (ResourceType.ClusterASM.ALIAS_NAME.name (), ResourceType.ClusterASM.ALIAS_NAME.toString ()));
      }
    }
    else
    {
      // For a fixed count, the current password file path must be on ASM. Otherwise the change is
      // refused before anything is written.
      NativeSystem system = (new SystemFactory()).CreateSystem ();

      String pwfile = m_crsResource.getAttribute (ResourceType.ClusterASM.PWFILE.name ()).getValue ();

      if ( ! system.isPathOnASM (pwfile))
      {
        throw new ASMException (PrCaMsgID.PWFILE_NOT_ON_ASM, pwfile);
      }
      // A fixed count turns failover on and clears the alias, which reverses the -1 settings.
      attrList.add (crsFactory.create (ResourceType.ClusterASM.INSTANCE_FAILOVER.name(), ResourceLiterals.ENABLED_VALUE.toString ()));
      attrList.add (crsFactory.create (ResourceType.ClusterASM.ALIAS_NAME.name (), ""));
      if (!Cluster.useASMGrp() || asmgrpImpl == null || ASMFactoryImpl.getUpgradePhase() == UpgradePhase.FIRST)
        attrList.add (crsFactory.create (ResourceType.ClusterASM.CARDINALITY.name (),String.valueOf (count)));
    }
    // All collected attributes are sent in a single update of the resource.
    m_crsResource.update(true,
                         attrList.toArray (new ResourceAttribute[attrList.size ()]));

  }
  catch (CRSException e)
  {
    throw new ASMException (e);
  }
}


/**
 * Returns all instances of this ASM resource.
 */
@Override
public List<ASMInstance> allInstances () throws ASMException
{
  try
  {
    CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance ();
    // Selects resource instances whose NAME equals this resource's name, running or not.
    Filter nameFilter = crsFactory.getFilter (Filter.Comparator.EQ,
                                              ResourceType.ClusterASM.NAME.name (),
                                              getName ());
    // false is passed as evalFlag; getInstances does not read that flag.
    return getInstances (nameFilter, false);
  }
  catch (CRSException e)
  {
    throw new ASMException (PrCaMsgID.GET_ASMINSTANCE_LIST_FAILED,
                            e,getUserAssignedName ());
  }
}

/**
 * Returns the running instances of this ASM resource.
 * @throws AlreadyStoppedException if no instance is running
 * @throws ASMException
 */
@Override
public List<ASMInstance> instances ()
                         throws AlreadyStoppedException,
                                ASMException
{
  try
  {
    CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance ();
    Filter nameFilter = crsFactory.getFilter (Filter.Comparator.EQ,
                                              ResourceType.ClusterASM.NAME.name (),
                                              getName ());

    // ANDs the name filter with the running-state filter for m_crsResource, so only running
    // instances come back.
    Filter finalFilter =
        crsFactory.getFilter (Filter.Operator.AND,
                              nameFilter,
                              FilterFactoryImpl.getFilter4RunningResource(m_crsResource,null));
    List<ASMInstance> asmInstList = getInstances (finalFilter, true);
    // An empty result is reported as AlreadyStoppedException instead of an empty list.
    if (asmInstList.size () == 0)
      throw new AlreadyStoppedException (PrCaMsgID.NO_RUNNING_ASMINSTANCE,
                                         getUserAssignedName ());

    return asmInstList;
  }
  catch (CRSException e)
  {
    throw new ASMException (PrCaMsgID.GET_ASMINSTANCE_LIST_FAILED,
                            e,getUserAssignedName ());
  }
}


/**
 * Queries resource instances matching filter for last server, instance name and state, then builds
 * one ASMInstanceImpl per instance ID, resolving the node by its name.
 */
private List<ASMInstance> getInstances (Filter filter, boolean evalFlag)
                          throws ASMException
{
  try
  {
    CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance ();

    String nodeAttr =
      ResourceLiterals.CRS_LAST_SERVER.toString ();

    String instAttr =
      ResourceType.ClusterASM.USR_ORA_INST_NAME.name ();

    String stateAttr =
      ResourceLiterals.STATE_ATTR_NAME.toString ();

    Map<String,Map<String,String>> resultData = null;
    try
      {
        resultData =
        crsFactory.searchEntities (CRSEntity.Type.ResourceInstance,
                                   true, filter,
                                   new String [] {nodeAttr,
                                                  instAttr,
                                                  stateAttr});
      }
      catch (CRSException e)
      {
        // If the evaluated query fails, it is retried unevaluated with no attribute names, so
        // instName, nodeName and state may come back null for each instance.
        Trace.out("Got exception in searchEntities with parameters evalFlag = true, CRS_LAST_SERVER,USR_ORA_INST_NAME (not an error): " + e.getMessage());
        Trace.out("Query CRS again with evalFlag = false");
        resultData =
        crsFactory.searchEntities (CRSEntity.Type.ResourceInstance,
                                   false, filter,
                                   new String [] {});
      }

    ServerFactoryImpl sfImpl =
      ServerFactoryImpl.getInstance ();

    List<ASMInstance> asmInstList =
      new LinkedList<ASMInstance> ();
    for (String riID : resultData.keySet ())
    {
      Map<String,String> result = resultData.get (riID);

      String instName = result.get (instAttr);
      String nodeName = result.get (nodeAttr);
      String state = result.get (stateAttr);
      Trace.out("riID="+riID+", instName="+instName+",nodeName="+nodeName+", state="+state);

      // An instance name that still contains the node number placeholder has not been resolved.
      // That one instance is queried again by its ID with evaluation on.
      if(instName != null && instName.contains(ResourceLiterals.CRS_CSS_NODENUMBER.toString()))
      {
        // instance name still holds the node number placeholder,
        // so query this resource instance again by its ID
        Filter idFilter = crsFactory.getFilter(Filter.Comparator.EQ, ResourceLiterals.ID.name(),riID);
        try {
          Map<String, Map<String,String>> resultDataDetail  = crsFactory.searchEntities(CRSEntity.Type.ResourceInstance, true, idFilter,
                  new String[]{nodeAttr, instAttr, stateAttr});
          result = resultDataDetail.get(riID);
          instName = result.get(instAttr);
          nodeName = result.get(nodeAttr);
          state = result.get(stateAttr);
          }
       catch (CRSException e)
        {
          // A failure whose message contains CRS-2653 is traced as an instance without an assigned
          // name, and the unresolved values are kept. Any other failure is rethrown.
          if(e.getMessage().contains("CRS-2653"))
            Trace.out("Not an error. Instance name is not assigned to instance " + riID);
          else
            throw e;
        }
      }

      Trace.out ("Instance id = " + riID + ", instName=" + instName
                 + ",nodeName=" + nodeName + ", state = " +state);
      // The node is looked up by name through the server factory; lookup failures surface as
      // NodeException or ServerException and are wrapped below.
      asmInstList.add (new ASMInstanceImpl (this, riID, instName,
                                            sfImpl.getNode (nodeName, false),
                                            state));
    }
    return asmInstList;
  }
  catch (CRSException e)
  {
    throw new ASMException (PrCaMsgID.GET_ASMINSTANCE_LIST_FAILED,
                            e,getUserAssignedName ());
  }
  catch (NodeException e)
  {
    throw new ASMException (PrCaMsgID.GET_ASMINSTANCE_LIST_FAILED,
                            e,getUserAssignedName ());
  }
  catch (ServerException e)
  {
    throw new ASMException (PrCaMsgID.GET_ASMINSTANCE_LIST_FAILED,
                            e,getUserAssignedName ());
  }
}

@Override
public void start (List<Node> nodes, List<StartOptions> startupOptions)
                   throws AlreadyRunningException,
                          CompositeOperationException,
                          SoftwareModuleException
{
  // With no nodes and no options, the superclass start is used.
  if ((nodes == null || nodes.size () == 0)
       && (startupOptions == null || startupOptions.size () == 0))
  {
    super.start ();
    return;
  }
  // Options become one USR_ORA_OPEN_MODE value built by Utils.getEnumString with a space
  // separator. Start goes to the listed nodes, or to the whole resource when no nodes are given.
  // Without options, start(nodes) is used.
  if (startupOptions != null && startupOptions.size () != 0)
  {

    try {
      ResourceAttribute [] options =
        new ResourceAttribute [1];

      StartOptions[] soarr = startupOptions.toArray(
                  new StartOptions[startupOptions.size()]);

      options[0] = CRSFactoryImpl.getInstance ().create (
                       ResourceType.ClusterASM.USR_ORA_OPEN_MODE.name () ,
                       Utils.getEnumString(soarr, " "));

      if (nodes != null && nodes.size () != 0)
        m_crsResource.start (nodes, options);
      else
        m_crsResource.start (options);

    } catch (CRSException e) {
      throw new SoftwareModuleException(e);
    }
  }
  else
    start (nodes);
}

@Override
public void stop (boolean force)
           throws AlreadyStoppedException,
                  SoftwareModuleException
{
  // Stopping the whole resource is left to the superclass.
  super.stop (force);
}

@Override
public void stop (List<Node> nodeList,
                  boolean force)
     throws AlreadyStoppedException,
            CompositeOperationException,
            SoftwareModuleException
{
  // This overload needs at least one node; a null or empty list is rejected as an invalid
  // parameter.
  if (nodeList == null || nodeList.size () == 0)
    throw new SoftwareModuleException(PrCcMsgID.INVALID_PARAM_VALUE, "nodeList");

  stopHelper (nodeList, null, force);
}

@Override
public void stop (List<Node> nodeList,
                  List<StopOptions> stopOptions,
                  boolean force)
     throws AlreadyStoppedException,
            CompositeOperationException,
            SoftwareModuleException
{
  // Dispatch: with both null, the whole resource stops; with no options, nodes are required;
  // otherwise stopHelper gets the options even when nodeList is null.
  if (nodeList == null && stopOptions == null)
    stop (force);
  else if (stopOptions == null)
    stop (nodeList, force);
  else
  {
    stopHelper (nodeList, stopOptions, force);
  }
}

@Override
public void enable()
        throws AlreadyEnabledException, SoftwareModuleException
{

  // The resource is enabled first. When the group is in use, it is enabled afterwards, and a
  // missing group becomes an ASMException.
  super.enable();

  // need to enable asm group
  if (Cluster.useASMGrp())
  {
    try
    {
      ASMFactoryImpl asmFactoryImpl = ASMFactoryImpl.getInstance ();
      ASMGroupImpl asmgrpImpl = (ASMGroupImpl) (asmFactoryImpl.getASMGroup ());
      asmgrpImpl.enable();

    }
    catch (NotExistsException e)
    {
      throw new ASMException(e);
    }
    catch (SoftwareModuleException e)
    {
      throw new ASMException(e);
    }
  }
}


@Override
public void disable()
        throws AlreadyDisabledException, SoftwareModuleException
{

  // Mirrors enable: the resource is disabled first, then the ASM group when groups are in use.
  super.disable();

  // need to disable asm group
  if (Cluster.useASMGrp())
  {
    try
    {
      ASMFactoryImpl asmFactoryImpl = ASMFactoryImpl.getInstance ();
      ASMGroupImpl asmgrpImpl = (ASMGroupImpl) (asmFactoryImpl.getASMGroup ());
      asmgrpImpl.disable();

    }
    catch (NotExistsException e)
    {
      throw new ASMException(e);
    }
    catch (SoftwareModuleException e)
    {
      throw new ASMException(e);
    }
  }
}


/**
 * Gets all Listeners of the ASM listener type.
 * @return List<Listener>
 * @throws ASMException
 */
@Override
public List<Listener> ASMListeners () throws ASMException
{
  String lsnrName = null;
  try
  {
    CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance ();

    // Finds every resource whose TYPE is the ASM listener type and resolves each one to a Listener
    // object through its user-assigned name.
    List<ResourceAttribute> resList =
    crsFactory.searchResources
        (crsFactory.create (ResourceLiterals.TYPE.name (),
                            ResourceLiterals.ASM_LISTENER_TYPE.toString ()));

    List<Listener> lsnrList = new ArrayList<Listener> (resList.size ());
    NotExistsException ne = null;

    for (ResourceAttribute attr : resList)
    {
      try
      {
        // Converts the CRS resource name into the name NodeAppsFactory looks listeners up by.
        lsnrName = ListenerImpl.getUserAssignedName (attr.getValue ());
        lsnrList.add (NodeAppsFactory.getInstance ().getListener (
            lsnrName));
      }
      catch (NotExistsException e)
      {
        // Someone just remove listener while
        // we're looking for it
        // skip this listener and continue the loop
        Trace.out ("Some one just removed listener resource=" + attr.getValue ());
        // A listener that disappears between the search and the lookup is skipped. Only the last
        // such exception is kept.
        ne = e;
      }
    }

    // it's possible all listeners are in invalid state
    if (lsnrList.size () == 0)
    {
      Trace.out ("Could not find any resource of " + ResourceLiterals.TYPE.name () +
                   "=" +
                   ResourceLiterals.ASM_LISTENER_TYPE.toString ());
      // An empty result throws the last lookup failure, or a new CLUSTER_ASM_LSNR_NOT_EXIST error
      // if no lookup failed, and the catch below wraps it as an ASMException.
      if (ne == null)
        ne = new NotExistsException (PrCnMsgID.CLUSTER_ASM_LSNR_NOT_EXIST);
      throw ne;
    }

    // Callers get a read-only view of the collected listeners.
    return Collections.unmodifiableList (lsnrList);
  }
  catch (CRSException e)
  {
    throw new ASMException (e);
  }
  catch (ListenerException e)
  {
    throw new ASMException (e);
  }
  catch (NotExistsException e)
  {
    throw new ASMException (e);
  }
  catch (SoftwareModuleException e)
  {
    throw new ASMException (e);
  }
}

@Override
public void relocate(Node srcNode) throws NotRunningException,
                                                              RelocateException
{
  // Every relocate overload ends in relocateHelper. A missing target means no target node, and a
  // missing force means false.
  relocateHelper(srcNode, null, false);
}

@Override
public void relocate(Node srcNode, boolean force)
                                                 throws NotRunningException,
                                                        RelocateException
                                                      
{
  relocateHelper(srcNode, null, force);
}

@Override
public void relocate(Node srcNode, Node tgtNode)
                                                throws NotRunningException, RelocateException
{
relocateHelper(srcNode, tgtNode, false);
}

@Override
public void relocate(Node srcNode, Node tgtNode, boolean force)
 throws NotRunningException, RelocateException 
{
relocateHelper(srcNode, tgtNode, force);
}



/**
 * When m_crsResourceGroup is set, the whole ASM group relocates and force is passed on. Otherwise
 * the resource's relocatable relocates from srcNode, to tgtNode when one is given, and force is
 * not used.
 */
public void relocateHelper(Node srcNode, Node tgtNode, boolean force)
 throws NotRunningException, RelocateException 
{
  try {
    if(m_crsResourceGroup != null)
    {
      ASMFactoryImpl af = ASMFactoryImpl.getInstance();
      //call relocate on asm group
      af.getASMGroup().relocate(srcNode, tgtNode, force);
    }
    else if(tgtNode == null)
        CRSFactoryImpl.getInstance().getRelocatable(m_nameAttr).relocate(srcNode);
    else
        CRSFactoryImpl.getInstance().getRelocatable(m_nameAttr).relocate(srcNode, tgtNode);
    // Group lookup, CRS and ASM failures all surface as RelocateException with the cause attached.
    return;
  } catch (NotExistsException e) {
    throw new RelocateException(e);
  } catch (CRSException e) {
    throw new RelocateException(e);
  } 
  catch (ASMException e) {
    throw new RelocateException(e);
  }
  catch (SoftwareModuleException e) {
    throw new RelocateException(e);
  }
}



/**
 * Returns the fixed cluster ASM resource name that the constructor checks the NAME attribute
 * against.
 */
public static String getResourceName ()
{
  return ResourceLiterals.CLUSTER_ASM_RES_NAME.toString ();
}

}
