package max;

import android.net.Uri;

/** Names the contact whose details are shown: its lookup URI. */
public final class ContactReference {
    public final Uri lookupUri;

    public ContactReference(Uri lookupUri) {
        this.lookupUri = lookupUri;
    }

    @Override
    public String toString() {
        return "ContactReference(" + lookupUri + ")";
    }
}
