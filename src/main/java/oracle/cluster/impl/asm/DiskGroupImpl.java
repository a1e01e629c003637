package oracle.cluster.impl.asm;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import oracle.cluster.asm.ASM;
import oracle.cluster.asm.ASMException;
import oracle.cluster.asm.DiskGroup;
import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.crs.CRSException;
import oracle.cluster.crs.CRSResource;
import oracle.cluster.database.Database;
import oracle.cluster.impl.common.SoftwareModuleImpl;
import oracle.cluster.impl.crs.CRSAttributeNotFoundException;
import oracle.cluster.impl.crs.CRSEntity;
import oracle.cluster.impl.crs.CRSFactoryImpl;
import oracle.cluster.impl.crs.CRSResourceImpl;
import oracle.cluster.impl.crs.CRSResourceTypeEntity;
import oracle.cluster.impl.crs.ResourceAttribute;
import oracle.cluster.impl.crs.ResourceDependency;
import oracle.cluster.impl.crs.ResourceLiterals;
import oracle.cluster.impl.crs.ResourcePermissionsImpl;
import oracle.cluster.impl.crs.ResourceType;
import oracle.cluster.impl.crs.cops.EntityOperations;
import oracle.cluster.impl.database.DatabaseFactoryImpl;
import oracle.cluster.resources.PrCaMsgID;
import oracle.cluster.resources.PrCcMsgID;
import oracle.cluster.resources.PrCnMsgID;
import oracle.cluster.resources.PrCrMsgID;
import oracle.cluster.server.Node;
import oracle.cluster.util.AlreadyExistsException;
import oracle.cluster.util.AlreadyRunningException;
import oracle.cluster.util.AlreadyStoppedException;
import oracle.cluster.util.CompositeOperationException;
import oracle.cluster.util.NotExistsException;
import oracle.ops.mgmt.has.Util;
import oracle.ops.mgmt.has.UtilException;
import oracle.ops.mgmt.nativesystem.SystemFactory;
import oracle.ops.mgmt.trace.Trace;
import oracle.ops.util.Utils;

/**
 * Implements interface oracle.cluster.asm.DiskGroup
 */
public class DiskGroupImpl extends SoftwareModuleImpl implements DiskGroup
{
   private ResourceAttribute m_nameAttr;
   
   private static final String NEWLINE = System.getProperty("line.separator");
   private static final String CRS_DEP_FAILED_MOVE = "CRS-2912:";
   private static final String CRS_UNABLE_RELOCATE = "CRS-2529:";
   private static final String CRS_FAILED_STOP_ASM = "CRS-2675:";
   private static final String CRS_START_DG_DEP_ASM = "CRS-2527:";
   private static final String CRS_ASM_ALL_INST_RUN = "CRS-2525:";
   private static final String CRS_ASM_ALREADY_RUN = "CRS-2664:";

   //package constructor
   DiskGroupImpl(ResourceAttribute nameAttr) throws NotExistsException, ASMException
   {
      this(nameAttr, null, EntityOperations.EntityOpsMode.CRS);
   }

   //package constructor
   DiskGroupImpl(ResourceAttribute nameAttr, String dgName) throws NotExistsException, ASMException
   {
      this(nameAttr, dgName, EntityOperations.EntityOpsMode.CRS);
   }

