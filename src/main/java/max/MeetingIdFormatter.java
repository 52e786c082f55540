package max;

/**
 * Formats a meeting ID for display: its digits in groups of three separated by spaces, with a
 * single trailing digit kept with the group before it (so 10 digits show as "123 456 7890").
 */
public final class MeetingIdFormatter {

    private MeetingIdFormatter() {
    }

    public static String format(String meetingId) {
        if (meetingId == null || meetingId.length() <= 4) {
            return meetingId;
        }
        StringBuilder formatted = new StringBuilder();
        int start = 0;
        int length = meetingId.length();
        while (length - start > 4) {
            formatted.append(meetingId, start, start + 3).append(' ');
            start += 3;
        }
        return formatted.append(meetingId.substring(start)).toString();
    }
}
