/*
 * Captures a signature drawn on a GestureOverlayView and saves it as a PNG on external storage,
 * then returns the file path to the caller as the activity result. The intent supplies the target
 * folder, the file-name prefix and two labels. onDone renders and saves the drawing; if nothing
 * was drawn, or saving throws, a yes/no dialog decides whether to finish.
 */
package com.zalbenex.ezguard_android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class SignatureActivity extends Activity {

	/**
	 * Key of the result extra. Its value is the saved PNG path, or "" when the user chooses to
	 * finish with no signature.
	 */
	public static final String SignatureResultPath = "SignatureResultPath";

	/**
	 * The "TempDirectoryPath" extra, appended directly to the app-name folder under external
	 * storage.
	 */
	private String dirpath = "";
	
	private String templatename = "";
	
	/**
	 * Suffix after the template name; for example, template "form1" gives "form1_signature.png".
	 */
	private String filename = "_signature.png";
	
	  @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_signature);
	      
	        this.dirpath = this.getIntent().getStringExtra("TempDirectoryPath");
	    	this.templatename = this.getIntent().getStringExtra("TempFileName");
	    	
	    	TextView func = (TextView)findViewById(R.id.signature_text_func_text);
	    	func.setText(this.getIntent().getStringExtra("InputInsertTextFuncName"));
	    	
	    	TextView title = (TextView)findViewById(R.id.signature_text_row_header_text);
	    	title.setText(this.getIntent().getStringExtra("InputInsertTextTitle"));
	    	
	        SetButtonPositions();
	    }
	  
	  

	    /**
	     * clear(false) wipes the drawn strokes at once, without a fade.
	     */
	    public void onClear(View view) {
	        ((GestureOverlayView) findViewById(R.id.signature_gestures)).clear(false);
	    }
	    
	    public void onDone(View view) {
        	
	    	try {
	    		
	    		GestureOverlayView gov = (GestureOverlayView) findViewById(R.id.signature_gestures);
				Gesture gstr = gov.getGesture();
		    	
		    	// getGesture is null when nothing has been drawn, which leads to the no-signature
		    	// dialog.
		    	if(gstr != null) {
					int w = 100;
					int h = 100;
					Bitmap   bitmap = Bitmap.createBitmap( w , h, Bitmap.Config.ARGB_8888) ;          

					Canvas canvas = new Canvas(bitmap); 
					// White fill so that the transparent gesture background comes out white in the
					// PNG.
					canvas.drawColor(Color.WHITE);
					
					Matrix mtx = new Matrix();
					mtx.postRotate(90);
					
					// The gesture is drawn as black 10-pixel-inset strokes on a 100x100 bitmap and
					// turned 90 degrees; as the bitmap is square, the rotated copy is still
					// 100x100.
					Bitmap bmp = Bitmap.createBitmap(gstr.toBitmap(w, h, 10, Color.BLACK), 0, 0, w, h, mtx, true);
					
			    	canvas.drawBitmap(bmp, 0, 0, null);
							
					ByteArrayOutputStream   os = new ByteArrayOutputStream();

					// PNG is lossless, so the quality value of 100 has no effect on the output.
					bitmap.compress(CompressFormat.PNG, 100, os);
					
					// A null path when there is no external storage makes Save throw, and the
					// catch below shows the failure dialog.
					String fullpath = CreateAbsoluteNameAndPath(dirpath);
					Save( os, fullpath );
					FinishSuccefulty(fullpath);
					
					
		    	} else {
		    		
		    		NoSignatureFound();
		    		
		    	}
			} catch (Exception e) {
				e.printStackTrace();
				
				FailedToSaveData();
			}
	    }

	    /**
	     * "Yes" finishes with RESULT_OK and an empty path; "no" only closes the dialog, so the
	     * user can keep drawing.
	     */
	    private void NoSignatureFound() {
	    	
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.SignatureNotDetected));
			builder.setPositiveButton(getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						SignatureActivity.this.FinishSuccefulty("");
						
						
					}
				});
			builder.setNegativeButton(getString(R.string.no),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						return;
									
						}
			});
		
			builder.show();
		}
	    
	    /**
	     * Returns null when the target file does not exist; otherwise it loads that file as a
	     * gesture library.
	     */
	    private GestureLibrary loadDefaultImage() {
			
			File f = new File(GetAbsoluteNameAndPath(dirpath));
			
			GestureLibrary fdf = null;
			if(!f.exists())
				return fdf;
			
			fdf = GestureLibraries.fromFile(f);
			fdf.load();
			
			return fdf;
		}

		/**
		 * The result intent carries the path under SignatureResultPath with RESULT_OK, then the
		 * activity closes.
		 */
		private void FinishSuccefulty(String fullpath) {
			
			Intent intent = new Intent(this, QueastinarieNewFormat.class);
			intent.putExtra(SignatureResultPath, fullpath);
			setResult(RESULT_OK, intent);
	        finish();
		}
	    
	    /**
	     * "Yes" returns RESULT_CANCELED and closes; "no" keeps the signature screen open for
	     * another try.
	     */
	    private void FailedToSaveData() {
	    	
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.ErrorSaveSignature));
			builder.setPositiveButton(getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
		
						SignatureActivity.this.setResult(RESULT_CANCELED);
						finish();
						
					}
				});
			builder.setNegativeButton(getString(R.string.no),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						return;
									
						}
			});
		
			builder.show();
		}

		/**
		 * Writes the whole buffer to the file. The finally block closes both streams even if the
		 * write throws, and the exception then reaches onDone.
		 */
		private void  Save(ByteArrayOutputStream os, String fullpath) throws Exception
		{
			FileOutputStream fos = new FileOutputStream(fullpath);
			try {
				os.writeTo(fos);
				os.flush();
				fos.flush();
			} finally {
				os.close();
				fos.close();
			}
			
		}
	    
	    private void SetButtonPositions()
	    {
	    	View view = findViewById(R.id.signature_text_done);
	    	SetViewSizeToHalfOfScreen(view);
	    	
	    	view = findViewById(R.id.signature_text_clear);
	    	SetViewSizeToHalfOfScreen(view);
	    	
	    }

	    /**
	     * Example: a 1080-pixel-wide screen gives (1080 - 40) / 2 = 520 pixels per button. The
	     * cast requires the view to sit in a RelativeLayout.
	     */
	    private void SetViewSizeToHalfOfScreen(View view)
	    {
			RelativeLayout.LayoutParams param1 = (RelativeLayout.LayoutParams) view.getLayoutParams();
			WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			
			Point p = getDisplaySize(display);
			int width = p.x - 40;
			param1.width = width/2;
			view.setLayoutParams(param1);
	    	
	    }
	    
	    /**
	     * Display.getSize exists only from API level 13; older devices throw NoSuchMethodError and
	     * fall back to getWidth and getHeight.
	     */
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
	    
	    /**
	     * Builds <external storage>/<app_name><dirpath>/<templatename>_signature.png and returns
	     * null without external storage. dirpath is joined with no separator, so "/forms" gives a
	     * subfolder while "forms" extends the folder name. mkdirs also creates any missing parent
	     * directories.
	     */
	    private String CreateAbsoluteNameAndPath(String dirpath) {
	    	
	    	
	    	String fullpath = null;
	    	
			String filepath = this.getString(R.string.app_name) + dirpath;
	 
			File newfile = null;
	 
			if (GetDirectory() == null) {
				Toast.makeText(this, "Can't save image to SD card - make sure SD is installed.", Toast.LENGTH_LONG).show();
				return fullpath;
			} else {
				File fpath = new File(GetDirectory() + File.separator + filepath);
	 
				Boolean isdirectorycreated = false;
	 
				if (!fpath.isDirectory())
					isdirectorycreated = fpath.mkdirs();
	 
				isdirectorycreated.toString();

				
				// Example: dirpath "/forms" and template "form1" give
				// <storage>/<app_name>/forms/form1_signature.png.
				newfile = new File(fpath.getAbsoluteFile() + File.separator + this.templatename + this.filename);
				fullpath = newfile.getAbsolutePath();
				
				// Any earlier signature file with the same name is removed before the new one is
				// written.
				if (newfile.exists()) {
					newfile.delete();
				}
	 
			}
	    	return fullpath;
	    }

	    // use the specific path to get the specific image
		private String GetAbsoluteNameAndPath(String dirpath) {
	    	
			String fullpath = null;
		    	    	
			// Uses the same folder rule as CreateAbsoluteNameAndPath, but an empty dirpath yields
			// the folder itself rather than a file inside it.
			String filepath = this.getString(R.string.app_name) + dirpath;
		 
			File newfile = null;
		 
			if (GetDirectory() == null) {
				Toast.makeText(this, "Can't save image to SD card - make sure SD is installed.", Toast.LENGTH_LONG).show();
				return fullpath;
			} else {
				File fpath = new File(GetDirectory() + File.separator + filepath);
		 
				// mkdir creates only the last folder level, unlike the mkdirs used when saving.
				if (!fpath.isDirectory())
					fpath.mkdir();
				
				// name of the template
				if(dirpath!=null&&!dirpath.equals(""))
					newfile = new File(fpath.getAbsoluteFile() + File.separator + this.templatename + this.filename);
				else
					newfile = fpath;
					
				fullpath = newfile.getAbsolutePath();
			}
			return fullpath;
	    }
	    
	    /**
	     * The primary external storage root; both path builders treat null here as no storage
	     * available.
	     */
	    private static File GetDirectory() {
	    	return Environment.getExternalStorageDirectory();
		}

	    
}
