package max;

/**
 * Filters based on the sender of a message.
 */
public class SenderFilter implements MessageFilter {

    /**
     * The sender address or name pattern to filter on.
     */
    public String pattern;

    /**
     * Creates a new SenderFilter for the specified pattern.
     *
     * @param pattern The sender address or name pattern to filter on.
     */
    public SenderFilter(String pattern) {
        if (pattern == null) {
            throw new IllegalArgumentException("Parameter cannot be null.");
        }
        // Lowercased once here so matches() compares case-insensitively against the lowercased
        // sender.
        this.pattern = pattern.toLowerCase();
    }

    @Override
    public boolean matches(XmppStanza message) {
        // A message with no sender never matches.
        if (message.getFrom() == null) {
            return false;
        } else if (message.getFrom().toLowerCase().indexOf(pattern) != -1) {
            return true;
        } else {
            return false;
        }
    }
}
