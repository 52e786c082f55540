/*
 * Immutable response carrying only the wait before the next request; equality, hashing and text
 * output depend on that single long, and any RetryDelayResponse with the same
 * getNextRequestWaitMillis() counts as equal.
 */
package max;

public final class AutoLogResponse extends RetryDelayResponse {

    public final long nextRequestWaitMillis;

    public AutoLogResponse(long nextRequestWaitMillis) {
        this.nextRequestWaitMillis = nextRequestWaitMillis;
    }

    @Override
    public long getNextRequestWaitMillis() {
        return nextRequestWaitMillis;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof RetryDelayResponse) {
            RetryDelayResponse that = (RetryDelayResponse) o;
            return nextRequestWaitMillis == that.getNextRequestWaitMillis();
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h$ = 1000003;
        // >>> binds tighter than ^, so the long's high and low halves are XORed and then narrowed
        // to int; a wait of 5 gives 1000003 ^ 5 = 1000006.
        h$ ^= nextRequestWaitMillis >>> 32 ^ nextRequestWaitMillis;
        return h$;
    }

    @Override
    public String toString() {
        return CommonUtils.newStringBuilder("LogResponse{")
                .append("nextRequestWaitMillis=")
                .append(nextRequestWaitMillis)
                .append("}")
                .toString();
    }
}
