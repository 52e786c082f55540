/*
 * Fans analytics calls out to a list of AnalyticsBase subscribers. The one-event, one-param,
 * two-param, batch, running-report and crash paths all build an optional ParamsMap and go through
 * dispatch, which delivers only to subscribers whose isEnabled is true at that moment; setUserId
 * instead reaches every subscriber. reportCrash sends a crash event first and then calls logCrash
 * on each enabled subscriber, with one crash ID shared by both. AnalyticsHelper, BrandingUtils and
 * FullScreenNotificationPolicy are fetched from the Koin root scope only when a method needs them.
 */
package max;

import org.koin.java.KoinJavaComponent;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import com.cysadex.analytics.AnalyticsEnvironment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

/**
 * Routes analytics events and crash reports to the subscribers that are enabled.
 * <br><br>
 * The subscribers must implement the Analytics Base interface.
 */
public final class AnalyticsTracker implements KoinComponent {

    /**
     * Every registered subscriber, in the order given; isEnabled is checked again on each dispatch
     * and crash report rather than once here.
     */
    public final List<AnalyticsBase> subscribers;

    /** The device environment set once at start-up, before the subscribers are started. */
    public AnalyticsEnvironment environment;

    public AnalyticsTracker(List<? extends AnalyticsBase> implementations) {
        Intrinsics.checkParameterIsNotNull(implementations, "implementations");
        // The caller's list object is stored as is, so later changes made to that list change who
        // the tracker reaches.
        this.subscribers = (List<AnalyticsBase>) implementations;
    }

    /**
     * Applies the flag default, then dispatches with no event trail. For example, reportCrash
     * passes false with mask 4, so (4 & 4) != 0 and the crash event is still sent with the flag
     * set to true.
     */
    public static void sendEventWithDefaults$default(AnalyticsTracker analyticsTracker, String event, ParamsMap params, boolean flag, int mask) {
        // Bit 4 of the mask selects the default value of the flag.
        if ((mask & 4) != 0) {
            flag = true;
        }
        Objects.requireNonNull(analyticsTracker);
        Intrinsics.checkParameterIsNotNull(event, "event");
        Intrinsics.checkParameterIsNotNull(params, "params");
        analyticsTracker.dispatch(event, params, null, flag);
    }

    public final void sendEvent(String event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        // No ParamsMap is built here, so subscribers receive null params as well as a null trail.
        dispatch(event, null, null, true);
    }

    public final void sendEventWithParam(String event, String param1, Object value1) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        Intrinsics.checkParameterIsNotNull(param1, "param1");
        ParamsMap paramsMap = new ParamsMap(1);
        paramsMap.withParam(param1, value1);
        dispatch(event, paramsMap, null, true);
    }

    public final void sendEventWithParams(String event, String param1, Object value1, String param2, Object value2) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        Intrinsics.checkParameterIsNotNull(param1, "param1");
        Intrinsics.checkParameterIsNotNull(param2, "param2");
        ParamsMap paramsMap = new ParamsMap(2);
        paramsMap.withParam(param1, value1);
        paramsMap.withParam(param2, value2);
        dispatch(event, paramsMap, null, true);
    }

    public final void dispatch(String event, ParamsMap paramsMap, EventTrail eventTrail, boolean flag) {
        // Every subscriber's isEnabled is read before any logEvent runs, so a change to enabled
        // state made while logging does not alter who receives this event.
        List<AnalyticsBase> enabled = new ArrayList<>();
        for (AnalyticsBase analyticsBase : this.subscribers) {
            if (analyticsBase.isEnabled()) {
                enabled.add(analyticsBase);
            }
        }
        for (AnalyticsBase analyticsBase : enabled) {
            analyticsBase.logEvent(event, paramsMap, eventTrail, flag);
        }
    }

    public final void sendEvents(List<Event> events) {
        Intrinsics.checkParameterIsNotNull(events, "events");
        for (Event event : events) {
            dispatch(event.name, event.params, null, true);
        }
    }

    public final void setUserId(String userId) {
        Iterator<AnalyticsBase> it = this.subscribers.iterator();
        while (it.hasNext()) {
            it.next().setUserId(userId);
        }
    }

    public final void reportRunning() {
        ParamsMap paramsMap = new ParamsMap();
        paramsMap.withParam("Subscribed Mashups", AccountTypes.getString("subscribed mashups", ""));
        dispatch("SYS Running", paramsMap, null, true);
    }

    public final void reportCrash(Throwable reason, boolean caught) {
        Intrinsics.checkParameterIsNotNull(reason, "reason");
        // AnalyticsHelper is looked up in the Koin root scope on each call and must be registered
        // there before a crash is reported.
        AnalyticsHelper analyticsHelper = (AnalyticsHelper) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(AnalyticsHelper.class), null, null);
        int crashId = analyticsHelper.getCrashId(reason);
        ParamsMap paramsMap = new ParamsMap(3);
        String message = reason.getMessage();
        // A null message is sent as an empty Reason so the param is always present.
        paramsMap.withParam("Reason", message == null ? "" : message);
        paramsMap.withParam("ID", crashId);
        paramsMap.withParam("Exception caught", caught);
        // Goes through dispatch like any other event; the crash log below is a second, separate
        // delivery.
        sendEventWithDefaults$default(this, "Event - Crash", paramsMap, false, 4);
        // Enabled state is read again here, after the crash event has been delivered.
        List<AnalyticsBase> enabled = new ArrayList<>();
        for (AnalyticsBase analyticsBase : this.subscribers) {
            if (analyticsBase.isEnabled()) {
                enabled.add(analyticsBase);
            }
        }
        for (AnalyticsBase analyticsBase : enabled) {
            // Class.toString adds a kind prefix, so an IllegalStateException yields "class
            // java.lang.IllegalStateException" rather than the bare name.
            String className = reason.getClass().toString();
            String message2 = reason.getMessage();
            if (message2 == null) {
                message2 = "";
            }
            analyticsBase.logCrash(caught, crashId, className, message2, reason);
        }
    }

    @Override
    public Koin getKoin() {
        return KoinJavaComponent.getKoin();
    }

    public final void setEnvironment(AnalyticsEnvironment environment) {
        this.environment = environment;
    }

    /**
     * Fills in the given object only; it is not stored in the environment field, which is set
     * through setEnvironment.
     */
    public final void configureEnvironment(AnalyticsEnvironment analyticsEnvironment) {
        Intrinsics.checkParameterIsNotNull(analyticsEnvironment, "environment");
        BrandingUtils brandingUtils = (BrandingUtils) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(BrandingUtils.class), null, null);
        analyticsEnvironment.setHost(brandingUtils.getHost());
        analyticsEnvironment.setCust(brandingUtils.getCustomer());
        analyticsEnvironment.setSslEnabled(brandingUtils.isSslEnabled());
        TimeZone timeZone = TimeZone.getDefault();
        Intrinsics.checkExpressionValueIsNotNull(timeZone, "TimeZone.getDefault()");
        // The raw offset is in milliseconds and leaves out daylight saving, so a zone at +5:30
        // gives 19800000 / 3600000 = 5.5 hours.
        analyticsEnvironment.setTimezone(((float) timeZone.getRawOffset()) / 3600000);
        analyticsEnvironment.setLanguage(Locale.getDefault().toString());
        // Set to TRUE when spoken feedback is on and to null otherwise, never to FALSE.
        analyticsEnvironment.setScreenReader(((FullScreenNotificationPolicy) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(FullScreenNotificationPolicy.class), null, null)).isSpokenFeedbackEnabled() ? Boolean.TRUE : null);
    }
}
