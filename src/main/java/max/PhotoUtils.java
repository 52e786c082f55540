package max;

import android.widget.ImageView;

import coil.Coil;
import coil.request.ImageRequest;

import java.io.File;

/**
 * Loads photo files into image views.
 */
public final class PhotoUtils {
    private PhotoUtils() {
    }

    /** Loads the image in the given file into the image view. */
    public static void loadImage(ImageView imageView, File file) {
        ImageRequest request = new ImageRequest.Builder(imageView.getContext()).data(file).target(imageView).build();
        Coil.imageLoader(imageView.getContext()).enqueue(request);
    }
}
