package oracle.cluster.impl.asm;

import java.util.List;

import oracle.cluster.asm.ASMException;
import oracle.cluster.asm.CCMB;
import oracle.cluster.crs.CRSException;
import oracle.cluster.impl.common.SoftwareModuleImpl;
import oracle.cluster.impl.crs.CRSEntity;
import oracle.cluster.impl.crs.CRSFactoryImpl;
import oracle.cluster.impl.crs.CRSResourceImpl;
import oracle.cluster.impl.crs.ResourceAttribute;
import oracle.cluster.impl.crs.ResourceLiterals;
import oracle.cluster.impl.crs.ResourceType;
import oracle.cluster.resources.PrCrMsgID;
import oracle.cluster.util.AlreadyExistsException;
import oracle.cluster.util.NotExistsException;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.trace.Trace;

/**
 * Implements interface oracle.cluster.asm.CCMB: the CCMB daemon resource of the ACFS apps, a
 * local resource (one instance on each node). Its static helpers serve the other ACFS apps
 * resources (ACFSRMImpl, ACFSRemoteImpl) too.
 */
public class CCMBImpl extends SoftwareModuleImpl implements CCMB
{
   private static final String RES_NAME = "ora.ccmb";

   /**
    * The name must be exactly RES_NAME. lookup returns null when the resource is not registered,
    * so m_crsResource may be null until create() runs.
    */
   CCMBImpl(ResourceAttribute nameAttr) throws ASMException, CRSException
   {
      m_name = checkName(nameAttr, getResourceName());
      m_displayName = displayName(m_name);
      m_crsResource = lookup(nameAttr);
   }

   void create() throws AlreadyExistsException, CRSException
   {
      // Replaces whatever lookup found. Throws AlreadyExistsException when the resource is already
      // registered.
      m_crsResource = register(m_name, ResourceType.CCMB.NAME.toString());
   }

   public static String getResourceName()
   {
      return RES_NAME;
   }

   /** The resource name that nameAttr gives, when it is the NAME attribute with the expected name. */
   static String checkName(ResourceAttribute nameAttr, String resName) throws ASMException
   {
      // The attribute name is compared ignoring case; the value below must match exactly,
      // including case.
      if (!nameAttr.getName().equalsIgnoreCase(ResourceLiterals.NAME.name()))
         throw new ASMException(PrCrMsgID.RES_ATTR_NAME_INVALID, ResourceLiterals.NAME.name(), nameAttr.getName());
      if (!nameAttr.getValue().equals(resName))
         throw new ASMException(PrCrMsgID.RES_ATTR_VALUE_INVALID, ResourceLiterals.NAME.name(), nameAttr.getValue());
      return resName;
   }

   /** ora.<name>: the display name is the part after "ora." */
   static String displayName(String resName)
   {
      // "ora.ccmb" gives "ccmb". A name with no '.' gives indexOf -1, so the whole name is
      // returned.
      return resName.substring(resName.indexOf('.') + 1);
   }

   /** The registered resource, or null when it is not registered (yet). */
   static CRSResourceImpl lookup(ResourceAttribute nameAttr) throws CRSException
   {
      try
      {
         return CRSFactoryImpl.getInstance().get(nameAttr);
      }
      catch (NotExistsException e)
      {
         Trace.out(nameAttr.getValue() + " is not registered. OK as create may not be done yet.");
         // Callers must accept a null result; it stands for "not registered", not for an error.
         return null;
      }
   }

   /** Registers the resource from the profile of its type, with the current version. */
   static CRSResourceImpl register(String resName, String typeName) throws AlreadyExistsException, CRSException
   {
      Trace.out("Creating " + resName + " of type " + typeName);
      CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();
      List<ResourceAttribute> attrList = ResourceType.getProfile(crsFactory.getResourceTypeEntity(
              crsFactory.create(ResourceLiterals.NAME.name(), typeName)).getAttributes());
      // Only NAME, TYPE and VERSION are overridden. Every other attribute keeps the default from
      // the type's profile.
      for (ResourceAttribute attr : attrList)
      {
         if (attr.getName().equalsIgnoreCase(ResourceLiterals.NAME.name()))
            attr.setValue(resName);
         else if (attr.getName().equalsIgnoreCase(ResourceLiterals.TYPE_ATTR.toString()))
            attr.setValue(typeName);
         else if (attr.getName().equalsIgnoreCase(ResourceType.LocalResource.VERSION.name()))
            attr.setValue(new Version().toString());
      }
      // Registered with the ACL for the CRS user.
      return (CRSResourceImpl) crsFactory.create(CRSEntity.Type.Resource, attrList,
                                                 ResourceType.ACL_CREATOR.CRS_USER);
   }
}
