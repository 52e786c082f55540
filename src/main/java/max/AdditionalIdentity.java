package max;

/**
 * A row of the AdditionalIdentityModel table: one additional identity (E.164 number) of the user.
 */
public final class AdditionalIdentity {
    public final String e164Number;

    public AdditionalIdentity(String e164Number) {
        this.e164Number = e164Number;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AdditionalIdentity
                && e164Number.equals(((AdditionalIdentity) other).e164Number);
    }

    @Override
    public int hashCode() {
        return e164Number.hashCode();
    }

    @Override
    public String toString() {
        return "AdditionalIdentity(e164Number=" + e164Number + ")";
    }
}
