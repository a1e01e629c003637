package oracle.cluster.impl.crs;

import oracle.cluster.crs.CRSException;
import oracle.ops.mgmt.nls.MessageKey;

/**
 * A CRS entity has no attribute of the name asked for.
 */
public class CRSAttributeNotFoundException extends CRSException {

    /**
     * A CRSException, so handlers of CRSException catch it too.
     */
    public CRSAttributeNotFoundException(MessageKey key, Object... args) {
        super(key, args);
    }
}
