/*
 * Plain mutable holder for one call; name and number start empty, not null.
 */
package max;

public final class CallRecord {
   public int callType;
   public long duration;
   public long endTime;
   public String name = "";
   public String number = "";
   public int state;
   public long timestamp;
}
