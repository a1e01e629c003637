package oracle.cluster.crs;

import oracle.ops.mgmt.nls.MessageKey;

/**
 * A resource action failed on every node it was asked for.
 */
public class CompositeActionException extends CRSException {

    /**
     * No cause form: details of the failures reach the message only through args.
     */
    public CompositeActionException(MessageKey key, Object... args) {
        super(key, args);
    }
}
