package max;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.Transport;

/**
 * Creates a named transport for cls, with converter mapping T to byte[].
 */
public interface StoreFactory {
    <T> Transport<T> create(String name, Class<T> cls, Encoding lifecycle, Converter<T, byte[]> converter);
}
