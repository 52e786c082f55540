package max;

/** Gives access to the calls and the contacts on them */
public interface CallManager {

    /** Information for a contact on a call */
    interface Contact {
        public String getDisplayName();

        public String getNumber();
    }

    /** Information about a particular call */
    interface Call {
        public Contact getContact();

        public boolean isOnHold();

        public long getDuration();

        public void setMuted(boolean muted);

        public boolean isIncoming();

        public boolean isConference();

        public int getState();

        public int getCallId();

        public void setLabel(String label);

        public void setNumber(String number);

        public void setSpeaker(boolean useSpeaker);
    }

    /**
     * Number of calls. getCall picks one of them by index.
     */
    public int getCallCount();

    /** Get a particular call by its index out of all the calls. */
    public Call getCall(int callIndex);
}
