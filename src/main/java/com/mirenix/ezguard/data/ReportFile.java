package com.mirenix.ezguard.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Size;

import com.mirenix.ezguard.Helpers;
import com.mirenix.ezguard.utils.Media;

import io.sentry.core.Sentry;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

/**
 * Helper class for creating the files to be used for a report
 */
public class ReportFile {
    public String filePath;

    private byte[] byteArray;
    private boolean isVideoFile = false;
    private Bitmap.CompressFormat compressionFormat = Bitmap.CompressFormat.JPEG;
    public Context context;
    /**
     * Quality from 0 to 100, handed to Bitmap.compress.
     */
    private int compressionQuality = 70;
    private Size maxDimensions;
    private String existingFilePath;
    private String fileExtension = "jpg";

    /**
     * ReportFile constructor
     * @param c: Application context
     */
    public ReportFile(final Context c) {
        this.context = c;
    }

    /////////////////////////
    // Private methods

    /**
     * Captures a Bitmap and stores the data as byte[] compressing and resizing it if required
     * @param bitmap Bitmap to process
     */
    private void compressAndResizeBitmapAsByteArray(Bitmap bitmap) {
        // Checks if maximum rendering dimensions were set
        Bitmap bitmapToCompress = this.maxDimensions != null
                ? Media.resizeMaxDimensions(bitmap, this.maxDimensions.getWidth(), this.maxDimensions.getHeight())
                : bitmap;

        // Compression runs immediately and replaces any earlier byteArray. The format, quality and
        // maximum dimensions must already be set.
        ByteArrayOutputStream bytesOutputStream = new ByteArrayOutputStream();
        bitmapToCompress.compress(compressionFormat, compressionQuality, bytesOutputStream);
        byteArray = bytesOutputStream.toByteArray();
        try {
            bytesOutputStream.close();
        } catch (IOException e) {
            Sentry.captureException(e);
        }
    }

    /////////////////////////
    // Public static methods

    public static File getFileInstance(Context c, String filename) {
        // Keeps queued files in the app-private "queued_reports_files" directory, which getDir
        // creates if absent.
        File queuedReportsDirectory = c.getDir("queued_reports_files", Context.MODE_PRIVATE);
        return new File(queuedReportsDirectory, filename);
    }

    /////////////////////////
    // Public methods

    /**
     * Deletes file on disk
     */
    public void deleteFile() {
        if (existingFilePath != null) {
            // Only a file given through setExistingFilePath is removed, never a newly written one.
            // The logged flag is false if nothing was deleted.
            boolean deleted = new File(existingFilePath).delete();
            Helpers.EZLog.log(null, "f.delA", String.format("'pth': '%s', 'del': %s", this.existingFilePath, deleted));
        }
    }

    /**
     * Flushes byte array data to a file in the filesystem
     */
    public boolean processFileForStorage() {
        File newFile;
        // Checks if file already exists
        if (this.existingFilePath != null) {
            // Existing file. Checks for videos to not further process them
            if (this.isVideoFile) {
                // Videos stay where they are without being copied, filePath points at the
                // original, and byteArray is not used.
                this.filePath = this.existingFilePath;
                return true;
            }
            // The picture is recompressed and written back over its own path.
            newFile = new File(this.existingFilePath);

            // Processes existing picture --
            // Decodes the file as Bitmap and compresses it
            BitmapFactory.Options options = new BitmapFactory.Options();

            Bitmap bitmap = BitmapFactory.decodeFile(newFile.toString(), options);
            compressAndResizeBitmapAsByteArray(bitmap);
        } else {
            // Creates new file
            Random rnd = new Random();
            // nextInt(899999) gives 0 to 899998, so the id is always six digits (100000 to
            // 999998). For example, 1234567890123 + "482910" + ".jpg" gives
            // "1234567890123482910.jpg".
            Integer randomFileId = 100000 + rnd.nextInt(899999);

            // byteArray must already have been filled by a setter. The extension is "jpg" unless
            // changed.
            newFile = getFileInstance(context, System.currentTimeMillis() + randomFileId.toString() + "." + this.fileExtension);
        }
        // Set before writing, so filePath holds the path even when the write fails and false is
        // returned.
        this.filePath = newFile.toString();

        try {
            FileOutputStream fos = new FileOutputStream(newFile);
            fos.write(this.byteArray);
            fos.close();
            return true;
        } catch (IOException e) {
            Sentry.captureException(e);
        }
        return false;
    }

    /**
     * Sets the data from a media Bitmap
     * @param bitmap Bitmap data to process
     */
    public ReportFile setBitmapData(Bitmap bitmap) {
        // Call the compression and dimension setters before this one, since their values are
        // applied here.
        compressAndResizeBitmapAsByteArray(bitmap);
        return this;
    }

    /**
     * Sets the data from an existing byte array
     * @param data byte[] data to process
     */
    public ReportFile setBitmapDataFromByteArray(byte[] data) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        compressAndResizeBitmapAsByteArray(bitmap);
        return this;
    }

    /**
     * @param file File to set the byte array contents from
     */
    public ReportFile setByteArrayFromFile(File file) {
        // The extension follows the source file, so the stored copy keeps its type.
        this.fileExtension = FilenameUtils.getExtension(file.getPath());

        try {
            // If reading fails, byteArray keeps its previous value, or null if it was never set.
            this.byteArray = FileUtils.readFileToByteArray(file);
        } catch (IOException e) {
            Sentry.captureException(e);
        }
        return this;
    }

    /**
     * Sets compression format (For Bitmap)
     */
    public ReportFile setCompressionFormat(Bitmap.CompressFormat compressFormat) {
        this.compressionFormat = compressFormat;
        return this;
    }

    /**
     * Sets compression quality (For Bitmap)
     */
    public ReportFile setCompressionQuality(int quality) {
        this.compressionQuality = quality;
        return this;
    }

    /**
     * Sets the path of the existing file
     * @param path File path to use
     */
    public ReportFile setExistingFilePath(String path) {
        // Replaces any extension set earlier; call setFileExtension afterwards to override it.
        this.existingFilePath = path;
        this.fileExtension = FilenameUtils.getExtension(path);
        return this;
    }

    /**
     * Sets whether data is video
     * @param isVideo Whether the file is a video
     */
    public ReportFile setIsVideoFile(boolean isVideo) {
        // Only consulted when an existing file path is set.
        this.isVideoFile = isVideo;
        return this;
    }

    /**
     * Sets file extension
     * @param extension File extension without "." (e.g. "jpg", "mp4")
     */
    public ReportFile setFileExtension(String extension) {
        this.fileExtension = extension;
        return this;
    }

    /**
     * Sets maximum dimensions for rendering
     * @param size Maximum dimensions possible
     */
    public ReportFile setMaximumDimensions(Size size) {
        // Null means no resizing.
        this.maxDimensions = size;
        return this;
    }
}
