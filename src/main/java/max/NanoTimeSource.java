/*
 * TimeSource built with nanosecond units and exposed as the shared INSTANCE; its toString names
 * System.nanoTime.
 */
package max;

import java.util.concurrent.TimeUnit;

/** Time source that is based on System.nanoTime. */
public final class NanoTimeSource extends TimeSource {
  public NanoTimeSource() {
    super(TimeUnit.NANOSECONDS);
  }

  public static final NanoTimeSource INSTANCE = new NanoTimeSource();

  @Override
  public String toString() {
    return "TimeSource(System.nanoTime())";
  }
}
