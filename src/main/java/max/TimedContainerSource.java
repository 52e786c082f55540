/*
 * Immutable holder whose three getters return the container, source and timestamp given to the
 * constructor.
 */
package max;

/** Holds a container together with its source and a timestamp. */
public final class TimedContainerSource extends ContainerBody {

  public final ContentBuffer container;
  public final ContentType source;
  /**
   * Stored exactly as passed in; no unit or clock is applied here.
   */
  public final long timestamp;

  public TimedContainerSource(ContentBuffer container, ContentType source, long timestamp) {
    this.container = container;
    this.source = source;
    this.timestamp = timestamp;
  }

  @Override
  public long getTimestamp() {
    return this.timestamp;
  }

  @Override
  public ContentType getSource() {
    return this.source;
  }

  @Override
  public ContentBuffer getContainer() {
    return this.container;
  }
}
