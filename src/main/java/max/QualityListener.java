package max;

/**
 * Told by CallQualityMonitor how a call's audio is doing (NetworkQualityNotifier implements it).
 */
public interface QualityListener {
    /** hadAudio: whether audio packets arrived in the last check period. */
    void onQualityChanged(int callId, boolean hadAudio);

    /** local: the poor quality is on this side's receive leg rather than the remote one. */
    void onPoorQuality(int callId, boolean local);

    void onQualityRestored(int callId, boolean local);

    /** No audio has arrived for longer than the audio stream timeout. */
    void onNoPacketsReceived(int callId);
}
