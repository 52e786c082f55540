/*
 * Coil listener for contact photo requests made by ContactIdPhotoLoader. It keeps the request's
 * arguments so that a failed high-quality load can be reissued at low quality, and it logs
 * successful loads.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import android.widget.ImageView;

import coil.request.ImageRequest;
import coil.request.ImageResult;

public final class ContactPhotoCallback implements ImageRequest.Listener {
    public final long contactId;
    public final boolean highQuality;
    public final ImageView imageView;
    public final ContactIdPhotoLoader.PlaceholderStyle placeholderStyle;
    /**
     * Either "high" or "low"; read here only by the success log message.
     */
    public final String quality;

    public ContactPhotoCallback(ContactIdPhotoLoader.PlaceholderStyle placeholderStyle2, String quality2, long contactId2, boolean highQuality2, ImageView imageView2) {
        this.placeholderStyle = placeholderStyle2;
        this.quality = quality2;
        this.contactId = contactId2;
        this.highQuality = highQuality2;
        this.imageView = imageView2;
    }

    /**
     * Start and cancel need no handling, so only the parameter checks run.
     */
    @Override
    public void onStart(ImageRequest request) {
        Intrinsics.checkNotNullParameter(request, "request");
    }

    @Override
    public void onCancel(ImageRequest request) {
        Intrinsics.checkNotNullParameter(request, "request");
    }

    @Override
    public void onError(ImageRequest request, Throwable throwable) {
        Intrinsics.checkNotNullParameter(request, "request");
        Intrinsics.checkNotNullParameter(throwable, "throwable");
        // The retry passes highQuality false, so its own callback will not retry again, and a
        // failed low-quality load triggers nothing further here.
        if (this.highQuality) {
            // Falls back to the low quality thumbnail.
            ContactIdPhotoLoader loader = ContactIdPhotoLoader.INSTANCE;
            ContactIdPhotoLoader.logger.warn(CommonUtils.newStringBuilder("Failed to load high quality contact photo for ").append(this.contactId).append(", ").append("try loading low quality instead").toString());
            loader.loadContactPhoto(this.imageView, this.placeholderStyle, this.contactId, false);
        }
    }

    @Override
    public void onSuccess(ImageRequest request, ImageResult.Metadata metadata) {
        Intrinsics.checkNotNullParameter(request, "request");
        Intrinsics.checkNotNullParameter(metadata, "metadata");
        // Success is logged at warn level with the quality and the contact id, for example "Loaded
        // low quality contact photo for 42".
        ContactIdPhotoLoader.logger.warn(CommonUtils.newStringBuilder("Loaded ").append(this.quality).append(" quality contact photo for ").append(this.contactId).toString());
    }
}
