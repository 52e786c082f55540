/*
 * Sets the text and colour of a toolbar element as a Runnable. If viewId resolves to a TextView
 * inside the toolbar, it is updated directly. Otherwise viewId is treated as a menu item id, and
 * the text is uppercased in the default locale and applied as a title coloured over its whole
 * length.
 */
package max

import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.cysadex.common.frontend.MaxToolbar
import com.cysadex.contacts.frontend.ContactEditActivity
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import java.util.Locale

class ToolbarTitleUpdater(val activity: ContactEditActivity, val viewId: Int,
                          val text: String, val color: Int) : Runnable {

    override fun run() {
        val widget = activity.findViewById<MaxToolbar>(R.id.toolbar).findViewById<View>(viewId)
        if (widget is TextView) {
            widget.text = text
            widget.setTextColor(color)
        }
        else {
            val item = activity.findViewById<MaxToolbar>(R.id.toolbar)
                .menu.findItem(viewId)
            val title = text.uppercase(Locale.getDefault())
            val spannableString = SpannableString(title)
            // A flag value of 0 and a span over the full length colour every character of the
            // title.
            spannableString.setSpan(ForegroundColorSpan(color), 0, spannableString.length, 0)
            item.title = spannableString
        }
    }
}
