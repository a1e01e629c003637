/*
 * Stand-in for the native call that asks a running storage instance (or I/O server instance) for
 * a connection: it finds where the instance runs in the resource manager stand-in (on the local
 * node if it runs there, else on the first node where it runs), builds the connection string to
 * it, and hands out credentials per client id, the same ones again for the same id. A client
 * cluster asks the storage server cluster named by the facts (storageServer). Returns the
 * cluster's storage mode as the native number: 1 legacy, 2 flex, 3 client.
 */
package oracle.cluster.impl.asm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import oracle.cluster.impl.crs.cops.EntityOperations;
import oracle.cluster.impl.crs.cops.RTENativeException;
import oracle.ops.mgmt.nativesystem.ClusterFacts;

public class ConnNative {

    private static final Map<String, HashMap<String, String>> s_credentials = new HashMap<>();

    private ConnNative() {
    }

    public static synchronized int getConnectionInfoInt(ConnNativeResult result, boolean isIOServer,
            String svcName, String instName, String connID, boolean useASMListener)
            throws ConnNativeException {
        String mode = ClusterFacts.get("asmMode");
        int type = "legacy".equalsIgnoreCase(mode) ? 1
                : "flex".equalsIgnoreCase(mode) || "remote".equalsIgnoreCase(mode) ? 2
                : "client".equalsIgnoreCase(mode) ? 3 : 0;
        if (type == 0)
            throw new ConnNativeException("unknown storage mode " + mode);
        String local = ClusterFacts.get("localNode");
        String host;
        if (type == 3) {
            host = ClusterFacts.get("storageServer");
            if (host == null || host.isEmpty())
                throw new ConnNativeException("no storage server cluster is configured");
        } else {
            String res = isIOServer ? IOServerImpl.getResourceName() : ASMImpl.getResourceName();
            List<String> nodes;
            try {
                nodes = new EntityOperations(EntityOperations.EntityOpsMode.CRS)
                        .runningNodes(EntityOperations.Kind.Resource, res);
            } catch (RTENativeException e) {
                throw new ConnNativeException("resource " + res + " is not registered");
            }
            if (nodes.isEmpty())
                throw new ConnNativeException("no running instance of " + res);
            host = nodes.contains(local) ? local : nodes.get(0);
        }
        String address = !useASMListener && host.equals(local)
                ? "(ADDRESS=(PROTOCOL=IPC)(KEY=" + (isIOServer ? "IOS" : "ASM") + "))"
                : "(ADDRESS=(PROTOCOL=TCP)(HOST=" + host + ")(PORT=" + ClusterFacts.get("asmListenerPort") + "))";
        String connStr = "(DESCRIPTION=" + address + "(CONNECT_DATA="
                + (svcName != null ? "(SERVICE_NAME=" + svcName + ")" : "")
                + (instName != null ? "(INSTANCE_NAME=" + instName + ")" : "") + "))";
        HashMap<String, String> cred = connID == null ? null : s_credentials.get(connID);
        if (cred == null) {
            cred = new HashMap<>();
            cred.put("user", "conn_" + (connID != null ? connID : UUID.randomUUID().toString().substring(0, 8)));
            cred.put("password", UUID.randomUUID().toString());
            if (connID != null)
                s_credentials.put(connID, cred);
        }
        result.set(connStr, new HashMap<>(cred));
        return type;
    }
}
