// Stand-in for the image cropper library (com.theartofdev.edmodo.cropper), written from the
// project's callers, with only the members they use: where the crop goes, the intent extra keys
// and the result the crop activity returns.
package com.theartofdev.edmodo.cropper;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public final class CropImage {
    /** Bundle extra of the launch intent, holding the source and the options. */
    static final String EXTRA_BUNDLE = "CROP_IMAGE_EXTRA_BUNDLE";
    /** Uri of the image to crop; when absent the user picks one. */
    static final String EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    /** CropImageOptions. */
    static final String EXTRA_OPTIONS = "CROP_IMAGE_EXTRA_OPTIONS";
    /** ActivityResult in the result intent. */
    static final String EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";

    /**
     * Where the next crop is written (set before launching CropImageActivity). When null the crop
     * goes to a file in the app's cache directory.
     */
    public static Uri pendingUri;

    private CropImage() {
    }

    /** The outcome of a crop: the uri the cropped image was written to. */
    public static final class ActivityResult implements Parcelable {
        private final Uri uri;

        public ActivityResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(uri, flags);
        }

        public static final Creator<ActivityResult> CREATOR = new Creator<ActivityResult>() {
            @Override
            public ActivityResult createFromParcel(Parcel in) {
                return new ActivityResult(in.readParcelable(Uri.class.getClassLoader()));
            }

            @Override
            public ActivityResult[] newArray(int size) {
                return new ActivityResult[size];
            }
        };
    }
}
