package oracle.ops.mgmt.nls;

import java.lang.reflect.Field;

/**
 * A message identifier: its facility (e.g. "PrCa") and its id within the facility. No catalogue
 * is kept; the key's name is looked up in its holder interface (oracle.cluster.resources.<facility>MsgID).
 */
public class MessageKey {

    private final String m_facility;
    private final String m_id;
    private String m_name;

    public MessageKey(String facility, String id) {
        m_facility = facility;
        m_id = id;
    }

    /** The constant's name in its holder, or the id when it is not found there. */
    public synchronized String getName() {
        if (m_name == null) {
            // Set to the id before the lookup, so a failed or fruitless lookup is not retried.
            m_name = m_id;
            try {
                Class<?> holder = Class.forName("oracle.cluster.resources." + m_facility + "MsgID");
                for (Field f : holder.getFields()) {
                    // Matches by identity, so only the instance stored in the holder finds its
                    // name; a new key with the same id gets the id.
                    if (f.get(null) == this) {
                        m_name = f.getName();
                        break;
                    }
                }
            } catch (ReflectiveOperationException e) {
                // no holder: keep the id
            }
        }
        return m_name;
    }

    /** Formats the key with its arguments, e.g. "PRCA-1001 : DG_NOT_EXIST [DATA]". */
    public String format(Object... args) {
        StringBuilder sb = new StringBuilder(toString()).append(" : ").append(getName());
        if (args != null && args.length > 0) {
            sb.append(" [");
            for (int i = 0; i < args.length; i++) {
                sb.append(i > 0 ? ", " : "").append(args[i]);
            }
            sb.append(']');
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        // e.g. facility PrCt with id 1001 prints as PRCT-1001.
        return m_facility.toUpperCase() + "-" + m_id;
    }
}
