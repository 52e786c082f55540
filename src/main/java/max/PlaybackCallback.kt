package max

/** Told whenever a VoicemailPlayer starts, pauses, moves on, finishes or fails. */
fun interface PlaybackCallback {
    fun onPlaybackChanged(player: VoicemailPlayer)
}
