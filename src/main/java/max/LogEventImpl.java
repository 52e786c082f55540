/*
 * Holds one log event as immutable fields and compares it by value with any LogEvent. equals reads
 * the other side through the LogEvent getters, and hashCode mixes the same seven fields, treating
 * the byte array by content and nulls as zero. Builder holds boxed fields for the same values.
 */
package max;

import java.util.Arrays;

public final class LogEventImpl extends LogEvent {
    public final long eventTimeMs;
    public final Integer eventCode;
    public final long eventUptimeMs;
    public final byte[] sourceExtension;
    public final String sourceExtensionJsonProto3;
    public final long timezoneOffsetSeconds;
    public final NetworkConnectionInfo networkConnectionInfo;

    public LogEventImpl(long eventTimeMs, Integer eventCode, long eventUptimeMs, byte[] sourceExtension,
                        String sourceExtensionJsonProto3, long timezoneOffsetSeconds,
                        NetworkConnectionInfo networkConnectionInfo) {
        this.eventTimeMs = eventTimeMs;
        this.eventCode = eventCode;
        this.eventUptimeMs = eventUptimeMs;
        this.sourceExtension = sourceExtension;
        this.sourceExtensionJsonProto3 = sourceExtensionJsonProto3;
        this.timezoneOffsetSeconds = timezoneOffsetSeconds;
        this.networkConnectionInfo = networkConnectionInfo;
    }

    @Override
    public Integer getEventCode() {
        return eventCode;
    }

    @Override
    public long getEventTimeMs() {
        return eventTimeMs;
    }

    @Override
    public long getEventUptimeMs() {
        return eventUptimeMs;
    }

    @Override
    public NetworkConnectionInfo getNetworkConnectionInfo() {
        return networkConnectionInfo;
    }

    @Override
    public byte[] getSourceExtension() {
        return sourceExtension;
    }

    @Override
    public boolean equals(Object o) {
        // Same instance is equal at once; anything that is not a LogEvent, null included, falls
        // through to false.
        if (o == this) {
            return true;
        }
        if (o instanceof LogEvent) {
            LogEvent that = (LogEvent) o;
            // The byte array is compared by content with Arrays.equals, reading the field directly
            // when the other side is a LogEventImpl; nullable fields are equal only when both are
            // null or equals holds.
            return eventTimeMs == that.getEventTimeMs()
                    && (eventCode == null ? that.getEventCode() == null : eventCode.equals(that.getEventCode()))
                    && eventUptimeMs == that.getEventUptimeMs()
                    && Arrays.equals(sourceExtension,
                            that instanceof LogEventImpl ? ((LogEventImpl) that).sourceExtension : that.getSourceExtension())
                    && (sourceExtensionJsonProto3 == null
                            ? that.getSourceExtensionJsonProto3() == null
                            : sourceExtensionJsonProto3.equals(that.getSourceExtensionJsonProto3()))
                    && timezoneOffsetSeconds == that.getTimezoneOffsetSeconds()
                    && (networkConnectionInfo == null
                            ? that.getNetworkConnectionInfo() == null
                            : networkConnectionInfo.equals(that.getNetworkConnectionInfo()));
        }
        return false;
    }

    @Override
    public String getSourceExtensionJsonProto3() {
        return sourceExtensionJsonProto3;
    }

    @Override
    public long getTimezoneOffsetSeconds() {
        return timezoneOffsetSeconds;
    }

    @Override
    public int hashCode() {
        // Starts from 1000003 and, for each field in turn, XORs in its hash and multiplies by
        // 1000003, so field order affects the result.
        int h = 1000003;
        // A long is folded into an int by XOR of its high and low halves. For example, eventTimeMs
        // of 4294967301 (2^32 + 5) gives 1 ^ 5 = 4.
        h ^= (int) (eventTimeMs >>> 32 ^ eventTimeMs);
        h *= 1000003;
        h ^= eventCode == null ? 0 : eventCode.hashCode();
        h *= 1000003;
        h ^= (int) (eventUptimeMs >>> 32 ^ eventUptimeMs);
        h *= 1000003;
        // Hashed by content, so two events with equal arrays hash alike, which matches the
        // Arrays.equals check in equals.
        h ^= Arrays.hashCode(sourceExtension);
        h *= 1000003;
        h ^= sourceExtensionJsonProto3 == null ? 0 : sourceExtensionJsonProto3.hashCode();
        h *= 1000003;
        h ^= (int) (timezoneOffsetSeconds >>> 32 ^ timezoneOffsetSeconds);
        h *= 1000003;
        h ^= networkConnectionInfo == null ? 0 : networkConnectionInfo.hashCode();
        return h;
    }

    @Override
    public String toString() {
        // The byte array is printed element by element through Arrays.toString.
        return StringBuilders.create("LogEvent{eventTimeMs=").append(eventTimeMs).append(", eventCode=").append(eventCode)
                .append(", eventUptimeMs=").append(eventUptimeMs)
                .append(", sourceExtension=").append(Arrays.toString(sourceExtension))
                .append(", sourceExtensionJsonProto3=").append(sourceExtensionJsonProto3)
                .append(", timezoneOffsetSeconds=").append(timezoneOffsetSeconds)
                .append(", networkConnectionInfo=").append(networkConnectionInfo).append("}").toString();
    }

    /**
     * Fields are boxed or reference types, so each can stay null until it is given a value.
     */
    public static final class Builder extends LogEvent.Builder {
        public Long eventTimeMs;
        public Integer eventCode;
        public Long eventUptimeMs;
        public byte[] sourceExtension;
        public String sourceExtensionJsonProto3;
        public Long timezoneOffsetSeconds;
        public NetworkConnectionInfo networkConnectionInfo;
    }
}
