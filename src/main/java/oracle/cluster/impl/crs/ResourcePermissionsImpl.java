package oracle.cluster.impl.crs;

import java.util.ArrayList;
import java.util.List;

/**
 * The access control list of a CRS entity, kept in its ACL attribute as comma-separated entries
 * "owner:user:rwx", "pgrp:group:r-x", "other::r--", "user:name:r-x", "group:name:r-x".
 */
public class ResourcePermissionsImpl {

    static final String ACL = "ACL";
    static final String INSTALL_GROUP = "ORA_INSTALL";

    private final List<String[]> m_entries = new ArrayList<>();

    ResourcePermissionsImpl(String acl) {
        // A null acl throws NullPointerException; empty entries, such as the one from a trailing
        // comma, are skipped.
        for (String e : acl.split(","))
            if (!e.trim().isEmpty())
                m_entries.add((e.trim() + "::").split(":", -1));
    }

    /** The ACL of an entity that the user creates, its primary group being group. */
    static String create(String owner, String group) {
        // A null group leaves the group name empty: create("u", null) gives
        // "owner:u:rwx,pgrp::r-x,other::r--".
        return "owner:" + owner + ":rwx,pgrp:" + (group == null ? "" : group) + ":r-x,other::r--";
    }

    private String[] entry(String kind, String name) {
        for (String[] e : m_entries)
            if (e[0].equals(kind) && (name == null || e[1].equals(name)))
                return e;
        return null;
    }

    public String getOwner() {
        String[] e = entry("owner", null);
        return e == null ? "" : e[1];
    }

    /** Lets the install group (of a Windows host) start, stop and read the entity. */
    public void ntGrantOraInstallPermissions() {
        // Repeated calls add the entry once; an existing ORA_INSTALL group entry keeps its
        // permissions.
        if (entry("group", INSTALL_GROUP) == null)
            m_entries.add(new String[] { "group", INSTALL_GROUP, "r-x" });
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (String[] e : m_entries)
            sb.append(sb.length() == 0 ? "" : ",").append(e[0]).append(':').append(e[1]).append(':').append(e[2]);
        return sb.toString();
    }
}
