/*
 * Click handler for one options item: passes the profile of the UiModel captured at construction
 * to the adapter's profileListener.
 */
package max;

import android.view.View;

public final class ItemClickListener implements View.OnClickListener {
    public final IcmOptionsAdapter accept;
    public final IcmOptionsFragment.UiModel apply;

    public ItemClickListener(IcmOptionsAdapter icmOptionsAdapter, IcmOptionsFragment.UiModel uiModel) {
        this.accept = icmOptionsAdapter;
        this.apply = uiModel;
    }

    @Override
    public final void onClick(View view) {
        this.accept.profileListener.invoke(this.apply.getProfile());
    }
}
