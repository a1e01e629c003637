package oracle.cluster.impl.asm;

import oracle.cluster.asm.ASMInstance;
import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.database.InstanceException;
import oracle.cluster.server.Node;

/**
 * Implements interface oracle.cluster.asm.ASMInstance: one resource instance of a storage
 * instance resource (or of its proxy). When the resource manager did not report the state, it is
 * read from the owning resource: ONLINE when the resource runs on the instance's node.
 */
public class ASMInstanceImpl implements ASMInstance
{
   private final BaseASMImpl m_asm;
   private final String m_id;
   private final String m_instName;
   private final Node m_node;
   private final String m_state;
   private final boolean m_isCluster;
   private Integer m_clientConnected;
   private String m_clientNames;

   /**
    * With no resource instance id and no reported state, getName() falls back to instName and
    * getState() asks the resource.
    */
   ASMInstanceImpl(BaseASMImpl asm, String instName, Node node, boolean isCluster)
   {
      this(asm, null, instName, node, null, isCluster);
   }

   /**
    * An instance reported by the resource manager always counts as a cluster instance.
    */
   ASMInstanceImpl(BaseASMImpl asm, String riID, String instName, Node node, String state)
   {
      this(asm, riID, instName, node, state, true);
   }

   private ASMInstanceImpl(BaseASMImpl asm, String riID, String instName, Node node, String state,
                           boolean isCluster)
   {
      m_asm = asm;
      m_id = riID;
      m_instName = instName;
      m_node = node;
      m_state = state;
      m_isCluster = isCluster;
   }

   @Override
   public String getName()
   {
      // The resource instance id, when known, is the name; instName is only the fallback.
      return m_id != null ? m_id : m_instName;
   }

   @Override
   public String getUserAssignedName()
   {
      return m_instName;
   }

   @Override
   public String getState() throws InstanceException
   {
      // A state reported by the resource manager wins and is never re-read.
      if (m_state != null)
         return m_state;
      try
      {
         // a standalone host has one node: the resource's own state is the instance's
         boolean running = m_isCluster ? m_asm.isRunning(m_node)
                                       : m_asm.isRunning();
         return running ? "ONLINE" : "OFFLINE";
      }
      catch (SoftwareModuleException e)
      {
         throw new InstanceException(e);
      }
   }

   @Override
   public Node node() throws InstanceException
   {
      return m_node;
   }

   @Override
   public void setClientConnected(Integer clientConnected)
   {
      m_clientConnected = clientConnected;
   }

   @Override
   public void setClientNames(String clientNames)
   {
      m_clientNames = clientNames;
   }

   @Override
   public String toString()
   {
      // The state shown is only the reported one; it is null when getState() would read it from
      // the resource.
      return m_instName + " node=" + m_node + " state=" + m_state +
             " clients=" + m_clientConnected + " clientNames=" + m_clientNames;
   }
}
