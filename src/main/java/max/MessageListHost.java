package max;

/**
 * A screen that shows a message list: told when its list must be reloaded, when a send has
 * finished and when its visibility changes.
 */
public interface MessageListHost {
    void onReloadRequested();

    void onSendFinished();

    void onVisibilityChanged(boolean visible);
}
