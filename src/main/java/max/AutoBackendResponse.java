/*
 * Immutable value holding a registration status and the wait before the next request, exposed
 * through the RegistrationResult accessors status() and retryDelayMillis(). Equality and hashing
 * use only those two values, so it compares equal to any RegistrationResult reporting the same
 * pair.
 */
package max;

import java.util.Objects;

public final class AutoBackendResponse extends RegistrationResult {

    public final RegistrationResult.Status2 status;
    public final long nextRequestWaitMillis;

    /**
     * status must be non-null; a null fails at once with "Null status". The wait is stored as
     * given, with no range check.
     */
    public AutoBackendResponse(RegistrationResult.Status2 status, long nextRequestWaitMillis) {
        Objects.requireNonNull(status, "Null status");
        this.status = status;
        this.nextRequestWaitMillis = nextRequestWaitMillis;
    }

    @Override
    public RegistrationResult.Status2 status() {
        return status;
    }

    @Override
    public long retryDelayMillis() {
        return nextRequestWaitMillis;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Matches against the base type through its accessors, not through this class's fields.
        if (o instanceof RegistrationResult) {
            RegistrationResult that = (RegistrationResult) o;
            return (this.status.equals(that.status()))
                    && (this.nextRequestWaitMillis == that.retryDelayMillis());
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= status.hashCode();
        h$ *= 1000003;
        // Folds the 64-bit wait into the int hash by XORing its high and low halves; the compound
        // assignment narrows the result to int.
        h$ ^= (nextRequestWaitMillis >>> 32) ^ nextRequestWaitMillis;
        return h$;
    }

    @Override
    public String toString() {
        return CommonUtils.newStringBuilder("BackendResponse{")
                .append("status=")
                .append(status)
                .append(", ")
                .append("nextRequestWaitMillis=")
                .append(nextRequestWaitMillis)
                .append("}")
                .toString();
    }
}
