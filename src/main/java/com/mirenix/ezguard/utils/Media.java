/*
 * Builds the intents that let the user take a photo or video, or pick one from the gallery, and
 * turns the returned result into a downsampled, upright Bitmap. getMediaIntent chooses a new temp
 * file name in shared static state, and the capture intents write to that file in the external
 * cache through a FileProvider URI. getImageFromResult later uses the same name to tell a camera
 * result from a gallery pick, decodes the image in steps, and rotates it by its EXIF or MediaStore
 * orientation. A result must therefore be read before getMediaIntent is called again.
 */
package com.mirenix.ezguard.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.mirenix.ezguard.Helpers;
import com.mirenix.ezguard.R;

import io.sentry.core.Sentry;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class Media {
    /**
     * Set by getUriFromResult to the temp file path, and only read afterwards in a log message.
     */
    public static String filePath;
    /**
     * Rewritten on every getMediaIntent call. getTempFile, isCamera and getUriFromResult all
     * resolve the file through this name.
     */
    private static String TEMP_FILE_NAME = "mediaFile";
    private static final int DEFAULT_MIN_WIDTH_QUALITY = 300;

    /**
     * Adds one copy of the intent per activity that can handle it, each pinned to that activity's
     * package, so the chooser can list them as separate entries.
     */
    private static List<Intent> addIntentsToList(Context context, List<Intent> list, Intent intent) {
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);
        for(ResolveInfo resolveInfo: resInfo) {
            String packageName = resolveInfo.activityInfo.packageName;
            Intent targetedIntent = new Intent(intent);
            targetedIntent.setPackage(packageName);
            list.add(targetedIntent);
        }

        return list;
    }

    /**
     * Decodes the image at 1/scale resolution. It returns null when the URI cannot be opened or
     * the content cannot be decoded. The descriptor is closed in finally even when decoding
     * throws.
     */
    private static Bitmap decodeBitmap(Context context, Uri resUri, int scale) {
        BitmapFactory.Options dbo = new BitmapFactory.Options();

        dbo.inSampleSize = scale;

        AssetFileDescriptor afd = null;
        try {
            afd = context.getContentResolver().openAssetFileDescriptor(resUri, "r");
        } catch (FileNotFoundException e) {
            Helpers.EZLog.log("Med", "intent.uRIFileNf", String.format("'filePath': '%s', 'resUri': '%s', 'err': '%s'", filePath, resUri, e.getMessage()));
        } catch (RuntimeException e) {
            Sentry.captureException(e);
        }

        if (afd == null)
            return null;

        try {
            return BitmapFactory.decodeFileDescriptor(afd.getFileDescriptor(), null, dbo);
        } finally {
            try {
                afd.close();
            } catch (IOException e) {
                Sentry.captureException(e);
            }
        }
    }

    /**
     * The capture target is the temp file for the current TEMP_FILE_NAME, so it matches whatever
     * getMediaIntent last chose.
     */
    public static Intent getCaptureImageIntent(Context context) {
        Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        pictureIntent.putExtra("return-data", true);
        pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, getFileUri(context, getTempFile(context)));
        pictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        return pictureIntent;
    }

    public static Uri getFileUri(Context context, File filePath) {
        Uri uri = FileProvider.getUriForFile(
                context,
                "EZGuardFileProvider",
                filePath);

        Helpers.EZLog.log("Med", "file.uriReq", String.format("'filePath': '%s', 'returnedUri': '%s'", filePath.getAbsolutePath(), uri));
        return uri;
    }

    /**
     * Returns null both when the user cancelled and when decoding failed; only the failure shows
     * the error dialog.
     */
    public static Bitmap getImageFromResult(Context context, int resultCode, Intent data) {
        Bitmap rotatedBitmap = null;
        if (resultCode == Activity.RESULT_OK) {
            Uri resultUri = getUriFromResult(context, data);

            // decode a downsampled image to limit memory use
            Bitmap selectedImage = getImageResized(context, resultUri);

            if (selectedImage == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setIcon(R.drawable.ic_error_red_dialog_title)
                        .setTitle(R.string.media_add_error_title)
                        .setMessage(R.string.media_add_error_message)
                        .setPositiveButton(R.string.dismiss, null);
                AlertDialog dialog = builder.create();

                dialog.show();
                Helpers.applyCustomDialogDesign(context, dialog);

                return null;
            }

            // Camera results take their rotation from EXIF. Gallery picks take it from the
            // MediaStore orientation column.
            int rotation = getRotation(context, resultUri, isCamera(context, data));
            rotatedBitmap = rotate(selectedImage, rotation);
        }

        return rotatedBitmap;
    }

    /**
     * BitmapFactory rounds inSampleSize down to a power of two, so 5 and 3 decode at 1/4 and 1/2.
     * For example, a 1000 px wide image gives 250 px on the first pass, which is below 300. The
     * second pass gives 500 px, which is kept. If even full size stays narrower than 300, the last
     * decode is returned anyway. A null decode at any pass returns null.
     */
    private static Bitmap getImageResized(Context context, Uri selectedImageUri) {
        Bitmap bm;
        int[] sampleSizes = new int[] { 5, 3, 2, 1 };
        int i = 0;
        do {
            bm = decodeBitmap(context, selectedImageUri, sampleSizes[i]);
            if (bm == null)
                return null;

            i++;
        } while (bm.getWidth() < DEFAULT_MIN_WIDTH_QUALITY && i < sampleSizes.length);

        return bm;
    }

    public static Intent getMediaIntent(Context context, String title, boolean galleryEn, boolean picture, boolean video) {
        Helpers.EZLog.log("Med", "intent.bld", String.format("'galEn': %s, 'pic': %s, 'vid': %s", galleryEn, picture, video));
        Intent chooser = null;

        // A fresh timestamped name means each request writes a new file. The extension follows the
        // video flag, so when both picture and video are requested, both capture intents target
        // the same .mp4 file.
        TEMP_FILE_NAME = "mediaFile" + System.currentTimeMillis() + (video ? ".mp4" : ".jpg");
        List<Intent> intentList = new ArrayList<>();

        if (picture) {
            Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            pictureIntent.putExtra("return-data", true);
            pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, getFileUri(context, getTempFile(context)));
            pictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intentList = addIntentsToList(context, intentList, pictureIntent);

            if (galleryEn) {
                Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intentList = addIntentsToList(context, intentList, galleryIntent);
            }
        }

        if (video) {
            Intent videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            videoIntent.putExtra("return-data", true);
            // MediaStore reads this limit in seconds.
            videoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 5);
            videoIntent.putExtra(MediaStore.EXTRA_OUTPUT, getFileUri(context, getTempFile(context)));
            videoIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intentList = addIntentsToList(context, intentList, videoIntent);

            if (galleryEn) {
                Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                intentList = addIntentsToList(context, intentList, galleryIntent);
            }
        }

        // With no resolving activities the chooser stays null, and callers receive null.
        if (intentList.size() > 0) {
            // The last collected intent becomes the chooser's main target. The rest are passed as
            // extra initial entries.
            chooser = Intent.createChooser(intentList.remove(intentList.size() - 1), title);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[]{}));
        }

        return chooser;
    }

    private static int getRotation(Context context, Uri imageUri, boolean isCamera) {
        return (isCamera) ? getRotationFromCamera(context, imageUri) : getRotationFromGallery(context, imageUri);
    }

    private static int getRotationFromCamera(Context context, Uri imageFile) {
        int rotate = 0;
        try {

            // Before API 24 the EXIF is read from the temp file path. From API 24 it is read through a
            // stream from the content resolver.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                // Before API 24 the EXIF data is read straight from the temp file path rather than
                // through the content URI.
                context.getContentResolver().notifyChange(imageFile, null);
                ExifInterface exif = new ExifInterface(getTempFile(context).getPath());
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                // EXIF values other than 90, 180 and 270 (including mirrored ones) leave the
                // rotation at 0.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotate = 270;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotate = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotate = 90;
                        break;
                }
            } else {
                // Try-with-resources closes the stream after the EXIF data is read.
                try (InputStream inputStream = context.getContentResolver().openInputStream(imageFile)) {
                    ExifInterface exif = new ExifInterface(inputStream);
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotate = 270;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotate = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotate = 90;
                            break;
                    }
                }
            }

        } catch (IOException e) {
            Sentry.captureException(e);
        }
        return rotate;
    }

    /**
     * Returns 0 when the query fails, returns no row, or the URI has no orientation column.
     */
    private static int getRotationFromGallery(Context context, Uri imageUri) {
        int result = 0;
        String[] columns = { MediaStore.Images.Media.ORIENTATION };
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(imageUri, columns, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int orientationColumnIndex = cursor.getColumnIndex(columns[0]);
                result = cursor.getInt(orientationColumnIndex);
            }
        } catch (Exception e) {
            Sentry.captureException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * The name depends on TEMP_FILE_NAME at call time, so calls before and after getMediaIntent
     * refer to different files.
     */
    private static File getTempFile(final Context context) {
        return new File(context
                .getExternalCacheDir(),
                TEMP_FILE_NAME);
    }

    public static Uri getUriFromResult(Context context, Intent data) {
        File tempFile = getTempFile(context);
        filePath = tempFile.getPath();
        Boolean frCam = isCamera(context, data);
        // A camera result has its image in the temp file, which is reached through its
        // FileProvider URI; a gallery pick supplies its own URI in the result data.
        Uri resUri = frCam ? getFileUri(context, tempFile) : data.getData();

        Helpers.EZLog.log("Med", "intent.gUriFrRes", String.format("'filePath': '%s', 'frCam': %s, 'resUri': '%s'", filePath, frCam, resUri));

        return resUri;
    }

    public static boolean isCamera(Context context, Intent data) {
        File tempFile = getTempFile(context);
        // Counts as a camera result when there is no result data, no URI, or a URI that contains
        // the temp file name.
        return (data == null || data.getData() == null || data.getData().toString().contains(FilenameUtils.getName(tempFile.getPath())));
    }

    /**
     * Scales the bitmap to fit inside maxWidth by maxHeight while keeping its aspect ratio. For
     * example, 4000x3000 into 1000x1000 gives ratios 1.33 and 1.0, so the width stays 1000 and the
     * height becomes 1000 / 1.33 = 750. If either limit is zero or negative, the bitmap is
     * returned unchanged.
     */
    public static Bitmap resizeMaxDimensions(Bitmap bitmapToResize, int maxWidth, int maxHeight) {
        if (maxHeight > 0 && maxWidth > 0) {
            int width = bitmapToResize.getWidth();
            int height = bitmapToResize.getHeight();
            float ratioBitmap = (float) width / (float) height;
            float ratioMax = (float) maxWidth / (float) maxHeight;

            int finalWidth = maxWidth;
            int finalHeight = maxHeight;
            if (ratioMax > ratioBitmap) {
                finalWidth = (int) ((float)maxHeight * ratioBitmap);
            } else {
                finalHeight = (int) ((float)maxWidth / ratioBitmap);
            }

            bitmapToResize = Bitmap.createScaledBitmap(bitmapToResize, finalWidth, finalHeight, true);
            return bitmapToResize;
        } else {
            return bitmapToResize;
        }
    }

    /**
     * A new bitmap is created only for a non-zero angle; otherwise the same object is returned.
     */
    private static Bitmap rotate(Bitmap bitmap, int rotationAngleDegree) {
        if (rotationAngleDegree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotationAngleDegree);

            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        return bitmap;
    }
}