   //package constructor
   DiskGroupImpl(ResourceAttribute nameAttr, String dgName, EntityOperations.EntityOpsMode mode) 
   throws NotExistsException, ASMException
   {
      // nameAttr.getName() == ResourceType.DiskGroup.NAME.name()
      if(!nameAttr.getName().equalsIgnoreCase(ResourceType.DiskGroup.NAME.name()))
         throw new ASMException(PrCrMsgID.RES_ATTR_NAME_INVALID,
                                ResourceType.DiskGroup.NAME.name(), 
                                nameAttr.getName());

      // Splitting on a quoted "." yields exactly three parts only for names of the form
      // ora.<name>.dg, so a disk group name containing a dot is rejected here. For example,
      // "ora.DATA.dg" gives {"ora", "DATA", "dg"}, while "ora.A.B.dg" gives four parts and throws.
      String[] values = nameAttr.getValue().split(Pattern.quote(String.valueOf('.')));
      // ora.<display name>.dg
      if(values.length != 3 ||
         !"ora.".equalsIgnoreCase(values[0] + String.valueOf('.')) ||
         !ResourceLiterals.DG.toString().equalsIgnoreCase(values[2]))
         throw new ASMException(PrCrMsgID.RES_ATTR_VALUE_INVALID,
                                ResourceType.DiskGroup.NAME.name(), 
                                nameAttr.getValue());

      // set up the instance
      // name is the unique resource name
      // display name is the disk group name
      m_nameAttr = nameAttr;
      // m_name keeps the full resource name as given, for example "ora.DATA.dg". m_displayName is
      // either the middle part or the caller's dgName, which is not checked against that middle
      // part.
      m_name = m_nameAttr.getValue();
      if(dgName == null)
         m_displayName = values[1];
      else
         m_displayName = dgName;
      Trace.out("name = " + m_name + ", display name = " + m_displayName);

      // lookup the DG resource
      try
      {
         // Local mode looks the resource up through getResource with the mode. Every other mode
         // goes through get, which may throw NotExistsException when the resource is not
         // registered.
         if(mode == EntityOperations.EntityOpsMode.Local)
            m_crsResource = (CRSResourceImpl) CRSFactoryImpl.getInstance().getResource(nameAttr, mode);
         else
            m_crsResource = (CRSResourceImpl) CRSFactoryImpl.getInstance().get(nameAttr);
      }
      catch(CRSException e)
      {
         throw new ASMException(e);
      }
      catch(NotExistsException e)
      {
         // A missing resource is reported with the disk group's display name rather than the
         // resource name, so the message shows the name the user typed.
         throw new NotExistsException(PrCaMsgID.DG_NOT_EXIST, e, new Object[]{m_displayName});
      }
   }

   /* PUBLIC INTERFACES */

   public void copyDiskGroup(DiskGroup dg, String type) throws AlreadyExistsException, ASMException
   {
      try
      {
         CRSResourceImpl crsRes = null;
         crsRes = (CRSResourceImpl) dg.crsResource();

         List<ResourceAttribute> attrList = crsRes.getAttributes();
         List<ResourceAttribute> newAttrList = new LinkedList<ResourceAttribute>();
         for (ResourceAttribute attr: attrList)
         {
            if(ResourceLiterals.NAME.name().equalsIgnoreCase(attr.getName()))
            {
               // The copy takes this instance's m_name as its NAME. Every other attribute of the
               // source disk group is carried over unchanged.
               ResourceAttribute nameAttr = new ResourceAttribute(ResourceLiterals.NAME.name(), m_name);
               // validates the new resource name
               new DiskGroupImpl(nameAttr);
               newAttrList.add(nameAttr);
            }
            else if(ResourceLiterals.TYPE_NAME.name().equalsIgnoreCase(attr.getName()))
            {
               // TYPE_NAME is rewritten as TYPE with the cluster disk group type. BASE_TYPE and
               // TYPE_ACL are dropped because they describe the source type, not the new resource.
               ResourceAttribute typeAttr = new ResourceAttribute(ResourceLiterals.TYPE.name(),
                        ResourceLiterals.CLUSTER_DISKGROUP_TYPE.toString());
               newAttrList.add(typeAttr);
            }
            else if(!ResourceLiterals.BASE_TYPE.name().equalsIgnoreCase(attr.getName()) &&
                    !ResourceLiterals.TYPE_ACL.name().equalsIgnoreCase(attr.getName()))
            {
                  newAttrList.add(attr);
            }
         }

         CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();
         // With HA privilege the resource is created with the CRS user as ACL creator. On success
         // m_crsResource is replaced by the new resource.
         if(new Util().hasHAPrivilege())
            m_crsResource = (CRSResourceImpl)crsFactory.create(CRSEntity.Type.Resource, newAttrList,
               ResourceType.ACL_CREATOR.CRS_USER);
         else
            m_crsResource = (CRSResourceImpl)crsFactory.create(CRSEntity.Type.Resource, newAttrList);
      }
      catch(NotExistsException ne)
      {
         throw new ASMException(ne);
      }
      catch(CRSAttributeNotFoundException ne1)
      {
         throw new ASMException(ne1);
      }
      catch(CRSException ce)
      {
         throw new ASMException(ce);
      }
      catch(UtilException ue)
      {
         throw new ASMException(ue);
      }
   }   

