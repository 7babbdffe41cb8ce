/*
 * Tests media capture in the older incident report. Pictures, audio and video must end up as files
 * in the report's folder. A recorder that cannot prepare must close the camcorder. A gallery pick
 * from a provider with no file paths must fill a slot. The system camera path must keep only a
 * picture the camera app added. ClipWritingRecorder makes Robolectric's MediaRecorder create,
 * check and fill its output file like a phone. Gallery plays the media store for the system-camera
 * test, and the set-up registers a back camera with a camcorder profile before each test.
 */
package com.zalbenex.ezguard_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J22, media capture: the older report's pictures (in-app camera), audio (microphone) and video (camcorder) land in its folder. */
@Config(shadows = OlderMediaTest.ClipWritingRecorder.class)
public class OlderMediaTest extends OlderScreensTestBase {

    /**
     * The phone's recorder opens its output file in prepare, starts only once prepared, and leaves
     * the clip it recorded in the output file (Robolectric's does none of these).
     */
    @Implements(MediaRecorder.class)
    public static class ClipWritingRecorder extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void prepare() {
            // Opening the output first makes a path in a missing folder fail in prepare, before
            // the shadow's state moves to prepared. recorderThatCannotPrepareClosesTheCamcorder
            // depends on this.
            openOutput(getOutputPath());
            super.prepare();
        }

        /** Throws the IOException that MediaRecorder.prepare declares and this shadow's signature does not. */
        @SuppressWarnings("unchecked")
        private static <E extends Exception> void openOutput(String path) throws E {
            // E is inferred as an unchecked type at the call site, and the cast is erased. The
            // IOException therefore leaves prepare unchanged even though prepare declares no
            // checked exception.
            try {
                new FileOutputStream(path).close();
            } catch (IOException e) {
                throw (E) e;
            }
        }

        @Implementation
        @Override
        protected void start() {
            // Starting before prepare throws IllegalStateException, so a call order the phone
            // would reject also fails here.
            if (getState() != STATE_PREPARED) {
                throw new IllegalStateException();
            }
            super.start();
        }

        @Implementation
        @Override
        protected void stop() {
            // After the shadow stops, the output is overwritten with 2048 zero bytes, so the clip
            // file is never empty.
            super.stop();
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(new byte[2048]);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The phone's gallery: the media store's pictures, newest (highest _id) first. */
    public static class Gallery extends ContentProvider {
        /**
         * Each row is {_id, file path}. The id is the list size plus one at the time the picture
         * is added, so with no deletes the first picture is 1.
         */
        final List<Object[]> pictures = new ArrayList<>();

        File add(String name) {
            // Each picture is a 512-byte file in the public DCIM folder, whose parent folder is
            // created if missing.
            File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name);
            f.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(new byte[512]);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            pictures.add(new Object[]{pictures.size() + 1, f.getPath()});
            return f;
        }

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the requested columns are filled: _id and the data path, with null for any
            // other. Selection and order are ignored, and rows always come back newest first by
            // walking the list backwards.
            MatrixCursor c = new MatrixCursor(projection);
            for (int i = pictures.size() - 1; i >= 0; i--) {
                Object[] row = new Object[projection.length];
                for (int k = 0; k < projection.length; k++)
                    row[k] = projection[k].equals(BaseColumns._ID) ? pictures.get(i)[0] : projection[k].equals(MediaStore.Images.ImageColumns.DATA) ? pictures.get(i)[1] : null;
                c.addRow(row);
            }
            return c;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Only a selection of exactly the form "_id=N" matches, and the args are ignored. For
            // example, "_id=2" removes the row with id 2 and returns 1; no match returns 0.
            return pictures.removeIf(p -> selection.equals(BaseColumns._ID + "=" + p[0])) ? 1 : 0;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The phone has a back camera with a camcorder profile. */
    @Before
    public void backCamera() {
        // Camera 0 is back-facing and gets a QCIF (176 by 144) MPEG-4 profile, so the camcorder
        // screen finds a camera and a profile.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_QCIF,
                ShadowCamcorderProfile.createProfile(30, CamcorderProfile.QUALITY_QCIF, MediaRecorder.OutputFormat.MPEG_4,
                        MediaRecorder.VideoEncoder.H264, 64000, 15, 176, 144, MediaRecorder.AudioEncoder.AAC, 12200, 8000, 1));
    }

    /**
     * The slot opens a source dialog where Camera is preset, so OK goes to the in-app camera. The
     * caller then taps Done in the picture viewer.
     */
    private void takePhoto(int slot) {
        host.click(slot);
        tapInDialog("OK");   // "Camera" is the preset choice
        host.tap("Take photo");
    }

