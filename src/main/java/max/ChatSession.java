package max;

import android.os.SystemClock;

import org.jivesoftware.smack.Chat;

/**
 * A one-to-one Smack chat kept per conversation, with the time of its last activity
 * (SystemClock.elapsedRealtime, set at creation and on each received message).
 */
public final class ChatSession {
    public final Chat chat;
    public long lastActivity = SystemClock.elapsedRealtime();

    public ChatSession(Chat chat) {
        this.chat = chat;
    }
}