   /**
    * Returns the ASM instance used by this disk group
    *
    * @returns the ASM instance
    * @throw ASMException
    */
   @Override
public ASM asm() throws ASMException
   {
      try
      {
         // get the hard start dependencies
         ResourceAttribute attr = m_crsResource.getAttribute(ResourceType.LocalResource.START_DEPENDENCIES.name());
         // Only HARD start dependencies are searched, and the first one named ora.*asm is used as
         // this disk group's ASM. If none matches, the error lists every hard dependency joined by
         // ",".
         String[] resNames = ResourceDependency.getResourceNames(attr, ResourceDependency.DepType.HARD_DEP);

         for(int i=0; i<resNames.length; i++)
         {
            if(resNames[i].startsWith("ora.") && 
               resNames[i].endsWith(ResourceLiterals.ASM.toString()))
               return new ASMImpl(CRSFactoryImpl.getInstance().create(
                            ResourceType.LocalASM.NAME.name(), resNames[i]));
         }
         throw new ASMException(PrCnMsgID.DEP_RES_NOT_FOUND, 
                                ResourceLiterals.ASM.toString(),
                                this.m_nameAttr.getValue(),
                                Utils.getString(resNames, ","));
      }
      catch (CRSException ce1)
      {
         throw new ASMException(PrCnMsgID.DEP_RES_NOT_FOUND,
                                ce1,
                                new Object[]{ResourceLiterals.ASM.toString(),
                                             this.m_nameAttr.getValue(),
                                             ce1.getMessage()});
      }
   }

   @Override
public CRSResource crsResource() throws NotExistsException, ASMException
   {
      try
      {
         return super.crsResource();
      }
      catch (SoftwareModuleException e)
      {
         throw new ASMException(PrCrMsgID.RES_LOOKUP_FAILED, e,
                                new Object[]{m_nameAttr.getValue(),
                                             getUserAssignedName()});
      }
   }

   /**
    * Stops the disk group instances 
    * 
    * @param nodeList nodes on which the disk group need to be
    * stopped
    * @param force stop also the database/services that depend on ASM instances
    * that will be stopped
    * @throw AlreadyStoppedException if disk group is already stopped on all the
    * nodes
    * @throw CompositeOperationException if exception is encountered on some of
    * the nodes
    */
   @Override
public void stop(List<Node> nodeList, boolean force)
   throws AlreadyStoppedException, CompositeOperationException, SoftwareModuleException
   {
      // A forced stop passes USR_ORA_STOP_MODE=force to CRS together with the force flag. A plain
      // stop goes through the superclass with no stop-mode attribute.
      if(force)
      {
         // with force, attrs must have /stopMode=force/
         // set stopMode=force as USR_ORA_STOP_MODE
         try
         {
            ResourceAttribute[] attrs = new ResourceAttribute[1];
            attrs[0] = CRSFactoryImpl.getInstance().create(
                            ResourceType.DiskGroup.USR_ORA_STOP_MODE.name(),
                            ResourceLiterals.FORCE.toString());
            m_crsResource.stop(nodeList, true, attrs);
         }
         catch(CRSException ce)
         {
             throw new SoftwareModuleException(ce);
         }
       }  
      else
         super.stop(nodeList, force);
   }

   /**
    * Stops the disk group instances 
    * 
    * @param force stop also the database/services that depend on ASM 
    * instances that will be stopped
    * @throw AlreadyStoppedException if disk group is already stopped on 
    * all the nodes
    */
   @Override
public void stop(boolean force) throws AlreadyStoppedException, SoftwareModuleException
   {
      if(force)
      {
         // with force, attrs must have /stopMode=force/
         // set stopMode=force as USR_ORA_STOP_MODE
         try
         {
            // The attribute array has exactly one entry, the forced stop mode, and it matches the
            // one used by the node-list overload of stop.
            ResourceAttribute[] attrs = new ResourceAttribute[1];
            attrs[0] = CRSFactoryImpl.getInstance().create(
                            ResourceType.DiskGroup.USR_ORA_STOP_MODE.name(),
                            ResourceLiterals.FORCE.toString());
            m_crsResource.stop(true, attrs);
         }
         catch(CRSException ce)
         {
             throw new SoftwareModuleException(ce);
         }
      }
      else
         super.stop(force);
   }

