/*
 * Uploads an XML payload plus optional media files as one multipart POST on a background thread,
 * then hands the response body and a status code to a listener on the UI thread. The constructor
 * stores the payload, files, dialog text and callback. onPreExecute can show a blocking progress
 * dialog, and doInBackground builds and sends the request to the URL passed to execute.
 * onPostExecute then dismisses the dialog and fires the callback. httpErrorCode carries the
 * outcome from the background step to the UI step: it holds the server's status, or 406, 503 or
 * 400 when the request fails locally.
 */
package com.zalbenex.ezguard_android;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class MultiPartAsyncHttpPostExecutor extends
		AsyncTask<String, String, String> {
	private ProgressDialog dialog;
	private Context context;
	String title, msg;
	Boolean showProgressDialog;

	/**
	 * Holds the response body once onPostExecute has run and stays empty until then.
	 */
	public String FResult = "";
	private OnRequestExecuted onRequestExecuted;
	/**
	 * Written on the background thread and read in onPostExecute, where it is passed to the
	 * listener together with the body.
	 */
	private int httpErrorCode=0;

	private int requestTypeId;

	private Object customObjectForResponse;
	
	
	private ArrayList<File> files;
	private String data=null;
	
	
	public MultiPartAsyncHttpPostExecutor(String data,Context context,
			String title, String msg, Boolean showProgressDialog,
			OnRequestExecuted onRequestExecuted, int requestTypeId,
			ArrayList<File> files, Object customObjectForResponse) {
		this.data=data;
		this.context = context;
		this.title = title;
		this.msg = msg;

		this.onRequestExecuted = onRequestExecuted;
		this.showProgressDialog = showProgressDialog;
		this.requestTypeId = requestTypeId;
		this.customObjectForResponse = customObjectForResponse;
		this.files = files;
	}


	/**
	 * shows a non-cancelable progress dialog for synchronous requests.
	 */
	@Override
	protected void onPreExecute() {

		// The dialog cannot be dismissed by the user, so it stays up until onPostExecute dismisses
		// it.
		if (showProgressDialog) {
			dialog = new ProgressDialog(context);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			if (msg != null)
				dialog.setMessage(msg);
			if (title != null)
				dialog.setTitle(title);
			dialog.show();
		}
	}

	/**
	 * posts the xml data and the media files as a multipart request to the
	 * given url and returns the response body.
	 */

	@SuppressLint("NewApi")
	protected String doInBackground(String... params) {
		
		String result = "";
		HttpClient mHttpclient = null;
		try {
			HttpParams httpParameters = new BasicHttpParams();
			// Devices below API level 8 lack AndroidHttpClient, so they fall back to
			// DefaultHttpClient. Only the AndroidHttpClient instance is closed in the finally
			// block.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
				mHttpclient = new DefaultHttpClient();

			} else {
				mHttpclient = AndroidHttpClient.newInstance("Android cl");
			}

			mHttpclient.getParams().setParameter(
					CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			// Socket and connection timeouts are both 60000 ms, so a stalled upload fails after
			// about a minute and ends as code 503.
			mHttpclient.getParams()
					.setParameter(CoreConnectionPNames.SO_TIMEOUT, 60000);
			mHttpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT,
					"Android Client");

			HttpConnectionParams.setConnectionTimeout(mHttpclient.getParams(),
					60000);
			HttpConnectionParams.setSoTimeout(mHttpclient.getParams(), 60000);
			HttpConnectionParams.setStaleCheckingEnabled(
					mHttpclient.getParams(), true);

			// With expect-continue disabled, the client sends the body straight away instead of
			// waiting for a 100 Continue reply.
			mHttpclient.getParams().setBooleanParameter("http.protocol.expect-continue",
					false);

			MultipartEntity reqEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			
			
			//adding xml data
			byte[] sendData = data.getBytes();
			// A null data makes the getBytes call above throw, and the outer catch turns that into
			// code 400 with an empty result.
			reqEntity.addPart("data.xml", new ByteArrayBody(sendData,
					"text/xml", "data.xml"));

				
			//adding media files
			for (int i = 0; files!=null && i < files.size(); i++) {
				// Each part is named after its file, and the MIME type is chosen by extension:
				// ".3gp" gives audio/3gpp, ".mp3" gives audio/mpeg3, and anything else is sent as
				// image/jpeg, so "note.png" goes as image/jpeg.
				String key = files.get(i).getName();

				if (key.endsWith(".3gp")) {
					reqEntity.addPart(key, new FileBody(files.get(i),
							"audio/3gpp"));
				} else if (key.endsWith(".mp3")) {
					reqEntity.addPart(key, new FileBody(files.get(i),
							"audio/mpeg3"));
				} else
					reqEntity.addPart(key,
							new FileBody(files.get(i), "image/jpeg"));
			}

			// params[0] is the target URL; calling execute with no argument throws here and ends
			// as code 400.
			HttpPost post = new HttpPost(params[0]);
			HttpResponse response;
			
			
			try {
				post.setEntity(reqEntity);
				response = mHttpclient.execute(post);
			} catch (ClientProtocolException e) {
				httpErrorCode = 406;
				return result;
			} catch (IOException e) {
				httpErrorCode = 503;
				return result;
			}

			HttpEntity resEntity = response.getEntity();
			// The status is recorded before the body is read, so a 4xx or 5xx reply still delivers
			// its body to the listener.
			httpErrorCode = response.getStatusLine().getStatusCode();

			// If reading the body fails, the result stays empty and the code is set to 503.
			try {
				result = readMessageFromInputStream(resEntity.getContent(),
						"UTF-8");
				Log.i("Network request", "Response from server:" + result
						+ " errorCode:" + httpErrorCode);

			} catch (IllegalStateException | IOException e) {
				httpErrorCode = 503;
			}
		} catch (Exception e) {
			// Catches anything not handled by the inner blocks, so the listener still gets called
			// with an empty result.
			httpErrorCode = 400;
		} finally {
			if (mHttpclient instanceof AndroidHttpClient)
				((AndroidHttpClient) mHttpclient).close();
		}

		return result;
	}

	/**
	 * dismisses the dialog and passes the result to the listener
	 * 
	 */

	protected void onPostExecute(String result) {
		FResult = result;
		// The dialog exists only when showProgressDialog was true.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

		// The listener is optional; when it is null, the result is only kept in FResult.
		if (onRequestExecuted != null)
			onRequestExecuted.OnRequestExecuted(result, requestTypeId,
					customObjectForResponse, httpErrorCode);
	}

	/**
	 * read the response body to string from inputStream
	 */
	private String readMessageFromInputStream(InputStream is, String encoding)
			throws IOException {
		// A null stream yields an empty string. Otherwise the body is decoded with the given
		// charset in 1024-character chunks, and the stream is closed even if reading fails.
		String res = "";

		if (is != null) {
			Writer writer = new StringWriter();
			char[] buffer = new char[1024];
			try {
				Reader reader = new BufferedReader(new InputStreamReader(is,
						encoding));
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} finally {
				is.close();
			}
			res = writer.toString();
		}

		return res;
	}

}
