package max;

import com.google.auto.value.AutoValue;

/**
 * The result of a registration attempt.
 */
@AutoValue
public abstract class RegistrationResult {

  public abstract Status status();

  public abstract long retryDelayMillis();

  /**
   * Create a new default, failed registration result with status of fatal error.
   */
  public static RegistrationResult failure() {
    // The default failure carries FATAL_ERROR with a retry delay of -1.
    return new AutoBackendResponse(RegistrationResult.Status.FATAL_ERROR, -1L);
  }

  /**
   * The possible statuses of a registration result.
   */
  public enum Status {
    OK,

    TRANSIENT_ERROR,

    FATAL_ERROR
  }
}
