package com.dravonex.app.wms;

import android.graphics.Bitmap;

/**
 * One photo of a photo grid: its thumbnail, its tag and the cache file name of the full picture.
 */
public class PhotoItem {
    private final Bitmap image;
    private final String title;
    private final String imageFile;

    /**
     * Holds only the thumbnail; the full picture is read from the cache file named by imageFile.
     */
    public PhotoItem(Bitmap image, String title, String imageFile) {
        this.image = image;
        this.title = title;
        this.imageFile = imageFile;
    }

    public Bitmap getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getImageFile() {
        return imageFile;
    }
}
