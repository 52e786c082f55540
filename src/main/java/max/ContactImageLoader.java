package max;

import android.widget.ImageView;

import org.koin.java.KoinJavaComponent;

/**
 * Shows the photo of the contact a phone number belongs to; with no such contact, only the
 * placeholder.
 */
public final class ContactImageLoader {
    private ContactImageLoader() {
    }

    public static void load(ImageView imageView, String number, boolean highQuality) {
        ContactLookupEntry entry = number == null ? null
                : KoinJavaComponent.get(ContactNumberLookup.class).findContact(number);
        ContactIdPhotoLoader.load(entry != null ? Long.valueOf(entry.contactId) : null, imageView, highQuality);
    }
}