   /**
    *  Start the disk group on the local node
    */
   @Override
   public void start() throws AlreadyRunningException, SoftwareModuleException
   {
      StringBuilder filteredMsg = new StringBuilder();
      // getDepMoveMsg is set once CRS-2912 is seen. After that, CRS-2529, CRS-2675 and CRS-2527
      // are dropped only when they follow it in the same message, because the lines are scanned in
      // order.
      boolean getDepMoveMsg = false;
      boolean alreadyRunning = false;
      SoftwareModuleException excep = null;
      try
      {
         super.start();
      }
      catch (SoftwareModuleException sme)
      {
         excep = sme;
         // Eliminate the message
         // CRS-2912: Could not start resource 'ora.<dbms>.db' because dependency 'ora.<dg>.dg' could not be started on server '<node>' and 'dependency failed to move'.
         // CRS-2529: Unable to act on 'ora.<dg>.dg' because that would require stopping or relocating 'ora.asm', but the force option was not specified
         // CRS-2675: Stop of 'ora.asm' on '<node>' failed
         // CRS-2527: Unable to start 'ora.<dg>.dg' because it has a 'hard' dependency on 'ora.asm'
         // CRS-2664: Resource 'ora.asm' is already running on '<node>'
         // CRS-2525: All instances of type 'ora.asm' cannot be stopped to satisfy a start dependency
         // 
         // The if statements in this block assume if one of the dependent services is inappropriately
         // reported as a top level error, all the dependent services will be reported.  Additionally,
         // the error message statement is reported as a single, contiguous block.  Therefore, if
         // one of the services is reported, to suppress the errors, the other services must be reported
         // and suppressed as well.
         String errMsg = sme.getMessage();
         getDepMoveMsg = false;
         // Lines are split on the platform line separator. If CRS used a different separator, the
         // whole message becomes one line, and unless it contains CRS-2912, CRS-2664 or CRS-2525
         // it is kept as an error.
         String[] errLines = errMsg.split(NEWLINE);
         for (String err: errLines)
         {
            Trace.out("Get error message: " + err);
            if (err.contains(CRS_DEP_FAILED_MOVE))
               getDepMoveMsg = true;
            else if (err.contains(CRS_ASM_ALREADY_RUN))
               // ASM is already running, ignore this error message
               continue;
            else if (getDepMoveMsg && (err.contains(CRS_UNABLE_RELOCATE) || err.contains(CRS_FAILED_STOP_ASM) || err.contains(CRS_START_DG_DEP_ASM)))
               // Do nothing for these messages
               continue;
            else if (err.contains(CRS_ASM_ALL_INST_RUN))
            {
               // This message can occur for 2 reasons:
               //  1 - There are no other instances of ASM running and this ASM instance
               //    on this node is the only instance that is up
               //  2 - There are other ASM instances running on other nodes
               // The running node counts are compared below.
               alreadyRunning = true;
            }
            else
               // error message is not recognised, get it
               filteredMsg.append(err);
         }
      }

      // if the disk group is running on as many nodes as ASM is,
      //  throw AlreadyRunningException
      // if disk group is running on fewer nodes than ASM is, then allow
      //   startup
      try
      {
         Trace.out("Get filtered errors: " + filteredMsg.toString());
         // CRS-2525 alone does not settle the result. The disk group counts as already running
         // only when it runs on as many nodes as ASM, for example 3 of 3. With 2 of 3 the start is
         // treated as successful.
         if (alreadyRunning)
         {
            List<Node> dgRunNodes, asmRunNodes;
            
            dgRunNodes = crsResource().fetchRunningNodes();
            // asm() needs a hard dependency on an ora.*asm resource. Without one it throws
            // ASMException, which is not caught here and leaves start() as is.
            asmRunNodes = asm().crsResource().fetchRunningNodes();
            
            Trace.out("Diskgroup runs on %d nodes. ASM runs on %d nodes", dgRunNodes.size(), asmRunNodes.size());
            if (dgRunNodes.size() == asmRunNodes.size())
               throw new AlreadyRunningException(PrCrMsgID.RES_ALREADY_RUNNING,
                                                     new Object[]{m_nameAttr.getValue()});
         }
      }
      catch (CRSException cre)
      {
         throw new SoftwareModuleException(cre);
      }
      catch (NotExistsException nee)
      {
         throw new SoftwareModuleException(nee);
      }
      
      
      // If the filteredMsg does not contain a message, then the failed services are only ones that were modified above.
      // Therefore, we should not throw an error.  Otherwise, throw a new exception to report up the failed services
      if (filteredMsg.length() != 0)
         throw excep;      
   }

