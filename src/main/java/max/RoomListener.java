package max;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.cysadex.im.IMProvider;

import org.jivesoftware.smackx.muc.DefaultUserStatusListener;
import org.jivesoftware.smackx.muc.MultiUserChat;

import java.util.Date;

/**
 * Our own status in a room: being kicked (event 9) or banned (event 11) is recorded in the room's
 * items and the room is marked left (status 2).
 */
public final class RoomListener extends DefaultUserStatusListener {
    public final Context context;
    public final MultiUserChat muc;

    public RoomListener(Context context, MultiUserChat muc) {
        this.context = context;
        this.muc = muc;
    }

    @Override
    public void kicked(String actor, String reason) {
        removed(9);
    }

    @Override
    public void banned(String actor, String reason) {
        removed(11);
    }

    private void removed(int eventType) {
        GroupChatManager.LOGGER.infoAll("Removed from ", muc.getRoom(), " event ", eventType);
        // Our nickname in the room is our own JID (see GroupChatManager.joinRoom).
        String nickname = muc.getNickname();
        String localJid = nickname == null ? null : JidUtils.toBareJid(nickname);
        GroupChatManager.insertGroupChatEvent(context, localJid, null, null, muc, eventType, new Date(), null);
        ContentValues values = new ContentValues(1);
        values.put("status", 2);
        context.getContentResolver().update(Uri.withAppendedPath(IMProvider.GROUP_CHAT_URI, muc.getRoom()), values, null, null);
    }
}
