package max;

/** Where call audio is played: the handset earpiece, the loudspeaker or a Bluetooth headset. */
public enum AudioRoute {
    EARPIECE,
    SPEAKER,
    BLUETOOTH
}
