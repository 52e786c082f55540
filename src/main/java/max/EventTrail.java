package max;

/**
 * Ties together the analytics events of one activity (such as one call), which hand the same
 * trail to AnalyticsTracker.dispatch.
 */
public final class EventTrail {
}