   /**
    * Delete the resource when it is stopped on all nodes
    *
    * @param force ignore remove dependencies
    * @throw AlreadyRunningException if the disk group resource is running
    * on any of the nodes
    * @throw ASMException if there is an error during the remove
    */
   @Override
   public void remove(boolean force) throws AlreadyRunningException, ASMException
   {
      try
      {
         super.remove(force);
      }
      catch (SoftwareModuleException sme)
      {
         // Wrap it as DG_REMOVE_FAILED
         throw new ASMException(PrCaMsgID.DG_REMOVE_FAILED,
                                sme,
                                new Object[]{m_nameAttr.getValue(), getUserAssignedName()});
      }
   }

   /**
    * Returns all databases using this disk group
    *
    * @returns list of databases
    * @throw ASMException if there is an error with CRS
    */
   @Override
public List<Database> databases() throws ASMException
   {
      return databases(false);
   }

   /**
    * Returns all databases using this disk group
    *
    * @param allDBVersions if false, list configured database versions, else,
    *                     all versions that are running
    * @returns list of databases
    * @throw ASMException if the databases cannot be retrieved
    * 
    */
   @Override
public List<Database> databases(boolean allDBVersions) throws ASMException
   {   
      try
      {
         return DatabaseFactoryImpl.getInstance().getDatabases(this, allDBVersions);
      }
      catch(SoftwareModuleException sme)
      {
         throw new ASMException(
                        PrCaMsgID.GET_DG_DATABASES_FAILED, sme, 
                        new Object[]{getUserAssignedName()});
      }

   }

   /**
    * Get the resource name
    *
    * @param dgName the cluster unique name of the disk group
    * @returns the resource name
    */
   public static String getResourceName(String dgName)
   {
      // The disk group name is upper-cased, so for example "data" maps to "ora.DATA.dg". Callers
      // comparing names should use this rather than build the string themselves.
      return "ora." + dgName.toUpperCase() + '.' + ResourceLiterals.DG.toString();
   }

   /**
    * Get the resource filter
    *
    * @returns the filter to resource name
    */
   static public String getFilter()
   {
      return "ora." + ResourceLiterals.STAR.toString() + '.' + 
             ResourceLiterals.DG.toString();
   }

   /**
    * Get the user assigned name of the Disk Group
    * @param dgResName
    * @return the user assigned name
    * @throw ASMException if resource name is invalid
    */
   static public final String getUserAssignedName(String dgResName) throws ASMException
   {
      // Null or blank input is rejected before splitting. Otherwise the same three-part rule as
      // the constructor applies, and the middle part is returned without any case change.
      if(dgResName == null || dgResName.trim().length() == 0)
         throw new ASMException(PrCcMsgID.INVALID_PARAM_VALUE, "dgResName", dgResName);

      String[] values = dgResName.split(Pattern.quote(String.valueOf('.')));
      // ora.<display name>.dg
      if(values.length != 3 ||
         !"ora.".equalsIgnoreCase(values[0] + String.valueOf('.')) ||
         !ResourceLiterals.DG.toString().equalsIgnoreCase(values[2]))
         throw new ASMException(PrCrMsgID.RES_ATTR_VALUE_INVALID,
                                ResourceType.DiskGroup.NAME.name(),
                                dgResName);
      else
         return values[1];
   }

