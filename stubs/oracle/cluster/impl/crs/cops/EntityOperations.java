/*
 * Stand-in for the cluster resource manager daemon as its client library reaches it: an
 * in-memory registry of resource types, resources, resource group types and resource groups,
 * each a map of attributes, and the state of every resource instance on the nodes. It registers,
 * unregisters, reads, updates and lists entities; starts, stops and relocates instances
 * (following hard start dependencies and hard stop dependencies; a resource group's members run
 * with the group's CARDINALITY, and the group runs on a node while one of its critical members,
 * those its CRITICAL_RESOURCES names or else all, runs there); answers resource actions; and
 * evaluates dependency templates (rteEvalAttrValue). The node names come from the cluster facts
 * (ClusterFacts). Only the daemon's own base types and the stack's own resource (ora.cssd) are
 * there from the start; every other type is registered by the client. As the storage instance's
 * agent does, an instance of ora.asm.type that starts mounts the disk groups of the cluster facts
 * on its node (registering ora.<DG>.dg resources, which depend on it, when missing).
 */
package oracle.cluster.impl.crs.cops;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.ops.mgmt.nativesystem.ClusterFacts;

public class EntityOperations {

    /** CRS: the cluster stack; Local: the node's own stack. Both reach the same registry here. */
    public enum EntityOpsMode { CRS, Local }

    public enum Kind { ResourceType, Resource, ResourceGroupType, ResourceGroup }

    public static final String LOCAL_ROOT = "local_resource";
    public static final String CLUSTER_ROOT = "cluster_resource";
    public static final String GROUP_ROOT = "cluster_resourcegroup";
    static final String STORAGE_TYPE = "ora.asm.type", DG_TYPE = "ora.diskgroup.type";
    static final String TYPE_NAME = "TYPE_NAME", BASE_TYPE = "BASE_TYPE", NAME = "NAME", TYPE = "TYPE";

    private static final Pattern DEP = Pattern.compile("([\\w:]+)\\(([^)]*)\\)");
    private static final Pattern VAR = Pattern.compile("\\$\\{(\\w+)\\}");

    /** One registered entity: its attributes and, for resources and groups, its instances. */
    private static final class Entity {
        final Kind kind;
        final Map<String, String> attrs = new LinkedHashMap<>();
        /** instance slot (node name for local resources, "1".."n" otherwise) to the node it runs on */
        final Map<String, String> running = new TreeMap<>();
        final Map<String, String> lastServer = new TreeMap<>();
        /** per node: values set by actions and start options on the instance there */
        final Map<String, Map<String, String>> nodeValues = new TreeMap<>();

        Entity(Kind kind) {
            this.kind = kind;
        }
    }

    private static final Map<Kind, Map<String, Entity>> s_reg = new EnumMap<>(Kind.class);

    static {
        for (Kind k : Kind.values())
            s_reg.put(k, new TreeMap<>());
        Map<String, String> base = new LinkedHashMap<>();
        for (String a : new String[] { "DESCRIPTION=", "ACL=", "ENABLED=1", "AUTO_START=restore",
                "START_DEPENDENCIES=", "STOP_DEPENDENCIES=", "VERSION=", "ACTIONS=" }) {
            String[] nv = a.split("=", 2);
            base.put(nv[0], nv[1]);
        }
        put(Kind.ResourceType, LOCAL_ROOT, "", base);
        base.put("CARDINALITY", "1");
        base.put("RESOURCE_GROUP", "");
        base.put("HOSTING_MEMBERS", "");
        put(Kind.ResourceType, CLUSTER_ROOT, "", base);
        base.remove("RESOURCE_GROUP");
        base.put("CRITICAL_RESOURCES", "");
        put(Kind.ResourceGroupType, GROUP_ROOT, "", base);
        // the stack's own daemon resource, up on every node
        put(Kind.ResourceType, "ora.cssd.type", LOCAL_ROOT, new LinkedHashMap<>());
        Map<String, String> cssd = new LinkedHashMap<>();
        cssd.put(TYPE, "ora.cssd.type");
        Entity e = put(Kind.Resource, "ora.cssd", null, cssd);
        for (String n : nodes())
            e.running.put(n, n);
        e.lastServer.putAll(e.running);
    }

    private static Entity put(Kind k, String name, String baseType, Map<String, String> attrs) {
        Entity e = new Entity(k);
        e.attrs.putAll(attrs);
        e.attrs.put(NAME, name);
        if (baseType != null)
            e.attrs.put(BASE_TYPE, baseType);
        s_reg.get(k).put(name, e);
        return e;
    }

    /** Both modes reach the one registry this stand-in keeps. */
    public EntityOperations(EntityOpsMode mode) {
    }

