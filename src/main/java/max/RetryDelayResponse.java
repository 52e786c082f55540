/*
 * Parses a JSON object from a reader into the wait time before the next request, accepting the
 * value as a JSON number or a numeric string.
 */
package max;

import android.util.JsonReader;
import android.util.JsonToken;

import com.google.auto.value.AutoValue;

import java.io.IOException;
import java.io.Reader;

@AutoValue
public abstract class RetryDelayResponse {
    public abstract long getNextRequestWaitMillis();

    public static RetryDelayResponse parse(Reader responseReader) throws IOException {
        JsonReader jsonReader = new JsonReader(responseReader);
        try {
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                // Fields before nextRequestWaitMillis are skipped, and parsing returns at the
                // first match.
                if (jsonReader.nextName().equals("nextRequestWaitMillis")) {
                    if (jsonReader.peek() == JsonToken.STRING) {
                        // A string such as "2500" goes through Long.parseLong, so non-numeric text
                        // throws NumberFormatException.
                        return new dx(Long.parseLong(jsonReader.nextString()));
                    }
                    return new dx(jsonReader.nextLong());
                }
                jsonReader.skipValue();
            }
            throw new IOException("Response is missing nextRequestWaitMillis field.");
        } finally {
            // Closing the JsonReader also closes the supplied reader, after success or failure.
            jsonReader.close();
        }
    }
}
