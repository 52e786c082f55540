package start;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import java.util.List;
import java.util.Objects;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

/**
 * Android's ContentResolver.notifyChange: the system's content service hands a change of a URI to
 * the observers of that URI, of its ancestors that watch descendants, and of every URI below it.
 * Robolectric's leaves out the last, so a screen watching content://.../participantsview/room missed
 * a change notified on content://.../participantsview.
 */
@Implements(ContentResolver.class)
public class ShadowDescendantNotifications extends ShadowContentResolver {
    @Implementation(minSdk = Build.VERSION_CODES.N)
    @Override
    protected void notifyChange(Uri uri, ContentObserver observer, int flags) {
        super.notifyChange(uri, observer, flags);
        String below = uri.getPath() + "/";
        for (Object entry : ReflectionHelpers.<List<?>>getStaticField(ShadowContentResolver.class, "contentObservers")) {
            Uri watched = ReflectionHelpers.getField(entry, "uri");
            ContentObserver watcher = ReflectionHelpers.getField(entry, "observer");
            if (watcher != observer && Objects.equals(watched.getAuthority(), uri.getAuthority())
                    && watched.getPath() != null && watched.getPath().startsWith(below)) {
                watcher.dispatchChange(false, uri);
            }
        }
    }
}
