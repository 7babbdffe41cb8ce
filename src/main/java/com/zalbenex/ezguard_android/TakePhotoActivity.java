/*
 * Captures one photo and returns its absolute path to the caller in the FilePath extra. Devices
 * picked out by SpecialPhones use the system camera intent: when a new gallery picture appears, it
 * is copied into the app's tmpPhoto folder as image.jpg and then removed from the gallery. Other
 * devices run an in-app SurfaceView preview: takePicture's JPEG is rotated and written to
 * image.jpg, then TakePhotoViewerActivity reads that same file and confirms or rejects it. The
 * camera is opened in onResume and released in onPause, and surfaceChanged configures it and
 * starts the preview. The "myPrefs" keys "cameraId" and "fromOrient" carry the chosen camera and a
 * rotation-restart flag across activity instances.
 */
package com.zalbenex.ezguard_android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.zalbenex.ezguard_android.data_structions.PhoneInformationData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class TakePhotoActivity extends Activity implements
		SurfaceHolder.Callback, Camera.PictureCallback,Camera.AutoFocusCallback {

	/**
	 * The SurfaceView and holder are set only by InitPreview, so they stay null on the
	 * system-camera path.
	 */
	private SurfaceView preview=null;
	private SurfaceHolder previewHolder=null;
	private Camera camera=null;
	/**
	 * True only between startPreview in surfaceChanged and either a capture or StopCamera; it
	 * gates OnTakePhoto and whether stopPreview is called.
	 */
	private boolean inPreview=false;
	/**
	 * Request codes that let onActivityResult tell the viewer's result from the system camera's
	 * result.
	 */
	private static final int VIEWER_REQUEST = 1;
	private static final int SYSTEM_CAMERA_REQUEST = 2;

	/**
	 * Each time these are set, they resolve to <external storage>/<app name>tmpPhoto/image.jpg.
	 */
	File imageFileName = null;
	File imageFileFolder = null;
	/**
	 * Key of the result extra that holds the saved image's absolute path.
	 */
	public static final String FilePath = "FilePath";

	/**
	 * Cached parse of the stored phone JSON, filled lazily by GetPhoneInformationData.
	 */
	private PhoneInformationData informationData;
	/** The gallery's newest picture before the system camera opened; not the camera's picture. */
	private String lastGalleryImage = null;

	/**
	 * Registers this activity as the surface callback, so surfaceCreated and surfaceChanged drive
	 * the camera once the surface exists. It also wires tap-to-focus and removes any stale
	 * image.jpg from an earlier session.
	 */
	private void InitPreview() {
		preview=(SurfaceView)findViewById(R.id.activity_photo_preview_surface);
		preview.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				focusOnTouch(event);
				// Returning false leaves the touch event unconsumed.
				return false;
			}
		});
		previewHolder=preview.getHolder();
		previewHolder.addCallback(this);
		// Camera previews on older Android versions require push buffers; newer versions set the
		// type themselves.
		previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		SharedPreferences myPrefLogin = getSharedPreferences("myPrefs",MODE_PRIVATE);
		boolean fromOrientation = myPrefLogin.getBoolean("fromOrient", false);
		// fromOrient is true only when this instance replaces one destroyed by a configuration
		// change, so a picture already taken before rotating is not deleted.
		if (!fromOrientation) {
			imageFileFolder = GetImageFolder();
			String imageName = "image";
			imageFileName = new File(imageFileFolder, imageName + ".jpg");
			imageFileName.delete();
		}
		// The flag is cleared at once, so the next fresh launch deletes the old file again.
		myPrefLogin.edit().putBoolean("fromOrient", false).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_take_photo);
		// The choice is made once per creation; on special phones no preview is wired and the
		// system camera is launched instead.
		if (SpecialPhones()) {
			OnSpecialPhone();
		} else {
			InitPreview();
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		SharedPreferences myPrefLogin = getSharedPreferences("myPrefs",MODE_PRIVATE);
		myPrefLogin.edit().putBoolean("fromOrient", true).commit();
		return super.onRetainNonConfigurationInstance();
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onResume() {
    	super.onResume();
    	SharedPreferences myPrefLogin = getSharedPreferences("myPrefs",MODE_PRIVATE);
    	// -1 means SwitchCamera has never stored a camera. Camera.open(int) exists only from API
    	// 9, so older devices always get the default camera from Camera.open().
    	int cameraid = myPrefLogin.getInt("cameraId", -1);
    	if (cameraid != -1 && Build.VERSION.SDK_INT>=9){
    		camera = Camera.open(cameraid);
    	}
    	else {
    		camera = Camera.open();
    	}
	}
	
	@Override
	public void onPause() {
		// Releasing before super lets other apps use the camera while this one is paused; camera
		// must be non-null here, as set by onResume.
		StopCamera();
		super.onPause();
	}
	
	private void StopCamera() {
		if (inPreview) {
			camera.stopPreview();
		}
		camera.release();
		camera = null;
		inPreview = false;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Binds the preview output to this surface. A failure is only logged, and the preview
			// then shows nothing.
			camera.setPreviewDisplay(previewHolder);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Prefers continuous-picture focus on API 14+ when it is listed, and otherwise uses
	 * single-shot auto focus. autoFocus needs a running preview, so this is called only after
	 * startPreview.
	 */
	private void SetDefaultFocus() {
		try {
		    Camera.Parameters parameters = camera.getParameters();
			if (Build.VERSION.SDK_INT > 13 && parameters.getSupportedFocusModes().contains(
		            Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
		        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		    } else {
		        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		    }
		    camera.setParameters(parameters);
		    camera.cancelAutoFocus();
		    camera.autoFocus(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Order matters: preview size, format and orientation, and picture size must all be
		// applied before startPreview. Flash icon and focus follow once the camera is running.
		Camera.Parameters parameters = camera.getParameters();
		Camera.Size size = getBestPreviewSize(width, height, parameters);
		if (size != null) {
			parameters.setPreviewSize(size.width, size.height);
		} else {
			// Used when no supported preview size fits inside the surface.
			parameters.setPreviewSize(width, height);
		}
		if(Build.VERSION.SDK_INT>7) {
			parameters.setPictureFormat(ImageFormat.JPEG);
			// Sets the on-screen preview rotation only; captured bytes are rotated later in
			// onPictureTaken.
			SetCameraOrientation();
		}
		parameters = SetCameraImageSize(parameters);
		camera.setParameters(parameters);
		SetFlashVisability();
		camera.startPreview();
		inPreview = true;
		SetDefaultFocus();
    }
	
	// Picks the smallest supported picture size that is at least 640x640
	private Camera.Parameters SetCameraImageSize(Camera.Parameters parameters) {
		List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
		if (sizes == null || sizes.size() < 1) {
			return parameters;
		}
		Camera.Size s = sizes.get(0);
		long square = sizes.get(0).width*sizes.get(0).height; 
		for (int i = 1; i<sizes.size(); i++) {
			// The s.width/s.height test lets the first qualifying size replace a first entry that
			// is itself under 640, even when the entry's area is smaller.
			if ((square > sizes.get(i).width*sizes.get(i).height || s.width < 640 || s.height < 640) && 
					sizes.get(i).width >= 640 && sizes.get(i).height >= 640) {
				square = sizes.get(i).width*sizes.get(i).height;
				s = sizes.get(i);
			}
		}
		parameters.setPictureSize(s.width, s.height);
		return parameters;
	}
	
	@SuppressLint("NewApi")
	private void SetCameraOrientation() {
		int rotateDegree = GetRotation();
		if (Build.VERSION.SDK_INT > 7) {
			camera.setDisplayOrientation(rotateDegree);
		}
		if (SpecialPhones())
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);		
	}

	// Devices that should use the system camera app instead of the in-app preview
	private boolean SpecialPhones() {
		try {
			informationData = GetPhoneInformationData();
			if (informationData == null)
				return true;
			if (Build.VERSION.SDK_INT < 8)
				return true;
			if (informationData.results.get(0).native_camera)
				return true;
			return GetPhoneVersion().contains("GT-S55");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Reads the JSON under "PhoneInformationData" in the default preferences only when nothing is
	 * cached or the cached results are empty. A parse failure clears the cache and returns null.
	 */
	private PhoneInformationData GetPhoneInformationData() {
		try {
			if (informationData == null
					|| informationData.results.size() < 1) {
				Gson gson = new Gson();
				informationData = gson.fromJson(PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext())
						.getString("PhoneInformationData", ""),
						PhoneInformationData.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
			informationData = null;
		}
		return informationData;
	}
	
	/**
	 * Example: manufacturer "abc" and model "Z1" give "Abc Z1". A model that already starts with
	 * the manufacturer is used alone, with its first letter capitalized.
	 */
	public String GetPhoneVersion() {
		String phoneModel = "unknown";
		  try {
		    String manufacturer = Build.MANUFACTURER;
		    String model = Build.MODEL;
		    if (model.startsWith(manufacturer)) {
		      phoneModel = capitalize(model);
		    } else {
		    	phoneModel = capitalize(manufacturer) + " " + model;
		    }
		  } catch (Exception e) {
		  }
		  return phoneModel;
	}
	
	/**
	 * Only the first character is uppercased; null or empty input gives "".
	 */
	private String capitalize(String s) {
	    if (s == null || s.length() == 0) {
	      return "";
	    }
	    char first = s.charAt(0);
	    if (Character.isUpperCase(first)) {
	      return s;
	    } else {
	      return Character.toUpperCase(first) + s.substring(1);
	    }
	  }
	
	
	@SuppressLint("NewApi")
	private int GetRotation() {
	    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();
	    int rotation;
	    if (Build.VERSION.SDK_INT>7) {
	    	rotation = display.getRotation();
	    } else {
	    	rotation = display.getOrientation();
	    }
	    int degrees = 90;
	    switch (rotation) {
	        case Surface.ROTATION_90: degrees = 0; break;
	        case Surface.ROTATION_180: degrees = 270; break;
	        case Surface.ROTATION_270: degrees = 180; break;
	    }
	    degrees = degrees % 360;
	    return degrees;
	}
	
	/**
	 * The camera is released in onPause through StopCamera, so nothing is done here.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}

	/**
	 * Returns the largest-area supported size that fits within both dimensions, or null if none
	 * fits. Example: for an 800x480 surface with 640x480, 1280x720 and 320x240 available, 640x480
	 * wins.
	 */
	private Camera.Size getBestPreviewSize(int width, int height,
			Camera.Parameters parameters) {
		Camera.Size result = null;

		for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
		    if (size.width <= width && size.height <= height) {
		        if (result == null) {
		            result = size;
		        } else {
		            int resultArea = result.width * result.height;
		            int newArea = size.width * size.height;

		            if (newArea > resultArea) 
		                result = size;
		        }
		    }
		}
		return(result);
	}

	public void OnTakePhoto(View view) {
		// Clearing inPreview before takePicture blocks a second tap while the capture is pending.
		if (!inPreview) {
			return;
		}
		inPreview = false;
		// Only the JPEG callback is passed; the shutter and raw callbacks are null.
		camera.takePicture(null, null, this);
	}
	
	Bitmap bmp, itembmp;
	
	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
		bmp = rotate(bmp,GetRotation());
		imageFileFolder = GetImageFolder();
        // The folder is created here because InitPreview only builds the path.
        imageFileFolder.mkdir();
        String imageName = "image";
        imageFileName = new File(imageFileFolder, imageName + ".jpg");
        imageFileName.delete();

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(imageFileName);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
		ShowResult(bmp);
	}
	
	@SuppressLint("NewApi")
	public Bitmap rotate(Bitmap mBitmap, float degrees){
		if(mBitmap==null) return null;
		if (degrees != 90 && degrees != 180 && degrees != 270)
			return mBitmap;
		SharedPreferences myPrefLogin = getSharedPreferences("myPrefs",MODE_PRIVATE);
		int cameraid = myPrefLogin.getInt("cameraId", -1);
		if (Build.VERSION.SDK_INT>=9){
			boolean mirror = false;
			if (cameraid != -1) {
		        Camera.CameraInfo info = new Camera.CameraInfo();
		        Camera.getCameraInfo(cameraid, info);
		        mirror = (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
			}
			if (mirror) {
				degrees += 180;
			}
		}
		degrees %= 360;
		Matrix matrix = new Matrix();
		matrix.reset();
		matrix.setRotate(degrees); 
		mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
		return mBitmap;
	}
	
	/**
	 * The viewer is opened for a result; onActivityResult handles what it returns.
	 */
	private void ShowResult(Bitmap bitmap) {
		Intent PhotoView = new Intent(this,
				TakePhotoViewerActivity.class);
		// The viewer reads image.jpg from disk. VIEWER_REQUEST is the only thing that ties its result
		// back here.
		startActivityForResult(PhotoView, VIEWER_REQUEST);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && VIEWER_REQUEST == requestCode) {
			imageFileFolder = GetImageFolder();
			String imageName = "image";
			imageFileName = new File(imageFileFolder, imageName + ".jpg");
			Intent resultIntent = new Intent();
			resultIntent.putExtra(FilePath, imageFileName.getAbsolutePath());
			setResult(Activity.RESULT_OK, resultIntent);
			finish();
		} else if (resultCode == RESULT_OK && SYSTEM_CAMERA_REQUEST == requestCode) {
			imageFileFolder = GetImageFolder();
			// The in-app capture is the only other place that makes the folder.
			imageFileFolder.mkdir();
			String date = "image.jpg";
			imageFileName = new File(imageFileFolder, date);
			// Removing the old file lets the exists() check below tell whether this launch
			// produced a new copy.
			if (imageFileName.exists())
				imageFileName.delete();
			String imagePath = getLastImagePath();
			// A camera app that keeps its picture out of the gallery adds no new newest one.
			if (!imagePath.equals(lastGalleryImage))
				CopyFile(new File(imagePath), imageFileName);
			if (!imageFileName.exists()) {
				// No result is set here, so the caller gets RESULT_CANCELED.
				finish();
				return;
			}
			// The newest MediaStore entry is the picture just copied, so the capture does not stay
			// in the user's gallery.
			DeleteLastImageFromGallery();
			Intent resultIntent = new Intent();
			resultIntent.putExtra(FilePath, imageFileName.getAbsolutePath());
			setResult(Activity.RESULT_OK, resultIntent);
			finish();
		} else if (SYSTEM_CAMERA_REQUEST == requestCode) {
			this.finish();
		}
	}
	
	/**
	 * Copies in 1024-byte chunks. Errors are logged and any partial file is deleted.
	 */
	private void CopyFile(File currentFile, File newFile) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(currentFile);
			out = new FileOutputStream(newFile);

			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			newFile.delete();
		} finally {
			try {
				if (in != null) in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (out != null) out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Also assigns the field; TakePhotoViewerActivity builds the same path independently.
	 */
	private File GetImageFolder() {
		imageFileFolder = new File(Environment.getExternalStorageDirectory(),
				getString(R.string.app_name) + "tmpPhoto");
		return imageFileFolder;
	}

	 /**
	  * Compares mode against each entry of the camera's supported flash modes.
	  */
	 boolean isFlashModeSupprted(String mode) {
		 List<String> flashModes = camera.getParameters().getSupportedFlashModes();
		 for (int f = 0; f<flashModes.size(); f++) {
			 if(flashModes.get(f).equals(mode)) {
				 return true;
			 }
		 }
		 return false;
	}

	/**
	 * Cycles auto, on, off, auto, skipping modes the camera lacks. Example: with current auto and
	 * on unsupported, pass 1 reads auto and steps to on, which is rejected. Pass 2 steps to off,
	 * which is accepted and applied.
	 */
	public void OnSetFlashMode(View view) {
		try {
			ArrayList<String> possibleModes = new ArrayList<String>();
			possibleModes.add(Camera.Parameters.FLASH_MODE_AUTO );
			possibleModes.add(Camera.Parameters.FLASH_MODE_ON );
			possibleModes.add(Camera.Parameters.FLASH_MODE_OFF );
			
	
				int position = 0;
				String currentMode;
				int maxTries = possibleModes.size()+1;
				do {
					// Only the first pass reads the camera's mode, because maxTries starts one
					// above the list size. Later passes step on from the last candidate, and a
					// mode not in the list restarts at on.
					currentMode = (maxTries > possibleModes.size()) ? camera.getParameters().getFlashMode() : possibleModes.get(position);
					for (int i = 0; i<possibleModes.size(); i++) {
						if (possibleModes.get(i).equals(currentMode)) {
							position = i;
							break;
						}
					}
					position++;
					position = position % possibleModes.size();
					maxTries--;
				} while (!isFlashModeSupprted(possibleModes.get(position)) && maxTries >= 0);
				
				if (maxTries >= 0) {
					Camera.Parameters params = camera.getParameters();
					params.setFlashMode(possibleModes.get(position));
					camera.setParameters(params);
				}
			SetFlashVisability();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Any mode other than auto or on shows the off icon. A failure reading the mode is logged and
	 * leaves the icon as it was.
	 */
	private void SetFlashVisability() {
		View v = findViewById(R.id.activity_photo_preview_flash_button);

		try {
			 String mode = camera.getParameters().getFlashMode();
			 if (mode.equals(Camera.Parameters.FLASH_MODE_AUTO )) {
					v.setBackgroundResource(R.drawable.ic_flash_auto);
			 } else if (mode.equals(Camera.Parameters.FLASH_MODE_ON )) {
					v.setBackgroundResource(R.drawable.ic_flash_on);
			 } else {
					v.setBackgroundResource(R.drawable.ic_flash_off);
			 }
		 } catch (Exception e) {
			 e.printStackTrace();
		 }
	}
	
	public void OnCameraRotate(View view) {
		SwitchCamera();
	}
	
	@SuppressLint("NewApi")
	private void SwitchCamera() {
		 if (Build.VERSION.SDK_INT >= 9) {
	        Camera.CameraInfo info =
	                new Camera.CameraInfo();
	        SharedPreferences myPrefLogin = getSharedPreferences("myPrefs",MODE_PRIVATE);
	        int cameraid = myPrefLogin.getInt("cameraId", -1);
	        boolean mirror = false;
	        if (cameraid != -1){
	        	Camera.getCameraInfo(cameraid, info);
	        	mirror = (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
	        }
	        Integer CameraToSwitch;
	        if (mirror) {CameraToSwitch = Camera.CameraInfo.CAMERA_FACING_BACK;}
	        else {CameraToSwitch = Camera.CameraInfo.CAMERA_FACING_FRONT;}
	        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
	          Camera.getCameraInfo(i, info);
	          if (info.facing == CameraToSwitch) {
	        	camera.release();
	            camera = Camera.open(i);
	            myPrefLogin.edit()
				.putInt("cameraId", i).commit();
				// previewHolder is null on the system-camera path, so the preview is restarted
				// only when the in-app surface exists.
				if (previewHolder != null) {
					try {
						SetCameraOrientation();
						camera.setPreviewDisplay(previewHolder);
						camera.startPreview();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
	            break;
	          }
	        }
        }
		 SetFlashVisability();
	}
	
	/**
	 * Records the gallery's newest path before launch, so onActivityResult can tell whether the
	 * camera app added a new picture.
	 */
	private void OnSpecialPhone() {
		Intent cameraIntent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		imageFileFolder = GetImageFolder();
		lastGalleryImage = getLastImagePath();
		startActivityForResult(cameraIntent, SYSTEM_CAMERA_REQUEST);
	}
	
	 /**
	  * Deletes both the file and the MediaStore row of the highest _ID image. Index 3 is the _ID
	  * column in the projection above. Errors are logged.
	  */
	 private void DeleteLastImageFromGallery() {
			Cursor cursor = null;
		    try {
	            String[] proj = {
	                              MediaStore.Images.ImageColumns.SIZE,
	                              MediaStore.Images.ImageColumns.DISPLAY_NAME,
	                              MediaStore.Images.ImageColumns.DATA,
	                              BaseColumns._ID,
	                           };
	            cursor = getContentResolver().query(
	                                     MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
	                                      proj, // Which columns to return
	                                     null,       // Which rows to return (all rows)
	                                     null,       // Selection arguments (none)
	                                     BaseColumns._ID + " DESC" // Ordering
	                                     );

	            if (cursor.moveToFirst()) {
	                int id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
	                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
	                Log.d("DeleteLastImageFromGallery", "getLastImageId::id " + id);
	                Log.d("DeleteLastImageFromGallery", "getLastImageId::path " + path);
	                File file = new File(path);
	                file.delete();
	                ContentResolver resolver = getContentResolver();
	                resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, BaseColumns._ID+"="+cursor.getString(3), null);
	            }
	        }
	        catch(Exception e) {
	        	e.printStackTrace();
	        }
			finally {
				if (cursor != null) {
					cursor.close();
				}
			}
	  }
	 
	 /**
	  * Returns the DATA path of the highest _ID image, or "" when the gallery is empty.
	  */
	 private String getLastImagePath() {
		  final String[] imageColumns = { BaseColumns._ID,
				  						MediaStore.Images.ImageColumns.DATA };
		  final String imageOrderBy = BaseColumns._ID + " DESC";
		  final Cursor imageCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageColumns,
		    null, null, imageOrderBy);

		  try {
		  if (imageCursor.moveToFirst()) {
		    String fullPath = imageCursor.getString(imageCursor.getColumnIndex( MediaStore.Images.ImageColumns.DATA ));
		    File file = new File(fullPath);
		    return fullPath;
		  }
		  return "";
		  } finally {
			  imageCursor.close();
		  }
	 }
	 
	 /**
	  * autoFocus requires a callback; the outcome is not used.
	  */
	 @Override
	 public void onAutoFocus(boolean success, Camera camera) { }
	 
	 @SuppressLint("NewApi")
	protected void focusOnTouch(MotionEvent event) {
		try {
			if (camera != null) {
				camera.cancelAutoFocus();
				Camera.Parameters parameters = camera.getParameters();
				if (Build.VERSION.SDK_INT > 13 && parameters.getMaxNumMeteringAreas() > 0) {
					Rect rect = calculateFocusArea(event.getX(), event.getY());

					
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
					List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
	
					meteringAreas.add(new Camera.Area(rect, 100)); 
					parameters.setFocusAreas(meteringAreas);
				} else {
				    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				}
				camera.setParameters(parameters);
				camera.autoFocus(this);
		    }
		} 
		catch (Exception e) { }
	 }

	// Maps the touch point to the camera's -1000..1000 focus coordinate space
	private Rect calculateFocusArea(float x, float y) {
		preview=(SurfaceView)findViewById(R.id.activity_photo_preview_surface);
		float focusAreaSize = 100;
		float left = Math.max((x / preview.getWidth()) * 2000 - 1000 - focusAreaSize, -1000);
		float right = Math.min((x / preview.getWidth()) * 2000 - 1000 + focusAreaSize, 1000);
		float top = Math.max((y / preview.getHeight()) * 2000 - 1000 - focusAreaSize, -1000);
		float bottom = Math.min((y / preview.getHeight()) * 2000 - 1000 + focusAreaSize, 1000);
		return new Rect((int) left, (int) top, (int) right, (int) bottom);
	}
}
