package max;

/**
 * A default listener that does nothing when called
 */
public final class NoOpListener implements Playable {
  /**
   * Shared instance. release does nothing, and the position is always 0.
   */
  public static final NoOpListener INSTANCE = new NoOpListener();

  @Override
  public void release() {
  }

  @Override
  public int getPosition() {
    return 0;
  }
}
