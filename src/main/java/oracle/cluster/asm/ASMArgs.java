/*
 * Mutable holder for optional ASM configuration settings. Every field starts unset, null for
 * objects and false for flags, and a caller sets only what it needs. The getters return values
 * exactly as they were stored.
 */
package oracle.cluster.asm;

import java.util.List;

import oracle.cluster.nodeapps.Listener;
import oracle.cluster.resources.PrCcMsgID;

/**
 * Holds optional arguments for ASM configuration, set through
 * the setter methods of this class.
 */
public class ASMArgs
{
    private String m_listenerName    = null;
    private String m_spfilePathname  = null;
    private String m_pwfilePathname  = null;
    private String m_pwfilebackupPathname = null;
    /**
     * Integer rather than int, so getCount returns null when setCount was never called. setCount
     * boxes the int it receives.
     */
    private Integer m_count              = null;
    private boolean m_isFlex             = false;
    private boolean m_isProxy            = false;
    private boolean m_isForce            = false;
    /**
     * The list is stored as given rather than copied, so later changes the caller makes to it show
     * through getListeners.
     */
    private List<Listener> m_listeners   = null;

    public void setListenerName(String listenerName) throws ASMException
    {
        // Only this setter validates its input. Null, empty and whitespace-only names fail with
        // INVALID_PARAM_VALUE naming the parameter; for example, "  " trims to length 0 and fails.
        // The field is left unchanged on failure.
        assertNotNullNotEmpty(listenerName, "listenerName");
        m_listenerName = listenerName;
    }

    public void setSPFile(String pathname)
    {
        // Pathnames are stored with no checks, so passing null returns this setting to unset.
        m_spfilePathname = pathname;
    }

    public void setPWFile(String pathname)
    {
        m_pwfilePathname = pathname;
    }

    public void setPWFileBackup(String pathname)
    {
        m_pwfilebackupPathname = pathname;
    }

    public void setCount(int count)
    {
        m_count = count;
    }

    public void setFlex(boolean value)
    {
        m_isFlex = value;
    }

    public void setProxy(boolean value)
    {
        m_isProxy = value;
    }

    public void setForce(boolean value)
    {
        m_isForce = value;
    }
    
    public void setListeners(List<Listener> listeners)
    {
        m_listeners = listeners;
    }
    
    public String getListenerName()
    {
        return m_listenerName;
    }

    public String getSPFile()
    {
        return m_spfilePathname;
    }

    public String getPWFile()
    {
        return m_pwfilePathname;
    }

    public String getPWFileBackup()
    {
        return m_pwfilebackupPathname;
    }

    public Integer getCount()
    {
        return m_count;
    }

    public boolean isFlex()
    {
        return m_isFlex;
    }

    public boolean isProxy()
    {
        return m_isProxy;
    }

    public boolean isForce()
    {
        return m_isForce;
    }
    
    public List<Listener> getListeners()
    {
        return m_listeners;
    }

    private void assertNotNullNotEmpty(String parameter, String parameterName)
    throws ASMException
    {
        // Because the value is trimmed first, whitespace-only input fails exactly as empty input
        // does.
        if (parameter == null || (parameter.trim().length() == 0))
        {
            throw new ASMException(PrCcMsgID.INVALID_PARAM_VALUE,
                                   parameterName);
        }
    }

    private void assertNotNull(Object parameter, String parameterName)
    throws ASMException
    {
        if (parameter == null)
        {
            throw new ASMException(PrCcMsgID.PARAM_CANNOT_BE_NULL, parameterName);
        }
    }

}
