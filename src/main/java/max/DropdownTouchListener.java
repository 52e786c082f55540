/*
 * Touch listener that toggles an AutoCompleteTextView's dropdown through DropdownDelegate when a
 * finger lifts.
 */
package max;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

public class DropdownTouchListener implements View.OnTouchListener {
    public final DropdownDelegate controller;
    public final AutoCompleteTextView autoCompleteView;

    public DropdownTouchListener(DropdownDelegate controller, AutoCompleteTextView textView) {
        this.controller = controller;
        autoCompleteView = textView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_UP acts; dropdownPending is cleared, when the dropdown is showing, before
        // toggleDropdown runs.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (this.controller.isDropdownShown()) {
                this.controller.dropdownPending = false;
            }

            DropdownDelegate.toggleDropdown(this.controller, autoCompleteView);
        }
        // Returning false leaves the event unconsumed, so the view still does its own touch
        // handling.
        return false;
    }
}
