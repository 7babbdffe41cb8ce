// Stand-in for cameraview 1.x CameraException (the camera library's 1.x API; only 2.7 is served).
package com.otaliastudios.cameraview;

public class CameraException extends RuntimeException {

    CameraException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
