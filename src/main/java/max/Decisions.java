package max;

public final class Decisions {
    /**
     * A single shared instance, so callers can compare against it by reference.
     */
    public static final Object noDecision = new yz3("NO_DECISION");
}
