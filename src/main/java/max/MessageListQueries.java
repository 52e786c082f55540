package max;

/**
 * Query settings a voicemail list hands its MessageListLoader. VoicemailListFragment keeps a
 * holder field for them, which nothing fills yet; the loader accepts null.
 */
public final class MessageListQueries {
    private MessageListQueries() {
    }

    /** Holder of a list fragment's queries; it has no members that anything reads yet. */
    public static final class MessageListMessageListFragmentHolder {
    }
}
