package oracle.cluster.impl.asm;

import oracle.cluster.asm.ACFSRM;
import oracle.cluster.asm.ASMException;
import oracle.cluster.crs.CRSException;
import oracle.cluster.impl.common.SoftwareModuleImpl;
import oracle.cluster.impl.crs.ResourceAttribute;
import oracle.cluster.impl.crs.ResourceType;
import oracle.cluster.util.AlreadyExistsException;

/**
 * Implements interface oracle.cluster.asm.ACFSRM: the ACFSRM resource of the ACFS apps, a local
 * resource (one instance on each node), registered and looked up like CCMBImpl.
 */
public class ACFSRMImpl extends SoftwareModuleImpl implements ACFSRM
{
   private static final String RES_NAME = "ora.acfsrm";

   /**
    * Name checking, display name and lookup all follow CCMBImpl, with getResourceName() as the
    * expected name; the resource may still be unregistered here, and create() registers it.
    */
   ACFSRMImpl(ResourceAttribute nameAttr) throws ASMException, CRSException
   {
      m_name = CCMBImpl.checkName(nameAttr, getResourceName());
      m_displayName = CCMBImpl.displayName(m_name);
      m_crsResource = CCMBImpl.lookup(nameAttr);
   }

   void create() throws AlreadyExistsException, CRSException
   {
      // Registers the resource under the ACFSRM type and replaces whatever the constructor's
      // lookup found.
      m_crsResource = CCMBImpl.register(m_name, ResourceType.ACFSRM.NAME.toString());
   }

   public static String getResourceName()
   {
      return RES_NAME;
   }
}
