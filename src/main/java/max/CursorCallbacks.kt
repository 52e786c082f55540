package max

/** A message list's playback controller, paused and resumed with the page that shows it. */
interface CursorCallbacks {
    fun pause()

    /** While paused is set, the next pause() only arranges for the following resume() to be skipped. */
    fun setPaused(paused: Boolean)

    fun resume()
}
