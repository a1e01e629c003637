package oracle.cluster.impl.asm;

import oracle.cluster.asm.ACFSRemote;
import oracle.cluster.asm.ASMException;
import oracle.cluster.crs.CRSException;
import oracle.cluster.impl.common.SoftwareModuleImpl;
import oracle.cluster.impl.crs.ResourceAttribute;
import oracle.cluster.impl.crs.ResourceType;
import oracle.cluster.util.AlreadyExistsException;

/**
 * Implements interface oracle.cluster.asm.ACFSRemote: the ACFSRemote resource of the ACFS apps, a local
 * resource (one instance on each node), registered and looked up like CCMBImpl.
 */
public class ACFSRemoteImpl extends SoftwareModuleImpl implements ACFSRemote
{
   private static final String RES_NAME = "ora.acfsremote";

   /**
    * Name checking, display name and lookup all follow CCMBImpl, with getResourceName() as the
    * expected name; the resource may still be unregistered here, and create() registers it.
    */
   ACFSRemoteImpl(ResourceAttribute nameAttr) throws ASMException, CRSException
   {
      m_name = CCMBImpl.checkName(nameAttr, getResourceName());
      m_displayName = CCMBImpl.displayName(m_name);
      m_crsResource = CCMBImpl.lookup(nameAttr);
   }

   void create() throws AlreadyExistsException, CRSException
   {
      // Registers the resource under the ACFSREMOTE type and replaces whatever the constructor's
      // lookup found.
      m_crsResource = CCMBImpl.register(m_name, ResourceType.ACFSREMOTE.NAME.toString());
   }

   public static String getResourceName()
   {
      return RES_NAME;
   }
}
