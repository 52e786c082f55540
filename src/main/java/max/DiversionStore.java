package max;

/**
 * Keeps the diversion ("via") of the native call that is ringing, saved from the account's call
 * status while native voice is active. Stored in the "DiversionStore" preferences.
 */
public final class DiversionStore extends KeyValueStore {
    @Override
    public String getStoreName() {
        return "DiversionStore";
    }

    /** Saves the diversion, or clears it when there is none. */
    public void save(Identifier diversion) {
        if (diversion == null) {
            removeKey("diversion");
        } else {
            putString("diversion", diversion.getValue());
        }
    }
}
