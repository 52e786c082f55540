package max;

import android.content.Context;

import org.jivesoftware.smack.packet.Presence;

/**
 * The presence of one roster entry as stored in the IM roster table: presence_type and
 * presence_mode hold the ordinals of Presence.Type and Presence.Mode, presence_status the status
 * text, entry_type the bridge type that picks the icon.
 */
public final class PresenceState {
    /** True when the entry's presence type is available, whatever its mode. */
    public final boolean available;
    private final String statusText;
    private final int iconResId;

    private PresenceState(boolean available, String statusText, int iconResId) {
        this.available = available;
        this.statusText = statusText;
        this.iconResId = iconResId;
    }

    public static PresenceState fromValues(Context context, int presenceType, int presenceMode, String message, int entryType) {
        Presence.Type[] types = Presence.Type.values();
        Presence.Mode[] modes = Presence.Mode.values();
        Presence.Type type = presenceType >= 0 && presenceType < types.length ? types[presenceType] : null;
        Presence.Mode mode = presenceMode >= 0 && presenceMode < modes.length ? modes[presenceMode] : null;
        DisplayedPresence state = DisplayedPresence.Companion.fromPresence(type, mode, message == null ? "" : message);
        // A status message set by the contact is shown as it is; otherwise the state's title.
        String text = message != null && !message.isEmpty() ? message : context.getString(state.getTitleRes());
        return new PresenceState(type == Presence.Type.available, text, state.getIconRes(entryType));
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean isOnline() {
        return available;
    }

    public String getStatusText() {
        return statusText;
    }

    public int getIconResId() {
        return iconResId;
    }
}
