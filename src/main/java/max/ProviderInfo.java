/*
 * AutoValue value class holding provider details and a ProviderType, which is either UNKNOWN or
 * ANDROID_FIREBASE.
 */
package max;

import javax.inject.Provider;
import com.google.auto.value.AutoValue;

@AutoValue
public abstract class ProviderInfo {

    public enum ProviderType {
        UNKNOWN(0),
        ANDROID_FIREBASE(23);

        ProviderType(int provider) {
        }
    }

    public abstract ProviderDetails getProviderName();

    public abstract ProviderType getProviderType();
}
