package max;

/** One ICM call rule read from the subscriber's ICM data: which callers (name) and what happens. */
public final class IcmRule {
    public enum Action {
        NORMAL,
        RING,
        REJECT
    }

    public String name;
    public Action action;

    @Override
    public String toString() {
        return name + "=" + action;
    }
}
