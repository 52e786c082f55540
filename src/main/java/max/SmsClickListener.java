/*
 * Click listener for one phone number: on click it logs the number at debug level and asks the
 * adapter's smsHelper to send an SMS for the adapter's contact and that number.
 */
package max;

import android.view.View;

import java.util.Objects;

public final class SmsClickListener implements View.OnClickListener {
    public final String number;
    public final ContactDetailsAdapter presenter;

    @Override
    public final void onClick(View view) {
        ContactDetailsAdapter adapter = this.presenter;
        String number = this.number;
        Objects.requireNonNull(adapter);
        ContactDetailsAdapter.LOG.debug("Clicked on SMS " + number);
        adapter.smsHelper.sendSms(adapter.contactId, number);
    }

    public SmsClickListener(ContactDetailsAdapter presenter, String number) {
        this.presenter = presenter;
        this.number = number;
    }
}
