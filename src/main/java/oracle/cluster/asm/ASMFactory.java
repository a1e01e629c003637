/*
 * Keeps one shared ASMFactory. Each instance method passes its arguments unchanged to the
 * ASMFactoryImpl singleton, returns that result and lets its exceptions through. getInstance
 * builds the object on the first call, and the field initializer fetches the impl at that point.
 */
package oracle.cluster.asm;

import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.impl.asm.ASMFactoryImpl;
import oracle.cluster.util.AlreadyExistsException;
import oracle.cluster.util.NotExistsException;

/**
 * Lazily created singleton that forwards every call unchanged to ASMFactoryImpl.
 */
public class ASMFactory {
    /**
     * Null until the first getInstance call, and written only inside the synchronized getInstance.
     */
    private static ASMFactory s_instance = null;
    private ASMFactoryImpl m_factoryImpl = ASMFactoryImpl.getInstance();

    private ASMFactory () throws SoftwareModuleException { }

    /**
     * Synchronized so that concurrent first calls build a single object; every later call returns
     * that same object.
     */
    public static synchronized ASMFactory getInstance() throws SoftwareModuleException {
        if (s_instance == null) {
            s_instance = new ASMFactory();
        }
        return s_instance;
    }

    /**
     * Static, so the mode can be asked without obtaining an instance.
     */
    public static boolean isClientMode() throws ASMException {
        return ASMFactoryImpl.isClientMode();
    }

    public ASM getASM() throws NotExistsException, ASMException {
        return m_factoryImpl.getASM();
    }

    public ASMGroup getASMGroup() throws NotExistsException, ASMException {
        return m_factoryImpl.getASMGroup();
    }

    /**
     * force is passed as given; what it changes is decided by ASMFactoryImpl.
     */
    public CCMB createCCMB(boolean force) throws AlreadyExistsException, ASMException {
        return m_factoryImpl.createCCMB(force);
    }

    public ACFSRM createACFSRM(boolean force) throws AlreadyExistsException, ASMException {
        return m_factoryImpl.createACFSRM(force);
    }

    public ACFSRemote createACFSRemote(boolean force) throws AlreadyExistsException, ASMException {
        return m_factoryImpl.createACFSRemote(force);
    }

    public CCMB getCCMB() throws NotExistsException, ASMException {
        return m_factoryImpl.getCCMB();
    }

    public ACFSRM getACFSRM() throws NotExistsException, ASMException {
        return m_factoryImpl.getACFSRM();
    }

    public ACFSRemote getACFSRemote() throws NotExistsException, ASMException {
        return m_factoryImpl.getACFSRemote();
    }
}
