package oracle.cluster.crs;

import oracle.cluster.common.ManageableEntityException;
import oracle.ops.mgmt.nls.MessageKey;

/**
 * Failure reported by the cluster resource manager (CRS) or by its client API.
 */
public class CRSException extends ManageableEntityException {

    public CRSException(MessageKey key, Object... args) {
        super(key, args);
    }

    public CRSException(MessageKey key, Throwable cause, Object... args) {
        super(key, cause, args);
    }

    /**
     * Message, key and warning flag come from cause when it is a ManageableEntityException.
     */
    public CRSException(Throwable cause) {
        super(cause);
    }
}
