/*
 * Shows the image.jpg that TakePhotoActivity wrote to the shared tmpPhoto folder and offers Done
 * or Retake. Done returns RESULT_OK, which the caller reads as confirmation. Retake finishes
 * without a result, so the caller stays open to shoot again.
 */
package com.zalbenex.ezguard_android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;

public class TakePhotoViewerActivity extends Activity {

	File imageFileName = null;
	File imageFileFolder = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_take_photo_viewer);
		String imageName = "image";
		imageFileFolder = GetImageFolder();
		imageFileName = new File(imageFileFolder, imageName + ".jpg");
		// finish() only schedules closing, so the rest of onCreate still runs.
		if(!imageFileName.exists()) {
			this.finish();
		}
		
		BitmapFactory.Options		options	= new BitmapFactory.Options();
    	// Decodes at full 32-bit color.
    	options.inPreferredConfig 	= Bitmap.Config.ARGB_8888;
    	Bitmap 			returnImage = BitmapFactory.decodeFile(imageFileName.getAbsolutePath(), options);
		
		ImageView imageView = (ImageView)findViewById(R.id.activity_photo_show_image);
		imageView.setImageBitmap(returnImage);
		SetButtonPositions();
	}
	
	private void SetButtonPositions() {
		View v = findViewById(R.id.image_done);
		SetViewSizeToHalfOfScreen(v);
		v = findViewById(R.id.image_photo_again);
		SetViewSizeToHalfOfScreen(v);
	}
	
	/**
	 * RESULT_OK paired with VIEWER_REQUEST makes TakePhotoActivity return the file path.
	 */
	public void OnDone(View view) {
		setResult(RESULT_OK);
		finish();
	}
	
	/**
	 * No result is set, so the caller gets RESULT_CANCELED and keeps its camera screen.
	 */
	public void OnRetake(View view){
		this.finish();
	}
	
	private File GetImageFolder() {
		imageFileFolder = new File(Environment.getExternalStorageDirectory(),
				getString(R.string.app_name) + "tmpPhoto");
		return imageFileFolder;
	}
	
	/**
	 * Sets width to (screen width − 40) / 2. For example, 720 gives 340. The view's parent must be
	 * a RelativeLayout.
	 */
	private void SetViewSizeToHalfOfScreen(View view) {
		// Get the current layout parameters
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		
		// Get the screen width
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = getDisplaySize(display);
        int width = size.x;
        width -= 40;
        
        // Set new width
        params.width = width/2;
        
        // Set the layout parameters to the view
        view.setLayoutParams(params);
	}
    @SuppressLint("NewApi")
	private static Point getDisplaySize(final Display display) {
        final Point point = new Point();
        try {
            display.getSize(point);
        } catch (java.lang.NoSuchMethodError ignore) { // Older device
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }
	
	
}
