/*
 * Stand-in for the facts that the clusterware's native library reads from the host (cluster or
 * standalone, nodes, storage mode, homes, users, OS). They come from one properties file: the
 * classpath resource /cluster.properties, whose keys the file named by system property
 * "cluster.facts" may replace.
 * Every stand-in asks this class; none reads the file itself.
 */
package oracle.ops.mgmt.nativesystem;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public final class ClusterFacts {

    private static Properties s_facts;

    private ClusterFacts() {
    }

    private static synchronized Properties facts() {
        if (s_facts == null) {
            Properties p = new Properties();
            String file = System.getProperty("cluster.facts");
            try (InputStream in = ClusterFacts.class.getResourceAsStream("/cluster.properties")) {
                if (in == null)
                    throw new IllegalStateException("no /cluster.properties on the classpath");
                p.load(in);
                // the named file describes another shape of host: its keys replace the defaults
                if (file != null && !file.isEmpty()) {
                    try (InputStream other = new FileInputStream(file)) {
                        p.load(other);
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("cannot read cluster facts " + file, e);
            }
            s_facts = p;
        }
        return s_facts;
    }

    /** The fact's value, trimmed; null when the key is absent. */
    public static String get(String key) {
        String v = facts().getProperty(key);
        return v == null ? null : v.trim();
    }

    /** The fact's comma-separated values, trimmed, without empty ones; empty when absent. */
    public static List<String> list(String key) {
        List<String> l = new ArrayList<>();
        String v = get(key);
        if (v != null) {
            for (String s : v.split(",")) {
                if (!s.trim().isEmpty())
                    l.add(s.trim());
            }
        }
        return l;
    }

    /** True when the fact is "true" (ignoring case). */
    public static boolean flag(String key) {
        return Boolean.parseBoolean(get(key));
    }
}
