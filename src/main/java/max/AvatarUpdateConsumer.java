/*
 * Keeps the settings screen's avatar views in step with a path string it receives, showing either
 * the loaded image with its change-photo icon or the placeholder alone. The signed-out flag is
 * checked before the path, so while signed out the placeholder shows no matter which path arrives.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import android.view.View;
import android.widget.ImageView;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;

import java.io.File;

/**
 * Consumer that accepts the file path of a new avatar and updates the avatar image view
 * to show the new image. A path of {@code "noAvatarPath"}, or being signed out, shows the
 * placeholder avatar.
 */
public final class AvatarUpdateConsumer<T> implements ServiceConsumer {
    /**
     * Screen whose avatar views are looked up by id on every accept call; each lookup must find a
     * view, or the null check after it throws.
     */
    public final SettingsFragment fragment;

    public AvatarUpdateConsumer(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public void accept(Object obj) {
        // The value is taken to be a String path; any other type fails this cast.
        String str = (String) obj;
        // The stored flag defaults to false when absent, so the path decides the views unless
        // signed out is explicitly set.
        boolean signedOut = AccountTypes.getBoolean("signed out", false);
        if (signedOut) {
            ImageView imageView = (ImageView) this.fragment.findViewCached(R.id.avatarImageView);
            Intrinsics.checkNotNullExpressionValue(imageView, "avatarImageView");
            imageView.setVisibility(View.GONE);
            ImageView imageView2 = (ImageView) this.fragment.findViewCached(R.id.avatarChangePhotoIcon);
            Intrinsics.checkNotNullExpressionValue(imageView2, "avatarChangePhotoIcon");
            imageView2.setVisibility(View.GONE);
            ImageView imageView3 = (ImageView) this.fragment.findViewCached(R.id.avatarPlaceholder);
            Intrinsics.checkNotNullExpressionValue(imageView3, "avatarPlaceholder");
            imageView3.setVisibility(View.VISIBLE);
        } else if (Intrinsics.areEqual("noAvatarPath", str)) {
            ImageView imageView4 = (ImageView) this.fragment.findViewCached(R.id.avatarImageView);
            Intrinsics.checkNotNullExpressionValue(imageView4, "avatarImageView");
            imageView4.setVisibility(View.GONE);
            ImageView imageView5 = (ImageView) this.fragment.findViewCached(R.id.avatarChangePhotoIcon);
            Intrinsics.checkNotNullExpressionValue(imageView5, "avatarChangePhotoIcon");
            imageView5.setVisibility(View.GONE);
            ImageView imageView6 = (ImageView) this.fragment.findViewCached(R.id.avatarPlaceholder);
            Intrinsics.checkNotNullExpressionValue(imageView6, "avatarPlaceholder");
            imageView6.setVisibility(View.VISIBLE);
        } else {
            // Any other string is treated as a file path: image and icon become visible and the
            // placeholder is hidden.
            ImageView imageView7 = (ImageView) this.fragment.findViewCached(R.id.avatarImageView);
            Intrinsics.checkNotNullExpressionValue(imageView7, "avatarImageView");
            imageView7.setVisibility(View.VISIBLE);
            ImageView imageView8 = (ImageView) this.fragment.findViewCached(R.id.avatarChangePhotoIcon);
            Intrinsics.checkNotNullExpressionValue(imageView8, "avatarChangePhotoIcon");
            imageView8.setVisibility(View.VISIBLE);
            ImageView imageView9 = (ImageView) this.fragment.findViewCached(R.id.avatarPlaceholder);
            Intrinsics.checkNotNullExpressionValue(imageView9, "avatarPlaceholder");
            imageView9.setVisibility(View.GONE);
            ImageView imageView10 = (ImageView) this.fragment.findViewCached(R.id.avatarImageView);
            Intrinsics.checkNotNullExpressionValue(imageView10, "avatarImageView");
            // The image view is already visible, so the loaded picture takes the placeholder's
            // place.
            PhotoUtils.loadImage(imageView10, new File(str));
        }
    }
}
