/*
 * Builds on the platform select-dialog row: ArrayAdapter inflates it and fills text1, then getView
 * swaps in the app label and puts the icon to its left.
 */
package max

import android.content.Context
import android.content.pm.ResolveInfo
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

/**
 * List adapter for AppChooserDialog: one row per app, showing its label and icon.
 */
class AppListAdapter(context: Context, apps: List<ResolveInfo>) :
    ArrayAdapter<ResolveInfo>(context, android.R.layout.select_dialog_item, android.R.id.text1, apps) {

    private val packageManager = context.packageManager
    /**
     * The launcher icon size in pixels, read once for the adapter and used for every row's icon
     * bounds and padding.
     */
    private val iconSize = context.resources.getDimensionPixelSize(android.R.dimen.app_icon_size)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent)
        val app = getItem(position) ?: return view
        val text = view.findViewById<TextView>(android.R.id.text1)
        text.text = app.loadLabel(packageManager)
        val icon = app.loadIcon(packageManager)
        // setCompoundDrawables draws nothing without explicit bounds; the padding is a quarter of
        // the icon, for example 12 px for a 48 px icon.
        icon.setBounds(0, 0, iconSize, iconSize)
        text.setCompoundDrawables(icon, null, null, null)
        text.compoundDrawablePadding = iconSize / 4
        return view
    }
}
