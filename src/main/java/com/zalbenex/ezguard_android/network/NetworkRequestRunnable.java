/*
 * A subclass's run() builds a path and calls makeNetworkRequest or makeNetworkMultipartRequest.
 * Both reach one method that appends the path to the server address, encodes parameters as a
 * URL-encoded form or a multipart body, adds Basic authentication when credentials are set, and
 * executes a GET or a POST. Failures before a reply go to onNetworkConnectionError and then to
 * onServerResponse with an empty body and a status chosen by cause. A reply goes to
 * onServerResponse with its body and status, then to onNetworkConnected. Instances share one
 * HttpClient, and each request holds that client's lock, so requests using it run one at a time.
 */
package com.zalbenex.ezguard_android.network;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public  abstract class NetworkRequestRunnable implements Runnable {
	private final static String TAG = "NetworkRequestRunnable";
	/**
	 * Created by getHttpClient on first use under the class lock, and set back to null by
	 * resetHttpClient.
	 */
	private static HttpClient sHttpclient = null;
	private boolean mPolling = false;
	/**
	 * When true, string multipart values are sent as plain StringBody parts. Otherwise each string
	 * becomes a text/xml byte-array part whose file name is its key.
	 */
	private boolean mRealMutipart = false;
	/**
	 * Both request wrappers pass this flag as the POST/GET choice.
	 */
	private boolean mPost = false;
	private PollEventsListener mListener = null;
	/**
	 * Captured once when the instance is built, so a later resetHttpClient does not change the
	 * client this instance uses or locks.
	 */
	private HttpClient mHttpclient = getHttpClient();
	private String mUsername;
	private String mPassword;
	private String mBaseServerIP;
	protected String prefixPath;
	public NetworkRequestRunnable(PollEventsListener listner, String username, String password, String baseServerIP, boolean post, boolean realMultipart){
		mListener = listner;
		mUsername = username;
		mPassword = password;
		mBaseServerIP = baseServerIP;
		mPost = post;
		mRealMutipart = realMultipart;
	}
	
	/**
	 * The next instance built creates a fresh client, while instances that already exist keep the
	 * one they captured. The old client is not closed here.
	 */
	public static void  resetHttpClient()
	{
		sHttpclient = null;
	}

	@SuppressLint("NewApi")
	private static HttpClient getHttpClient(){
		// The class lock stops two threads from each building a client while the field is null.
		synchronized (NetworkRequestRunnable.class) {
			if(sHttpclient==null){
		    	HttpParams httpParameters = new BasicHttpParams();
		    	// AndroidHttpClient.newInstance needs API level 8, so older devices fall back to
		    	// DefaultHttpClient.
		    	if(Build.VERSION.SDK_INT <8)
		    		sHttpclient = new DefaultHttpClient(); 
		    	else
					sHttpclient = AndroidHttpClient.newInstance("Android cl");

		    	// Forces HTTP/1.1, a 60-second read timeout and a fixed User-Agent string.
		    	sHttpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
				sHttpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60000);
				sHttpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "Android Client");

		    	// Sets the connect and read timeouts to 60 000 ms each; stale checking tests a
		    	// pooled connection before it is reused.
		    	HttpConnectionParams.setConnectionTimeout(sHttpclient.getParams(), 60 * 1000);
		    	HttpConnectionParams.setSoTimeout(sHttpclient.getParams(),  60 * 1000);
		    	HttpConnectionParams.setStaleCheckingEnabled(sHttpclient.getParams(), true);
		    	// Disables Expect: 100-continue, so a POST body is sent at once instead of waiting
		    	// for the server's interim reply.
		    	sHttpclient.getParams().setBooleanParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
		     
			}
	    	
			return sHttpclient;
		}
	
	}

	public boolean isPolling() {
		return mPolling;
	}

	public void setPolling(boolean polling) {
		this.mPolling = polling;
	}

	/**
	 * Sends string parameters as a URL-encoded form to this instance's server. Passing null means
	 * no body is built.
	 */
	protected void makeNetworkRequest(String request, HashMap<String, String> params)
	{
		makeNetworkRequest(request, params, mBaseServerIP, false);
	}
	
	/**
	 * Values may be String, Bitmap or File; the base server and the POST flag come from the
	 * instance.
	 */
	protected void makeNetworkMultipartRequest(String request, HashMap<String, Object> params)
	{
		makeNetworkRequest(request, params,  true, mBaseServerIP, mPost);
	}
	
	/**
	 * Copies each value into an Object-typed map so both paths share the main method. Null stays
	 * null rather than becoming an empty map, which keeps the request bodiless.
	 */
	private void makeNetworkRequest(String request, HashMap<String, String> params, String serverIP, boolean mutipart)
	{
        HashMap<String, Object> newparams = new HashMap<String, Object>();
        if(params!=null)
        {
            for(String key : params.keySet())
            {
                newparams.put(key, params.get(key));
            }
        }
        else
        {
            newparams = null;
        }


        makeNetworkRequest(request, newparams,  mutipart, serverIP,  mPost);

	}

	/**
	 * The whole method runs while holding mHttpclient's lock, including reading the response, so
	 * requests that share a client are serialized.
	 */
	protected void makeNetworkRequest(String request, HashMap<String, Object> params, boolean mutipart, String server, boolean post)
	{

		synchronized (mHttpclient) {
			StringBuffer getUrl = new StringBuffer(server);
			// Adds a separator only when one is missing: server "srv" and request "a" give
			// "srv/a", and a server that already ends in "/" gets no second slash.
			if(!getUrl.toString().endsWith("/"))
				getUrl.append("/");
			getUrl.append(request);

			
	    	HttpEntity entity = null;
	    	
	    	// With null params the entity stays null, so a POST goes out with no body.
	    	if(params!=null)
	    	{
	    		try {
	    		if (!mutipart) {
						// Every value must be a String here, because each one is cast before it is
						// added as a name-value pair.
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	        
	    			for (String key : params.keySet()) {
				    	Log.i(TAG, "Param "+key+" :"+params.get(key));
			        	nameValuePairs.add(new BasicNameValuePair(key, (String)params.get(key)));
		    		}
	    			
	    	        // Encoding POST data
					entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
	    		}
	    		else//Multipart format
	    		{
	    	    	MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
	    	    	// Numbers the generated JPEG names, so successive bitmaps become image0.jpg,
	    	    	// image1.jpg and so on, in map iteration order.
	    	    	int bitmapCounter = 0;
	    			for (String key : params.keySet()) {
	    				
	    				if(params.get(key) instanceof String)
	    				{
			    			Log.i(TAG, "Param (String)"+key+" :"+params.get(key));
	    					byte[] data = ((String)params.get(key)).getBytes();
	    					if(mRealMutipart)
	    					{
	    						StringBody stringBody = new StringBody(((String)params.get(key)));
			    				reqEntity.addPart(key, stringBody);
	    					}
	    					else
	    					{
			    				ByteArrayBody byteArrayBody = new ByteArrayBody(data,"text/xml", key);
			    				reqEntity.addPart(key, byteArrayBody);

	    					}
	    		
	    				}
	    				else if(params.get(key) instanceof Bitmap)
	    				{
			    			Log.i(TAG, "Param (Bitmap)"+key);
				        	Bitmap bm = (Bitmap)params.get(key);
				        	ByteArrayOutputStream bos = new ByteArrayOutputStream();
				        	// Each Bitmap is re-encoded as JPEG at quality 80 before it is
				        	// uploaded.
				        	bm.compress(Bitmap.CompressFormat.JPEG, 80, bos); 
				        	byte[] data = bos.toByteArray();
	                        ByteArrayBody bab = new ByteArrayBody(data, "image"+(bitmapCounter)+".jpg");
	                        bitmapCounter++;
	                        reqEntity.addPart(key, bab);

	    				}
	    				else if(params.get(key) instanceof File)
	    				{
	    					File file = (File)params.get(key);
	    					// The content type comes from the file extension: .3gp gives
	    					// audio/3gpp, .mp3 gives audio/mpeg3, .mp4 gives video/mp4, and any
	    					// other file is labelled image/jpeg. Values that are not a String,
	    					// Bitmap or File add no part.
	    					if(file.getName().endsWith(".3gp"))
	    					{
								FileBody infilefile = new FileBody(file, "audio/3gpp");
								reqEntity.addPart(key, infilefile);

	    					}
	    					else if(file.getName().endsWith(".mp3"))
	    					{
								FileBody infilefile = new FileBody(file, "audio/mpeg3");
								reqEntity.addPart(key, infilefile);

	    					}
                            else if(file.getName().endsWith(".mp4"))
	                        {
                                FileBody infilefile = new FileBody(file, "video/mp4");
                                reqEntity.addPart(key, infilefile);

	                        }
                            else
                            {
                                FileBody infilefile = new FileBody(file, "image/jpeg");
                                reqEntity.addPart(key, infilefile);
                            }
	    				}
	    		
	    			}
	    			
	    			entity = reqEntity;
	    		}
	    		} catch (UnsupportedEncodingException e) {
		    		// An encoding failure is reported as a connection error, followed by an empty
		    		// response with status 406, and nothing is sent.
		    		Log.e(TAG, "Error sending request to server. (UnsupportedEncodingException). expcetion:"+e.getLocalizedMessage(), e);
		        	mListener.onNetworkConnectionError(e.getLocalizedMessage());
		        	mListener.onServerResponse("", HttpURLConnection.HTTP_NOT_ACCEPTABLE);
		        	return;
	    		}

	    		
	    		
	    	}
	    	
	    	
	    	
	    	Log.i(TAG, "Send request "+request+" :"+getUrl);
	    	HttpUriRequest httpRequest;
	    	// A GET carries no body, so any parameters built above reach the server only when post
	    	// is true.
	    	if(post)
	    		httpRequest  = new HttpPost(getUrl.toString());
	    	else
	    		httpRequest = new HttpGet(getUrl.toString());

	    	HttpResponse response;
	    	
	    	try {
	    		UsernamePasswordCredentials creds = null;
	    		// Credentials are built only when the username is non-null and non-empty and the
	    		// password is non-null. The subclasses shown pass null, so they send no
	    		// Authorization header.
	    		if(getRequestUsername()!=null && getRequestUsername().equals("")==false &&
	    			getRequestPassword()!=null&& getRequestUsername().equals("")==false)
	    			creds = new UsernamePasswordCredentials(getRequestUsername(),getRequestPassword());
	    		// Multipart requests keep the entity's own Content-Type, which carries the part
	    		// boundary the server needs to split the body.
	    		if(!mutipart)
	    		    ((HttpRequestBase)httpRequest).setHeader("Content-Type", "application/x-www-form-urlencoded");
				if(creds!=null)
	    			((HttpRequestBase)httpRequest).addHeader(new BasicScheme().authenticate(creds, httpRequest));
	    		if(post)
	    			((HttpPost)httpRequest).setEntity(entity);
	    		response = mHttpclient.execute(httpRequest);
	    		
	    	} catch (ClientProtocolException e) {
	    		// Each send failure logs, reports its message, and then passes an empty response
	    		// with a status chosen by cause: a protocol error gives 406, an I/O error 503 and
	    		// an authentication error 401.
	    		Log.e(TAG, "Error sending request to server (ClientProtocolException). expcetion:"+e.getLocalizedMessage(), e);
	        	mListener.onNetworkConnectionError(e.getLocalizedMessage());
	        	mListener.onServerResponse("", HttpURLConnection.HTTP_NOT_ACCEPTABLE);
	        	return;
	    	} catch (IOException e) {	    		
	    		Log.e(TAG, "Error sending request to server (IOException). "+e.getLocalizedMessage(), e);
	        	mListener.onNetworkConnectionError(e.getLocalizedMessage());
				mListener.onServerResponse("", HttpURLConnection.HTTP_UNAVAILABLE);
	        	return;
			} catch (AuthenticationException e) {
	    		Log.e(TAG, "Error sending request to server authentication failed. "+e.getLocalizedMessage(), e);
	        	mListener.onNetworkConnectionError(e.getLocalizedMessage());
	        	mListener.onServerResponse("", HttpURLConnection.HTTP_UNAUTHORIZED);
	        	return;
			}
	    	    	
	    	
	    	
	    	HttpEntity reportEntity = response.getEntity();

	    	// The status is passed on whatever its value, so 4xx and 5xx replies still reach
	    	// onServerResponse as ordinary responses.
	    	int errorCode = response.getStatusLine().getStatusCode();
			try {
				// A reply with no entity is read as an empty string.
				String response1 = readMessageFromInputStream(reportEntity != null ? reportEntity.getContent() : null, HTTP.UTF_8);
		    	Log.i("Network request", "Response from server:"+response1+" errorCode:"+errorCode);
	        	mListener.onServerResponse(response1, errorCode);
	        	// Listeners receive the response before the connected notice.
	        	mListener.onNetworkConnected();
	    	} catch (IllegalStateException e) {
	    		// If reading the body fails, only onNetworkConnectionError is called, and
	    		// onServerResponse is not.
	    		Log.e(TAG, "Error handling response from server"+e.getLocalizedMessage());
	        	mListener.onNetworkConnectionError(e.getMessage());
	    	} catch (IOException e) {
	    		Log.e(TAG, "Error handling response from server"+e.getLocalizedMessage());
	        	mListener.onNetworkConnectionError(e.getMessage());
	    	}
		}
	}
	

	/**
	 * Reads the whole stream into a String with the given charset, 1024 characters at a time. It
	 * returns an empty string for a null stream and closes the stream even when a read fails.
	 */
	private String readMessageFromInputStream(InputStream is, String encoding) throws IOException {
        String s = "";
        if (is != null) {
            Writer writer = new StringWriter();

            char[] buffer = new char[1024];
            try {
                Reader reader = new BufferedReader(
                        new InputStreamReader(is, encoding));
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            } finally {
                is.close();
            }
            s = writer.toString();            
        }
        return s;
	}
	


	protected PollEventsListener getListener() {
		return mListener;
	}

	/**
	 * Subclasses may override this and getRequestPassword to supply credentials other than the
	 * constructor's, and the authentication check reads these getters rather than the fields.
	 */
	protected String getRequestUsername() {
		return mUsername;
	}

	protected String getRequestPassword() {
		return mPassword;
	}
}
