package max;

/** An identity token from IdentityProvider.getToken, with the time it stops being valid. */
public final class IdentityToken {
    public final String token;
    public final long expiresAtMillis;

    public IdentityToken(String token, long expiresAtMillis) {
        this.token = token;
        this.expiresAtMillis = expiresAtMillis;
    }

    public boolean isExpired(long nowMillis) {
        return nowMillis >= expiresAtMillis;
    }
}
