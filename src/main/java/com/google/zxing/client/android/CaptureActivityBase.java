/*
 * Declares what a barcode-capture activity must provide: its message handler, camera manager and
 * viewfinder view, a way to redraw the viewfinder, and a callback for each decoded result with its
 * bitmap.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;

public abstract class CaptureActivityBase extends Activity
{

	public abstract Handler getHandler();
	public abstract CameraManager getCameraManager();
	public abstract ViewfinderView getViewfinderView();
	public abstract void drawViewfinder();
	public abstract void handleDecode(Result rawResult, Bitmap barcode);
}
