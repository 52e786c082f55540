package max;

/**
 * Callback type with a single handler taking an Event.
 */
public interface EventListener {
  /**
   * @param event {@link Event} to handle
   */
  void onEvent(Event event);
}
