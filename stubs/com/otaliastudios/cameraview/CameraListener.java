// Stand-in for cameraview 1.x CameraListener (the camera library's 1.x API; only 2.7 is served).
package com.otaliastudios.cameraview;

import java.io.File;

/**
 * Every callback runs on the main thread and does nothing unless overridden.
 */
public abstract class CameraListener {

    public void onCameraOpened(CameraOptions options) {
    }

    public void onPictureTaken(byte[] jpeg) {
    }

    public void onVideoTaken(File video) {
    }

    public void onCameraError(CameraException exception) {
    }
}
