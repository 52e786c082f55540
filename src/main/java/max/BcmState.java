package max;

/**
 * The subscriber's Business Call Manager settings as the mailbox last read them
 * (AccountInterface.getVoicemailConfig()): do-not-disturb, ringing, forwarding and priority callers.
 */
public final class BcmState {
    public final Data data = new Data();
    public final General general = new General();
    public final BcmSettings bcmSettings = new BcmSettings();
    public final RingSettings ringSettings = new RingSettings();
    public final Forwarding forwarding = new Forwarding();
    public final CallManager callManager = new CallManager();

    /** The active profile's state, as the do-not-disturb settings hold it. */
    public final class Data {
        public boolean getDoNotDisturb() {
            return bcmSettings.dndOn;
        }
    }

    public static final class General {
        /** Whether the subscriber has Business Call Manager at all. */
        public boolean bcmEnabled;
    }

    public static final class BcmSettings {
        public boolean dndAvailable;
        public boolean dndOn;
        public boolean dndSchedulable;
        public boolean allowPriorityCallers;
    }

    public static final class RingSettings {
        public boolean multiRing;
        public boolean ringAccountPhone;
        public boolean ringTogether;
        public boolean ringInOrder;
    }

    public static final class Forwarding {
        public boolean forwardingVisible;
        public boolean forwardingEnabled;
        public String forwardingNumber;
    }

    public static final class CallManager {
        /** The numbers allowed through do-not-disturb; null when there are none. */
        public String[] priorityNumbers;
    }
}
