/*
 * Each listener is bound to one adapter and one address; a click logs the address through the
 * adapter's logger, then hands it to the adapter's emailHelper.
 */
package max;

import android.view.View;

/** A tap on an email address writes to it. */
public final class EmailClickListener implements View.OnClickListener {
    public final ContactDetailsAdapter adapter;
    public final String email;

    public EmailClickListener(ContactDetailsAdapter adapter, String email) {
        this.adapter = adapter;
        this.email = email;
    }

    @Override
    public void onClick(View view) {
        ContactDetailsAdapter.LOG.logUserAll("Clicked on email ", email);
        adapter.emailHelper.sendEmail(email);
    }
}
