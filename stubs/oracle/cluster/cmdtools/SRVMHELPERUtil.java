/*
 * Stand-in for the clusterware's privileged helper tool (OS group check): the known OS groups
 * come from the cluster fact "osGroups".
 */
package oracle.cluster.cmdtools;

import oracle.cluster.common.InvalidArgsException;
import oracle.cluster.resources.PrCcMsgID;
import oracle.ops.mgmt.nativesystem.ClusterFacts;

public class SRVMHELPERUtil {

    public SRVMHELPERUtil(String crsHome) {
    }

    /** True when the OS knows a group of that name. */
    public boolean isGroupValid(String group) throws CmdToolUtilException, InvalidArgsException {
        if (group == null || group.trim().isEmpty())
            throw new InvalidArgsException(PrCcMsgID.PARAM_CANNOT_BE_NULL, "group");
        return ClusterFacts.list("osGroups").contains(group.trim());
    }
}
