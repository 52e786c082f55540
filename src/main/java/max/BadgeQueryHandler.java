/*
 * A query handler bound to the given content resolver. The badger argument is accepted but not
 * stored.
 */
package max;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;

import me.leolin.shortcutbadger.impl.SonyHomeBadger;

public class BadgeQueryHandler extends AsyncQueryHandler {

    public BadgeQueryHandler(final SonyHomeBadger badger, final ContentResolver contentResolver) {
        super(contentResolver);
    }
}
