/*
 * Lets the user fill up to four numbered image slots by taking a photo through TakePhotoActivity
 * or picking one from the gallery, then returns the stored file paths to the caller. Each slot is
 * shown as a button background. Slot i maps to a file named templatename + "_image_summary" + i +
 * ".png" inside a folder on external storage built from the app name and the directory passed in
 * the intent. onCreate reads those extras, and a one-shot pre-draw listener sizes the slots and
 * loads any files already stored. SelectImages records the slot in currentImage, onActivityResult
 * writes the picture to that slot's file, and onDone returns the paths of the files that exist.
 */
package com.zalbenex.ezguard_android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class TakeFourPicturesActivity extends Activity {
	
	/**
	 * Request codes passed to startActivityForResult in SelectImages and matched again in
	 * onActivityResult.
	 */
	protected static final int CameraIntent = 1;  
	protected static final int GalleryIntent = 2;
	/**
	 * Key of the String[] extra that onDone puts in the result intent.
	 */
	public static final String ImageResultPath= "ImageResultPath";
	/**
	 * Every loop runs from 1 to this count, so slot numbers are 1-based, matching the cases 1..4
	 * in the switch statements.
	 */
	private static final int ImagesCount = 4;
	private static final String TAG = "TakeFourPicures";
	
	/**
	 * Slot width and height applied by SetMarginsToHalfOfScreen. They start from the placeholder
	 * drawable's size and are replaced by the first slot's measured size in onPreDraw.
	 */
	private int  ImageSize_1;
	private int  ImageSize_2;
	/**
	 * Appended to the app name with no separator to form the storage folder name.
	 */
	private String dirpath="";
	/**
	 * Prefix placed before every slot file name.
	 */
	private String templatename="";
	/**
	 * Slot picked in SelectImages. It stays -1 until then, and onActivityResult stores a picture
	 * only when it is 1 or more.
	 */
	private int    currentImage=-1;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_take_four_pictures);
		
		// Both values feed every path built by GetAbsoluteNameAndPath and
		// CreateAbsoluteNameAndPath.
		this.dirpath = getIntent().getStringExtra("TempDirectoryPath");
		this.templatename = getIntent().getStringExtra("TempFileName");

		
		
		TextView txt = (TextView) findViewById(R.id.take_four_pictures_text_func_text);
		
		txt.setText(getIntent().getStringExtra("InputInsertTextFuncName"));
		
		txt = (TextView) findViewById(R.id.take_four_pictures_text_row_header_text);
		txt.setText(getIntent().getStringExtra("InputInsertTextTitle"));
		
		// The Done button gets half the screen width before the first layout.
		SetButtonPositions();
		
        // With inTargetDensity set, the decoded placeholder is scaled to a 160 dpi target, so its
        // size serves as the initial slot size.
        Options opt = new Options();
		
		// Set the target density
        opt.inTargetDensity = 160;

		
        Bitmap bmp = BitmapFactory.decodeResource(getResources(),R.drawable.camera_questionnarie,
        		                                  opt);
		ImageSize_1 = bmp.getWidth();
		ImageSize_2 = bmp.getHeight();
		
		final View view = findViewById(R.id.take_four_images_button_container_line_1_1);
		ViewTreeObserver vto = view.getViewTreeObserver();
		// Runs just before the first draw, when the first slot already has a measured size. The
		// listener removes itself, so sizing and loading of stored images happen only once.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// All four slots take the first slot's measured size.
				ImageSize_2 = view.getMeasuredHeight();
				ImageSize_1 = view.getMeasuredWidth();
				SetimagesPositions();
				ViewTreeObserver obs = view.getViewTreeObserver();
				obs.removeOnPreDrawListener(this);
				
				
				
					// Stored images are loaded only after sizing, so their bitmaps go onto buttons
					// that already have their final layout params.
					SetDefaultImages();
				
				
				// Returning true lets the pending draw go ahead.
				return true;
			}
		});
		
	}
	
	
	
	
	/**
	 * For each slot whose file exists, decodes it as ARGB_8888 and shows it through
	 * SetBitMapToResource, which also reveals the slot's delete button. Slots without a file keep
	 * the placeholder.
	 */
	private void SetDefaultImages()
	{
		List<Bitmap> res = new ArrayList<Bitmap>();
		
		for (int i=1; i<= ImagesCount; i++)
		{
			String filename = GetFileName(i);
			// GetAbsoluteNameAndPath only builds the path; unlike CreateAbsoluteNameAndPath, it
			// does not delete the file.
			String fullpath = GetAbsoluteNameAndPath(dirpath,filename);
			
			File file = new File(fullpath);
			
			if (file.exists())
			{
	        	Options options = new Options();
		        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				Bitmap bitmap  = BitmapFactory.decodeFile(fullpath,options);
				
				SetBitMapToResource(i,bitmap);
			}
		}
	}

	
	/**
	 * Gathers in slot order the paths of slot files that exist, so the result has 0 to 4 entries
	 * and does not keep slot numbers. For example, files for slots 1 and 3 give a two-element
	 * array.
	 */
	public void onDone(View view)
	{
		try
		{
			ArrayList<String> res = new ArrayList<String>(); 
			
			for (int i=1; i<= ImagesCount; i++)
			{
				String filename = GetFileName(i);
				String fullpath = GetAbsoluteNameAndPath(dirpath,filename);
				
				File file = new File(fullpath);
				
				if (file.exists())
					res.add(fullpath);
				
			}
				
			Intent intent = new Intent();
			String[] data = new String[res.size()];
			
			for(int i=0; i<data.length; i++)
				data[i] = res.get(i);
				
			intent.putExtra(ImageResultPath, data); 	
			// RESULT_OK is set even when the array is empty.
			setResult(RESULT_OK, intent);  
			finish();  
	 	} 
		catch (Exception e)
		{  
			// If anything throws, the activity stays open and no result is set.
			e.printStackTrace();
		}
		
	}
	
	public void onDeleteImage(View view)
	{
		// The button tag holds the slot number as text, "1" to "4". A non-numeric tag makes
		// parseInt throw.
		int ImageNumber = Integer.parseInt(view.getTag().toString());
		
		deleteImage(ImageNumber);
	}
	
	public void OnImageClick(View view)
	{
		int ImageNumber = Integer.parseInt(view.getTag().toString());
		
		SelectImages(ImageNumber);
	}
	
	
	



	private String GetFileName(int pos)
	{
		// For example, pos 3 gives "_image_summary3.png", which the path builders prefix with
		// templatename.
		return "_image_summary"+pos+".png";
	}
	
	
	/**
	 * Only successful results of the two request codes are handled; cancelled or unknown results
	 * leave the slots as they are.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{ 
		if((requestCode==CameraIntent || requestCode==GalleryIntent) && resultCode==RESULT_OK)
		{ 
	        Bitmap   bitmap = null;
			
	        // Gallery branch: the picked URI is decoded through Utils, and a failure leaves bitmap
	        // null.
	        if (requestCode != CameraIntent)
			{   
				Uri selectedImage = data.getData();
				data.getDataString();
				
				
				try
    		    {
					bitmap = Utils.decodeSampledBitmapFromUri(selectedImage,this);
    		    }
    		    catch (Exception e)
    		    {
    		    	e.printStackTrace();
    		    }
		    } 
			
			
	        // currentImage is set in the dialog's OK handler before the camera or gallery activity
	        // starts.
	        if (currentImage>=1)
	        {
	        	String path = GetFileName(currentImage);
	        
	        	try
	        	{
	        	   // Creating the path deletes any file already stored for this slot, so it is done
	        	   // only once a bitmap is obtained. Otherwise the slot keeps its stored image.
		        
		           if (requestCode == CameraIntent)
					{
		        	  
						// TakePhotoActivity returns the captured file path in the "FilePath"
						// extra. That file is deleted right after decoding, so the picture
						// survives only in the slot file.
						String strFilePathSrc = data.getStringExtra("FilePath");
						
						boolean AddToImages = false;
						// An empty path leaves AddToImages false, so bitmap ends up null.
						if (!strFilePathSrc.equals(""))
						{
							File cameraTakenPicFile = new File(strFilePathSrc);
							if (cameraTakenPicFile.exists() && cameraTakenPicFile.isFile()) 
							{
								bitmap = Utils.decodeSampledBitmapFromUri(Uri.fromFile(new File(strFilePathSrc)),this);
								cameraTakenPicFile.delete();
								AddToImages = true;
							} 
							else
								AddToImages = false;
						} 
						
						// No usable camera file: continue without a bitmap
						if (!AddToImages)
							bitmap = null;
				   } 
		        
		           // A null bitmap, from a failed gallery decode or a missing camera file, leaves
		           // the slot and its stored file untouched.
		           if (bitmap != null)
		           {
		              // This call deletes the slot's old file before the new one is written.
		              String absolute = CreateAbsoluteNameAndPath(dirpath,path);
		              saveBitmapToSDWithAbsolutePath(bitmap,absolute);
				      SetBitMapToResource(currentImage,bitmap);
				      // Re-applies the slot size and margins after the background changes.
				      SetimagesPositions();
		           }
				       
	        	}
		        catch (Exception e)
		        {
		        	e.printStackTrace();
		        }
			        
	        }
	        
	    } 
		
		
	} 
	
	
	
	

	/**
	 * Resets one slot: hides its delete button, restores the placeholder background and removes
	 * the stored file. A number outside 1..4 returns without any change.
	 */
	private void deleteImage(int number)
	{
		int resourceimage = -1;
		int no_buttonresource = -1;
	
		int placeholderDrawable = R.drawable.camera_questionnarie;
		
		switch(number)
		{
			case 1:
			{
				resourceimage = R.id.take_four_images_button_container_line_1_1;
				no_buttonresource = R.id.take_four_images_button_container_line_1_1_delete;
				break;
			}
			case 2:
			{
				resourceimage = R.id.take_four_images_button_container_line_1_2;
				no_buttonresource = R.id.take_four_images_button_container_line_1_2_delete;
				break;
			}
			case 3:
			{
				resourceimage = R.id.take_four_images_button_container_line_2_1;
				no_buttonresource = R.id.take_four_images_button_container_line_2_1_delete;
				break;
			}
			case 4:
			{
				resourceimage = R.id.take_four_images_button_container_line_2_2;
				no_buttonresource = R.id.take_four_images_button_container_line_2_2_delete;
				break;
			}
			default: 
				return;
			
		}
		final View view = findViewById(no_buttonresource);
		
		view.setVisibility(View.GONE);
		
		Button imagebutton = (Button) findViewById(resourceimage);
		
		imagebutton.setBackgroundResource(placeholderDrawable);
		
		// Creating the path removes the stored image file
		String path = GetFileName(number);
		path = CreateAbsoluteNameAndPath(this.dirpath,path);
	}
	
	
	
	
	
	
	/**
	 * Maps the slot number to its image button and delete button, sets the bitmap as the button
	 * background and shows the delete button. A number outside 1..4 returns without any change.
	 */
	@SuppressWarnings("deprecation")
	private void SetBitMapToResource(int number, Bitmap bitmap)
	{
		int resourceimage = -1;
		int no_buttonresource = -1;
		
		switch(number)
		{
			case 1:
			{
				resourceimage = R.id.take_four_images_button_container_line_1_1;
				no_buttonresource = R.id.take_four_images_button_container_line_1_1_delete;
				break;
			}
			case 2:
			{
				resourceimage = R.id.take_four_images_button_container_line_1_2;
				no_buttonresource = R.id.take_four_images_button_container_line_1_2_delete;
				break;
			}
			case 3:
			{
				resourceimage = R.id.take_four_images_button_container_line_2_1;
				no_buttonresource = R.id.take_four_images_button_container_line_2_1_delete;
				break;
			}
			case 4:
			{
				resourceimage = R.id.take_four_images_button_container_line_2_2;
				no_buttonresource = R.id.take_four_images_button_container_line_2_2_delete;
				break;
			}
			default:
				return;
			
		}
		
		Button imagebutton = (Button) findViewById(resourceimage);
		
		@SuppressWarnings("deprecation")
		BitmapDrawable bmpDrawable = new BitmapDrawable(getResources(),bitmap);
		
		// This setter is deprecated, hence the suppress annotations on the method and on the
		// drawable.
		imagebutton.setBackgroundDrawable(bmpDrawable);
		
		findViewById(no_buttonresource).setVisibility(View.VISIBLE);
		
	}
	
	
	
	/**
	 * Shows a dialog that cannot be dismissed by tapping outside and offers camera or gallery,
	 * with the camera preselected (pos 0). Cancel does nothing. OK stores the slot number and
	 * starts the chosen activity, whose result comes back to onActivityResult.
	 */
	protected void SelectImages(final int id)
	{
		
		int pos=0;
		
		final String[] options = {
		        getString(R.string.Choose_Camera), 
		        getString(R.string.Choose_Galery), 
		    };
			
			AlertDialog ad = new AlertDialog.Builder(this)
		    .setCancelable(false) 
		    .setTitle(R.string.Please_select)
		    .setSingleChoiceItems(options, pos, null)
		    .setNeutralButton(R.string.cancel,  new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		            
		        }
		    })
		    .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		            // The choice list starts with item 0 checked, so the checked position is 0 or
		            // 1 when OK is pressed.
		            int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
		            
		            currentImage = id;
		            
		            if (selectedPosition == 0 /* take camera */) {
		                
                        Intent cameraIntent = new Intent(TakeFourPicturesActivity.this, TakePhotoActivity.class);  
                        
                        TakeFourPicturesActivity.this.startActivityForResult(cameraIntent, CameraIntent); 
                        
		            }
		            if (selectedPosition == 1 /* choose from galery */) {
		            	
		            	Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		            	intent.setType("image/*");
		            	startActivityForResult(intent,GalleryIntent);
                        
		            }
		        }
		    })
		    .create();
			ad.show();
	}
	
	
	/**
	 * Scales the bitmap down to at most 480 pixels high, keeping the aspect ratio. It then
	 * JPEG-compresses it at falling quality until the result is at most 30000 bytes, and writes
	 * the bytes to path, replacing any file there. Returns the absolute path, "" for a null
	 * bitmap, or null when there is no external storage directory.
	 */
	private String saveBitmapToSDWithAbsolutePath(Bitmap bm,String path) throws IOException 
    { 
		if (bm == null)
			return "";
		
		int maxHeight = 480;
		
		int width = bm.getWidth();
		int height = bm.getHeight();
		
		if (height > maxHeight)
		{
			// For example, a 1920x2560 bitmap becomes 1920*480/2560 = 360 wide, so it is scaled to
			// 360x480.
			width = (width * maxHeight) / height;
			// Passing false turns off filtering, so scaling samples the nearest pixels.
			bm = Bitmap.createScaledBitmap(bm, width, maxHeight, false);
			
			width = bm.getWidth();
			height = bm.getHeight();
		}
		
		int level = 100;
		int size = 0;
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
	    bm.compress(Bitmap.CompressFormat.JPEG, level, bos);
	    
		size = bos.size();
		
		// Lower the JPEG quality until the image fits into 30000 bytes
		while ((size > 30000) && (level >10))
		{
			// Quality runs 100, 93, 86, and so on, down to 16, then 9. The loop stops at 9 because
			// 9 is not above 10, so there are at most 13 recompressions.
			level = level - 7;
			bos = new ByteArrayOutputStream();
		    bm.compress(Bitmap.CompressFormat.JPEG, level, bos);
		    size = bos.size();
		}
		
		
		
		// Checked after compression. With no directory, the user sees a toast and nothing is
		// written.
		if (MyGetDirectory() == null)
		{ 
			Toast.makeText(this, "Can't save image to SD card - make sure SD is installed.", Toast.LENGTH_LONG).show(); 
			return null; 
		} 

        File f = new File(path); 
        if(f.exists()) 
        { 
            f.delete(); 
        } 

		// If the folder is missing, createNewFile throws an IOException, which reaches the catch
		// in onActivityResult.
		f.createNewFile(); 

		FileOutputStream fo = new FileOutputStream(f); 
		try
		{
			fo.write(bos.toByteArray()); 
			fo.flush(); 
		}
		finally
		{
			// Closing in finally releases the stream even when the write fails.
			fo.close();
		}

		return f.getAbsolutePath(); 
    } 
	
	
	/**
	 * Queries external images sorted by _ID descending and takes the first row, which is the
	 * highest id. It deletes that file and its MediaStore row. Errors are printed, and the cursor
	 * is always closed.
	 */
	private void DeleteLastImageFromGallery() 
	{
		Cursor imagecursor = null;
		try 
		{
			final String[] imageColumns = {MediaStore.Images.Media.SIZE,MediaStore.Images.Media.DISPLAY_NAME,MediaStore.Images.Media.DATA,MediaStore.Images.Media._ID};
			imagecursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageColumns, null, null, MediaStore.Images.ImageColumns._ID+" DESC");
	
			if (imagecursor.moveToFirst()) 
			{
				int id = imagecursor.getInt(imagecursor.getColumnIndex(MediaStore.Images.Media._ID));
				String fullPath = imagecursor.getString(imagecursor.getColumnIndex(MediaStore.Images.Media.DATA));
				
				Log.d(TAG, "getLastImageId::id " + id);
				
				Log.d(TAG, "getLastImageId::path " + fullPath);
		
				File imgFile = new  File(fullPath);
		
				imgFile.delete();
		
				// Column 3 of the projection is _ID, so the selection matches the same row read
				// above.
				getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id"+"=" + imagecursor.getString(3), null);
		
			}
		} 
		catch (Exception e) 
		{ 
			e.printStackTrace();
		}
		finally
		{
			if (imagecursor != null)
			{
				imagecursor.close();
			}
		}
	
	}
	
	/**
	 * Returns the DATA path of the external image with the highest _ID, or "" when the query finds
	 * no rows.
	 */
	private String getLastImagePath() 
	{
		final String[] imageColumns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };

		final String imageOrderBy = MediaStore.Images.ImageColumns._ID+" DESC"; 

		final Cursor imageCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageColumns, null, null, imageOrderBy);
		
		String path = "";
		
		if (imageCursor.moveToFirst()) 
		{
			path = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DATA));
			File f = new File(path);

		}
		return path;
	}
	
	
	/**
	 * Returns 1 when the image fits. Otherwise it returns the rounded ratio of the shorter side to
	 * the matching requested side. For example, a 4000x3000 image with a request of 800x600 is
	 * landscape, so the factor is round(3000/600) = 5.
	 */
	protected int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) 
    {
		// Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
 
        if (height > reqHeight || width > reqWidth) {
        	if (width > height)
        		inSampleSize = Math.round((float)height / (float)reqHeight);
        	else
        		inSampleSize = Math.round((float)width / (float)reqWidth);
        }
 
        return inSampleSize;
    }
	
	
	/**
	 * Reads bounds first from the URI's file path to decide orientation, then again from a
	 * content-resolver stream. It computes the sample size from those bounds and decodes with it,
	 * and an IOException returns null.
	 */
	public Bitmap decodeSampledBitmapFromUri(Uri localUri,int reqWidth, int reqHeight)
	{

	    Bitmap bm = null;

	    // First decode with inJustDecodeBounds=true to check dimensions
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(localUri.getPath(),options);
	    
	    int height = options.outHeight;
	    int width = options.outWidth;
	    
	    // Portrait images swap the requested sizes; for example, a request of 800x600 becomes
	    // 600x800 for a 3000x4000 image.
	    if (height > width)
	    {
	    	int c = reqHeight;
	    	reqHeight = reqWidth;
	    	reqWidth = c;
	    }

	    BitmapFactory.Options options2 = new BitmapFactory.Options();;
		options2.inJustDecodeBounds = true;

	    try {
	        InputStream is = getContentResolver().openInputStream(localUri);
	        try { BitmapFactory.decodeStream(is, null, options2); } finally { is.close(); }

	        // Calculate inSampleSize
	        options2.inSampleSize = calculateInSampleSize(options2, reqWidth, reqHeight);

	        // Decode bitmap with inSampleSize set
	        options2.inJustDecodeBounds = false;

	        is = getContentResolver().openInputStream(localUri);
	        try { bm = BitmapFactory.decodeStream(is, null, options2); } finally { is.close(); }
	    } catch (IOException e) {
	        e.printStackTrace();
	    }


	    return bm;
	}
	
	private void SetButtonPositions()
	{
		View view = findViewById(R.id.take_four_pictures_text_done);
		SetViewSizeToHalfOfScreen(view);
	}
	
	
	private void SetimagesPositions()
	{
		View view = findViewById(R.id.take_four_images_button_container_line_1_1);
		SetMarginsToHalfOfScreen(view);
		
		view = findViewById(R.id.take_four_images_button_container_line_1_2);
		SetMarginsToHalfOfScreen(view);
		
		view = findViewById(R.id.take_four_images_button_container_line_2_1);
		SetMarginsToHalfOfScreen(view);
		
		view = findViewById(R.id.take_four_images_button_container_line_2_2);
		SetMarginsToHalfOfScreen(view);
		
		
	}
	
	
	/**
	 * Splits half of the screen width minus 40 pixels evenly around a slot. With a 1080-pixel
	 * screen and 400-pixel slots, (1040/2) - 400 = 120, giving margins of 60 on each side. When
	 * the slot does not fit, the params are left unchanged.
	 */
	private void SetMarginsToHalfOfScreen(View view)
	{
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)view.getLayoutParams();

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = getDisplaySize(display);

		int width = size.x-40;
		width = (width / 2) - ImageSize_1;

		if (width > 0)
		{
			width = width/2;
			params.leftMargin = width;
			params.rightMargin = width;
			params.width = ImageSize_1;
			params.height = ImageSize_2;
			view.setLayoutParams(params);
		}
	}
	
	
	
	
	/**
	 * For example, a 1080-pixel screen gives (1080 - 40) / 2 = 520 pixels of width.
	 */
	private void SetViewSizeToHalfOfScreen(View view)
	{
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = TakeFourPicturesActivity.getDisplaySize(display);

		int width = size.x-40;
		width = width / 2;

		params.width = width;
		view.setLayoutParams(params);
	}
	
	
	/**
	 * Display.getSize is missing on older platform versions; the NoSuchMethodError it then throws
	 * falls back to the deprecated getWidth and getHeight.
	 */
	@SuppressLint("NewApi")  
	private static Point getDisplaySize(final Display display) 
	{
	    final Point point = new Point();
	    try 
	    {
	        display.getSize(point);
	    } 
	    catch (NoSuchMethodError ignore) 
	    {
	        point.x = display.getWidth();
	        point.y = display.getHeight();
	    }
	    return point;
	}

	
	
	/**
	 * Builds <external storage>/<app_name + Path>/<templatename + filename>, creating the folder
	 * with a single mkdir when needed. It deletes any existing file at that path before returning
	 * it, and deleteImage and onActivityResult rely on that deletion. Returns null after a toast
	 * when there is no external directory.
	 */
	private String CreateAbsoluteNameAndPath(String Path, String filename) 
	{ 
		
		Path =  getString(R.string.app_name) + Path;

		if (MyGetDirectory() == null)
		{
			Toast.makeText(this, "Can't save image to SD card - make sure SD is installed.", Toast.LENGTH_LONG).show(); 
			return null;
		}

		File file = new File(MyGetDirectory() +  File.separator +   Path);
		Boolean result = false;
		if (!file.isDirectory()) 
		{
			result = file.mkdir();
		}
        String s = result.toString();

		File f = new File(file.getAbsoluteFile() + File.separator + this.templatename + filename); 

		String res = f.getAbsolutePath();

		if(f.exists()) 
		{ 
			f.delete(); 
		}

	    return res; 
	} 

	
	/**
	 * Builds the same path as CreateAbsoluteNameAndPath but never deletes anything. When Path is
	 * null or empty, it returns the folder path instead of a file path.
	 */
	private String GetAbsoluteNameAndPath(String Path, String filename) 
	{ 
		String directory =  getString(R.string.app_name) + Path;
		
		if (MyGetDirectory() == null)
		{
			Toast.makeText(this, "Can't save image to SD card - make sure SD is installed.", Toast.LENGTH_LONG).show(); 
			return null;
		}

		File file = new File(MyGetDirectory() +  File.separator +   directory);
		if (!file.isDirectory()) 
		{
			file.mkdir();
		}

		if (Path != null && !Path.equals(""))
			file = new File(file.getAbsoluteFile() + File.separator + this.templatename + filename);
		
		String res = file.getAbsolutePath();
		
		return res; 
	} 


	/**
	 * Shared root used by both path builders and by the check in saveBitmapToSDWithAbsolutePath.
	 */
	private static File MyGetDirectory()
	{
		return Environment.getExternalStorageDirectory();
	}

}
