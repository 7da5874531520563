package com.dorvorix.notification.lockscreen.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File paths for the images that the picker hands back.
 */
public class UriUtils {

    /**
     * The file behind a file uri, or the file the media store keeps for a content uri; throws when
     * there is none.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        }
        throw new IllegalArgumentException("No file path for " + uri);
    }

    /**
     * For content that has no file of its own: a copy in the app's files, whose path is returned.
     * Each picked uri has its own copy, so a later pick leaves a background already set alone.
     */
    public static String getPathFallback(Context context, Uri uri) throws IOException {
        File copy = new File(context.getFilesDir(), "picked_background_" + Integer.toHexString(uri.toString().hashCode()));
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
        }
        return copy.getPath();
    }
}
