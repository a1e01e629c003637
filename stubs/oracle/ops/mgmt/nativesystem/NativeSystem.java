/*
 * Stand-in for the clusterware's native system library: loading its parts, and the host's
 * cluster configuration (membership, node numbers, storage mode, homes, users, registry
 * locations) as the library reports it, answered from ClusterFacts. Loading keeps its state in
 * memory and fails when the clusterware home is unknown.
 */
package oracle.ops.mgmt.nativesystem;

import java.util.List;

public class NativeSystem {

    private boolean m_hasLoaded;
    private boolean m_ocrLoaded;

    NativeSystem() {
    }

    public synchronized boolean isLibraryLoaded() {
        return m_hasLoaded;
    }

    public synchronized void loadSRVMHASNativeLibrary() throws NativeException {
        m_hasLoaded = checkHome("srvmhas");
    }

    public synchronized boolean isOCRLibraryLoaded() {
        return m_ocrLoaded;
    }

    public synchronized void loadOCRNativeLibrary() throws NativeException {
        m_ocrLoaded = checkHome("srvmocr");
    }

    private boolean checkHome(String lib) throws NativeException {
        String home = ClusterFacts.get("crsHome");
        if (home == null || home.isEmpty())
            throw new NativeException("cannot load library " + lib + ": no clusterware home");
        return true;
    }

    public boolean isUnixSystem() {
        return !"WINDOWS".equals(DeterminePlatform.getOSGroup());
    }

    /** A path on a disk group is written "+DISKGROUP/...". */
    public boolean isPathOnASM(String path) {
        return path != null && path.trim().startsWith("+");
    }

    public boolean isClusterConfigured() {
        return ClusterFacts.flag("cluster");
    }

    public String getLocalNodeName() {
        return ClusterFacts.get("localNode");
    }

    /** The member nodes; a standalone host has only its own node. */
    public String[] getNodeNames() {
        List<String> nodes = ClusterFacts.list("nodes");
        if (nodes.isEmpty() && getLocalNodeName() != null)
            nodes.add(getLocalNodeName());
        return nodes.toArray(new String[0]);
    }

    /** The node's number: from nodeNums in the order of nodes, else its position from 1. */
    public int getNodeNumber(String node) throws NativeException {
        List<String> nodes = ClusterFacts.list("nodes");
        List<String> nums = ClusterFacts.list("nodeNums");
        int i = nodes.indexOf(node);
        if (i < 0)
            throw new NativeException("node " + node + " is not a cluster member");
        try {
            return i < nums.size() ? Integer.parseInt(nums.get(i)) : i + 1;
        } catch (NumberFormatException e) {
            throw new NativeException("bad node number " + nums.get(i) + " of node " + node);
        }
    }

    /** The storage mode as configured: legacy, flex, client, ... */
    public String getASMMode() {
        return ClusterFacts.get("asmMode");
    }

    public boolean isASMGroupConfigured() {
        return ClusterFacts.flag("asmGroup");
    }

    public String getCRSHome() {
        return ClusterFacts.get("crsHome");
    }

    public String getCRSUser() {
        return ClusterFacts.get("crsUser");
    }

    /** The owner of a home: owner.<home>, else the clusterware user for the clusterware home. */
    public String getHomeOwner(String home) {
        String owner = ClusterFacts.get("owner." + home);
        if (owner == null && home != null && home.equals(getCRSHome()))
            owner = getCRSUser();
        return owner;
    }

    public String getCurrentUser() {
        String u = ClusterFacts.get("currentUser");
        return u == null ? System.getProperty("user.name") : u;
    }

    public boolean isUserValid(String user) {
        return ClusterFacts.list("osUsers").contains(user);
    }

    public String[] getOCRLocations() {
        return ClusterFacts.list("ocrLocations").toArray(new String[0]);
    }
}
