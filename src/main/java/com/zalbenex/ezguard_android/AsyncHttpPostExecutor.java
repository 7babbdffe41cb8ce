package com.zalbenex.ezguard_android;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Runs a POST on a background thread. Without a file the request carries the name value pair
 * form-encoded; with a file it uploads the file as multipart. The body and status code go to the
 * listener on the UI thread.
 */
public class AsyncHttpPostExecutor extends AsyncTask<String, String, String> {
	private ProgressDialog dialog;
	private Context context;
	String title, msg;
	Boolean showProgressDialog;

	private NameValuePair request;
	private OnRequestExecuted onRequestExecuted;
	/**
	 * Holds the HTTP status, or a local code: 406 on a protocol error, 503 on an I/O failure, 400
	 * on any other exception.
	 */
	private int httpErrorCode = 0;

	private int requestTypeId;

	private File file;

	private Object customObjectForResponse;

	public AsyncHttpPostExecutor(NameValuePair request, Context context,
			String title, String msg, Boolean showProgressDialog,
			OnRequestExecuted onRequestExecuted, int requestTypeId,
			File file, Object customObjectForResponse) {
		this.request = request;
		this.context = context;
		this.title = title;
		this.msg = msg;
		this.showProgressDialog = showProgressDialog;
		this.onRequestExecuted = onRequestExecuted;
		this.requestTypeId = requestTypeId;
		this.file = file;
		this.customObjectForResponse = customObjectForResponse;
	}

	/**
	 * shows a non-cancelable progress dialog for synchronous requests.
	 */
	@Override
	protected void onPreExecute() {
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
	 * posts the form value, or the file, to the given url and returns the response body.
	 */
	@Override
	protected String doInBackground(String... params) {
		String result = "";
		HttpClient httpclient = null;
		try {
			httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter(
					CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT,
					"Android Client");
			httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60000);
			HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 60000);
			HttpConnectionParams.setSoTimeout(httpclient.getParams(), 60000);

			HttpPost post = new HttpPost(params[0]);
			if (file != null) {
				// The content type is picked by the file name's suffix, as the other uploads do.
				String name = file.getName();
				String contentType = "image/jpeg";
				if (name.endsWith(".3gp"))
					contentType = "audio/3gpp";
				else if (name.endsWith(".mp3"))
					contentType = "audio/mpeg3";
				else if (name.endsWith(".mp4"))
					contentType = "video/mp4";
				MultipartEntity reqEntity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);
				reqEntity.addPart(name, new FileBody(file, contentType));
				post.setEntity(reqEntity);
			} else {
				List<NameValuePair> form = new ArrayList<NameValuePair>();
				form.add(request);
				post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
			}

			HttpResponse response;
			try {
				response = httpclient.execute(post);
			} catch (ClientProtocolException e) {
				httpErrorCode = 406;
				return result;
			} catch (IOException e) {
				httpErrorCode = 503;
				return result;
			}

			httpErrorCode = response.getStatusLine().getStatusCode();
			HttpEntity resEntity = response.getEntity();
			// If reading the body fails, the result stays empty but the server status code is kept.
			try {
				if (resEntity != null)
					result = EntityUtils.toString(resEntity, "UTF-8");
				Log.i("Network request", "Response from server:" + result
						+ " errorCode:" + httpErrorCode);
			} catch (IOException e) {
			}
		} catch (Exception e) {
			httpErrorCode = 400;
		} finally {
			if (httpclient != null)
				httpclient.getConnectionManager().shutdown();
		}
		return result;
	}

	/**
	 * dismisses the dialog and passes the result to the listener
	 */
	@Override
	protected void onPostExecute(String result) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

		if (onRequestExecuted != null)
			onRequestExecuted.OnRequestExecuted(result, requestTypeId,
					customObjectForResponse, httpErrorCode);
	}
}
