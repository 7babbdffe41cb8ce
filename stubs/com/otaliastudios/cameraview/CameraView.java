// Stand-in for cameraview 1.x CameraView (the camera library's 1.x API; only 2.7 is served, and a camera is a device).
// A picture is a small solid-colour JPEG; a video is a short file, finished by stopCapturingVideo() or after CLIP_MILLIS.
package com.otaliastudios.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Callbacks are posted to the main looper. A result already finished (a picture taken, a video
 * stopped) is delivered even if the camera is stopped afterwards; stop() drops an opening or a
 * recording still in progress. Methods may be called from any thread.
 */
public class CameraView extends View {

    private static final String TAG = "CameraView";
    /** A recording not stopped by the caller ends after this long, as with a maximum duration. */
    static final long CLIP_MILLIS = 5000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<CameraListener> listeners = new ArrayList<>();
    private boolean opened = false;
    private File videoFile;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public synchronized void addCameraListener(CameraListener listener) {
        listeners.add(listener);
    }

    public synchronized void start() {
        if (opened) {
            return;
        }
        opened = true;
        CameraLogger.log(CameraLogger.LEVEL_VERBOSE, TAG, "start", null);

        final List<CameraListener> targets = new ArrayList<>(listeners);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isOpened()) {
                    return;
                }
                CameraOptions options = new CameraOptions();
                for (CameraListener listener : targets) {
                    listener.onCameraOpened(options);
                }
            }
        });
    }

    public synchronized void stop() {
        if (!opened) {
            return;
        }
        opened = false;
        // An unfinished recording is dropped: its file stays where the caller put it.
        videoFile = null;
        CameraLogger.log(CameraLogger.LEVEL_VERBOSE, TAG, "stop", null);
    }

    public synchronized void destroy() {
        stop();
        listeners.clear();
    }

    public synchronized void capturePicture() {
        if (!opened) {
            return;
        }
        CameraLogger.log(CameraLogger.LEVEL_VERBOSE, TAG, "capturePicture", null);

        final List<CameraListener> targets = new ArrayList<>(listeners);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.GRAY);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                bitmap.recycle();

                byte[] jpeg = out.toByteArray();
                for (CameraListener listener : targets) {
                    listener.onPictureTaken(jpeg);
                }
            }
        });
    }

    public synchronized void startCapturingVideo(final File file) {
        if (!opened || videoFile != null) {
            return;
        }
        CameraLogger.log(CameraLogger.LEVEL_VERBOSE, TAG, "startCapturingVideo " + file, null);

        try {
            writeClip(file);
        } catch (IOException e) {
            CameraLogger.log(CameraLogger.LEVEL_ERROR, TAG, "startCapturingVideo", e);
            final CameraException exception = new CameraException(e);
            final List<CameraListener> targets = new ArrayList<>(listeners);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (CameraListener listener : targets) {
                        listener.onCameraError(exception);
                    }
                }
            });
            return;
        }

        videoFile = file;
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishVideo(file);
            }
        }, CLIP_MILLIS);
    }

    public synchronized void stopCapturingVideo() {
        if (videoFile != null) {
            finishVideo(videoFile);
        }
    }

    public synchronized boolean isCapturingVideo() {
        return videoFile != null;
    }

    private synchronized boolean isOpened() {
        return opened;
    }

    /**
     * Ends the recording of file, if it is still the one in progress, and delivers it.
     */
    private synchronized void finishVideo(final File file) {
        if (videoFile != file) {
            return;
        }
        videoFile = null;
        CameraLogger.log(CameraLogger.LEVEL_VERBOSE, TAG, "videoTaken " + file, null);

        final List<CameraListener> targets = new ArrayList<>(listeners);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (CameraListener listener : targets) {
                    listener.onVideoTaken(file);
                }
            }
        });
    }

    /**
     * Writes an MP4 file type box, so the file is a short file of the expected type.
     */
    private static void writeClip(File file) throws IOException {
        byte[] ftyp = {
                0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
                'i', 's', 'o', 'm', 'm', 'p', '4', '1'
        };
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(ftyp);
        } finally {
            out.close();
        }
    }
}