    @Test
    public void reportKeepsPicturesAudioAndVideoInItsFolder() throws Exception {
        olderMainCached();
        Activity report = start(IncidentReportActivity.class, new Intent().putExtra("compannyData", companyData())
                .putExtra(IncidentReportActivity.VideoSettings, "{\"quality\":2,\"max_size\":500000,\"max_length\":10}"));

        // Slot 1 is taken, retaken and later deleted, and slot 2 is kept. Only slot 2's picture
        // should remain, as _image_summary2.png.
        host.tap("Pictures");
        takePhoto(R.id.take_four_images_button_container_line_1_1);
        host.tap("Retake");   // the viewer goes back to the camera
        assertTrue(host.current() instanceof TakePhotoActivity);
        host.tap("Take photo");
        host.tap("Done");
        takePhoto(R.id.take_four_images_button_container_line_1_2);
        host.tap("Done");
        host.click(R.id.take_four_images_button_container_line_1_1_delete);   // the first one is dropped again
        host.tap("Done");

        host.tap("Audio");
        // The record button gets a touch held for 300 ms at (10, 10), which records an audio clip.
        touch(host.current().findViewById(R.id.audio_record_record_button), 300, new float[]{10, 10});
        host.tap("Done");

        host.click(R.id.incident_new_row_5_4_last_screen_video);
        assertTrue(host.current() instanceof VideoRecorderActivity);   // nothing recorded yet: the camcorder opens at once
        host.tap("Record");
        host.tap("Done");
        host.tap("Done");

        host.tap("Select priority");
        choose(listOf(host.current()), "High");
        host.tap("Select type");
        choose(listOf(host.current()), "Theft");
        host.tap("Send");
        tapInDialog("OK");
        assertEquals(Activity.RESULT_OK, shadowOf(report).getResultCode());
        // Sorting makes the order audio, image, video. Exactly three files shows that the deleted
        // first picture left no file behind.
        String[] files = new File(shadowOf(report).getResultIntent().getStringExtra("PathToFiles")).list();
        Arrays.sort(files);
        assertEquals(3, files.length);
        assertTrue(files[0], files[0].endsWith("_audio_recorder.mp3"));
        assertTrue(files[1], files[1].endsWith("_image_summary2.png"));
        assertTrue(files[2], files[2].endsWith("_video_recorder.mp4"));
    }

    @Test
    public void recorderThatCannotPrepareClosesTheCamcorder() {
        Activity camcorder = start(VideoRecorderActivity.class,
                new Intent().putExtra(VideoRecorderActivity.Path, new File(host.app.getFilesDir(), "no-such-folder/clip.mp4").getPath()));
        host.tap("Record");
        assertTrue(camcorder.isFinishing());
    }

    @Test
    public void galleryPictureFromAProviderWithoutFilePathsFillsTheSlot() throws Exception {
        // A real JPEG is written to the external cache. The picking app returns it as a
        // FileProvider content URI, which has no file path the app can read directly.
        File picked = new File(host.app.getExternalCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        host.otherApps.put(Intent.ACTION_PICK, i -> new Intent().setData(FileProvider.getUriForFile(host.app, "EZGuardFileProvider", picked)));
        Activity pictures = start(TakeFourPicturesActivity.class,
                new Intent().putExtra(IncidentReportActivity.TempDirectoryPath, "GalleryTest").putExtra("TempFileName", "1_"));
        host.click(R.id.take_four_images_button_container_line_1_1);
        tapInDialog("Gallery");
        // Gallery is chosen in the source dialog, and OK confirms that choice.
        tapInDialog("OK");
        host.tap("Done");
        assertEquals(1, shadowOf(pictures).getResultIntent().getStringArrayExtra(TakeFourPicturesActivity.ImageResultPath).length);
    }

    @Test
    public void systemCameraPictureIsTakenFromTheGalleryOnlyWhenTheCameraAddedOne() {
        // The provider is registered under the media store's authority, so the app's media store
        // queries and deletes reach it. holiday.jpg is a picture that was there beforehand.
        Gallery gallery = Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY).get();
        File holiday = gallery.add("holiday.jpg");
        // No phone data is stored, so the older app leaves the photo to the phone's camera app.
        host.otherApps.put(MediaStore.ACTION_IMAGE_CAPTURE, i -> { gallery.add("camera.jpg"); return new Intent(); });
        Activity saved = start(TakePhotoActivity.class, new Intent());
        assertEquals(Activity.RESULT_OK, shadowOf(saved).getResultCode());
        assertTrue(new File(shadowOf(saved).getResultIntent().getStringExtra(TakePhotoActivity.FilePath)).exists());
        // The gallery count is back to 1 after camera.jpg was added, so the picture the camera app
        // added was taken over and removed from the gallery.
        assertEquals(1, gallery.pictures.size());

        host.otherApps.put(MediaStore.ACTION_IMAGE_CAPTURE, i -> new Intent());   // this camera app keeps its picture out of the gallery
        Activity unsaved = start(TakePhotoActivity.class, new Intent());
        // With nothing added to the gallery, the screen cancels and the earlier holiday picture is
        // left untouched.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unsaved).getResultCode());
        assertTrue(holiday.exists());
        assertEquals(1, gallery.pictures.size());
    }
}
