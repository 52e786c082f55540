package max;

/**
 * A named analytics event with its parameters, as AnalyticsTracker.sendEvents sends them.
 */
public final class Event {
    public final String name;
    public final ParamsMap params;

    public Event(String name, ParamsMap params) {
        this.name = name;
        this.params = params;
    }
}
