package max

import android.content.Context
import android.os.Handler
import android.text.format.DateUtils
import android.widget.BaseAdapter
import android.widget.TextView
import java.util.Calendar

/**
 * Formats message timestamps for IMAdapter, with a "Today" prefix for times today. At the next
 * midnight the adapter is redrawn on its handler, so the prefix does not go stale.
 */
class TimestampFormatter(private val adapter: BaseAdapter, private val handler: Handler) {
    private val refresh = Runnable { adapter.notifyDataSetChanged() }

    fun bind(context: Context, timestamp: Long, view: TextView) {
        view.text = TimeFormatter(context).formatRelativeDate(timestamp)
        val midnight = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis + DateUtils.DAY_IN_MILLIS
        handler.removeCallbacks(refresh)
        handler.postDelayed(refresh, midnight - System.currentTimeMillis())
    }
}
