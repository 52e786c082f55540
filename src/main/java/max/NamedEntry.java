/*
 * Abstract named entry holding an enabled flag, a lastUpdate time, a parent TaskQueue and an
 * abstract getTimestamp; toString returns only the name.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import okhttp3.internal.concurrent.TaskQueue;
public abstract class NamedEntry {
    public final boolean enabled;
    public long lastUpdate;
    public TaskQueue parent;
    public final String name;

    public NamedEntry(String name, boolean enabled) {
        Intrinsics.checkNotNullParameter(name, "name");
        this.name = name;
        this.enabled = enabled;
        // -1 is the starting value until something assigns it.
        this.lastUpdate = -1;
    }

    public abstract long getTimestamp();

    @Override
    public String toString() {
        return this.name;
    }
}
