// Stand-in for the image cropper library (com.theartofdev.edmodo.cropper), written from the
// project's callers, with only the members they use. Without a source uri it asks another app for
// an image (ACTION_GET_CONTENT), then cuts the largest centred piece of the options' aspect ratio
// out of it, writes that as a JPEG to CropImage.pendingUri (or a cache file) and returns
// RESULT_OK with a CropImage.ActivityResult naming where it went. Anything else returns
// RESULT_CANCELED.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    private static final String TAG = "CropImageActivity";
    private static final int PICK_IMAGE_REQUEST = 200;
    /** Longest side the picked image is decoded at, to keep memory use bounded. */
    private static final int MAX_DECODE_SIZE = 2048;

    private CropImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra(CropImage.EXTRA_BUNDLE);
        Uri source = null;
        if (bundle != null) {
            bundle.setClassLoader(CropImageOptions.class.getClassLoader());
            source = bundle.getParcelable(CropImage.EXTRA_SOURCE);
            options = bundle.getParcelable(CropImage.EXTRA_OPTIONS);
        }
        if (options == null) {
            options = new CropImageOptions();
        }
        if (savedInstanceState != null) {
            return;
        }
        if (source != null) {
            cropAndFinish(source);
        } else {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT)
                    .setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(pick, PICK_IMAGE_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE_REQUEST) {
            return;
        }
        Uri picked = data == null ? null : data.getData();
        if (resultCode == RESULT_OK && picked != null) {
            cropAndFinish(picked);
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void cropAndFinish(Uri source) {
        try {
            Uri output = CropImage.pendingUri;
            if (output == null) {
                output = Uri.fromFile(new File(getCacheDir(), "cropped.jpg"));
            }
            Bitmap cropped = crop(decode(source));
            try (OutputStream out = getContentResolver().openOutputStream(output)) {
                if (out == null || !cropped.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                    throw new IOException("Cannot write cropped image to " + output);
                }
            }
            Intent result = new Intent();
            result.putExtra(CropImage.EXTRA_RESULT, new CropImage.ActivityResult(output));
            setResult(RESULT_OK, result);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Cropping " + source + " failed", e);
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private Bitmap decode(Uri source) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_DECODE_SIZE) {
            sample *= 2;
        }
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = sample;
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in, null, decode);
        }
        if (bitmap == null) {
            throw new IOException("Not an image: " + source);
        }
        return bitmap;
    }

    /** The largest centred piece of the fixed aspect ratio, or the whole image when none is fixed. */
    private Bitmap crop(Bitmap image) {
        int width = image.getWidth();
        int height = image.getHeight();
        if (!options.fixAspectRatio || options.aspectRatioX <= 0 || options.aspectRatioY <= 0) {
            return image;
        }
        int cropWidth = width;
        int cropHeight = (int) ((long) width * options.aspectRatioY / options.aspectRatioX);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = (int) ((long) height * options.aspectRatioX / options.aspectRatioY);
        }
        cropWidth = Math.max(1, cropWidth);
        cropHeight = Math.max(1, cropHeight);
        return Bitmap.createBitmap(image, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
    }
}
