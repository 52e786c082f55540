/*
 * Store for records and named entries with Bundle parameters, grouped by source, that can be
 * counted and looked up by source and name; Record holds a single key string.
 */
package max;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

public interface RecordStore {
   void addRecord(Record record);

   void putEntry(String source, String name, Bundle params);

   Map<String, Object> getEntries(boolean includeAll);

   int countRecords(String source);

   void logEntry(String source, String name, Bundle params);

   List<Record> findRecords(String source, String name);

   class Record {
      public String key;
   }
}
