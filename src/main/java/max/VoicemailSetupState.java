package max;

/**
 * Whether the voicemail box still waits for its first-time setup (a call to the access number).
 * One shared instance (from Koin): the voicemail lists show their setup prompt while pendingSetup
 * is set. Readers and writers that change several fields together lock the instance.
 */
public final class VoicemailSetupState {
    /** The setup still to be done, or null when there is none. */
    public Object pendingSetup;

    /** Set once a setup call went through, so the mailbox state is fetched again. */
    public boolean refreshRequired;

    /** Forgets the pending setup. */
    public synchronized void reset() {
        pendingSetup = null;
    }
}
