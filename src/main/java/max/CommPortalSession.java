/*
 * Preference-backed store whose storage name is "CommPortalSession". It parses the saved
 * "commportal version" string into a ProtocolVersion and compares it with a required minimum. The
 * comparison answers false when no version is saved.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
public final class CommPortalSession extends PreferenceBase {
    public String cachedVersion;
    public final String name = "CommPortalSession";

    @Override
    public String getPreferencesName() {
        return this.name;
    }

    public final ProtocolVersion getVersion() {
        String str2 = getString("commportal version");
        if (str2 != null) {
            return new ProtocolVersion(str2);
        }
        return null;
    }

    public final boolean isVersionAtLeast(ProtocolVersion protocolVersion) {
        Intrinsics.checkNotNullParameter(protocolVersion, "minimumVersion");
        ProtocolVersion dc = getVersion();
        return dc != null && dc.compareTo(protocolVersion) >= 0;
    }
}
