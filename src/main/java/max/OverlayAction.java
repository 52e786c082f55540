/*
 * Each overlay action is a singleton subclass that holds its analytics name and the string
 * resources of its disabled-button toasts. The two-calls and no-number toasts come from
 * constructor fields, so an action can replace them, as Crm does. The other three come from
 * getters that no action here overrides.
 */
package max;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;

/**
 * An action of the in-call overlay bar. Each action names the toast shown when its button is
 * clicked while disabled, one string per reason (see ButtonState).
 */
public abstract class OverlayAction {
    public final String name;
    /**
     * String resource ids, not text.
     */
    public final int notAvailableInTwoCallsError;
    public final int noNumberError;

    /**
     * Used by every action except Crm. It supplies the generic two-calls and no-number strings.
     */
    OverlayAction(String name) {
        this(name, R.string.overlay_error_not_available_in_two_calls, R.string.overlay_error_not_available_with_no_number);
    }

    OverlayAction(String name, int notAvailableInTwoCallsError, int noNumberError) {
        this.name = name;
        this.notAvailableInTwoCallsError = notAvailableInTwoCallsError;
        this.noNumberError = noNumberError;
    }

    /**
     * These strings are fixed for all actions. Unlike the two-calls and no-number errors, they
     * cannot be set through the constructor, only overridden.
     */
    public int getNotSignedIntoChatError() {
        return R.string.overlay_error_not_signed_into_chat;
    }

    public int getNotImContactError() {
        return R.string.overlay_error_not_im_contact;
    }

    public int getNotAvailableInOneCallError() {
        return R.string.overlay_error_not_available_in_one_call;
    }

    public int getNotAvailableInTwoCallsError() {
        return notAvailableInTwoCallsError;
    }

    public int getNoNumberError() {
        return noNumberError;
    }

    /** The name sent with the overlay analytics event. */
    @Override
    public String toString() {
        return name;
    }

    public static final class Favourites extends OverlayAction {
        /**
         * Each action is a singleton reached through INSTANCE. The private constructor prevents
         * any other copy.
         */
        public static final Favourites INSTANCE = new Favourites();

        private Favourites() {
            super("Favourites");
        }
    }

    public static final class Meeting extends OverlayAction {
        public static final Meeting INSTANCE = new Meeting();

        private Meeting() {
            super("Meeting");
        }
    }

    public static final class Transfer extends OverlayAction {
        public static final Transfer INSTANCE = new Transfer();

        private Transfer() {
            super("Transfer");
        }
    }

    public static final class SwitchDevice extends OverlayAction {
        public static final SwitchDevice INSTANCE = new SwitchDevice();

        private SwitchDevice() {
            super("SwitchDevice");
        }
    }

    public static final class Crm extends OverlayAction {
        public static final Crm INSTANCE = new Crm();

        private Crm() {
            // Crm swaps in its own two-calls and no-number strings. Its other three errors stay
            // the shared ones.
            super("Crm", R.string.overlay_error_crm_not_available_in_two_calls,
                    R.string.overlay_error_crm_not_available_with_no_number);
        }
    }

    public static final class Chat extends OverlayAction {
        public static final Chat INSTANCE = new Chat();

        private Chat() {
            super("Chat");
        }
    }

    public static final class OpenApp extends OverlayAction {
        public static final OpenApp INSTANCE = new OpenApp();

        private OpenApp() {
            // The name is the one OpenAppClickCallback's action reports to analytics through
            // toString.
            super("OpenApp");
        }
    }

    public static final class ViewAllContacts extends OverlayAction {
        public static final ViewAllContacts INSTANCE = new ViewAllContacts();

        private ViewAllContacts() {
            super("ViewAllContacts");
        }
    }
}
