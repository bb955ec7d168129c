/*
 * Turns an image Uri into a file path: a file Uri gives its own path, and a content Uri is asked
 * for the media store's data column.
 */
package com.dornelor.qrscanner.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The file path of a picked or shared image.
 */
public class UriUtils {

    /**
     * A file Uri's path, or a content Uri's file as the media store names it; null when neither.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equals(uri.getScheme())) {
            // Try-with-resources closes the cursor on every return. A null or empty cursor gives
            // null, and so does a provider that throws, for example over the column.
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (RuntimeException e) {
                return null;
            }
        }
        return null;
    }
}
