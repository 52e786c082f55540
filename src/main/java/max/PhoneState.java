package max;

/** The device's own (cellular) phone state, from the PHONE_STATE broadcast. */
public enum PhoneState {
    IDLE,
    RINGING,
    OFF_HOOK;

    /** Thrown for a PHONE_STATE state extra that is none of the known ones. */
    public static final class UnknownStateException extends Exception {
        public UnknownStateException(String message) {
            super(message);
        }
    }
}
