/*
 * Receives an avatar file path and sets up the main activity's toolbar profile image. The toolbar
 * image and its placeholder are always toggled as a pair, so one is visible and the other gone. A
 * signed-out flag or the "noAvatarPath" marker shows the placeholder; any other string is treated
 * as a file path and loaded into the toolbar image with Coil.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import android.view.View;
import android.widget.ImageView;

import coil.Coil;
import coil.request.ImageRequest;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;
import com.cysadex.main.frontend.MainActivity;

import java.io.File;

public final class ProfileImageUpdater<T> implements ServiceConsumer {
    public final MainActivity activity;

    public ProfileImageUpdater(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void accept(Object obj) {
        String avatarPath = (String) obj;
        // Checked first, so when signed out the placeholder shows whatever path arrives.
        if (AccountTypes.getBoolean("signed out", false)) {
            TaggedLogger log = MainActivity.LOG;
            ImageView imageView = (ImageView) this.activity.findViewCached(R.id.profileImageToolbar);
            Intrinsics.checkNotNullExpressionValue(imageView, "profileImageToolbar");
            // 8 is View.GONE and 0 is View.VISIBLE.
            imageView.setVisibility(8);
            imageView = (ImageView) this.activity.findViewCached(R.id.profileImagePlaceholder);
            Intrinsics.checkNotNullExpressionValue(imageView, "profileImagePlaceholder");
            imageView.setVisibility(0);
        } else if (Intrinsics.areEqual("noAvatarPath", avatarPath)) {
            TaggedLogger log = MainActivity.LOG;
            View view = this.activity.findViewCached(R.id.profileImageToolbar);
            Intrinsics.checkNotNullExpressionValue(view, "profileImageToolbar");
            view.setVisibility(8);
            view = this.activity.findViewCached(R.id.profileImagePlaceholder);
            Intrinsics.checkNotNullExpressionValue(view, "profileImagePlaceholder");
            view.setVisibility(0);
        } else {
            TaggedLogger log = MainActivity.LOG;
            ImageView imageView = (ImageView) this.activity.findViewCached(R.id.profileImageToolbar);
            Intrinsics.checkNotNullExpressionValue(imageView, "profileImageToolbar");
            imageView.setVisibility(0);
            imageView = (ImageView) this.activity.findViewCached(R.id.profileImagePlaceholder);
            Intrinsics.checkNotNullExpressionValue(imageView, "profileImagePlaceholder");
            imageView.setVisibility(8);
            // Looked up again because imageView was last pointed at the placeholder.
            imageView = (ImageView) this.activity.findViewCached(R.id.profileImageToolbar);
            Intrinsics.checkNotNullExpressionValue(imageView, "profileImageToolbar");
            ImageRequest request = new ImageRequest.Builder(imageView.getContext()).data(new File(avatarPath)).target(imageView).build();
            // enqueue returns at once; the image is set on the view when loading finishes.
            Coil.imageLoader(imageView.getContext()).enqueue(request);
        }
    }
}
