package max;

/** Receives the outcome of a meeting request (join, leave). */
public interface ActionListener {

  void onResult(Result result);

  /** Sent to callers as the ordinal, so the order is fixed: MeetingHandler sends 2 when it has no processor. */
  enum Result {
    SUCCESS(true),
    SDK_FAILURE(false),
    FAILURE_NO_PROCESSOR(false);

    public final boolean success;

    Result(boolean success) {
      this.success = success;
    }
  }
}
