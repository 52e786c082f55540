package max;
import okhttp3.MediaType;

import kotlin.jvm.internal.Intrinsics;
/**
 * Class to wrap a media type with a boolean which indicates if that media type is
 * enabled.
 */
public final class TypeFlag {
    public final MediaType type;
    public final boolean enabled;

    public TypeFlag(MediaType type, boolean enabled) {
        // Null types are rejected; enabled is a primitive and needs no check.
        Intrinsics.checkNotNullParameter(type, "type");
        this.type = type;
        this.enabled = enabled;
    }
}
