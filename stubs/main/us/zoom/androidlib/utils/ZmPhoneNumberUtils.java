// Stand-in for the meeting SDK's helper library (us.zoom.androidlib), written from the project's
// callers, with only the members they use.
package us.zoom.androidlib.utils;

public final class ZmPhoneNumberUtils {
    private ZmPhoneNumberUtils() {
    }

    /**
     * The dialable part of typed text: digits, '*' and '#', with a leading '+' kept. Spaces,
     * dashes, brackets and other formatting are dropped. Null gives null.
     */
    public static String getPhoneNumber(String text) {
        if (text == null) {
            return null;
        }
        String trimmed = text.trim();
        StringBuilder number = new StringBuilder(trimmed.length());
        for (int i = 0; i < trimmed.length(); i++) {
            char c = trimmed.charAt(i);
            if ((c >= '0' && c <= '9') || c == '*' || c == '#' || (c == '+' && number.length() == 0)) {
                number.append(c);
            }
        }
        return number.toString();
    }
}