    /** The cluster's nodes, from the cluster facts; the local node alone on a standalone host. */
    public static List<String> nodes() {
        List<String> l = ClusterFacts.flag("cluster") ? ClusterFacts.list("nodes") : new ArrayList<>();
        if (l.isEmpty())
            l.add(localNode());
        return l;
    }

    private static String localNode() {
        String n = ClusterFacts.get("localNode");
        if (n == null || n.isEmpty())
            n = ClusterFacts.list("nodes").isEmpty() ? "localhost" : ClusterFacts.list("nodes").get(0);
        return n;
    }

    // ------------------------------------------------------------------ registry

    public synchronized boolean isRegistered(Kind k, String name) {
        return s_reg.get(k).containsKey(name);
    }

    public synchronized List<String> list(Kind k) {
        return new ArrayList<>(s_reg.get(k).keySet());
    }

    private static Entity entity(Kind k, String name) throws RTENativeException {
        Entity e = s_reg.get(k).get(name);
        if (e == null)
            throw new RTENativeException(2613, "Could not find " + label(k) + " '" + name + "'.");
        return e;
    }

    private static String label(Kind k) {
        return k.name().replaceAll("([a-z])([A-Z])", "$1 $2").toLowerCase();
    }

    private static boolean isTypeKind(Kind k) {
        return k == Kind.ResourceType || k == Kind.ResourceGroupType;
    }

    private static Kind typeKindOf(Kind k) {
        return k == Kind.Resource || k == Kind.ResourceType ? Kind.ResourceType : Kind.ResourceGroupType;
    }

    /** The attributes of an entity; a type's include those it inherits from its base types. */
    public synchronized Map<String, String> read(Kind k, String name) throws RTENativeException {
        Entity e = entity(k, name);
        if (!isTypeKind(k)) {
            // attributes that its type got after it was registered show their defaults
            Map<String, String> m = new LinkedHashMap<>(e.attrs);
            if (s_reg.get(typeKindOf(k)).containsKey(e.attrs.get(TYPE)))
                for (Map.Entry<String, String> a : read(typeKindOf(k), e.attrs.get(TYPE)).entrySet())
                    if (!a.getKey().startsWith("TYPE_") && !a.getKey().equals(BASE_TYPE))
                        m.putIfAbsent(a.getKey(), a.getValue());
            // a member of a resource group runs as many instances as its group
            Entity g = group(e);
            if (g != null)
                m.put("CARDINALITY", g.attrs.getOrDefault("CARDINALITY", "1"));
            return m;
        }
        Map<String, String> m = new LinkedHashMap<>();
        m.put(NAME, name);
        m.put(TYPE_NAME, name);
        m.put(BASE_TYPE, e.attrs.getOrDefault(BASE_TYPE, ""));
        m.put(TYPE, name);
        List<Entity> chain = new ArrayList<>();
        for (Entity t = e; t != null; t = s_reg.get(k).get(t.attrs.getOrDefault(BASE_TYPE, "")))
            chain.add(0, t);
        for (Entity t : chain)
            for (Map.Entry<String, String> a : t.attrs.entrySet())
                if (!a.getKey().equals(NAME) && !a.getKey().equals(BASE_TYPE))
                    m.put(a.getKey(), a.getValue());
        return m;
    }

    /**
     * Registers an entity from its attributes (NAME, or TYPE_NAME for a type, names it). A type
     * needs a registered BASE_TYPE; a resource or group needs a registered TYPE and takes the
     * type's defaults for the attributes it does not give.
     */
    public synchronized void register(Kind k, Map<String, String> attrs) throws RTENativeException {
        String name = isTypeKind(k) && notEmpty(attrs.get(TYPE_NAME)) ? attrs.get(TYPE_NAME) : attrs.get(NAME);
        if (!notEmpty(name) || !name.matches("[^\\s(),]+"))
            throw new RTENativeException(2651, "invalid " + label(k) + " name '" + name + "'");
        if (s_reg.get(k).containsKey(name))
            throw new RTENativeException(2518, label(k) + " '" + name + "' is already registered.");
        Map<String, String> m = new LinkedHashMap<>(attrs);
        if (isTypeKind(k)) {
            String base = m.getOrDefault(BASE_TYPE, "");
            if (!s_reg.get(k).containsKey(base))
                throw new RTENativeException(2534, "base type '" + base + "' of type '" + name
                        + "' is not registered.");
            for (String a : new String[] { NAME, TYPE_NAME, TYPE })
                m.remove(a);
        } else {
            String type = m.get(TYPE);
            if (!notEmpty(type) || !s_reg.get(typeKindOf(k)).containsKey(type))
                throw new RTENativeException(2547, "type '" + type + "' of " + label(k) + " '" + name
                        + "' is not registered.");
            Map<String, String> full = read(typeKindOf(k), type);
            for (String a : new String[] { TYPE_NAME, BASE_TYPE, "TYPE_ACL" })
                full.remove(a);
            full.putAll(m);
            m = full;
        }
        put(k, name, null, m);
    }

