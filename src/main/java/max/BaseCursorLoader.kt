package max

import android.content.Context
import android.net.Uri
import androidx.loader.content.CursorLoader

/**
 * Base of the app's cursor loaders: a CursorLoader on the given query, open so loaders such as
 * ConversationSummaryLoader can post-process the cursor in loadInBackground.
 */
open class BaseCursorLoader(
    context: Context,
    uri: Uri,
    projection: Array<String>?,
    selection: String?,
    selectionArgs: Array<String>?,
    sortOrder: String?
) : CursorLoader(context, uri, projection, selection, selectionArgs, sortOrder)