   /**
    * Replaces any pullup dependency on ora.asm in the start dependencies
    * with a pullup:always dependency on ora.asm.
    */
   @Override
   public void setASMPullUp() throws SoftwareModuleException
   {
      try
      {
         CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();
         ResourceDependency pullAlwaysDep = crsFactory.createResourceDependency(
                  crsFactory.create(ResourceType.LocalASM.NAME.name(), ASMImpl.getResourceName()),
                  ResourceDependency.DepType.PULLUP_ALWAYS_DEP,
                  new ResourceDependency.DepModifier[0]);

         ResourceAttribute attr = m_crsResource.getAttribute(ResourceType.LocalResource.START_DEPENDENCIES.name());
         String value = attr.getValue();
         // Dependencies are assumed to be separated by single spaces. The new
         // pullup:always(ora.asm) entry goes first, and any existing pullup or pullup:always entry
         // on ora.asm is dropped, so running this twice gives the same value.
         String[] values = value.split(" ");
         StringBuilder attrSB = new StringBuilder(ResourceDependency.toString(new ResourceDependency[]{pullAlwaysDep}));

         for (String str : values)
         {
            // Only these two exact spellings are removed. A pullup with modifiers or a different
            // ASM resource name is kept alongside the new entry.
            if (str.equalsIgnoreCase("pullup(ora.asm)") || str.equalsIgnoreCase("pullup:always(ora.asm)"))
               continue;
            attrSB.append(" " + str);
         }
         attr.setValue(attrSB.toString());
         Trace.out("new value= " + attr.getValue());
         m_crsResource.update(attr);
      }
      catch (CRSException ce)
      {
         throw new ASMException(ce);
      }
   }

   /**
    * Grants permissions for ORA_INSTALL group on non-Unix systems
    */
   @Override
   public void ntGrantAclsForTransparentHA() throws ASMException
   {
      try
      {
         // On Unix systems, or when no resource has been looked up, this method does nothing.
         if (!(new SystemFactory().CreateSystem().isUnixSystem()))
         {
            if (m_crsResource != null)
            {
               ResourcePermissionsImpl perm = (ResourcePermissionsImpl) (m_crsResource.getPermissions());
               perm.ntGrantOraInstallPermissions();
               m_crsResource.setPermissions(perm);
            }
         }
      }
      catch (CRSException ce)
      {
         throw new ASMException(ce);
      }
   }

   /**
    * re-create ora.diskgroup.type so that it has all default acls and attributes
    */
   public static void reCreateDiskGroupType() throws ASMException
   {
      try
      {
         Trace.out("Deleting ora.diskgroup.type if it exists...");
         CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();
         ResourceAttribute dgTypeAttr =
            crsFactory.create(ResourceLiterals.NAME.name(),
                   ResourceLiterals.DISKGROUP_TYPE.toString());
         // The existing type is unregistered first, with true passed to unregister, so it can be
         // created again from its attribute list.
         if (crsFactory.isRegistered(dgTypeAttr.getValue(), CRSEntity.Type.ResourceType))
         {
            Trace.out("Deleting ora.diskgroup.type...");
            CRSResourceTypeEntity dgResType =
               crsFactory.getResourceTypeEntity(dgTypeAttr);
            dgResType.unregister(true);
         }

         Trace.out("Creating ora.diskgroup.type with base type ora.cluster_diskgorup.type");
         // The attributes are read by name after the unregister and are then used to create the
         // type again.
         List<ResourceAttribute> attrList = crsFactory.getResourceTypeEntity(dgTypeAttr).getAttributes();

         if (new Util().hasHAPrivilege())
            crsFactory.create(CRSEntity.Type.ResourceType, attrList,
               ResourceType.ACL_CREATOR.CRS_USER);
         else
            crsFactory.create(CRSEntity.Type.ResourceType, attrList);
      }
      catch(AlreadyExistsException ae)
      {
         throw new ASMException(ae);
      }
      catch(CRSAttributeNotFoundException ne)
      {
         throw new ASMException(ne);
      }
      catch(CRSException ce)
      {
         throw new ASMException(ce);
      }
      catch (UtilException ue)
      {
         throw new ASMException(ue);
      }
   }
}
