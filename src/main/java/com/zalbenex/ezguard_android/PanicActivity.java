/*
 * Raises a panic alert as soon as the screen is created. It gathers location, cell, device and app
 * details, texts a site's panic numbers on a background thread, and posts the same details as JSON
 * to the server's panic/ endpoint. When that post succeeds with 200 or 201, the returned incident
 * ID is reported to report_completed/panic/<id>/. A screen-dim wake lock is taken in onStart and
 * released in onPause, and site data read from preferences is cached in a field that onStart
 * clears. Both server calls go through SendRequest, which routes replies back to OnRequestExecuted
 * by request type ID.
 */
package com.zalbenex.ezguard_android;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.google.gson.Gson;
import com.zalbenex.ezguard_android.data_structions.FileUploadingFinishData;
import com.zalbenex.ezguard_android.data_structions.IncidentReportResponse;
import com.zalbenex.ezguard_android.data_structions.LocationInfo;
import com.zalbenex.ezguard_android.data_structions.PanicInfo;
import com.zalbenex.ezguard_android.data_structions.PhoneData;
import com.zalbenex.ezguard_android.data_structions.PhoneInformationData;
import com.zalbenex.ezguard_android.data_structions.PhoneInfrastructure;
import com.zalbenex.ezguard_android.data_structions.SitesData;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class PanicActivity extends Activity implements OnRequestExecuted {
	/**
	 * Request type IDs are sent with each request and switched on in OnRequestExecuted to tell the
	 * replies apart.
	 */
	private static final int PanicUpload = 1;
	private static final int FinishUploadRequest = 2;
	PowerManager.WakeLock wl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.ValidateLanguage(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_panic);
		SendPanicData();
	}

	@Override
	protected void onStart() {
		super.onStart();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Keeps the screen on, dimmed, while the alert is being sent; the lock is released in
		// onPause.
		wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		wl.acquire();
		// Clearing the cache makes the next GetSitesData call reread the stored site settings.
		sitesData = null;
	}

	private void SendPanicData() {
		PanicInfo PanicToSend = GeneratePanicInfo();
		// SendPanicSMS sends on a background thread, so the server request does not wait for
		// the SMS sends or the 6 second pauses.
		SendPanicSMS(PanicToSend);
		DeliverPanicToServer(PanicToSend);
	}

	private void DeliverPanicToServer(PanicInfo PanicToSend) {
		Log.i("sendPanics Execution", PanicToSend.toString());
		Gson gson = new Gson();
		String request;
		try {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			// The phone ID comes from the first result of the stored PhoneInformationData JSON. If
			// that is missing or cannot be parsed, the exception is logged and the panic is still
			// sent without a phone value.
			String PhoneInformationDataStr = prefs.getString(
					"PhoneInformationData", "");
			PhoneInformationData PhoneInfo = gson.fromJson(PhoneInformationDataStr,
					PhoneInformationData.class);
			PanicToSend.phone = PhoneInfo.results.get(0).id;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		request = gson.toJson(PanicToSend);
		String url = GetUrl() + "panic/";
		// Sent without a progress dialog and with the listener on, so the reply comes back to
		// OnRequestExecuted as PanicUpload.
		SendRequest(url, request, "", "", false, true, PanicUpload, null, null);

	}

	protected void SendRequest(String url, String request, String title,
			String msg, Boolean isSync, Boolean fireListener, int requestTypeId,
			File tmpPath, Object customObjectForResponse) {
		OnRequestExecuted onRequestExecuted = null;
		// When fireListener is false, a null listener is passed and this activity gets no
		// callback.
		if (fireListener)
			onRequestExecuted = this;
		// The request text travels as the appRequest name-value pair.
		AsyncHttpPostExecutor httpAsunc = new AsyncHttpPostExecutor(
				new BasicNameValuePair("appRequest", request), this, title, msg,
				isSync, onRequestExecuted, requestTypeId, tmpPath,
				customObjectForResponse);
		httpAsunc.execute(url);
	}

	private String GetUrl() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// A non-empty BackUpUrl preference overrides the built-in server URL from resources.
		String url = prefs.getString("BackUpUrl", "");
		if (null == url || url.equals(""))
			url = getString(R.string.rest_server_url);
		return url;
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Releasing a lock that is no longer held throws, and the exception is swallowed so
			// pausing does not fail.
			wl.release();
		} catch (Exception ex) {

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void onDone(View v) {
		finish();
	}

	@Override
	public void OnRequestExecuted(String res, int requestTypeId,
			Object customObjectForResponse, int httpErrorCode) {
		// Only PanicUpload replies are handled; FinishUploadRequest replies match no case and are
		// ignored.
		switch (requestTypeId) {
		case PanicUpload:
			try {
				Log.i("sendPanic", "panicUploadResponse  errorCode="
						+ httpErrorCode + "  error=" + res);
				// Any other status, including the local error codes, ends the flow without a
				// completion report. A reply that is not valid JSON is caught and logged.
				if (httpErrorCode == 200 || httpErrorCode == 201) {
					Gson gson = new Gson();
					IncidentReportResponse incidentReportResponse = gson
							.fromJson(res, IncidentReportResponse.class);
					FileUploadingFinishData fileUploadingFinishData = new FileUploadingFinishData();
					fileUploadingFinishData.id = incidentReportResponse.id;
					fileUploadingFinishData.type = "panic";
					SendUploadingReport(fileUploadingFinishData);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	private synchronized void SendUploadingReport(
			FileUploadingFinishData uploadingReports) {
		try {
			String url = GetUrl();
			// For type "panic" and ID 42, the URL becomes the base URL plus
			// "report_completed/panic/42/", sent with an empty request body.
			url += "report_completed/" + uploadingReports.type + "/"
					+ uploadingReports.id + "/";
			String request = "";
			SendRequest(url, request, "", "", false, true,
					FinishUploadRequest, null, uploadingReports);
		} catch (Exception exx) {
			try {
				exx.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

	private PanicInfo GeneratePanicInfo() {
		PanicInfo Info = new PanicInfo();
		Info.location = GetPanicLocationInfo();
		Info.infrastructure = GetPhoneInfrastucture();
		Info.phone_data = GetPhoneData();
		return Info;
	}

	public PhoneData GetPhoneData() {
		PhoneData phoneData = new PhoneData();
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(TELEPHONY_SERVICE);
		// Either value can be null, for example when no SIM is present, and it is stored as it is.
		String device_id = tm.getDeviceId();
		String imsi = tm.getSubscriberId();
		phoneData.IMEI = device_id;
		phoneData.IMSI = imsi;
		phoneData.PUSH_ID = CheckpointsUploader.getGcmID(this);
		return phoneData;
	}

	public LocationInfo GetPanicLocationInfo() {
		LocationInfo Info = new LocationInfo();
		// Without a last known fix, locationEnabled is false and latitude and longitude keep their
		// defaults. The cell ID is still filled in.
		Info.locationEnabled = (CheckpointsUploader.lastKnowLocation != null);
		if (CheckpointsUploader.lastKnowLocation != null) {
			Info.longitude = CheckpointsUploader.lastKnowLocation
					.getLongitude();
			Info.latitude = CheckpointsUploader.lastKnowLocation.getLatitude();
		}
		Info.cellid = getCellID();
		return Info;
	}

	public PhoneInfrastructure GetPhoneInfrastucture() {
		PhoneInfrastructure infrastructure = new PhoneInfrastructure();
		infrastructure.AppVersion = GetAppVersion();
		infrastructure.OSVersion = GetOSVersion();
		infrastructure.PhoneModel = GetPhoneVersion();
		return infrastructure;
	}

	private String getCellID() {
		// "0" is returned for SIP or no-radio phones, when no cell location is known, and when any
		// telephony call throws.
		String cellID = "0";
		try {
			TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE));
			int phoneType = telephonyManager.getPhoneType();
			switch (phoneType) {
			case (TelephonyManager.PHONE_TYPE_CDMA): {
				CdmaCellLocation loc = (CdmaCellLocation) ((TelephonyManager) getApplicationContext()
						.getSystemService(Context.TELEPHONY_SERVICE))
						.getCellLocation();
				// CDMA networks report a base station ID and GSM networks a cell ID; both are
				// turned into a decimal string.
				cellID = ((loc != null) ? loc.getBaseStationId() : "0") + "";

				break;
			}
			case (TelephonyManager.PHONE_TYPE_GSM): {
				GsmCellLocation loc = (GsmCellLocation) ((TelephonyManager) getApplicationContext()
						.getSystemService(Context.TELEPHONY_SERVICE))
						.getCellLocation();
				cellID = ((loc != null) ? loc.getCid() : "0") + "";

				break;
			}
			case (TelephonyManager.PHONE_TYPE_SIP): {
				break;
			}
			case (TelephonyManager.PHONE_TYPE_NONE): {
				break;
			}
			}
		} catch (Exception ex) {
			cellID = "0";
		}
		return cellID;
	}

	public String GetAppVersion() {
		String appVersion = "unknown";
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			// "unknown" is returned only if the package lookup throws.
			appVersion = pInfo.versionName;
			return appVersion;
		} catch (Exception ex) {

		}
		return appVersion;
	}

	public String GetOSVersion() {
		String osVer = "unknown";
		try {
			osVer = android.os.Build.VERSION.RELEASE;
			return osVer;
		} catch (Exception ex) {

		}
		return osVer;
	}

	public String GetPhoneVersion() {
		String phoneVer = "unknown";
		try {
			String manufacturer = Build.MANUFACTURER;
			String model = Build.MODEL;
			// Avoids repeating the maker name: maker "maker" with model "maker Z" gives "Maker Z",
			// and model "Z" also gives "Maker Z".
			if (model.startsWith(manufacturer)) {
				phoneVer = capitalize(model);
			} else {
				phoneVer = capitalize(manufacturer) + " " + model;
			}
			return phoneVer;
		} catch (Exception ex) {

		}
		return phoneVer;
	}

	private String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		// Only the first character is changed, and only if it is not already upper case.
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	private SitesData sitesData = null;

	/**
	 * Returns the cached value when present. Otherwise it parses SiteInfoData from preferences,
	 * and the cache stays null when nothing is stored.
	 */
	private SitesData GetSitesData() {
		if (sitesData != null)
			return sitesData;
		else {
			Gson gson = new Gson();
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			String siteData = prefs.getString("SiteInfoData", "");
			if (siteData != null && !siteData.equals(""))
				sitesData = gson.fromJson(siteData, SitesData.class);
		}
		return sitesData;
	}

	private void SendPanicSMS(final PanicInfo panicInProcess) {
		try {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						SmsManager smsManager = SmsManager.getDefault();
						ArrayList<PendingIntent> sentPI = new ArrayList<PendingIntent>();
						ArrayList<PendingIntent> deliveredPI = new ArrayList<PendingIntent>();
						TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
						String smsBody = "\n";
						ArrayList<String> partedBody = new ArrayList<String>();
						String googleLocationUrl = "http://maps.google.com/maps?q="
								+ panicInProcess.location.latitude
								+ ","
								+ panicInProcess.location.longitude;
						// The maps link goes into the body only when needToAddLongLat is false;
						// otherwise a fixed text from resources is appended.
						if (!panicInProcess.needToAddLongLat)
							smsBody += googleLocationUrl;
						else
							smsBody += getString(R.string.panic_sms_msg5) + "\n";
						// Only the first site's settings are used, and no SMS is sent when no site
						// data is stored or it has no results.
						GetSitesData();
						if (sitesData != null && sitesData.results != null
								&& sitesData.results.size() > 0) {
							String smsHeader = sitesData.results.get(0).panic_sms_text;
							smsHeader = smsHeader == null ? "" : smsHeader;
							// The site's header text is split into SMS-sized parts and the
							// location body is appended as the last part, so a header needing two
							// parts yields three parts in total.
							partedBody.addAll(smsManager
									.divideMessage(smsHeader));
							Log.i("SMS Send",
									"Phone number= "
											+ sitesData.results.get(0).panic_sms
											+ "Is Active"
											+ sitesData.results.get(0).active
											+ "   " + smsBody);

							partedBody.add(smsBody);
							// the message goes to every comma separated number
							String[] phones = sitesData.results.get(0).panic_sms
									.split(",");
							// One sent and one delivered PendingIntent is created per part,
							// matching the part list handed to sendMultipartTextMessage.
							for (int j = 0; j < partedBody.size(); j++) {
								sentPI.add(PendingIntent.getBroadcast(
										PanicActivity.this, 0, new Intent(), 0));
								deliveredPI
										.add(PendingIntent.getBroadcast(
												PanicActivity.this, 0,
												new Intent(), 0));
							}
							// The 6000 ms pause falls only between numbers, so three numbers add
							// about 12 seconds of waiting.
							for (int i = 0; i < phones.length; i++) {
								smsManager.sendMultipartTextMessage(phones[i],
										null, partedBody, sentPI, deliveredPI);
								if (i < phones.length - 1)
									Thread.sleep(6000);
							}
						}
					} catch (Exception exx) {
						// Any failure, such as a missing panic_sms value, is logged and stops the
						// remaining sends.
						exx.printStackTrace();
					}
				}
			});
			// start() executes the Runnable on a new background thread.
			thread.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
