/*
 * Picks the chat button state from four inputs: phone, IM-contact flag, call count and sign-in
 * flag. The checks run in a fixed priority: signed out, then two calls, then no number, then not
 * an IM contact. Only when all of them pass is the button enabled.
 */
package max;

import kotlin.jvm.internal.Lambda;
public final class ChatStateMapper extends Lambda<Object> implements QuadFunction {
    public static final ChatStateMapper instance = new ChatStateMapper();

    public ChatStateMapper() {
        super(4);
    }

    public final ButtonState invoke(String phone, boolean isImContact, Integer callCount, boolean isSignedIn) {
        // Sign-in is checked first, so a signed-out user sees that reason even during two calls.
        if (!isSignedIn) {
            return ButtonState.DISABLED_NOT_SIGNED_INTO_CHAT;
        }
        if (callCount == null || callCount.intValue() != 2) {
            // A null or empty phone counts as having no number.
            boolean phoneIsNullOrEmpty = phone == null || phone.length() == 0;
            if (phoneIsNullOrEmpty) {
                return ButtonState.DISABLED_NOT_AVAILABLE_NO_NUMBER;
            } else if (!isImContact) {
                return ButtonState.DISABLED_NOT_IM_CONTACT;
            } else {
                return ButtonState.ENABLED;
            }
        }
        return ButtonState.DISABLED_NOT_AVAILABLE_IN_2_CALLS;
    }

    @Override
    public Object invoke(Object phone, Object isImContact, Object callCount, Object isSignedIn) {
        // Both Boolean arguments are unboxed, so a null flag throws a NullPointerException.
        return invoke((String) phone, ((Boolean) isImContact).booleanValue(), (Integer) callCount, ((Boolean) isSignedIn).booleanValue());
    }
}
