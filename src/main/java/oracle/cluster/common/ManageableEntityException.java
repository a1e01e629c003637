package oracle.cluster.common;

import oracle.ops.mgmt.nls.MessageKey;

/**
 * Root of the checked exceptions built from message keys. The callers catch SoftwareModuleException,
 * CRSException and the oracle.cluster.util exceptions side by side (multi-catch) and cast them all
 * to this class, so they are siblings under it. getMessage() reports the key with its
 * arguments; an exception built from a cause takes the cause's message and key.
 */
public class ManageableEntityException extends Exception {

    private final MessageKey m_key;
    private final boolean m_warn;

    public ManageableEntityException(MessageKey key, Object... args) {
        this(key, null, args);
    }

    public ManageableEntityException(MessageKey key, Throwable cause, Object... args) {
        // A null key gives a null message instead of failing; args are used only to format the
        // key.
        super(key == null ? null : key.format(args), cause);
        m_key = key;
        // The warning flag is inherited only from a ManageableEntityException cause; any other
        // cause, or null, gives false.
        m_warn = cause instanceof ManageableEntityException && ((ManageableEntityException) cause).isWarn();
    }

    public ManageableEntityException(Throwable cause) {
        // Copies the cause's message and key so a wrapper reports like the exception it wraps; a
        // null cause gives null for both.
        super(cause == null ? null : cause.getMessage(), cause);
        m_key = cause instanceof ManageableEntityException
                ? ((ManageableEntityException) cause).getMessageKey() : null;
        m_warn = cause instanceof ManageableEntityException && ((ManageableEntityException) cause).isWarn();
    }

    public ManageableEntityException(String msg) {
        super(msg);
        m_key = null;
        m_warn = false;
    }

    public MessageKey getMessageKey() {
        return m_key;
    }

    /** True when the failure is only a warning; a wrapping exception takes it from its cause. */
    public boolean isWarn() {
        return m_warn;
    }
}
