package max;

import java.util.Objects;

/**
 * A dotted CommPortal/SI protocol version such as "9.5.10", compared part by part as numbers
 * (a missing part counts as 0, so "9.5" equals "9.5.0" in order).
 */
public final class ProtocolVersion implements Comparable<ProtocolVersion> {
    public static final String LATEST_POSSIBLE = "use latest version possible";

    public final String version;
    private final int[] parts;

    public ProtocolVersion(String version) {
        this.version = Objects.requireNonNull(version, "version");
        String[] split = version.split("\\.");
        parts = new int[split.length];
        for (int i = 0; i < split.length; i++) {
            parts[i] = Integer.parseInt(split[i].trim());
        }
    }

    /**
     * The version to send a request at. No policy means our own version; the policy "use latest
     * version possible" means the newest version both we and the server speak (ours while the
     * server's is unknown); any other value is the version the request itself asks for.
     */
    public static ProtocolVersion resolve(String policy, ProtocolVersion serverVersion, ProtocolVersion ownVersion) {
        if (policy == null) {
            return ownVersion;
        }
        if (LATEST_POSSIBLE.equals(policy)) {
            if (serverVersion == null || serverVersion.compareTo(ownVersion) >= 0) {
                return ownVersion;
            }
            return serverVersion;
        }
        return new ProtocolVersion(policy);
    }

    @Override
    public int compareTo(ProtocolVersion other) {
        int n = Math.max(parts.length, other.parts.length);
        for (int i = 0; i < n; i++) {
            int a = i < parts.length ? parts[i] : 0;
            int b = i < other.parts.length ? other.parts[i] : 0;
            if (a != b) {
                return a < b ? -1 : 1;
            }
        }
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ProtocolVersion && compareTo((ProtocolVersion) other) == 0;
    }

    @Override
    public int hashCode() {
        int end = parts.length;
        while (end > 0 && parts[end - 1] == 0) {
            end--;
        }
        int h = 1;
        for (int i = 0; i < end; i++) {
            h = 31 * h + parts[i];
        }
        return h;
    }

    @Override
    public String toString() {
        return version;
    }
}
