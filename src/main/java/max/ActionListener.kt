package max

/**
 * Told the outcome of a meeting action (join, leave) that MeetingManager carries out.
 */
interface ActionListener {

    /**
     * The ordinal is the result code MeetingHandler sends back to the caller's ResultReceiver;
     * MeetingHandler sends 2 itself when there is no meeting processor.
     */
    enum class Result(val success: Boolean) {
        SUCCESS(true),
        SDK_FAILURE(false),
        FAILURE_NO_PROCESSOR(false)
    }

    fun onResult(result: Result)
}
