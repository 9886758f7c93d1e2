package com.dravonex.app.wms;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap helpers for the photo screens.
 */
public class MyUtilities {

    /** Crops the centre square of the bitmap. */
    public static Bitmap squareImage(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Example: 400x300 gives a 300x300 crop starting at x 50, y 0.
        int size = Math.min(width, height);
        return Bitmap.createBitmap(bitmap, (width - size) / 2, (height - size) / 2, size, size);
    }

    /** Scales the bitmap to width x height, then rotates it by degrees. */
    public static Bitmap ResizeAndRotateBitmap(Bitmap bitmap, int width, int height, int degrees, boolean filter) {
        Matrix matrix = new Matrix();
        // Float division keeps the factor from being cut to zero. Scaling comes before rotation,
        // so 90 or 270 degrees gives height x width.
        matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, filter);
    }

    /** JPEG of the bitmap as Base64 without line breaks. */
    public static String EncodeBitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 100 keeps the most detail at the largest size.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        // NO_WRAP keeps the text on one line.
        return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
    }
}
