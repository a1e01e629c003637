package oracle.cluster.impl.crs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One dependency of a resource on another: its kind, its modifiers and the resource it names.
 * A START_DEPENDENCIES or STOP_DEPENDENCIES value is a space-separated list of clauses
 * "kind(item,item,...)", each item being "modifier:...:name", e.g.
 * "hard(global:uniform:ora.DATA.dg) weak(ora.LISTENER.lsnr)". The static methods read and
 * rewrite such values.
 */
public class ResourceDependency {

    public enum DepType {
        /**
         * This token contains a colon, which CLAUSE allows in a kind, so "pullup:always(...)"
         * parses as a kind of its own.
         */
        HARD_DEP("hard"), WEAK_DEP("weak"), PULLUP_DEP("pullup"), PULLUP_ALWAYS_DEP("pullup:always"),
        DISPERSION_ACTIVE_DEP("dispersion:active");
        private final String v; DepType(String v) { this.v = v; } public String toString() { return v; }
    }

    public enum DepModifier {
        GLOBAL_MODIFIER_DEP("global"), UNIFORM_MODIFIER_DEP("uniform"), INTERMEDIATE_MODIFIER_DEP("intermediate"),
        SITE_MODIFIER_DEP("site"), TYPE_MODIFIER_DEP("type");
        private final String v; DepModifier(String v) { this.v = v; } public String toString() { return v; }
    }

    /**
     * Group 1 is the kind and group 2 everything up to the first ')'. Text outside clauses is
     * ignored.
     */
    private static final Pattern CLAUSE = Pattern.compile("([\\w:]+)\\(([^)]*)\\)");

    private final String m_name;
    private final DepType m_type;
    private final List<String> m_mods = new ArrayList<>();

    ResourceDependency(String resName, DepType type, DepModifier... mods) {
        m_name = resName;
        m_type = type;
        // Modifiers keep the given order, and duplicates are not removed.
        for (DepModifier m : mods == null ? new DepModifier[0] : mods)
            m_mods.add(m.toString());
    }

    private String item() {
        // For example, modifiers global and uniform with ora.x give "global:uniform:ora.x".
        return m_mods.isEmpty() ? m_name : String.join(":", m_mods) + ':' + m_name;
    }

    @Override
    public String toString() {
        return m_type + "(" + item() + ')';
    }

    public static String toString(ResourceDependency dep) {
        return toString(new ResourceDependency[] { dep });
    }

    /** The value of a dependency attribute naming these dependencies, kinds in order of first use. */
    public static String toString(ResourceDependency[] deps) {
        Map<String, List<String>> clauses = new LinkedHashMap<>();
        // Null entries are skipped, and dependencies of the same kind share one clause. For
        // example, hard A, weak B, hard C give "hard(A,C) weak(B)".
        for (ResourceDependency d : deps)
            if (d != null)
                clauses.computeIfAbsent(d.m_type.toString(), k -> new ArrayList<>()).add(d.item());
        return format(clauses);
    }

    /** kind -> items, in the order of the value */
    private static Map<String, List<String>> parse(String value) {
        Map<String, List<String>> clauses = new LinkedHashMap<>();
        Matcher m = CLAUSE.matcher(value == null ? "" : value);
        while (m.find()) {
            // A kind repeated in the value is merged into the clause at its first position.
            List<String> items = clauses.computeIfAbsent(m.group(1), k -> new ArrayList<>());
            // Items are trimmed and empty ones dropped. For example, "hard( a , ,b)" gives [a, b].
            for (String i : m.group(2).split(","))
                if (!i.trim().isEmpty())
                    items.add(i.trim());
        }
        return clauses;
    }

