/*
 * Reports a tap on a detail row by passing the bound DetailItem to the clickListener read from the
 * row's ViewHolder at the moment of the click.
 */
package max;

import android.view.View;

public final class DetailClickListener implements View.OnClickListener {
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.holder.clickListener.onItemClicked(this.contact);
    }

    public DetailClickListener(DetailListAdapter.ViewHolder viewHolder, DetailItem detailItem) {
        this.holder = viewHolder;
        this.contact = detailItem;
    }

    public final DetailListAdapter.ViewHolder holder;

    public final DetailItem contact;
}
