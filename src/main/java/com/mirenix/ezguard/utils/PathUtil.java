/*
 * Turns an Android Uri into a filesystem path string, or null when it cannot. getPath first
 * rewrites storage-access document URIs: primary external storage documents map straight to a
 * path, download documents become a content URI with a numeric id, and media documents become a
 * MediaStore collection URI plus an _id selection. A content URI is then queried for its data
 * column and a file URI yields its own path. Failures are reported to Sentry instead of being
 * thrown.
 */
package com.mirenix.ezguard.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import io.sentry.core.Sentry;

public class PathUtil {
    public static String getPath(Context context, Uri uri) throws java.net.URISyntaxException {
        String selection = null;
        String[] selectionArgs = null;
        // Document URIs are resolved to a file path or a queryable content URI first
        if (DocumentsContract.isDocumentUri(context.getApplicationContext(), uri)) {
            if (isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // Document ids here take the form volume:relative path, so "primary:DCIM/a.jpg"
                // gives the external storage directory followed by /DCIM/a.jpg, and any other
                // volume returns null.
                final String split[] = docId.split(":");
                if ("primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                return null;
            } else if (isDownloadsDocument(uri)) {
                final String id = DocumentsContract.getDocumentId(uri);
                try {
                    // A non-numeric id makes Long.valueOf throw, which is reported and ends the
                    // lookup with null.
                    uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                } catch (NumberFormatException e) {
                    Sentry.captureException(e);
                    return null;
                }
            } else if (isMediaDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String split[] = docId.split(":");
                final String type = split[0];
                if ("image".equals(type)) {
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                // For an id such as "image:42" the query targets the images collection with
                // _id=42; for every other URI, selection and selectionArgs stay null.
                selection = "_id=?";
                selectionArgs = new String[]{
                        split[1]
                };
            }
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {
                    MediaStore.Images.Media.DATA
            };
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                        null);
                // A null cursor or a missing data column throws here, and the catch reports it.
                // The method then falls through to return null, as it also does for an empty
                // result.
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            } catch (Exception e) {
                Sentry.captureException(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }
}
