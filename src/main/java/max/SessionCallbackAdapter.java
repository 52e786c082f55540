/*
 * Listener bound to one session whose only action is on close: it removes that session's id from
 * Session.openSessions. The progress, open, error and failure callbacks do nothing.
 */
package max;

public class SessionCallbackAdapter implements SessionListener {
    public final Session session;

    public SessionCallbackAdapter(Session session) {
        this.session = session;
    }

    @Override
    public void onClosed() {
        Session.openSessions.remove(this.session.id);
    }

    @Override
    public void onProgress(int value) {
    }

    @Override
    public void onOpened() {
    }

    @Override
    public void onError(Exception e) {
    }

    @Override
    public void onFailure(Exception e) {
    }
}