    public synchronized void update(Kind k, String name, Map<String, String> attrs, boolean force)
            throws RTENativeException {
        Entity e = entity(k, name);
        if (!isTypeKind(k) && attrs.containsKey(TYPE) && !attrs.get(TYPE).equals(e.attrs.get(TYPE))
                && !s_reg.get(typeKindOf(k)).containsKey(attrs.get(TYPE)))
            throw new RTENativeException(2547, "type '" + attrs.get(TYPE) + "' is not registered.");
        for (Map.Entry<String, String> a : attrs.entrySet())
            if (!a.getKey().equals(NAME) && !a.getKey().equals(TYPE_NAME))
                e.attrs.put(a.getKey(), a.getValue() == null ? "" : a.getValue());
        // instances beyond a lowered cardinality go offline
        if (!isTypeKind(k) && !isLocal(e)) {
            int card = cardinality(e);
            e.running.keySet().removeIf(slot -> !slot.matches("\\d+") || Integer.parseInt(slot) > card);
            if (k == Kind.ResourceGroup)
                for (Entity r : members(name))
                    r.running.keySet().removeIf(slot -> slot.matches("\\d+") && Integer.parseInt(slot) > card);
        }
    }

    /**
     * Unregisters an entity. A running resource or group needs force (it is stopped first); a
     * type that other types are based on cannot go; a type still used by resources needs force.
     */
    public synchronized void unregister(Kind k, String name, boolean force) throws RTENativeException {
        Entity e = entity(k, name);
        if (isTypeKind(k)) {
            for (Entity t : s_reg.get(k).values())
                if (name.equals(t.attrs.get(BASE_TYPE)))
                    throw new RTENativeException(2537, "type '" + name + "' is the base type of '"
                            + t.attrs.get(NAME) + "'.");
            Kind user = k == Kind.ResourceType ? Kind.Resource : Kind.ResourceGroup;
            for (Entity r : s_reg.get(user).values())
                if (name.equals(r.attrs.get(TYPE)) && !force)
                    throw new RTENativeException(2538, "type '" + name + "' is in use by '"
                            + r.attrs.get(NAME) + "'.");
        } else if (!e.running.isEmpty()) {
            if (!force)
                throw new RTENativeException(2545, "Cannot unregister " + label(k) + " '" + name
                        + "', because it is running.");
            stop(k, name, null, true, true, null);
        }
        s_reg.get(k).remove(name);
    }

    // ------------------------------------------------------------------ instances

    private boolean isLocal(Entity e) {
        if (e.kind == Kind.ResourceGroup)
            return false;
        String t = e.attrs.get(TYPE);
        for (int i = 0; t != null && i < 50; i++) {
            if (t.equals(LOCAL_ROOT))
                return true;
            Entity te = s_reg.get(Kind.ResourceType).get(t);
            t = te == null ? null : te.attrs.get(BASE_TYPE);
        }
        return false;
    }

    /**
     * The nodes an instance may run on: those of HOSTING_MEMBERS under PLACEMENT "restricted",
     * else those of the SERVER_POOLS named (from the cluster facts' serverPools), else all.
     */
    private static List<String> candidates(Entity e) {
        List<String> l = new ArrayList<>();
        String hosts = e.attrs.getOrDefault("HOSTING_MEMBERS", "").trim();
        String pools = e.attrs.getOrDefault("SERVER_POOLS", "").trim();
        if ("restricted".equals(e.attrs.get("PLACEMENT")) && !hosts.isEmpty()) {
            for (String h : hosts.split("[\\s,]+"))
                if (nodes().contains(h))
                    l.add(h);
        } else if (!pools.isEmpty() && !pools.equals("*")) {
            for (String p : ClusterFacts.list("serverPools")) {
                String[] nv = p.split(":", 2);
                if (nv.length == 2 && pools.matches("(.*\\s)?" + Pattern.quote(nv[0]) + "(\\s.*)?"))
                    for (String h : nv[1].trim().split("\\s+"))
                        if (nodes().contains(h) && !l.contains(h))
                            l.add(h);
            }
        } else {
            l.addAll(nodes());
        }
        return l;
    }

