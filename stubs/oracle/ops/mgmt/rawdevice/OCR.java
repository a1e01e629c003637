/*
 * Stand-in for the clusterware's registry: dotted keys ("SYSTEM.ASM.node1") with values, kept in
 * memory for the process, seeded from the cluster facts (ocrKeys). A key's parents exist with it.
 */
package oracle.ops.mgmt.rawdevice;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.nativesystem.ClusterFacts;

public class OCR {

    private static OCR s_ocr;
    private final TreeMap<String, String> m_keys = new TreeMap<>();

    private OCR() {
        for (String key : ClusterFacts.list("ocrKeys"))
            setValue(key, "");
    }

    /** Opens the registry for the given context and version; one store per process. */
    public static synchronized OCR init(int context, Version version) throws OCRException {
        if (version == null)
            throw new OCRException("no version to open the registry with");
        if (s_ocr == null)
            s_ocr = new OCR();
        return s_ocr;
    }

    /** Sets a key's value, creating the key and its parents. */
    public synchronized void setValue(String key, String value) {
        for (int i = key.indexOf('.'); i > 0; i = key.indexOf('.', i + 1))
            m_keys.putIfAbsent(key.substring(0, i), "");
        m_keys.put(key, value);
    }

    /** A key's value; null when the key does not exist. */
    public synchronized String getValue(String key) {
        return m_keys.get(key);
    }

    /** Short names of the key's direct subkeys; null when the key does not exist. */
    public synchronized String[] listSubKeys(String key, boolean recursive) {
        if (!m_keys.containsKey(key))
            return null;
        List<String> subs = new ArrayList<>();
        String prefix = key + '.';
        for (String k : m_keys.tailMap(prefix).keySet()) {
            if (!k.startsWith(prefix))
                break;
            String rest = k.substring(prefix.length());
            if (recursive || rest.indexOf('.') < 0)
                subs.add(rest);
        }
        return subs.toArray(new String[0]);
    }

    /** Deletes the key; with recursive its subkeys too, else a key with subkeys is refused. */
    public synchronized void deleteKey(String key, boolean recursive) throws OCRException {
        if (!m_keys.containsKey(key))
            throw new OCRException("registry key " + key + " does not exist");
        String prefix = key + '.';
        boolean hasSubs = m_keys.ceilingKey(prefix) != null && m_keys.ceilingKey(prefix).startsWith(prefix);
        if (hasSubs && !recursive)
            throw new OCRException("registry key " + key + " has subkeys");
        m_keys.subMap(prefix, prefix + Character.MAX_VALUE).clear();
        m_keys.remove(key);
    }
}
