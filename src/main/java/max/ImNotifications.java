package max;

/**
 * Tells the chat notification that roster requests changed; alert is true when something new
 * arrived for the user.
 */
public interface ImNotifications {
    void notifyRosterChanged(boolean alert);
}
