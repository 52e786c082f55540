/*
 * Hosts a date selector's text-input view inside a picker fragment and keeps its theme, selector
 * and calendar constraints in a Bundle across recreation. onCreate restores the three values, and
 * onCreateView themes the inflater and forwards every selection change to the fragment's
 * onSelectionChangedListeners.
 */
package max;

import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class MaterialDatePickerFragment<S> extends PickerFragment<S> {
    public CalendarConstraints calendarConstraints;
    public DateSelector<S> dateSelector;
    public int themeResId;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Saved state takes priority over the arguments. Both are read with the same keys that
        // onSaveInstanceState writes, so the values survive recreation.
        if (bundle == null) {
            bundle = getArguments();
        }
        themeResId = bundle.getInt("THEME_RES_ID_KEY");
        dateSelector = (DateSelector) bundle.getParcelable("DATE_SELECTOR_KEY");
        calendarConstraints = (CalendarConstraints) bundle.getParcelable("CALENDAR_CONSTRAINTS_KEY");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        // Cloning the inflater with a ContextThemeWrapper applies themeResId to the inflated input
        // view without changing the host's theme.
        LayoutInflater themedInflater = inflater.cloneInContext(new ContextThemeWrapper(getContext(), themeResId));
        return dateSelector.onCreateTextInputView(themedInflater, group, bundle, calendarConstraints, new OnSelectionChangedListener<S>() {
            @Override
            public void onSelectionChanged(S selection) {
                // The listener collection is read on each selection, so listeners added after the
                // view was created still receive later changes.
                for (OnSelectionChangedListener<S> listener : MaterialDatePickerFragment.this.onSelectionChangedListeners) {
                    listener.onSelectionChanged(selection);
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt("THEME_RES_ID_KEY", themeResId);
        bundle.putParcelable("DATE_SELECTOR_KEY", dateSelector);
        bundle.putParcelable("CALENDAR_CONSTRAINTS_KEY", calendarConstraints);
    }
}
