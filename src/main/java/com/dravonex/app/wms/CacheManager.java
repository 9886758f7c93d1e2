package com.dravonex.app.wms;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Keeps byte arrays (photos) as files in the app's cache directory, one file per name.
 */
public class CacheManager {

    /**
     * Replaces any file of the same name; the stream is closed even when the write fails.
     */
    public static void cacheData(Context context, byte[] data, String name) throws IOException {
        FileOutputStream out = new FileOutputStream(new File(context.getCacheDir(), name));
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    /** Reads the whole file back; a missing file throws FileNotFoundException. */
    public static byte[] retrieveData(Context context, String name) throws IOException {
        return readFile(new File(context.getCacheDir(), name));
    }

    /**
     * Reads in 8 KB chunks to end of file, so the whole file ends up in memory.
     */
    static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * False when the file did not exist or could not be removed.
     */
    public static boolean deleteFile(Context context, String name) {
        return new File(context.getCacheDir(), name).delete();
    }

    /** Deletes everything inside dir; dir itself stays. */
    public static void clearDir(File dir) {
        File[] files = dir.listFiles();
        // listFiles gives null when dir is missing or not a directory.
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                // Emptied first because File.delete removes only empty directories.
                clearDir(f);
            }
            f.delete();
        }
    }

    /** Total size in bytes of the files under dir. */
    public static long getDirSize(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        if (files == null) {
            return 0;
        }
        for (File f : files) {
            // A directory counts by its contents, not by its own entry size.
            size += f.isDirectory() ? getDirSize(f) : f.length();
        }
        return size;
    }
}
