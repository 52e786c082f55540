/*
 * Immutable value holding a context, a name and two time providers, with its implementation
 * generated by AutoValue.
 */
package max;

import android.content.Context;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class ClientConfig {
    public abstract Context getContext();

    public abstract TimeProvider getFirst();

    public abstract String getName();

    public abstract TimeProvider getSecond();
}
