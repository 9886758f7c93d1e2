package com.dravonex.app.wms;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Takes one picture with the device camera into a file and caches its JPEG bytes under
 * "TempCameraProcess" for the caller. Ends with RESULT_OK, or RESULT_CANCELED when the camera
 * returns no picture.
 */
public class CameraProcess extends Activity {

    /**
     * Checked in onActivityResult so other results are ignored.
     */
    private static final int CAPTURE_IMAGE = 1;
    File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixed path, rebuilt after a re-creation, so onActivityResult reads the same file the
        // camera wrote.
        photoFile = new File(Environment.getExternalStorageDirectory(), "PhotoTemp.jpg");

        // After a re-creation the camera has already been started.
        if (savedInstanceState == null) {
            photoFile.getParentFile().mkdirs();
            // The old file goes first, so a length above zero later proves a new picture was
            // written.
            photoFile.delete();
            Uri uri = Uri.fromFile(photoFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // Android turns the file Uri into a media Uri for the camera; with no media provider
            // (as under test) that fails, so the file Uri is then passed as it is.
            if (getPackageManager().resolveContentProvider(MediaStore.AUTHORITY, 0) == null) {
                intent.setClipData(ClipData.newRawUri("", uri));
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            try {
                startActivityForResult(intent, CAPTURE_IMAGE);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "No camera", Toast.LENGTH_SHORT).show();
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != CAPTURE_IMAGE) {
            return;
        }
        int result = RESULT_CANCELED;
        // A missing or empty file counts as no picture even when the camera reports OK.
        if (resultCode == RESULT_OK && photoFile.length() > 0) {
            try {
                // Overwrites the picture cached under this name by any earlier call.
                CacheManager.cacheData(this, CacheManager.readFile(photoFile), "TempCameraProcess");
                result = RESULT_OK;
            } catch (IOException e) {
                Toast.makeText(this, "Picture was not taken", Toast.LENGTH_SHORT).show();
            }
        }
        // Removed in every case; the bytes survive only in the cache file.
        photoFile.delete();
        setResult(result);
        finish();
    }
}
