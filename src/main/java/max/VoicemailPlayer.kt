package max

import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import java.util.WeakHashMap

/**
 * Plays one message's audio file with a MediaPlayer. The file is the message body's download
 * target, which may still be growing when playback is asked for. playbackCallback hears every
 * change, and about five times a second while playing, on the main thread.
 */
class VoicemailPlayer(body: Downloader) {

    /** The message body as a playback source. */
    class Source(private val body: Downloader) {
        /** Length of the audio in ms, or -1 until the media player has prepared it. */
        var durationMs: Long = -1L

        val isBuffered: Boolean
            get() = body.isDownloaded()

        /** How much of the body is on disk, 0 to 100. */
        fun bufferedPercent(): Float = body.downloadProgress() * 100f

        val path: String
            get() = body.file.path
    }

    @JvmField
    val source = Source(body)

    @JvmField
    var mediaPlayer: MediaPlayer? = null

    /** True while the media player is actually playing. */
    @JvmField
    var playing = false

    /** Set by play() and cleared by pause(), stop() and the end of the audio. */
    var playRequested = false
    var isPrepared = false

    var playbackCallback: PlaybackCallback = NO_CALLBACK

    /** A player is active from the play request until it is paused, stopped or done. */
    val isActive: Boolean
        get() = playRequested

    private var pendingSeekMs = 0
    private val handler = Handler(Looper.getMainLooper())
    private val ticker = object : Runnable {
        override fun run() {
            notifyChanged()
            if (playing) {
                handler.postDelayed(this, TICK_MS)
            }
        }
    }

    /**
     * Starts or resumes playback. A saved state restores the position and, unless askedToPlay is
     * false, plays on from there; a null state plays from the current position.
     */
    fun play(state: PlayerState?, callback: PlaybackCallback?) {
        playbackCallback = callback ?: NO_CALLBACK
        playRequested = state?.askedToPlay ?: true
        if (state != null) {
            pendingSeekMs = state.seekMillis
        }
        val player = mediaPlayer
        if (player == null) {
            prepare()
        } else if (isPrepared) {
            applyPendingSeek(player)
            if (playRequested) {
                start(player)
            }
        }
        notifyChanged()
    }

    private fun prepare() {
        val player = MediaPlayer()
        mediaPlayer = player
        isPrepared = false
        player.setAudioAttributes(AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_MEDIA)
            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
            .build())
        player.setOnPreparedListener { prepared ->
            isPrepared = true
            source.durationMs = prepared.duration.toLong()
            applyPendingSeek(prepared)
            if (playRequested) {
                start(prepared)
            }
            notifyChanged()
        }
        player.setOnCompletionListener {
            LOG.info("Playback complete")
            playing = false
            playRequested = false
            pendingSeekMs = 0
            if (isPrepared) {
                it.seekTo(0)
            }
            notifyChanged()
        }
        player.setOnErrorListener { _, what, extra ->
            LOG.error("Playback error $what/$extra")
            release()
            notifyChanged()
            true
        }
        try {
            player.setDataSource(source.path)
            player.prepareAsync()
        } catch (e: Exception) {
            LOG.error("Cannot play ${source.path}: $e")
            release()
        }
    }

    private fun applyPendingSeek(player: MediaPlayer) {
        if (pendingSeekMs > 0) {
            player.seekTo(pendingSeekMs)
            pendingSeekMs = 0
        }
    }

    private fun start(player: MediaPlayer) {
        player.start()
        playing = true
        handler.removeCallbacks(ticker)
        handler.postDelayed(ticker, TICK_MS)
    }

    fun pause() {
        playRequested = false
        val player = mediaPlayer
        if (player != null && playing) {
            player.pause()
        }
        playing = false
        handler.removeCallbacks(ticker)
        notifyChanged()
    }

    /** Stops playback and goes back to the start. */
    fun stop() {
        pause()
        pendingSeekMs = 0
        val player = mediaPlayer
        if (player != null && isPrepared) {
            player.seekTo(0)
        }
    }

    /** Frees the media player; a later play() prepares a new one. */
    fun release() {
        handler.removeCallbacks(ticker)
        mediaPlayer?.release()
        mediaPlayer = null
        isPrepared = false
        playing = false
        playRequested = false
    }

    /** Moves to percent (0 to 100) of the audio. Before preparation the move waits for it. */
    fun seekTo(percent: Float) {
        val duration = source.durationMs
        val player = mediaPlayer
        if (duration > 0 && player != null && isPrepared) {
            player.seekTo((percent / 100f * duration).toInt())
        } else if (duration > 0) {
            pendingSeekMs = (percent / 100f * duration).toInt()
        }
        notifyChanged()
    }

    fun currentPositionMs(): Int {
        val player = mediaPlayer
        return if (player != null && isPrepared) player.currentPosition else pendingSeekMs
    }

    /** Position as a fraction of the length, 0 when the length is not known yet. */
    fun progressFraction(): Float {
        val duration = source.durationMs
        return if (duration > 0) currentPositionMs().toFloat() / duration else 0f
    }

    /** What play() needs to carry on later from the same place. */
    fun saveState(): PlayerState {
        val state = PlayerState(this)
        state.askedToPlay = playRequested
        state.seekMillis = currentPositionMs()
        state.durationMillis = source.durationMs.toInt()
        state.requiresForcedSeek = state.seekMillis > 0
        return state
    }

    private fun notifyChanged() {
        playbackCallback.onPlaybackChanged(this)
    }

    companion object {
        val LOG = TaggedLogger(VoicemailPlayer::class.java)
        private const val TICK_MS = 200L

        /** Saved states and the player each was taken from. */
        @JvmField
        val playerStateMap: MutableMap<PlayerState, VoicemailPlayer> = WeakHashMap()

        @JvmField
        val NO_CALLBACK = PlaybackCallback { }
    }
}
