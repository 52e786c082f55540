/*
 * Makes the owner's drop-down list selection visible again when an item is selected; clearing the
 * selection does nothing.
 */
package max;

import android.view.View;
import android.widget.AdapterView;

public class DropdownItemSelectedListener implements AdapterView.OnItemSelectedListener {
    public final DropdownOwner owner;

    public DropdownItemSelectedListener(DropdownOwner owner) {
        this.owner = owner;
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // -1 is AdapterView's invalid position, and a null popup means there is no drop-down to
        // update.
        if (position != -1 && this.owner.popup != null) {
            this.owner.popup.setListSelectionHidden(false);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
