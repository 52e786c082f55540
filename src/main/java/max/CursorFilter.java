/*
 * Connects Android's Filter to a cursor-backed adapter. Filtering runs the callbacks' query and
 * wraps the resulting cursor, and publishing swaps that cursor into the adapter unless the adapter
 * already holds it.
 */
package max;

import android.database.Cursor;
import android.widget.Filter;

import androidx.cursoradapter.widget.CursorAdapter;

public class CursorFilter extends Filter {
    /**
     * This object must also be a CursorAdapter, because publishResults casts it to read the
     * current cursor.
     */
    public Callbacks callbacks;

    public interface Callbacks {
        CharSequence convertToString(Cursor cursor);

        Cursor runQuery(CharSequence charSequence);

        void swapCursor(Cursor cursor);
    }

    public CursorFilter(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override // android.widget.Filter
    public CharSequence convertResultToString(Object obj) {
        return this.callbacks.convertToString((Cursor) obj);
    }

    @Override // android.widget.Filter
    public Filter.FilterResults performFiltering(CharSequence charSequence) {
        Cursor runQuery = this.callbacks.runQuery(charSequence);
        Filter.FilterResults filterResults = new Filter.FilterResults();
        // A null cursor gives a count of 0 and null values, and publishResults then leaves the
        // adapter unchanged.
        if (runQuery != null) {
            filterResults.count = runQuery.getCount();
            filterResults.values = runQuery;
        } else {
            filterResults.count = 0;
            filterResults.values = null;
        }
        return filterResults;
    }

    @Override // android.widget.Filter
    public void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
        Callbacks currentCallbacks = this.callbacks;
        Cursor cursor = ((CursorAdapter) currentCallbacks).getCursor();
        Object obj = filterResults.values;
        // Swapping is skipped when the adapter already holds this same cursor.
        if (obj != null && obj != cursor) {
            currentCallbacks.swapCursor((Cursor) obj);
        }
    }
}