    /** The registered resource group that a resource is a member of, or null. */
    private static Entity group(Entity e) {
        return e.kind != Kind.Resource ? null
                : s_reg.get(Kind.ResourceGroup).get(e.attrs.getOrDefault("RESOURCE_GROUP", ""));
    }

    private int cardinality(Entity e) {
        Entity g = group(e);
        String c = (g != null ? g : e).attrs.getOrDefault("CARDINALITY", "1").trim();
        if (c.equals("%CRS_HUB_SIZE%"))
            return nodes().size();
        if (c.equals("%CRS_SERVER_POOL_SIZE%"))
            return Math.max(1, candidates(e).size());
        try {
            return Integer.parseInt(c);
        } catch (NumberFormatException ex) {
            return 1;
        }
    }

    private List<String> slots(Entity e) {
        List<String> l = new ArrayList<>();
        if (isLocal(e))
            l.addAll(nodes());
        else
            for (int i = 1; i <= cardinality(e); i++)
                l.add(String.valueOf(i));
        return l;
    }

    /** The nodes on which the resource or group has a running instance. */
    public synchronized List<String> runningNodes(Kind k, String name) throws RTENativeException {
        List<String> l = new ArrayList<>();
        for (String n : entity(k, name).running.values())
            if (!l.contains(n))
                l.add(n);
        return l;
    }

    /**
     * The instances of a resource or group, each as the entity's attributes plus ID, STATE,
     * TARGET, LAST_SERVER and CARDINALITY_ID. With eval, the values' %CRS_CSS_NODENAME%,
     * %CRS_CSS_NODENUMBER% and %CRS_HUB_SIZE% are put in for the instance's node.
     */
    public synchronized List<Map<String, String>> instances(Kind k, String name, boolean eval)
            throws RTENativeException {
        Entity e = entity(k, name);
        List<Map<String, String>> l = new ArrayList<>();
        boolean local = isLocal(e);
        Map<String, String> attrs = read(k, name);
        for (String slot : slots(e)) {
            Map<String, String> m = new LinkedHashMap<>(attrs);
            String node = e.running.get(slot);
            String last = local ? slot : lastServer(e, slot);
            if (!last.isEmpty() && e.nodeValues.containsKey(last))
                m.putAll(e.nodeValues.get(last));
            m.put("ID", name + ' ' + slot + " 1");
            m.put("CARDINALITY_ID", local ? "1" : slot);
            m.put("STATE", node != null ? "ONLINE" : "OFFLINE");
            m.put("TARGET", node != null ? "ONLINE" : "OFFLINE");
            m.put("LAST_SERVER", node != null ? node : last);
            if (eval && !last.isEmpty())
                for (Map.Entry<String, String> a : m.entrySet())
                    a.setValue(evalNodeValue(a.getValue(), last));
            l.add(m);
        }
        return l;
    }

    /** The node an instance ran on last; one that never ran has the node it would be placed on first. */
    private static String lastServer(Entity e, String slot) {
        List<String> nodes = candidates(e).isEmpty() ? nodes() : candidates(e);
        return e.lastServer.getOrDefault(slot, nodes.get((Integer.parseInt(slot) - 1) % nodes.size()));
    }

    /** Disabled on the node; a group also where each of its critical members is disabled. */
    private static boolean disabledOn(Entity e, String node) {
        List<Entity> critical = e.kind == Kind.ResourceGroup ? critical(e) : List.of();
        return "0".equals(e.attrs.get("ENABLED@SERVERNAME(" + node + ")")) || !critical.isEmpty()
                && critical.stream().allMatch(m -> "0".equals(m.attrs.get("ENABLED")) || disabledOn(m, node));
    }

    /** The members of a group that it names in CRITICAL_RESOURCES, or all of them where it names none. */
    private static List<Entity> critical(Entity g) {
        List<String> names = List.of(g.attrs.getOrDefault("CRITICAL_RESOURCES", "").trim().split("[\\s,]+"));
        List<Entity> l = members(g.attrs.get(NAME));
        if (!names.get(0).isEmpty())
            l.removeIf(m -> !names.contains(m.attrs.get(NAME)));
        return l;
    }

    /**
     * After a critical member of a group started or stopped on a node: the group comes up there
     * with it, and goes down there when no critical member runs there any more.
     */
    private void followMembers(Entity r, String node) {
        Entity g = group(r);
        List<Entity> critical = g == null ? List.of() : critical(g);
        if (!critical.contains(r))
            return;
        if (critical.stream().noneMatch(m -> m.running.containsValue(node)))
            g.running.values().remove(node);
        else if (!g.running.containsValue(node))
            for (String slot : slots(g))
                if (!g.running.containsKey(slot)) {
                    g.running.put(slot, node);
                    g.lastServer.put(slot, node);
                    break;
                }
    }

