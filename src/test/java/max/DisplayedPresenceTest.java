/*
 * Checks how DisplayedPresence.Companion.fromPresence turns an XMPP presence type, mode and status
 * text from Smack into the state shown to the user.
 */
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
public class DisplayedPresenceTest {

    private static DisplayedPresence map(Presence.Type type, Presence.Mode mode, String status) {
        return DisplayedPresence.Companion.fromPresence(type, mode, status);
    }

    @Test
    public void xmppPresenceMapsToTheShownState() {
        // An unavailable type gives offline even though the mode says available, so the type is
        // weighed before the mode.
        assertEquals(DisplayedPresence.PRESENCE_OFFLINE, map(Presence.Type.unavailable, Presence.Mode.available, null));
        // An available presence with no mode counts as online.
        assertEquals(DisplayedPresence.PRESENCE_ONLINE, map(Presence.Type.available, null, null));
        assertEquals(DisplayedPresence.PRESENCE_DND, map(Presence.Type.available, Presence.Mode.dnd, null));
        // With mode xa, the status text picks the state: the two known phrases give on-phone and
        // meeting, "Unregistered" gives offline, and any other text falls back to busy.
        assertEquals(DisplayedPresence.PRESENCE_ONPHONE, map(Presence.Type.available, Presence.Mode.xa, "On the Phone"));
        assertEquals(DisplayedPresence.PRESENCE_MEETING, map(Presence.Type.available, Presence.Mode.xa, "In a Meeting"));
        assertEquals(DisplayedPresence.PRESENCE_OFFLINE, map(Presence.Type.available, Presence.Mode.xa, "Unregistered"));
        assertEquals(DisplayedPresence.PRESENCE_BUSY, map(Presence.Type.available, Presence.Mode.xa, "Gone home"));
        // An away or xa presence without status text (as smack gives it) still maps by its mode.
        assertEquals(DisplayedPresence.PRESENCE_AWAY, map(Presence.Type.available, Presence.Mode.away, null));
        // A null status under xa gives busy, the same as unknown text, so the mode alone decides
        // once there is no text to match.
        assertEquals(DisplayedPresence.PRESENCE_BUSY, map(Presence.Type.available, Presence.Mode.xa, null));
    }
}
