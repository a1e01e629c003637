package oracle.cluster.impl.crs;

import oracle.cluster.crs.ActionStatus;

/**
 * Receives the per-node outcomes of a resource action into a composite status.
 */
public class ActionListenerImpl {

    private final CompositeActionStatusImpl m_status;

    /**
     * The status object is kept as given, so reports accumulate in the caller's instance.
     */
    public ActionListenerImpl(CompositeActionStatusImpl status) {
        m_status = status;
    }

    void report(ActionStatus status) {
        m_status.add(status);
    }

    CompositeActionStatusImpl getStatus() {
        return m_status;
    }
}