    /** The node's number from the cluster facts (nodeNums), else its place in the node list. */
    private static int nodeNumber(String node) {
        List<String> nums = ClusterFacts.list("nodeNums");
        int i = nodes().indexOf(node);
        return nums.size() == nodes().size() && i >= 0 ? Integer.parseInt(nums.get(i)) : i + 1;
    }

    private static String evalNodeValue(String v, String node) {
        if (v == null || v.indexOf('%') < 0)
            return v;
        int num = nodeNumber(node);
        return v.replace("%CRS_CSS_NODENAME%", node)
                .replace("%CRS_CSS_NODENUMBER%", String.valueOf(num))
                .replace("%CRS_CSS_NODENUMBER_PLUS1%", String.valueOf(num + 1))
                .replace("%CRS_HUB_SIZE%", String.valueOf(nodes().size()));
    }

    /**
     * Starts instances: on the given nodes, or where the resource is not running yet. Resources
     * named in hard start dependencies are started first (on the same node unless "global"); an
     * instance whose dependencies cannot start stays offline, which fails the start when nodes
     * were named or when no instance starts. Values in env are kept with the started instances.
     * A group's member resources start with it.
     */
    public synchronized void start(Kind k, String name, List<String> nodes, Map<String, String> env)
            throws RTENativeException {
        Entity e = entity(k, name);
        if ("0".equals(e.attrs.get("ENABLED")))
            throw new RTENativeException(2501, "Resource '" + name + "' is disabled.");
        for (String n : nodes == null ? new ArrayList<String>() : nodes)
            if (!nodes().contains(n))
                throw new RTENativeException(2660, "'" + n + "' is not a cluster node.");
        for (String n : nodes == null ? new ArrayList<String>() : nodes)
            if (disabledOn(e, n))
                throw new RTENativeException(2501, "Resource '" + name + "' is disabled on '" + n + "'.");
        Map<String, String> plan = new LinkedHashMap<>(); // slot -> node
        if (isLocal(e)) {
            for (String n : nodes == null ? nodes() : nodes)
                if (!e.running.containsKey(n) && !disabledOn(e, n))
                    plan.put(n, n);
        } else {
            List<String> free = new ArrayList<>();
            for (String s : slots(e))
                if (!e.running.containsKey(s))
                    free.add(s);
            List<String> targets = new ArrayList<>();
            if (nodes != null) {
                for (String n : nodes)
                    if (!candidates(e).contains(n))
                        throw new RTENativeException(2551, "'" + n + "' is not a node that '" + name
                                + "' may run on.");
                    else if (!e.running.containsValue(n))
                        targets.add(n);
                if (targets.size() > free.size())
                    throw new RTENativeException(2552, "There are no available instances of '" + name
                            + "' to start on " + targets + ".");
            } else {
                for (String s : free) {  // an instance goes back where it ran last, if it can
                    String last = lastServer(e, s);
                    if (!e.running.containsValue(last) && !plan.containsValue(last) && !disabledOn(e, last)
                            && candidates(e).contains(last))
                        plan.put(s, last);
                }
                for (String n : candidates(e))
                    if (!e.running.containsValue(n) && !plan.containsValue(n) && !disabledOn(e, n))
                        targets.add(n);
            }
            for (String s : free)
                if (!plan.containsKey(s) && !targets.isEmpty())
                    plan.put(s, targets.remove(0));
        }
        if (plan.isEmpty() && e.running.isEmpty())
            throw new RTENativeException(2552, "No node is available to start '" + name + "' on.");
        if (plan.isEmpty())
            throw new RTENativeException(5702, "Resource '" + name + "' is already running on "
                    + (nodes == null ? runningNodes(k, name) : nodes) + ".");
        RTENativeException failed = null;
        int started = 0;
        for (Map.Entry<String, String> p : plan.entrySet()) {
            String node = p.getValue();
            try {
                startDependencies(e, node);
            } catch (RTENativeException ex) {
                failed = ex;
                continue;
            }
            started++;
            e.running.put(p.getKey(), node);
            e.lastServer.put(p.getKey(), node);
            followMembers(e, node);
            if (env != null && !env.isEmpty())
                e.nodeValues.computeIfAbsent(node, x -> new TreeMap<>()).putAll(env);
            if (STORAGE_TYPE.equals(e.attrs.get(TYPE)))
                mountDiskGroups(name, node);
            if (k == Kind.ResourceGroup)
                for (Entity m : members(name))
                    if (!m.running.containsValue(node) && !"0".equals(m.attrs.get("ENABLED")))
                        tryStart(m, node);
        }
        // placed by the daemon, the instances that could start are enough
        if (failed != null && (nodes != null || started == 0))
            throw failed;
    }

