/*
 * Holds one I/O server resource instance. The constructor fixes its resource instance id,
 * user-assigned name, node and state. The client count, client names and connected instance are
 * set later through setters and are read back only by toString.
 */
package oracle.cluster.impl.asm;

import oracle.cluster.asm.IOServerInstance;
import oracle.cluster.server.Node;

/**
 * Implements interface oracle.cluster.asm.IOServerInstance: one resource instance of the I/O
 * Server resource as the resource manager reported it.
 */
public class IOServerInstanceImpl implements IOServerInstance
{
   private String m_id;
   private String m_instName;
   private Node m_node;
   private String m_state;
   private Integer m_clientConnected;
   private String m_clientNames;
   private String m_connectedToInstance;

   /**
    * Package-private, so only code in this package builds instances. riID is what getName returns,
    * and instName is what getUserAssignedName returns.
    */
   IOServerInstanceImpl(String riID, String instName, Node node, String state)
   {
      m_id = riID;
      m_instName = instName;
      m_node = node;
      m_state = state;
   }

   @Override
   public String getName()
   {
      return m_id;
   }

   @Override
   public String getUserAssignedName()
   {
      return m_instName;
   }

   @Override
   public String getState()
   {
      return m_state;
   }

   @Override
   public Node node()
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
   public void setConnectedToInstance(String instName)
   {
      m_connectedToInstance = instName;
   }

   @Override
   public String toString()
   {
      // The detail fields stay null until the factory fills in a detailed status.
      return m_instName + " node=" + m_node + " state=" + m_state +
             " clients=" + m_clientConnected + " clientNames=" + m_clientNames +
             " connectedTo=" + m_connectedToInstance;
   }
}
