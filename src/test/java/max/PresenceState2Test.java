package max;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import org.jivesoftware.smack.packet.Presence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PresenceState2Test {

    private static PresenceState2 map(Presence.Type type, Presence.Mode mode, String status) {
        return PresenceState2.Companion.fromPresence(type, mode, status);
    }

    @Test
    public void xmppPresenceMapsToTheShownState() {
        assertEquals(PresenceState2.PRESENCE_OFFLINE, map(Presence.Type.unavailable, Presence.Mode.available, null));
        assertEquals(PresenceState2.PRESENCE_ONLINE, map(Presence.Type.available, null, null));
        assertEquals(PresenceState2.PRESENCE_DND, map(Presence.Type.available, Presence.Mode.dnd, null));
        assertEquals(PresenceState2.PRESENCE_ONPHONE, map(Presence.Type.available, Presence.Mode.xa, "On the Phone"));
        assertEquals(PresenceState2.PRESENCE_MEETING, map(Presence.Type.available, Presence.Mode.xa, "In a Meeting"));
        assertEquals(PresenceState2.PRESENCE_OFFLINE, map(Presence.Type.available, Presence.Mode.xa, "Unregistered"));
        assertEquals(PresenceState2.PRESENCE_BUSY, map(Presence.Type.available, Presence.Mode.xa, "Gone home"));
        // An away or xa presence without status text (as smack gives it) still maps by its mode.
        assertEquals(PresenceState2.PRESENCE_AWAY, map(Presence.Type.available, Presence.Mode.away, null));
        assertEquals(PresenceState2.PRESENCE_BUSY, map(Presence.Type.available, Presence.Mode.xa, null));
    }
}