    private static String format(Map<String, List<String>> clauses) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, List<String>> c : clauses.entrySet())
            if (!c.getValue().isEmpty())
                sb.append(sb.length() == 0 ? "" : " ").append(c.getKey()).append('(')
                  .append(String.join(",", c.getValue())).append(')');
        return sb.toString();
    }

    private static String nameOf(String item) {
        // The name is whatever follows the last colon, or the whole item when there is no colon.
        return item.substring(item.lastIndexOf(':') + 1);
    }

    /** The resources that the dependency attribute names under one kind of dependency. */
    public static String[] getResourceNames(ResourceAttribute depAttr, DepType type) {
        List<String> l = new ArrayList<>();
        // The kind is matched by its exact token text, for example "hard".
        for (String i : parse(depAttr.getValue()).getOrDefault(type.toString(), new ArrayList<>()))
            l.add(nameOf(i));
        return l.toArray(new String[l.size()]);
    }

    /** Adds (or removes) a dependency of the kind on the resource that resAttr names. */
    public static void updateDependencyAttr(ResourceAttribute depAttr, ResourceAttribute resAttr,
                                            DepType type, boolean add) {
        updateDependencyAttrModifier(add, depAttr, resAttr, type);
    }

    /** Same as updateDependencyAttr. */
    public static void updateDependency(ResourceAttribute depAttr, ResourceAttribute resAttr,
                                        DepType type, boolean add) {
        updateDependencyAttrModifier(add, depAttr, resAttr, type);
    }

    /** Adds the dependency with the modifier (or gives an existing one the modifier); or removes it. */
    public static void updateDependencyAttr(ResourceAttribute depAttr, ResourceAttribute resAttr,
                                            DepType type, DepModifier mod, boolean add) {
        // Removal ignores mod and takes the whole dependency away.
        if (add)
            updateDependencyAttrModifier(true, depAttr, resAttr, type, mod);
        else
            updateDependencyAttrModifier(false, depAttr, resAttr, type);
    }

    /**
     * Without modifiers: adds the dependency of the kind on the resource (kept as it is when
     * there) or removes it. With modifiers: adds them to the dependency, adding the dependency
     * when missing; or takes them off the dependency, which stays.
     */
    public static void updateDependencyAttrModifier(boolean add, ResourceAttribute depAttr,
            ResourceAttribute resAttr, DepType type, DepModifier... mods) {
        String name = resAttr.getValue();
        Map<String, List<String>> clauses = parse(depAttr.getValue());
        // This may add an empty list for the kind, but format leaves empty kinds out.
        List<String> items = clauses.computeIfAbsent(type.toString(), k -> new ArrayList<>());
        int at = -1;
        // Items are matched by resource name only, ignoring modifiers. When the name appears more
        // than once, the last occurrence is the one changed.
        for (int i = 0; i < items.size(); i++)
            if (nameOf(items.get(i)).equals(name))
                at = i;
        if (mods == null || mods.length == 0) {
            // Adding a dependency that is already there leaves it as is, modifiers included.
            if (!add && at >= 0)
                items.remove(at);
            else if (add && at < 0)
                items.add(name);
        } else if (at >= 0 || add) {
            // The last part of the split is the resource name. It is dropped, leaving the existing
            // modifiers.
            List<String> have = new ArrayList<>(at < 0 ? new ArrayList<>()
                    : Arrays.asList(items.get(at).split(":")));
            if (!have.isEmpty())
                have.remove(have.size() - 1);
            for (DepModifier m : mods)
                if (add && !have.contains(m.toString()))
                    have.add(m.toString());
                else if (!add)
                    have.remove(m.toString());
            String item = new ResourceDependency(name, type).item();
            // For example, "global:ora.x" plus uniform gives "global:uniform:ora.x", and removing
            // global from it gives "uniform:ora.x".
            item = have.isEmpty() ? item : String.join(":", have) + ':' + item;
            if (at < 0)
                items.add(item);
            else
                items.set(at, item);
        }
        // The value is always rewritten, even when nothing changed. This normalizes spacing,
        // merges repeated kinds and drops empty clauses.
        depAttr.setValue(format(clauses));
    }
}
