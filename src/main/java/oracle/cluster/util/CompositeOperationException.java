package oracle.cluster.util;

import java.util.LinkedHashMap;
import java.util.Map;

import oracle.ops.mgmt.cluster.Constants;

/**
 * Collects the failures of an operation done on several entities, each marked as a warning or an
 * error. getMessage() and getCompositeMessages() list them one per line.
 */
public class CompositeOperationException extends Exception {

    /**
     * Insertion order keeps the messages in order. Exceptions are the keys, so adding the same one
     * twice keeps its first place and only updates its flag.
     */
    private final Map<Exception, Boolean> m_results = new LinkedHashMap<>();

    public CompositeOperationException() {
        super();
    }

    /** Adds a failure; isWarning tells whether it is only a warning. */
    public void addException(Exception e, boolean isWarning) {
        m_results.put(e, isWarning);
    }

    /** The collected failures, each with its warning flag, in the order they were added. */
    public Map<Exception, Boolean> getResultMap() {
        return m_results;
    }

    /** The messages of the collected failures, one per line; null when there is none. */
    public String getCompositeMessages() {
        // With nothing added this gives null, not empty text, and getMessage inherits that.
        if (m_results.isEmpty())
            return null;
        StringBuilder sb = new StringBuilder();
        for (Exception e : m_results.keySet()) {
            // The separator goes only between messages, so there is no trailing newline.
            if (sb.length() > 0)
                sb.append(Constants.NEWLINE);
            sb.append(e.getMessage());
        }
        return sb.toString();
    }

    @Override
    public String getMessage() {
        return getCompositeMessages();
    }
}