    /**
     * The storage instance's agent: an instance that starts mounts the storage's disk groups
     * (the cluster facts' diskGroups) on its node, registering their resources when missing.
     */
    private void mountDiskGroups(String storage, String node) {
        if (!s_reg.get(Kind.ResourceType).containsKey(DG_TYPE))
            return;
        for (String dg : ClusterFacts.list("diskGroups")) {
            String res = "ora." + dg.toUpperCase() + ".dg";
            if (!s_reg.get(Kind.Resource).containsKey(res)) {
                Map<String, String> m = new LinkedHashMap<>();
                m.put(NAME, res);
                m.put(TYPE, DG_TYPE);
                // instances serving the whole cluster (flex) are depended on globally
                String g = isLocal(s_reg.get(Kind.Resource).get(storage)) ? "" : "global:";
                m.put("START_DEPENDENCIES", "hard(" + g + storage + ") pullup(" + g + storage + ")");
                m.put("STOP_DEPENDENCIES", "hard(" + g + "intermediate:" + storage + ")");
                try {
                    register(Kind.Resource, m);
                } catch (RTENativeException ex) {
                    continue;
                }
            }
            if (!s_reg.get(Kind.Resource).get(res).running.containsValue(node))
                tryStart(s_reg.get(Kind.Resource).get(res), node);
        }
    }

    private void tryStart(Entity r, String node) {
        try {
            start(r.kind, r.attrs.get(NAME), List.of(node), null);
        } catch (RTENativeException ex) {
            // stays offline, as the daemon leaves a member that cannot start
        }
    }

    private static List<Entity> members(String group) {
        List<Entity> l = new ArrayList<>();
        for (Entity r : s_reg.get(Kind.Resource).values())
            if (group.equals(r.attrs.get("RESOURCE_GROUP")))
                l.add(r);
        return l;
    }

    private void startDependencies(Entity e, String node) throws RTENativeException {
        Matcher m = DEP.matcher(e.attrs.getOrDefault("START_DEPENDENCIES", ""));
        while (m.find()) {
            boolean hard = m.group(1).equals("hard");
            if (!hard && !m.group(1).equals("weak"))
                continue;
            for (String item : m.group(2).split(",")) {
                String[] parts = item.trim().split(":");
                String dep = parts[parts.length - 1];
                boolean global = item.contains("global:");
                Entity d = s_reg.get(Kind.Resource).get(dep);
                if (dep.isEmpty() || d == e || d == null && (!hard || s_reg.get(Kind.ResourceType).containsKey(dep)))
                    continue;
                if (d == null)
                    throw new RTENativeException(2514, "'" + e.attrs.get(NAME)
                            + "' has a hard start dependency on '" + dep + "', which is not registered.");
                boolean up = global ? !d.running.isEmpty() : d.running.containsValue(node);
                if (up)
                    continue;
                try {
                    start(Kind.Resource, dep, isLocal(d) || !global ? List.of(node) : null, null);
                } catch (RTENativeException ex) {
                    if (hard)
                        throw new RTENativeException(2674, "Start of '" + e.attrs.get(NAME) + "' on '"
                                + node + "' failed: " + ex.getMessage());
                }
            }
        }
    }

    /**
     * Stops instances on the given nodes (all when null). Resources that have a hard stop
     * dependency on this one and run there are stopped with it only under force; a group's
     * member resources stop with it. Without cascade, those resources are left running.
     */
    public synchronized void stop(Kind k, String name, List<String> nodes, boolean force, boolean cascade,
            Map<String, String> env) throws RTENativeException {
        Entity e = entity(k, name);
        List<String> slots = new ArrayList<>();
        for (Map.Entry<String, String> r : e.running.entrySet())
            if (nodes == null || nodes.contains(r.getValue()))
                slots.add(r.getKey());
        if (slots.isEmpty())
            throw new RTENativeException(2500, "Cannot stop resource '" + name
                    + "' as it is not running" + (nodes == null ? "" : " on " + nodes) + ".");
        for (String slot : slots) {
            String node = e.running.get(slot);
            boolean last = e.running.size() == 1;
            for (Entity d : new ArrayList<>(s_reg.get(Kind.Resource).values())) {
                boolean global = isGlobalStopDep(d, name);
                // a global dependent stops (everywhere) once no instance is left; others where this stops
                if (d == e || !cascade || (global ? !last || d.running.isEmpty() : !d.running.containsValue(node)))
                    continue;
                if (!stopDepNames(d).contains(name)
                        && !(k == Kind.ResourceGroup && name.equals(d.attrs.get("RESOURCE_GROUP"))))
                    continue;
                if (!force && k != Kind.ResourceGroup)
                    throw new RTENativeException(2529, "Unable to act on '" + name + "' because that would"
                            + " require stopping or relocating '" + d.attrs.get(NAME)
                            + "', but the force option was not specified.");
                stop(Kind.Resource, d.attrs.get(NAME), global ? null : List.of(node), true, true, null);
            }
            e.running.remove(slot);
            followMembers(e, node);
            if (env != null && !env.isEmpty())
                e.nodeValues.computeIfAbsent(node, x -> new TreeMap<>()).putAll(env);
        }
    }

