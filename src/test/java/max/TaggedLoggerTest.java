/*
 * Checks that TaggedLogger joins a name and a suffix into its logcat tag, cutting it short on old
 * API levels. It also checks that a warning reaches both logcat, seen through Robolectric's
 * ShadowLog, and LogBuffer, which keeps the full tag.
 */
package max;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;
import android.util.Log;
import java.util.Iterator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TaggedLoggerTest {

    @Test
    public void logcatTagIsCutTo23OnOldApisWhileTheLogBufferKeepsTheFullTag() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 25 only for the constructor, and the finally block restores it even
        // if construction throws, so later code sees the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        TaggedLogger old;
        try {
            old = new TaggedLogger("VoicemailPlaybackService", "line2");
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // The 24-character name cut to 23 characters loses its last letter, and the "-line2"
        // suffix is dropped entirely.
        assertEquals("VoicemailPlaybackServic", old.logTag);
        assertEquals("VoicemailPlaybackService-line2", new TaggedLogger("VoicemailPlaybackService", "line2").logTag);

        old.warn("hello");
        String last = null;
        // Walks the buffer to its last entry, which is the line just written by warn.
        for (Iterator<String> it = LogBuffer.getInstance().buffer.iterator(); it.hasNext(); ) {
            last = it.next();
        }
        // Only the end of the line is checked, with the level letter and the full 30-character
        // tag; any prefix before it is not.
        assertTrue(last, last.endsWith(" W/VoicemailPlaybackService-line2: hello"));
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("VoicemailPlaybackServic").get(0);
        assertEquals(Log.WARN, item.type);
        assertEquals("hello", item.msg);
    }
}
