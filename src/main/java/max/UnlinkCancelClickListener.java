package max;

import android.content.DialogInterface;
import android.net.Uri;

/** The cancel button of the unlink dialog: the contact stays linked; the dialog just closes. */
public final class UnlinkCancelClickListener implements DialogInterface.OnClickListener {
    public final Uri lookupUri;

    public UnlinkCancelClickListener(Uri lookupUri) {
        this.lookupUri = lookupUri;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        ContactIntents.LOG.logUserAll("Cancelled unlink: ", lookupUri);
    }
}
