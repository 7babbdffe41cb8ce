package com.zalbenex.ezguard_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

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
            openOutput(getOutputPath());
            super.prepare();
        }

        /** Throws the IOException that MediaRecorder.prepare declares and this shadow's signature does not. */
        @SuppressWarnings("unchecked")
        private static <E extends Exception> void openOutput(String path) throws E {
            try {
                new FileOutputStream(path).close();
            } catch (IOException e) {
                throw (E) e;
            }
        }

        @Implementation
        @Override
        protected void start() {
            if (getState() != STATE_PREPARED) {
                throw new IllegalStateException();
            }
            super.start();
        }

        @Implementation
        @Override
        protected void stop() {
            super.stop();
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(new byte[2048]);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The phone has a back camera with a camcorder profile. */
    @Before
    public void backCamera() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_QCIF,
                ShadowCamcorderProfile.createProfile(30, CamcorderProfile.QUALITY_QCIF, MediaRecorder.OutputFormat.MPEG_4,
                        MediaRecorder.VideoEncoder.H264, 64000, 15, 176, 144, MediaRecorder.AudioEncoder.AAC, 12200, 8000, 1));
    }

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
        File picked = new File(host.app.getExternalCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        host.otherApps.put(Intent.ACTION_PICK, i -> new Intent().setData(FileProvider.getUriForFile(host.app, "EZGuardFileProvider", picked)));
        Activity pictures = start(TakeFourPicturesActivity.class,
                new Intent().putExtra(IncidentReportActivity.TempDirectoryPath, "GalleryTest").putExtra("TempFileName", "1_"));
        host.click(R.id.take_four_images_button_container_line_1_1);
        tapInDialog("Gallery");
        tapInDialog("OK");
        host.tap("Done");
        assertEquals(1, shadowOf(pictures).getResultIntent().getStringArrayExtra(TakeFourPicturesActivity.ImageResultPath).length);
    }
}
