/*
 * Streams the response into a ".tmp" sibling of the target and renames it onto the target when the
 * copy finishes, returning the rename's result. A non-200 status or any exception returns false,
 * and the connection is disconnected whenever it was opened.
 */
package com.zalbenex.ezguard_android;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a url on a background thread into the app's private "filesdir" directory under the
 * given file name. The old file is replaced only when the whole download succeeded.
 */
public class DownloadTask extends AsyncTask<String, Integer, Boolean> {
	private static final String TAG = "DownloadTask";

	private Context context;
	private String fileName;

	public DownloadTask(Context context, String fileName) {
		this.context = context;
		this.fileName = fileName;
	}

	@Override
	protected Boolean doInBackground(String... urls) {
		HttpURLConnection connection = null;
		// getDir creates the directory when missing. Android stores it with an "app_" prefix on
		// the name.
		File dir = context.getDir("filesdir", Context.MODE_PRIVATE);
		File target = new File(dir, fileName);
		File tmp = new File(dir, fileName + ".tmp");
		try {
			connection = (HttpURLConnection) new URL(urls[0]).openConnection();
			connection.setConnectTimeout(60000);
			connection.setReadTimeout(60000);
			connection.connect();

			// Any status other than 200 returns before the temporary file is created, so an
			// existing target stays as it was.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "Download of " + urls[0] + " failed: " + connection.getResponseCode());
				return false;
			}

			InputStream input = connection.getInputStream();
			OutputStream output = new FileOutputStream(tmp);
			try {
				byte[] buffer = new byte[4096];
				int n;
				while ((n = input.read(buffer)) != -1) {
					output.write(buffer, 0, n);
				}
			} finally {
				output.close();
				input.close();
			}
			// Reached only after the whole body was copied, so the target changes only here.
			return tmp.renameTo(target);
		} catch (Exception ex) {
			Log.e(TAG, "Download of " + urls[0] + " failed", ex);
			tmp.delete();
			return false;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
}
