// Stand-in for uraroji's RecMicToMp3 (microphone to MP3 through a native LAME encoder; no registry serves it, and the microphone is a device).
package com.uraroji.garage.android.mp3recvoice;

import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Records "silence" to an MP3 file: from start() until stop() a background thread appends one
 * silent MP3 frame per frame time (8 kHz mono, 8 kbit/s, 72 ms a frame), so the file plays as long
 * as the recording ran.
 */
public class RecMicToMp3 {

    private static final String TAG = "RecMicToMp3";

    /** MPEG 2.5 Layer III, no CRC, 8 kbit/s, 8000 Hz, no padding, mono. */
    private static final byte[] FRAME_HEADER = {(byte) 0xFF, (byte) 0xE3, (byte) 0x18, (byte) 0xC0};
    private static final int FRAME_LENGTH = 72;
    private static final long FRAME_MILLIS = 72;

    private final String mFilePath;
    private final int mSampleRate;
    private volatile boolean mIsRecording = false;
    private Thread mThread;

    public RecMicToMp3(String filePath, int sampleRate) {
        mFilePath = filePath;
        mSampleRate = sampleRate;
    }

    public void start() {
        if (mIsRecording) {
            return;
        }
        mIsRecording = true;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] frame = new byte[FRAME_LENGTH];
                System.arraycopy(FRAME_HEADER, 0, frame, 0, FRAME_HEADER.length);
                long started = System.currentTimeMillis();
                long written = 0;
                try (OutputStream out = new FileOutputStream(mFilePath)) {
                    do {
                        long due = (System.currentTimeMillis() - started) / FRAME_MILLIS + 1;
                        for (; written < due; written++) {
                            out.write(frame);
                        }
                        out.flush();
                        try {
                            Thread.sleep(FRAME_MILLIS);
                        } catch (InterruptedException e) {
                            break;
                        }
                    } while (mIsRecording);
                } catch (IOException e) {
                    Log.e(TAG, "Cannot write " + mFilePath, e);
                }
                mIsRecording = false;
            }
        }, TAG);
        mThread.start();
    }

    public void stop() {
        mIsRecording = false;
        Thread thread = mThread;
        mThread = null;
        if (thread != null) {
            thread.interrupt();
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
