package max;

import kotlin.jvm.internal.Intrinsics;
/**
 * Resolves the protocol version to use from the EAS-supplied version.
 */
public final class EasVersionResolver {

  public static final EasVersionResolver INSTANCE = null;

  public static final TaggedLogger log =
      new TaggedLogger(EasVersionResolver.class);

  /**
   * Get version string from the EAS-supplied version.
   *
   * @param easVersion EAS-supplied version
   * @return version depending on supplied EAS version, or "9.2" for older versions
   */
  public static final String resolveVersion(ProtocolVersion easVersion) {
    Intrinsics.checkNotNullParameter(easVersion, "easVersion");
    // Default covers the middle range; only the other two branches reassign it.
    String resolvedVersion = "9.5.10";
    ProtocolVersion nVersion = new ProtocolVersion("9.5.10");
    ProtocolVersion nSixVersion = new ProtocolVersion("9.6.10");
    // Thresholds are checked from highest down: at or above 9.6.10 gives 9.6.10, from 9.5.10 up
    // gives 9.5.10, and anything lower gives 9.2.
    if (easVersion.compareTo(nSixVersion) >= 0) {
      log.info("EAS version (" + easVersion
          + ") is higher or equal " + nSixVersion + ". Application will use " + nSixVersion
          + " version.");
      resolvedVersion = "9.6.10";
    } else if (easVersion.compareTo(nVersion) >= 0) {
      log.info("EAS version (" + easVersion
          + ") is higher or equal " + nVersion + ". Application will use " + nVersion
          + " version.");
    } else {
      resolvedVersion = "9.2";
    }

    return resolvedVersion;
  }
}
