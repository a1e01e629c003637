/*
 * Stand-in for the failure of a storage tool run (a command that exits with an error): raised by
 * the tool stand-ins of this package with the message key of what went wrong.
 */
package oracle.cluster.cmdtools;

import oracle.cluster.common.ManageableEntityException;
import oracle.ops.mgmt.nls.MessageKey;

public class CmdToolUtilException extends ManageableEntityException {

    public CmdToolUtilException(MessageKey key, Object... args) {
        super(key, args);
    }

    public CmdToolUtilException(Throwable cause) {
        super(cause);
    }
}
