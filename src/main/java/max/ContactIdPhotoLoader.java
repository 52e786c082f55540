/*
 * Loads a contact's photo into an ImageView through Coil and picks a small or large placeholder by
 * the requested quality. load handles the no-contact case by showing only the placeholder
 * drawable. Otherwise loadContactPhoto requests the photo from the Contacts provider with rounded
 * corners and attaches a ContactPhotoCallback, which reissues the request at low quality when a
 * high-quality load fails.
 */
package max;

import org.koin.java.KoinJavaComponent;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import kotlin.jvm.internal.Intrinsics;
import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ImageView;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;

import coil.Coil;
import coil.ImageLoader;
import coil.request.ImageRequest;
import coil.transform.RoundedCornersTransformation;

public final class ContactIdPhotoLoader implements KoinComponent {
    public static final TaggedLogger logger = new TaggedLogger(ContactIdPhotoLoader.class);
    public static final ContactIdPhotoLoader INSTANCE = new ContactIdPhotoLoader();

    /**
     * Each style carries the drawable resource used as the placeholder during a photo load and as
     * the only image when no contact is given.
     */
    public enum PlaceholderStyle {
        TRANSPARENT_SMALL(R.drawable.small_contact_image_placeholder),
        SEMI_TRANSPARENT_LARGE(R.drawable.large_contact_image_placeholder);

        public final int placeholderRes;

        PlaceholderStyle(int res) {
            this.placeholderRes = res;
        }
    }

    public static final void load(Long contactId, ImageView imageView, boolean highQuality) {
        Intrinsics.checkNotNullParameter(imageView, "imageView");
        // highQuality true picks the large placeholder and false the small one.
        PlaceholderStyle placeholderStyle = highQuality ? PlaceholderStyle.SEMI_TRANSPARENT_LARGE : PlaceholderStyle.TRANSPARENT_SMALL;
        if (contactId != null) {
            INSTANCE.loadContactPhoto(imageView, placeholderStyle, contactId.longValue(), highQuality);
            return;
        }
        // Without a contact only the placeholder image is shown.
        int placeholderRes = placeholderStyle.placeholderRes;
        Context context = imageView.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "context");
        // Coil's shared loader for the view's context; enqueue runs the request asynchronously and
        // delivers the result to the view target.
        ImageLoader imageLoader = Coil.imageLoader(context);
        Context builderContext = imageView.getContext();
        Intrinsics.checkNotNullExpressionValue(builderContext, "context");
        ImageRequest.Builder builder = new ImageRequest.Builder(builderContext);
        builder.data(Integer.valueOf(placeholderRes));
        builder.target(imageView);
        imageLoader.enqueue(builder.build());
    }

    public final void loadContactPhoto(ImageView imageView, PlaceholderStyle placeholderStyle, long contactId, boolean highQuality) {
        String quality = highQuality ? "high" : "low";
        // Example: contactId 42 with highQuality true gives the Contacts content URI plus
        // /42/display_photo, and with false it ends in /42/photo.
        Uri withAppendedId = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        Intrinsics.checkNotNullExpressionValue(withAppendedId, "ContentUris.withAppended\u2026s.CONTENT_URI, contactId)");
        Uri withAppendedPath = Uri.withAppendedPath(withAppendedId, highQuality ? "display_photo" : "photo");
        Context context = imageView.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "context");
        ImageLoader imageLoader = Coil.imageLoader(context);
        Context builderContext = imageView.getContext();
        Intrinsics.checkNotNullExpressionValue(builderContext, "context");
        ImageRequest.Builder builder = new ImageRequest.Builder(builderContext);
        builder.data(withAppendedPath);
        builder.target(imageView);
        builder.placeholder(placeholderStyle.placeholderRes);
        // The same radius of 200 on every corner rounds the photo evenly.
        builder.transformations(new RoundedCornersTransformation(200.0f, 200.0f, 200.0f, 200.0f));
        // The callback receives every argument needed to reissue this request at low quality.
        builder.listener(new ContactPhotoCallback(placeholderStyle, quality, contactId, highQuality, imageView));
        imageLoader.enqueue(builder.build());
    }

    @Override // max.KoinComponent
    public Koin getKoin() {
        return KoinJavaComponent.getKoin();
    }
}
