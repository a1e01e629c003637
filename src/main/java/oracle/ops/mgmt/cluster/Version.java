/*
 * Holds a release as five ints compared in order, most significant first. A constructor given
 * fewer parts leaves the rest at 0 and ignores any beyond five, so V19000's four numbers print as
 * 19.0.0.0.0. The no-argument constructor copies the last VersionEnum constant, so appending a
 * later release changes what new Version() means.
 */
package oracle.ops.mgmt.cluster;

/**
 * A software release as five numbers ("19.0.0.0.0"). new Version() is the running release.
 */
public class Version implements Comparable<Version> {

    /** The releases that the upgrade and conversion steps name. */
    public enum VersionEnum {
        V11202(11, 2, 0, 2),
        V11203(11, 2, 0, 3),
        V11204(11, 2, 0, 4),
        V12101(12, 1, 0, 1),
        V12102(12, 1, 0, 2),
        V12200(12, 2, 0, 0),
        V18000(18, 0, 0, 0),
        V19000(19, 0, 0, 0);

        private final int[] m_parts;

        VersionEnum(int... parts) {
            m_parts = parts;
        }

        public Version toVersion() {
            return new Version(m_parts);
        }

        @Override
        public String toString() {
            return toVersion().toString();
        }
    }

    private final int[] m_parts = new int[5];

    public Version() {
        this(VersionEnum.values()[VersionEnum.values().length - 1].m_parts);
    }

    private Version(int... parts) {
        System.arraycopy(parts, 0, m_parts, 0, Math.min(parts.length, 5));
    }

    /** True for a release before 12.1. */
    public static boolean isPre12c(Version v) {
        return v != null && v.m_parts[0] < 12;
    }

    @Override
    public int compareTo(Version o) {
        for (int i = 0; i < 5; i++) {
            if (m_parts[i] != o.m_parts[i])
                return Integer.compare(m_parts[i], o.m_parts[i]);
        }
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Version && compareTo((Version) o) == 0;
    }

    @Override
    public int hashCode() {
        // Hashes the same array that compareTo reads, so versions that are equal under equals hash
        // alike.
        return java.util.Arrays.hashCode(m_parts);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 5; i++)
            sb.append(i > 0 ? "." : "").append(m_parts[i]);
        return sb.toString();
    }
}
