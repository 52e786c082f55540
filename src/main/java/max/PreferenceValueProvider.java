/*
 * Turns one SharedPreferences entry into a stream of its values and uses a caller-supplied reader
 * so that any value type can be read with a default.
 */
package max;

import android.content.SharedPreferences;

public final class PreferenceValueProvider<T> implements ValueProvider<T> {

    public final SharedPreferences prefs;

    public final String prefKey;

    public final T defaultValue;

    public final ValueReader<T> reader;

    public final StateSource<T> values;

    /**
     * Reads the value under a key, given the preferences and the default to fall back to.
     */
    public interface ValueReader<T> {
        T read(String str, SharedPreferences sharedPreferences, T t);
    }

    public PreferenceValueProvider(SharedPreferences sharedPreferences, String str, T t, ValueReader<T> valueReader, StateSource<String> stateSource) {
        this.prefs = sharedPreferences;
        this.prefKey = str;
        this.defaultValue = t;
        this.reader = valueReader;
        // Re-read the preference each time its key is reported as changed, starting with an initial read.
        this.values = stateSource.filter(new StreamPredicate() {
            @Override
            public boolean test(Object o) {
                String s = (String) o;
                // Keys other than this provider's key are dropped; str is the constructor's key
                // parameter, captured by the predicate.
                return str.equals(s);
            }
        }).startWith("<init>").map(new StreamMapper() {
            @Override
            public Object apply(Object o) {
                PreferenceValueProvider<T> provider = PreferenceValueProvider.this;
                Object value;
                // Reads lock the provider, so concurrent reads are serialized.
                synchronized (provider) {
                    value = provider.reader.read(provider.prefKey, provider.prefs, provider.defaultValue);
                }
                return value;
            }
        });
    }
}
