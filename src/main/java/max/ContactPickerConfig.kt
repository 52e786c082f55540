package max

import android.widget.Filterable
import android.widget.ListAdapter

/**
 * Suggestion source for the recipient entry box: a filterable list whose items are ImRecipients.
 */
interface ContactPickerConfig : ListAdapter, Filterable
