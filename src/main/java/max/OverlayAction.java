package max;

/**
 * The actions offered by the rows of the in-call overlay, one singleton each. toString gives the
 * action's name, which the click analytics report.
 */
public abstract class OverlayAction {
    public final String name;

    OverlayAction(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static final class Favourites extends OverlayAction {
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
            super("Crm");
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
