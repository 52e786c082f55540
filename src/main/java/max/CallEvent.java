package max;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;

/**
 * Something that happened during a call that the call screen tells the user about. The order is
 * the priority: a lower ordinal is shown in preference to a higher one.
 *
 * persistent events stay on the call screen until cancelled; notifiesPersistent events are also
 * broadcast ("NotifyPersistentCallEvent") when a call is marked with them; hasGracePeriod events
 * are not marked within 10 s of the last network outage.
 */
public enum CallEvent {
    LOST_CELL_CONNECTION(true, true, false, true),
    LOST_WIFI_CONNECTION(true, true, false, true),
    NO_PACKETS_RECEIVED_LONG_TERM(true, true, true, false),
    NO_PACKETS_RECEIVED_SHORT_TERM(false, false, true, false),
    POOR_QUALITY_ON_WIFI(true, true, true, false),
    POOR_QUALITY_ON_CELL(true, true, true, false),
    POOR_QUALITY_ON_WIFI_REMOTE(true, true, true, false),
    POOR_QUALITY_ON_CELL_REMOTE(true, true, true, false),
    CPU_BOUND(false, false, false, false),
    MOVED_NETWORKS(false, false, false, false),
    CHANGED_WIFI_ACCESS_POINT(false, false, false, false),
    EXTRA_REMOTE_IDENTITY_CHANGE(false, false, false, false, R.drawable.tab_phone),
    REMOTE_UPLIFTING_WHILE_LOCKED(false, false, false, false, R.drawable.meeting_logo);

    public final boolean persistent;
    public final boolean notifiesPersistent;
    public final boolean hasGracePeriod;
    /** True for the events that mean the call lost its network connection. */
    public final boolean isConnectionLoss;
    /** Icon shown beside the event on the call screen. */
    public final int iconRes;

    CallEvent(boolean persistent, boolean notifiesPersistent, boolean hasGracePeriod, boolean isConnectionLoss) {
        this(persistent, notifiesPersistent, hasGracePeriod, isConnectionLoss, R.drawable.alert_dialog_icon);
    }

    CallEvent(boolean persistent, boolean notifiesPersistent, boolean hasGracePeriod, boolean isConnectionLoss, int iconRes) {
        this.persistent = persistent;
        this.notifiesPersistent = notifiesPersistent;
        this.hasGracePeriod = hasGracePeriod;
        this.isConnectionLoss = isConnectionLoss;
        this.iconRes = iconRes;
    }
}
