/*
 * Static helpers used across the app: an MD5 hex digest of a UTF-8 string, saving and applying a
 * chosen UI language, finding or creating a temp folder on external storage, and loading an image
 * from a Uri so that it is scaled down and turned upright. SetLanguage writes the language code
 * and ValidateLanguage later reads and applies it, both through the same private preferences file
 * and key. decodeSampledBitmapFromUri first reads only the image bounds, then decodes a subsampled
 * copy. It then gets a file path from getRealPathFromURI and passes it to GetRotationMatrix, which
 * returns the rotation and fills in the rescale factors that the decoder applies last.
 */
package com.zalbenex.ezguard_android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Locale;

public  class Utils {
	/**
	 * Longest side, in pixels, that decodeSampledBitmapFromUri halves the image toward. Halving
	 * stops once the longest side is no longer above this value.
	 */
	public static final int maxsize=640;

	
	/**
	 * Hashes the UTF-8 bytes of in and writes each of the 16 digest bytes as two lowercase hex
	 * digits, so a result is 32 characters long. On any exception the stack trace is printed and
	 * the empty string is returned.
	 */
	public static String md5(String in) {
	    MessageDigest digest;
	    try {
	        digest = MessageDigest.getInstance("MD5");
	        digest.update(in.getBytes("UTF-8"));
	        byte[] messageDigest = digest.digest();
	        StringBuilder hexString = new StringBuilder(2*messageDigest.length);
	        // The 0xFF mask turns the signed byte into 0-255, so %02x prints two digits and never
	        // a sign-extended value.
	        for (byte b : messageDigest)
	            hexString.append(String.format("%02x", 0xFF & b));
	        return hexString.toString();
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return "";
	}

	/**
	 * Stores the code under "applanguage" in the private "ezguardappLanguage" preferences. It does
	 * not change the current configuration; only ValidateLanguage applies the stored value.
	 */
	public static void SetLanguage(Context context, String languageToLoad)
	{
		try
		{

			SharedPreferences sharedPref = context.getSharedPreferences("ezguardappLanguage", Context.MODE_PRIVATE);
			SharedPreferences.Editor prefEditor = sharedPref.edit();

			prefEditor.putString("applanguage", languageToLoad);
			// commit writes to disk synchronously before returning. Any failure is only printed.
			prefEditor.commit();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Reads the stored language code. If one is set, it becomes the default Locale and is pushed
	 * into this context's resources. When nothing is stored, the current locale is left as it is.
	 * Exceptions are only printed.
	 */
	public static void ValidateLanguage(Context context)
	{
		try
		{
			String TAG = "SetLanguage";
			Log.d(TAG, "setting language");
			SharedPreferences sharedPref = context.getSharedPreferences("ezguardappLanguage", Context.MODE_PRIVATE);
			String lang = sharedPref.getString("applanguage", "");
			if ((lang != null) && !lang.equals(""))
			{
				Locale locale = new Locale(lang);
				if (!Locale.getDefault().getDisplayLanguage().equals(locale))
				{
					Locale.setDefault(locale);
					// Only the locale is set on a new Configuration, which is then applied with
					// the current display metrics.
					Configuration config = new Configuration();
					config.locale = locale;
					context.getResources().updateConfiguration(config,
							context.getResources().getDisplayMetrics());
					Log.d(TAG, "Language set");
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	/**
	 * Returns the absolute path of an ezguardTmp folder at the external storage root and creates
	 * it with a single-level mkdir when it is missing. The mkdir result is only logged, so the
	 * path is returned even if creating the folder failed.
	 */
	public static String GetTempDirectoryPath()
	{
	
		String dirpath = Environment.getExternalStorageDirectory()+File.separator+"ezguardTmp";
		File dir = new File(dirpath);
		if (!dir.exists())
		{
			boolean res=dir.mkdir();
			Log.i("GetTempDirectoryPath","res="+res);
			}
		return (dir.getAbsolutePath());
		
		}
	/**
	 * Gives the file: Uri of the same folder. Because it goes through GetTempDirectoryPath, it
	 * also creates the folder when needed.
	 */
	public  static Uri GetTempDirectoryUri()
	{
		
		File file=new File(Utils.GetTempDirectoryPath());
		Uri uri=Uri.fromFile(file);
		return (uri);
		}
	 /**
	  * Returns the image at uri decoded at a power-of-two sample size and rotated by its EXIF tag.
	  * It returns null when the content resolver cannot open the uri.
	  */
	 public static Bitmap decodeSampledBitmapFromUri(Uri uri,Context context) 
	           	 {
	    	 Bitmap retValue=null;
			try 
	           	 {
	    	    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
				// The first pass fills outWidth and outHeight without allocating pixels, and it
				// tries uri.getPath() as a plain file first.
				bmOptions.inJustDecodeBounds = true;
	        									
		    	String path=uri.getPath();
		    	retValue=BitmapFactory.decodeFile(path, bmOptions);
		    	int photoWidth =0;
		    	int photoHeight = 0;
		    	// not readable as a plain file - read the bounds through the content resolver
		    	if (bmOptions.outHeight==0||bmOptions.outWidth==0)
		    	{
					InputStream boundsStream = context.getContentResolver().openInputStream(uri);
					try {
						retValue = BitmapFactory.decodeStream(boundsStream, null, bmOptions);
					} finally {
						closeQuietly(boundsStream);
					}
		    		}
		    	photoHeight=bmOptions.outHeight;
		    	photoWidth=bmOptions.outWidth;
		    	
		    	int MaxDestWidth=Utils.maxsize; 
				int NewWidth = photoWidth >> 1;
				int NewHeight = photoHeight >> 1;
				// subSample it
				int scale = 1;
				int maxpoint =Math.max(photoWidth, photoHeight);
				// Example: for a 3264x2448 photo, the longest side goes 3264, 1632, 816, 408, so
				// scale ends at 8 and the decode is about 408x306.
				while (maxpoint>MaxDestWidth)
				{
					scale <<= 1;
					NewWidth = NewWidth >> 1;
					NewHeight = NewHeight >> 1;
					maxpoint = maxpoint >> 1;
				}

				bmOptions = new BitmapFactory.Options();
				bmOptions.inJustDecodeBounds = true;

				bmOptions.inSampleSize = scale;
				bmOptions.inJustDecodeBounds = false;

				// The full decode always reads through the content resolver, whichever way the
				// bounds were found.
				InputStream decodeStream = context.getContentResolver().openInputStream(uri);
				try {
					retValue = BitmapFactory.decodeStream(decodeStream, null, bmOptions);
				} finally {
					closeQuietly(decodeStream);
				}
				
				
				// ExifInterface needs a file path, so the uri is resolved to one here. A null
				// result means no rotation.
				String realpath=getRealPathFromURI(context,  uri);
				ScaleObject objectres=new ScaleObject();
				// After the full decode, outWidth and outHeight hold the decoded bitmap's own
				// size, and this is what the matrix and rescale use.
				Matrix rotmatrix=GetRotationMatrix( realpath,bmOptions.outWidth,bmOptions.outHeight,objectres);
				 retValue = Bitmap.createBitmap(retValue, 0, 0,  bmOptions.outWidth, bmOptions.outHeight, rotmatrix, true);
				  // Only the quarter-turn cases change the factors. Example: a 408x306 decode
				  // gives x=0.75 and y≈1.333, so the target size is 306x408, the swapped size.
				  if (objectres.x!=1)
					{
					  retValue =Bitmap.createScaledBitmap(retValue, (int)(objectres.x*bmOptions.outWidth), (int)(objectres.y*bmOptions.outHeight), true);
					  }
				

			} catch (FileNotFoundException e) {
				retValue=null;
				e.printStackTrace();
			}
			return (retValue);
	          }
	 /**
	  * Closes a stream without throwing and does nothing for null. A close failure is printed, so
	  * it does not replace an exception already leaving the try blocks above.
	  */
	 private static void closeQuietly(InputStream stream) {
		 if (stream == null) {
			 return;
		 }
		 try {
			 stream.close();
		 } catch (IOException e) {
			 e.printStackTrace();
		 }
	 }

	 /**
	  * Returns the uri's path when it names an existing regular file. Otherwise it reads the
	  * MediaStore DATA column from the first row that the content resolver returns.
	  */
	 private  static String getRealPathFromURI(Context context, Uri contentUri) {
	       
		 File file=new File(contentUri.getPath());
		 if (file.exists())
		 {
			 if (file.isFile())
			 {
				 return ( file.getAbsolutePath() );
				 }
			 }
		 Cursor cursor=null;
		 try {
			 String[] proj = { MediaStore.Images.Media.DATA };
	         cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
	         // A provider without a DATA column, or with no row, gives no path.
	         if (cursor == null || !cursor.moveToFirst())
	        	 return null;
	         int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
	 	    return (column_index < 0 ? null : cursor.getString(column_index));
		 }
		 finally
		 {
		 // The finally block closes the cursor on every return path, including the early null
		 // returns.
		 if (cursor != null) {
			 cursor.close();
		 		}
		 }
	        
	    }
	 /**
	  * Maps the EXIF orientation of the file at path to a rotation Matrix, or to null for none. It
	  * writes the rescale factors into objectres, which is reset to 1 first, so a null path or
	  * unreadable EXIF leaves x and y at 1.
	  */
	 private static Matrix  GetRotationMatrix(String path, float width,float height,ScaleObject objectres)
	 {
		 objectres.x=1;
		 objectres.y=1;
		 if (path == null)
			 return(null);
		 ExifInterface ei;
		try {
			ei = new ExifInterface(path);
		} catch (IOException e) {
			e.printStackTrace();
			return(null);
		}
		 int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
		         ExifInterface.ORIENTATION_UNDEFINED);
	
		 float heightperwidth=height/width;
		 float widthperheight=width/height;
		 Matrix matrix=null;
		 switch(orientation) {
	         case ExifInterface.ORIENTATION_NORMAL:
	         case ExifInterface.ORIENTATION_UNDEFINED:
	        	 matrix=null;
	        	 break;
	         case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
	        	 matrix= new Matrix();
	        	 break;
	         // A vertical flip is handled as a half turn. The sides keep their roles, so the
	         // factors stay 1.
	         case ExifInterface.ORIENTATION_ROTATE_180:
	         case ExifInterface.ORIENTATION_FLIP_VERTICAL:
	        	 matrix= new Matrix();
	        	 matrix.setRotate(180);
	        	 break;
	         // Transpose is handled like a 90-degree turn, and transverse like a -90-degree turn
	         // below.
	         case ExifInterface.ORIENTATION_TRANSPOSE:
	         case ExifInterface.ORIENTATION_ROTATE_90:
	        	 matrix= new Matrix();
	        	 matrix.setRotate(90);
	        	 // the sides swap, so the result is rescaled to the original frame
	        	 objectres.x=height/width;
	        	 objectres.y=width/height;
	        	 break;
	         case ExifInterface.ORIENTATION_TRANSVERSE:
	         case ExifInterface.ORIENTATION_ROTATE_270:
	        	 matrix= new Matrix();
	        	 matrix.setRotate(-90);
	        	 objectres.x=height/width;
	        	 objectres.y=width/height;
	        	 break;
				default:
					matrix = null;
		 }

		return (matrix);
	 }
 /**
  * Uses the bounds already in options. The result is 1 unless both sides exceed the request;
  * otherwise it is the shorter side divided by its matching request, rounded. Example: 4000x3000
  * against 1000x1000 gives round(3000/1000)=3.
  */
 protected static int calculateInSampleSize(
         BitmapFactory.Options options, int reqWidth, int reqHeight) {
     // Raw height and width of image
     final int height = options.outHeight;
     final int width = options.outWidth;
     int inSampleSize = 1;

     if (height > reqHeight && width > reqWidth) {
         
		if (width > height) 
		{
			inSampleSize = Math.round((float) height / reqHeight);
		}
		else 
		{
			inSampleSize = Math.round((float) width/ reqWidth);
		} 
     }
     return inSampleSize;
 }
	 
	 
	}