    private static List<String> stopDepNames(Entity d) {
        List<String> l = new ArrayList<>();
        Matcher m = DEP.matcher(d.attrs.getOrDefault("STOP_DEPENDENCIES", ""));
        while (m.find())
            if (m.group(1).equals("hard"))
                for (String item : m.group(2).split(",")) {
                    String[] parts = item.trim().split(":");
                    l.add(parts[parts.length - 1]);
                }
        return l;
    }

    private static boolean isGlobalStopDep(Entity d, String name) {
        return d.attrs.getOrDefault("STOP_DEPENDENCIES", "").matches(".*hard\\([^)]*global:[\\w:]*"
                + Pattern.quote(name) + "[,)].*");
    }

    /** Moves one running instance of a cluster resource or group from src to tgt (either may be null). */
    public synchronized void relocate(Kind k, String name, String src, String tgt, boolean force)
            throws RTENativeException {
        Entity e = entity(k, name);
        if (isLocal(e))
            throw new RTENativeException(2531, "Resource '" + name + "' is a local resource and cannot be relocated.");
        String slot = null;
        for (Map.Entry<String, String> r : e.running.entrySet())
            if (src == null || src.equals(r.getValue())) {
                slot = r.getKey();
                break;
            }
        if (slot == null)
            throw new RTENativeException(2532, "Resource '" + name + "' is not running"
                    + (src == null ? "" : " on '" + src + "'") + ".");
        String from = e.running.get(slot);
        if (tgt == null)
            for (String n : candidates(e))
                if (!e.running.containsValue(n)) {
                    tgt = n;
                    break;
                }
        if (tgt == null || e.running.containsValue(tgt) || !candidates(e).contains(tgt))
            throw new RTENativeException(2533, "No node is available to relocate '" + name + "' to"
                    + (tgt == null ? "" : " ('" + tgt + "')") + ".");
        // what depends on it there moves with it (a local resource stops), under force or in a group
        List<Entity> dependents = new ArrayList<>();
        for (Entity d : s_reg.get(Kind.Resource).values())
            if (d != e && d.running.containsValue(from) && (stopDepNames(d).contains(name) && !isGlobalStopDep(d, name)
                    || k == Kind.ResourceGroup && name.equals(d.attrs.get("RESOURCE_GROUP")))) {
                if (!force && k != Kind.ResourceGroup)
                    throw new RTENativeException(2529, "Unable to act on '" + name + "' because that would"
                            + " require stopping or relocating '" + d.attrs.get(NAME)
                            + "', but the force option was not specified.");
                dependents.add(d);
            }
        startDependencies(e, tgt);
        e.running.put(slot, tgt);
        e.lastServer.put(slot, tgt);
        followMembers(e, from);
        followMembers(e, tgt);
        if (STORAGE_TYPE.equals(e.attrs.get(TYPE)))
            mountDiskGroups(name, tgt);
        for (Entity d : dependents) {
            String dn = d.attrs.get(NAME);
            if (isLocal(d))
                stop(Kind.Resource, dn, List.of(from), true, true, null);
            else if (!d.running.containsValue(tgt))
                relocate(Kind.Resource, dn, from, tgt, true);
            else
                stop(Kind.Resource, dn, List.of(from), true, true, null);
        }
    }

    // ------------------------------------------------------------------ actions

