package oracle.ops.mgmt.cluster;

/**
 * Constants shared by the cluster management code.
 */
public interface Constants {
    /**
     * The platform's line separator, fixed at class load and used to join composite messages.
     */
    String NEWLINE = System.lineSeparator();
}
