// Stand-in for cameraview 1.x CameraOptions (the camera library's 1.x API; only 2.7 is served).
// Carries nothing: the callers only receive it.
package com.otaliastudios.cameraview;

public class CameraOptions {

    CameraOptions() {
    }
}