    /**
     * Runs a resource action on the nodes where the resource runs (all of them when nodes is
     * null) and answers, per node, the values the instance reports. RELOCATE_CLIENT moves the
     * instance's connection to the instance named TARGET_NAME; the target status query names
     * the instance's clients (CLIENT_CONNECTED, CLIENT_NAMES) and where it is connected
     * (CONNECTED_TO_INSTANCE). A node where the action cannot run answers ACTION_ERROR.
     */
    public synchronized Map<String, Map<String, String>> action(String name, String action,
            Map<String, String> args, List<String> nodes) throws RTENativeException {
        Entity e = entity(Kind.Resource, name);
        String actions = e.attrs.getOrDefault("ACTIONS", "");
        Map<String, Map<String, String>> res = new LinkedHashMap<>();
        for (String n : nodes == null ? runningNodes(Kind.Resource, name) : nodes) {
            Map<String, String> out = new LinkedHashMap<>();
            res.put(n, out);
            if (!e.running.containsValue(n)) {
                out.put("ACTION_ERROR", "CRS-2546: Resource '" + name + "' is not running on '" + n + "'.");
            } else if (action.equals("TARGET_STATUS")) {
                String inst = instanceName(e, n);
                List<String> clients = new ArrayList<>();
                for (Entity c : s_reg.get(Kind.Resource).values())
                    for (Map.Entry<String, Map<String, String>> nv : c.nodeValues.entrySet())
                        if (c.running.containsValue(nv.getKey()) && inst != null
                                && inst.equals(nv.getValue().get("CONNECTED_TO_INSTANCE")))
                            clients.add(instanceName(c, nv.getKey()));
                out.put("CLIENT_CONNECTED", String.valueOf(clients.size()));
                out.put("CLIENT_NAMES", String.join(",", clients));
                out.put("CONNECTED_TO_INSTANCE", e.nodeValues.getOrDefault(n, Map.of())
                        .getOrDefault("CONNECTED_TO_INSTANCE", ""));
            } else if (!actions.matches("(?s).*\\b" + Pattern.quote(action) + "\\b.*")) {
                out.put("ACTION_ERROR", "CRS-2783: Action '" + action + "' is not defined for '" + name + "'.");
            } else {
                Map<String, String> nv = e.nodeValues.computeIfAbsent(n, x -> new TreeMap<>());
                if (args != null)
                    nv.putAll(args);
                if (action.equals("RELOCATE_CLIENT") && args != null && args.containsKey("TARGET_NAME"))
                    nv.put("CONNECTED_TO_INSTANCE", args.get("TARGET_NAME"));
            }
        }
        return res;
    }

    private String instanceName(Entity e, String node) {
        String v = e.attrs.get("USR_ORA_INST_NAME");
        return v == null || v.isEmpty() ? e.attrs.get(NAME) + '@' + node : evalNodeValue(v, node);
    }

    // ------------------------------------------------------------------ templates

    /**
     * Fills a dependency template: each "${arg}" inside a clause such as "hard(intermediate:${arg})"
     * becomes the argument's resource names, each with the clause's modifiers; a clause left
     * without names is dropped. vars give plain values for other ${name}s; a clause written
     * "cond?kind(...)" stays only when conds maps cond to "true". The hint is the template with
     * its arguments, from which the value can be evaluated again.
     */
    public RTENativeResult rteEvalAttrValue(String template, Map<String, RTEArg> args,
            Map<String, String> vars, Map<String, String> conds, String entityName) throws RTENativeException {
        if (template == null)
            throw new RTENativeException(2680, "no template to evaluate for '" + entityName + "'");
        StringBuilder out = new StringBuilder();
        Matcher m = Pattern.compile("(?:(\\w+)\\?)?([\\w:]+)\\(([^)]*)\\)").matcher(template);
        while (m.find()) {
            if (m.group(1) != null && (conds == null || !"true".equalsIgnoreCase(conds.get(m.group(1)))))
                continue;
            List<String> items = new ArrayList<>();
            for (String item : m.group(3).split(",")) {
                item = item.trim();
                Matcher v = VAR.matcher(item);
                if (!v.find()) {
                    if (!item.isEmpty())
                        items.add(item);
                    continue;
                }
                String prefix = item.substring(0, v.start());
                RTEArg a = args == null ? null : args.get(v.group(1));
                if (a != null) {
                    for (String r : a.getValues())
                        items.add(prefix + r);
                } else if (vars != null && vars.containsKey(v.group(1))) {
                    if (!vars.get(v.group(1)).isEmpty())
                        items.add(prefix + vars.get(v.group(1)));
                } else {
                    throw new RTENativeException(2682, "template argument '" + v.group(1)
                            + "' has no value for '" + entityName + "'");
                }
            }
            if (!items.isEmpty())
                out.append(out.length() == 0 ? "" : " ").append(m.group(2)).append('(')
                   .append(String.join(",", items)).append(')');
        }
        StringBuilder hint = new StringBuilder(template);
        if (args != null)
            for (RTEArg a : args.values())
                hint.append(';').append(a.getName()).append('=').append(String.join(",", a.getValues()));
        return new RTENativeResult(out.toString(), hint.toString());
    }

    private static boolean notEmpty(String s) {
        return s != null && !s.isEmpty();
    }
}
