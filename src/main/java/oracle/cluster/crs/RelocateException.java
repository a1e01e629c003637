/*
 * Relocation failure that keeps its own warning flag and returns it from isWarn().
 */
package oracle.cluster.crs;

import oracle.ops.mgmt.nls.MessageKey;

/**
 * Failure to relocate a resource or a resource group between nodes.
 */
public class RelocateException extends CRSException {

    /**
     * The flag stays false here, even when the cause is a warning.
     */
    public RelocateException(MessageKey key, Throwable cause, Object... args) {
        super(key, cause, args);
    }

    public RelocateException(boolean isWarn, MessageKey key, Throwable cause, Object... args) {
        super(key, cause, args);
        m_warn = isWarn;
    }

    public RelocateException(Throwable cause) {
        super(cause);
        // Copies the flag the parent computed from the cause.
        m_warn = super.isWarn();
    }

    private boolean m_warn;

    @Override
    public boolean isWarn() {
        return m_warn;
    }
}
