package max;

/**
 * Told when the phone's native (cellular) call state changes, as reported through
 * CellCallStateReceiver2.
 */
public interface AudioListener {
    void onInCallChanged(boolean inCall);
}
