/*
 * Deferred task that, when run, hands the item back to the owner's d with the attempt count raised
 * by one, so attempt 2 is passed on as 3; it returns null.
 */
package max;

public final class RetryAttemptTask implements t00.a {
    public final kz owner;
    public final ux item;
    public final int attempt;

    @Override
    public Object a() {
        this.owner.d.a(this.item, this.attempt + 1);
        return null;
    }

    public RetryAttemptTask(kz owner, ux item, int attempt) {
        this.owner = owner;
        this.item = item;
        this.attempt = attempt;
    }
}
