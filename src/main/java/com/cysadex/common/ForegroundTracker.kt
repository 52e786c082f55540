/*
 * Turns lifecycle onStart and onStop callbacks into foreground and background notifications for
 * registered listeners. It keeps an isForeground flag so that each callback notifies only on an
 * actual change. It calls every listener in turn, and logs and skips any listener that throws so
 * the rest still run.
 */
package com.cysadex.common

import java.util.concurrent.CopyOnWriteArrayList
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import max.TaggedLogger

/**
 * A lifecycle observer which notifies its registered listeners when the user moves the client into the foreground or background.
 */
class ForegroundTracker : DefaultLifecycleObserver {
    interface ForegroundListener {
        fun onForeground()
        fun onBackground()
    }

    @JvmField
    var isForeground = false
    private var wasForeground = false
    /**
     * Copy-on-write, so a listener added or removed from inside a callback does not disturb the
     * dispatch in progress, which iterates over a snapshot. A listener added twice is notified
     * twice.
     */
    private val listeners = CopyOnWriteArrayList<ForegroundListener>()

    fun addListener(listener: ForegroundListener) {
        logger.info("Add App foreground Listener")
        listeners.add(listener)
    }

    override fun onStart(owner: LifecycleOwner) {
        // Computed before the flag is set, so a second onStart with no onStop in between notifies
        // nobody.
        val isEnteringForeground = !isForeground
        wasForeground = isForeground
        isForeground = true
        if (isEnteringForeground) {
            logger.info("App moved to foreground")
            listeners.forEach {
                try {
                    it.onForeground()
                } catch (e: Exception) {
                    logger.errorWithStack("Listener threw exception!", e)
                }
            }
        }
    }

    fun removeListener(listener: ForegroundListener) {
        logger.info("Remove App foreground Listener")
        listeners.remove(listener)
    }

    override fun onStop(owner: LifecycleOwner) {
        val isLeavingForeground = isForeground
        wasForeground = isForeground
        isForeground = false
        if (isLeavingForeground) {
            logger.info("App moved to background")
            listeners.forEach {
                try {
                    it.onBackground()
                } catch (e: Exception) {
                    logger.errorWithStack("Listener threw exception!", e)
                }
            }
        }
    }

    companion object {
        private val logger = TaggedLogger(ForegroundTracker::class.java)
    }
}
