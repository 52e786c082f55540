package max;

/**
 * Told when the phone's native (cellular) call state changes, as reported through
 * LocalCellCallStateReceiver.
 */
public interface AudioListener {
    void onInCallChanged(boolean inCall);
}
