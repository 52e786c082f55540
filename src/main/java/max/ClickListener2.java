package max;

import android.view.View;

/** A tap on an email address writes to it. */
public final class ClickListener2 implements View.OnClickListener {
    public final ContactDetailsAdapter adapter;
    public final String email;

    public ClickListener2(ContactDetailsAdapter adapter, String email) {
        this.adapter = adapter;
        this.email = email;
    }

    @Override
    public void onClick(View view) {
        ContactDetailsAdapter.LOG.logUserAll("Clicked on email ", email);
        adapter.emailHelper.sendEmail(email);
    }
}
