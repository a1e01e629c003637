/*
 * Lazily created singleton facade for the ACFS applications. Every public instance method forwards
 * its arguments to the ACFSFactoryImpl taken when the instance is built. That covers creating,
 * starting, stopping, enabling, disabling and removing the applications, reading their mode and
 * the cluster mode, and managing EDVolume objects and vaults. The factory keeps no state beyond
 * that delegate, so validation, behaviour and the exceptions raised all come from the
 * implementation. Callers must obtain it through getInstance.
 */
package oracle.cluster.asm;

import java.util.List;

import oracle.cluster.common.InvalidArgsException;
import oracle.cluster.deployment.ACFSClusterMode;
import oracle.cluster.impl.asm.ACFSFactoryImpl;
import oracle.cluster.server.Node;
import oracle.cluster.util.AlreadyDisabledException;
import oracle.cluster.util.AlreadyEnabledException;
import oracle.cluster.util.AlreadyExistsException;
import oracle.cluster.util.AlreadyRunningException;
import oracle.cluster.util.AlreadyStoppedException;
import oracle.cluster.util.NotExistsException;

public class ACFSFactory {
    /**
     * Stays null until the first getInstance call and then holds the one shared factory.
     */
    private static ACFSFactory s_instance = null;
    /**
     * Filled from ACFSFactoryImpl.getInstance() when the single ACFSFactory is built.
     */
    private ACFSFactoryImpl m_factoryImpl = ACFSFactoryImpl.getInstance();

    /**
     * Private, so the factory can only be made through getInstance. The delegate field is set by
     * its initializer before this empty body runs.
     */
    private ACFSFactory () throws ACFSAppsException { }

    /**
     * Synchronizing the check-and-create stops two threads from each building a factory and its
     * delegate. Once the instance is set, every later call returns that same object.
     */
    public static synchronized ACFSFactory getInstance() throws ACFSAppsException {
        if (s_instance == null) {
            s_instance = new ACFSFactory();
        }
        return s_instance;
    }

    /**
     * The mode, such as EXC or ACFSR from ACFSAppsMode, is passed through unchanged.
     * AlreadyExistsException is declared for the case where the applications already exist.
     */
    public void createACFSApps(ACFSAppsMode acfsAppsmode) throws AlreadyExistsException, ACFSAppsException {
        m_factoryImpl.createACFSApps(acfsAppsmode);
    }

    public void startACFSApps() throws AlreadyRunningException, NotExistsException, ACFSAppsException, ACFSAppsUnsupportedException {
        m_factoryImpl.startACFSApps();
    }

    /**
     * The overloads that take a node list act on the given nodes. The no-argument forms leave the
     * choice of nodes to the implementation.
     */
    public void startACFSApps(List<Node> nodeList) throws AlreadyRunningException, NotExistsException, ACFSAppsException, ACFSAppsUnsupportedException {
        m_factoryImpl.startACFSApps(nodeList);
    }

    /**
     * force is passed straight through, and the implementation decides what it changes.
     */
    public void stopACFSApps(boolean force) throws AlreadyStoppedException, NotExistsException, ACFSAppsException, ACFSAppsUnsupportedException {
        m_factoryImpl.stopACFSApps(force);
    }

    public void stopACFSApps(List<Node> nodeList, boolean force) throws AlreadyStoppedException, NotExistsException, ACFSAppsException, ACFSAppsUnsupportedException {
        m_factoryImpl.stopACFSApps(nodeList, force);
    }

    public void removeACFSApps(boolean force) throws NotExistsException, AlreadyRunningException, ACFSAppsException, ACFSAppsUnsupportedException {
        m_factoryImpl.removeACFSApps(force);
    }

    public void enableACFSApps() throws AlreadyEnabledException, NotExistsException, ACFSAppsException, ACFSAppsUnsupportedException {
        m_factoryImpl.enableACFSApps();
    }

    public void enableACFSApps(List<Node> nodeList) throws AlreadyEnabledException, NotExistsException, ACFSAppsException, ACFSAppsUnsupportedException {
        m_factoryImpl.enableACFSApps(nodeList);
    }

    public void disableACFSApps() throws AlreadyDisabledException, NotExistsException, ACFSAppsException, ACFSAppsUnsupportedException {
        m_factoryImpl.disableACFSApps();
    }

    public void disableACFSApps(List<Node> nodeList) throws AlreadyDisabledException, NotExistsException, ACFSAppsException, ACFSAppsUnsupportedException {
        m_factoryImpl.disableACFSApps(nodeList);
    }

    public boolean isExascaleSystem() {
        return m_factoryImpl.isExascaleSystem();
    }

    public ACFSAppsMode getACFSAppsMode() throws ACFSAppsUnsupportedException, ACFSAppsException {
        return m_factoryImpl.getACFSAppsMode();
    }

   /**
    * A helper API to get the ACFS cluster mode of the current host.
    * @return ACFS cluster mode
    */
   public ACFSClusterMode getACFSClusterMode() throws ACFSAppsException {
      return m_factoryImpl.getACFSClusterMode();
   }

    /**
     * sizeMB is an Integer, so null can reach the implementation unchecked here.
     * InvalidArgsException is declared for the argument checks made there.
     */
    public EDVolume createEDVolume(String volName, String vault, Integer sizeMB) throws ACFSAppsException, AlreadyExistsException, InvalidArgsException  {
        return m_factoryImpl.createEDVolume(volName, vault, sizeMB);
    }

    public List<EDVolume> getEDVolumes() throws ACFSAppsException {
        return m_factoryImpl.getEDVolumes();
    }

    /**
     * Finds a volume by its name together with its vault. The overload below finds one by device
     * alone.
     */
    public EDVolume getEDVolume(String volName, String vault) throws InvalidArgsException, NotExistsException, ACFSAppsException {
        return m_factoryImpl.getEDVolume(volName, vault);
    }

    public EDVolume getEDVolume(String device) throws InvalidArgsException, NotExistsException, ACFSAppsException {
        return m_factoryImpl.getEDVolume(device);
    }
    
    
    public List<String> getVaults() throws ACFSAppsException {
        return m_factoryImpl.getVaults();
    }
    
    /**
     * Creating a vault declares AlreadyExistsException for a name already in use. removeVault
     * declares NotExistsException for a missing one.
     */
    public void createVault(String vault) throws AlreadyExistsException, InvalidArgsException, ACFSAppsException {
      m_factoryImpl.createVault(vault);
    }
    
    public void removeVault(String vault) throws NotExistsException, InvalidArgsException, ACFSAppsException {
      m_factoryImpl.removeVault(vault);
    }

}
