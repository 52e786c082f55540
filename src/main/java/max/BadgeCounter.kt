package max

import android.content.ComponentName
import android.content.Context
import me.leolin.shortcutbadger.ShortcutBadgeException
import me.leolin.shortcutbadger.ShortcutBadger

/**
 * The unread badge on the launcher icon, drawn through ShortcutBadger. App probes once whether
 * the launcher supports badges and stores the answer in [supported].
 */
object BadgeCounter {

    /** Guards the one-time probe of [supported]. */
    @JvmField
    val lock = Any()

    /** Null until probed; then whether the launcher shows badges. */
    @Volatile
    @JvmField
    var supported: Boolean? = null

    /** The app's launcher activity; set by [isLauncherSupported]. */
    @JvmField
    var launcherComponent: ComponentName? = null

    @JvmField
    val launcher = Launcher()

    /** Finds the app's launcher activity and asks ShortcutBadger whether it can badge it. */
    @JvmStatic
    fun isLauncherSupported(context: Context): Boolean {
        launcherComponent = context.packageManager.getLaunchIntentForPackage(context.packageName)?.component
        return launcherComponent != null && ShortcutBadger.isBadgeCounterSupported(context)
    }

    /** Shows [count] on the icon (zero clears it), when the launcher supports badges. */
    @JvmStatic
    fun update(context: Context, count: Int) {
        if (supported == true) {
            try {
                launcher.executeBadge(context, launcherComponent, count)
            } catch (e: ShortcutBadgeException) {
                LOG.error("Failed to set badge count " + count + ": " + e.message)
            }
        }
    }

    private val LOG = TaggedLogger(BadgeCounter::class.java)

    class Launcher {
        /** Sets the count on the launcher icon; zero removes the badge. Throws when the launcher rejects it. */
        @Throws(ShortcutBadgeException::class)
        fun executeBadge(context: Context, component: ComponentName?, count: Int) {
            val applied = if (count == 0) ShortcutBadger.removeCount(context) else ShortcutBadger.applyCount(context, count)
            if (!applied) {
                throw ShortcutBadgeException("Launcher rejected badge count " + count + " for " + component)
            }
        }
    }
}
