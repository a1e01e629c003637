package oracle.cluster.common;

/**
 * Phase of a rolling upgrade: FIRST while the first node is upgraded, LAST once the last one is.
 */
public enum UpgradePhase {
    /**
     * Declared in upgrade order, so ordinal order matches FIRST before LAST.
     */
    FIRST,
    LAST
}
