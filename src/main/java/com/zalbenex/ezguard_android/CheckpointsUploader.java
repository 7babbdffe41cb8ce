package com.zalbenex.ezguard_android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;
import android.widget.Toast;

import com.gc.android.market.api.MarketSession;
import com.gc.android.market.api.model.Market;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.zalbenex.ezguard_android.data_structions.ChecPointResponse;
import com.zalbenex.ezguard_android.data_structions.CheckPointData;
import com.zalbenex.ezguard_android.data_structions.CompanyDataEntry;
import com.zalbenex.ezguard_android.data_structions.CompanysData;
import com.zalbenex.ezguard_android.data_structions.ExtendedLocationInfo;
import com.zalbenex.ezguard_android.data_structions.FileData;
import com.zalbenex.ezguard_android.data_structions.FileUploadingFinishData;
import com.zalbenex.ezguard_android.data_structions.FileUplooaderData;
import com.zalbenex.ezguard_android.data_structions.IncedentReportFullData;
import com.zalbenex.ezguard_android.data_structions.IncidentReport;
import com.zalbenex.ezguard_android.data_structions.IncidentReportResponse;
import com.zalbenex.ezguard_android.data_structions.JsonCheckPoint;
import com.zalbenex.ezguard_android.data_structions.LocationInfo;
import com.zalbenex.ezguard_android.data_structions.LocationSendInfo;
import com.zalbenex.ezguard_android.data_structions.NewQuessionarieAnswerContainer;
import com.zalbenex.ezguard_android.data_structions.NewQuestionnarieUploadRequest;
import com.zalbenex.ezguard_android.data_structions.NewQuestionnarieUploadRequestAnswer;
import com.zalbenex.ezguard_android.data_structions.NewQuestionnarieUploadRequestNote;
import com.zalbenex.ezguard_android.data_structions.NewQuestionnarieUploadRequestWithFiles;
import com.zalbenex.ezguard_android.data_structions.PanicInfo;
import com.zalbenex.ezguard_android.data_structions.PhoneData;
import com.zalbenex.ezguard_android.data_structions.PhoneInformationData;
import com.zalbenex.ezguard_android.data_structions.PhoneInfrastructure;
import com.zalbenex.ezguard_android.data_structions.QuestionnaireAnswerForServer;
import com.zalbenex.ezguard_android.data_structions.QuestionnaireAnswers;
import com.zalbenex.ezguard_android.data_structions.QuestionnaireAnswersWithFiles;
import com.zalbenex.ezguard_android.data_structions.RoutIdData;
import com.zalbenex.ezguard_android.data_structions.ScanToUpdate;
import com.zalbenex.ezguard_android.data_structions.SitesData;
import com.zalbenex.ezguard_android.data_structions.SpeedPoint;
import com.zalbenex.ezguard_android.data_structions.UploadFileData;
import com.zalbenex.ezguard_android.data_structions.UploadNewQuestionarieResponse;
import com.zalbenex.ezguard_android.network.CheckBarcodeInfo;
import com.zalbenex.ezguard_android.network.PollEventsListener;
import com.zalbenex.ezguard_android.network.SendCheckpointInfo;
import com.zalbenex.ezguard_android.network.SendLocationInfo;
import com.zalbenex.ezguard_android.network.SendPanicInfo;
import com.zalbenex.ezguard_android.network.SendReportInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.FileHandler;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;


/**
 * Implementing OnRequestExecuted lets SendRequest pass this service as the callback, so every HTTP
 * result comes back to the single OnRequestExecuted dispatcher below.
 */
public class CheckpointsUploader extends Service implements OnRequestExecuted
{

    /**
     * Parameter type lists for the foreground methods. onCreate looks these methods up by
     * reflection, and startForegroundCompat and stopForegroundCompat call whichever ones exist on
     * the running platform.
     */
    private static final Class<?>[] mSetForegroundSignature = new Class[]{
            boolean.class};
    private static final Class<?>[] mStartForegroundSignature = new Class[]{
            int.class, Notification.class};
    private static final Class<?>[] mStopForegroundSignature = new Class[]{
            boolean.class};

    private EzguardMain ezActivity;

    private NotificationManager mNM;
	private Method mSetForeground;
	private Method mStartForeground;
	private Method mStopForeground;
	/**
	 * Argument buffers reused on every reflective call; the compat methods fill them in just
	 * before invoking.
	 */
	private Object[] mSetForegroundArgs = new Object[1];
	private Object[] mStartForegroundArgs = new Object[2];
	private Object[] mStopForegroundArgs = new Object[1];
    /**
     * Rolling window of recent location samples. The speedTaker task adds one every 6 seconds and
     * trims the list to SpeedPointsLength entries, so it holds about the last minute of movement.
     * The four-argument addCheckPoint copies it into each scan.
     */
    private ArrayList<SpeedPoint> mSpeedPoints = new ArrayList<SpeedPoint>();
    private static final int SpeedPointsLength = 10;
    /**
     * Request type ids passed to SendRequest and handed back to OnRequestExecuted to choose the
     * switch branch. They must stay distinct from each other, including UploadIncedentReportPart1
     * (4) declared below.
     */
    private final int UploadFileRequest = 5;
    private final int FinishUploadRequest = 6;
    private final int UploadQuestionarieReport = 7;
    private final int NewCheckPointUplouder = 8;
    private final int PanicUpload= 9;
    private final int UploadNewQuestionarieReport= 10;
    private static final int PanicContinuesUpload= 11;
    private static final int LocationUpload= 12;
    private static final int UploadIncedentReportPart1= 4;

    private FileHandler logHandler;
    private Logger logger;
    /**
     * Latest fix from the location listener or setLocation. It is set to null when both GPS and
     * network providers report disabled. Scans, reports, panics and speed samples all read it, and
     * null means no coordinates are added.
     */
    public static Location lastKnowLocation = null;
    /**
     * True only while both GPS and network providers are enabled. onLocationChanged also sets it
     * true whenever any fix arrives.
     */
    private  boolean isLocationEnabled = false;
    /**
     * When true, GetLocationInfo reports cell id "0" and zero coordinates for reports,
     * questionnaires and forms. GetPanicLocationInfo ignores it, so panics and location shares
     * keep the real position.
     */
    private  boolean shouldZeroLocation = false;
    private LocationListener locationListener;
    /**
     * Provider flags kept by the listener callbacks; isLocationEnabled is derived from both of
     * them together.
     */
    private boolean hasGPS = false;
    private boolean hasNetworkLocation = false;
    // whether a panic call is still to be made
    boolean boMakePanicCall = false;
    /**
     * Player for the confirmation sound; ShowToast releases the previous player before creating a
     * new one.
     */
    MediaPlayer mpBarcode = null;
    /**
     * Selects the upload protocol. Only EZGUARD uses the JSON scan path, and EZGUARD is also the
     * only type whose barcodes lose their leading six characters.
     */
    public enum ClientType
    {
        EZGUARD (0),
        EZBOARD (1),
        MIRENIX(2);
        private final int id;
        ClientType(int id)
        {
            this.id = id;
        }
        public int getValue()
        {
            return id;
        }
        /**
         * Maps 0 to EZGUARD and 1 to EZBOARD; every other value, for example 7, falls to MIRENIX.
         */
        public static ClientType valueOf(int value) {
            switch (value) {
                case 0:
                    return EZGUARD;
                case 1:
                    return EZBOARD;
                default:
                    return MIRENIX;

            }
        }

    }

    /**
     * Builds a market search for the app's own name, asking for a single entry without extended
     * info, and logs the creator of the first result. The callback runs when flush executes the
     * queued request.
     */
    private void CheckVersions()
    {
        MarketSession session = new MarketSession();

        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        session.login("", "");
        session.getContext().setAndroidId(androidId);

        // Query string
        String query = getString(R.string.app_name);

        // Create request
        Market.AppsRequest appsRequest = Market.AppsRequest.newBuilder()
                .setQuery(query)
                .setStartIndex(0).setEntriesCount(1)
                .setWithExtendedInfo(false)
                .build();

        // Send request
        session.append(appsRequest, new MarketSession.Callback<Market.AppsResponse>() {
            public void onResult(Market.ResponseContext context, Market.AppsResponse response) {
                Log.i(response.getApp(0).getCreator(), response.getApp(0).getCreator());
                Log.i(context.toString(), response.toString());
            }
        });

        // Run request
        session.flush();

    }

    /**
     * Dumps the current logcat buffer into ezclient.log under the device data directory. The error
     * entry is written before the dump runs, so it shows up in the file as a marker.
     */
    private void SetLoggingToSD() {

        File filename = new File(GetDirectory() + "/ezclient.log");
        try {
            filename.createNewFile();
        } catch (IOException e) {

            e.printStackTrace();
        }

        // The -d option makes logcat dump what it has and exit instead of streaming, so the
        // spawned process ends by itself.
        String cmd = "logcat -d -f " + filename.getAbsolutePath();
        Log.e("HEY ERROR", "HEY THIS IS ERROR");

        try {
            Runtime.getRuntime().exec(cmd);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Defaults to EZGUARD until setClientType changes it. sendCheckPointsNew sends nothing for any
     * other type.
     */
    private ClientType clientType = ClientType.EZGUARD;


    public void setClientType(ClientType clientType) {
        this.clientType = clientType;
    }

    /**
     * Second queue used only when the forward_to_old_server resource is 0. The same CheckpointInfo
     * objects are added here and to checkpoints, so a status change made through one list shows in
     * the other.
     */
    private ArrayList<CheckpointInfo> oldServercheckpoints = new ArrayList<CheckpointInfo>();
    /**
     * Main scan queue. sendCheckPointsNew builds its request from the head entry, and the head is
     * removed only in the NewCheckPointUplouder response branch. Because of that, the entry in
     * flight is still counted here.
     */
    private ArrayList<CheckpointInfo> checkpoints = new ArrayList<CheckpointInfo>();
    /**
     * Scans whose server reply listed more than one active route. Each waits until SetScanRoute
     * records the user's choice, and the list is persisted under "scansToUpdate".
     */
    private ArrayList<ScanToUpdate> scansToUpdate = new ArrayList<ScanToUpdate>();

    /**
     * A scan created with addToPending that waits for its picture. updatePendingCheckPointImage
     * queues it, and clearPendingCheckpoint discards it with its images.
     */
    private CheckpointInfo pendingCheckpoint = null;
    /**
     * Path prefix, without ".jpg", for the front-camera pictures still to be taken. It is empty
     * when no such pictures are expected, which is what RequieredHidenPicturesUpload checks.
     */
    private String mCameraPicPathTemplate ="";
    /**
     * Scan held out of the queues until updateLastCheckPointImage reports whether its front-camera
     * pictures were taken.
     */
    private CheckpointInfo pendingCheckpointWithFrontCamera = null;

    /**
     * UI callbacks; every call site checks for null, so the service works without a bound client.
     */
    private CheckpointsUploadHandler listener = null;
    /**
     * Counts 10-second ticks from 1 to 6 and then resets; the modulo tests in InitProcesses use it
     * to space out the different uploads.
     */
    private int pollingCounter = 0;
    public void setListener(CheckpointsUploadHandler listener) {
        this.listener = listener;
    }

    public void setMainActivity(EzguardMain activity) {
        this.ezActivity = activity;
    }

    /**
     * Copy of a panic raised before any coordinates were known. sendPanics sends its SMS once a
     * non-zero fix exists and then clears it. It is persisted under "panicPendingGPS".
     */
    private PanicInfo _panicPendingGPS = null;
    /**
     * The single panic waiting for server delivery; a new AddPanic replaces it. It is cleared only
     * by a 200 or 201 reply in the PanicUpload branch.
     */
    PanicInfo panicToSend = null;

    private static final int MaxRetryOfPanic = 25;


    /**
     * Sends the head of the location queue if no location is already in flight. The LocationUpload
     * response branch clears _locationInSend on success or moves the item to the tail on failure.
     */
    private synchronized void sendLocation(){
        try {

            if (_locationSendInfoList == null)
                return;
            if (_locationSendInfoList.size() < 1)
                return;
            if (_locationInSend != null)
                return;

            // The item leaves the list before the request, but the stored copy is not rewritten
            // here. A restart before the response therefore reloads and resends it.
            _locationInSend = _locationSendInfoList.remove(0);
            Gson gson = new Gson();
            String msg = gson.toJson(_locationInSend);

            String url = GetUrl() + "location/";

            // Location shares carry no file, so the post goes out with a null file and no custom
            // object.
            SendRequest(url, msg,"","",false,true,LocationUpload,null,null);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Runs on every tick. First it completes a GPS-pending panic: once a non-zero fix exists, that
     * panic's SMS is sent with the coordinates and the pending copy is cleared and saved. Then, if
     * a panic awaits delivery and the shared sending flag is free, it refreshes the panic's
     * location and posts it.
     */
    private synchronized void sendPanics() {
        try {
            LocationInfo loc = GetPanicLocationInfo();
            if (_panicPendingGPS != null)
            {
                // Both coordinates must be non-zero, so a fix lying exactly on the equator or the
                // prime meridian counts as no fix.
                if ( loc != null &&  loc.longitude != 0.0 && loc.latitude != 0.0)
                {
                    _panicPendingGPS.location = loc;
                    SendPanicSMS(_panicPendingGPS);
                    _panicPendingGPS = null;
                    savePendingGPSPanics();
                }
            }
            if (panicToSend == null) {
                Log.i("sendPanics", "Nothing to send");
                return;
            }

            // The sending flag is shared with sendLocations and the old-server sendCheckpoints
            // path. While either holds it the panic waits for a later tick, and the PanicUpload
            // branch releases it in its finally block.
            if (sending)
                return;

            sending = true;
            if ( loc != null &&  loc.longitude != 0.0 && loc.latitude != 0.0)
                panicToSend.location = loc;

            DeliverPanicToServer();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // Releasing the flag here lets the next tick try again after an unexpected error.
            sending = false;
        }
    }

    /**
     * Clears the call request and, after confirming that PanicCall can be loaded, posts a
     * PanicCall runnable on the main looper with a 2.5 second delay. Posting to the main looper
     * lets the call start from the UI thread even when AddPanic runs elsewhere.
     */
    private void MakePanicCall(){
        try {
            if (boMakePanicCall == true)
                boMakePanicCall = false;


            try
            {
                // Only checks that the class resolves; if loading fails the method returns without
                // scheduling anything.
                Class cl = Class.forName("com.zalbenex.ezguard_android.PanicCall", false, getClass().getClassLoader());
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
                return;
            }

            Handler h = new Handler(this.getMainLooper());
            try
            {
                h.postDelayed(new PanicCall(this),2500);
            }catch(Exception ex)
            {
                ex.printStackTrace();
            }

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

    }
    /**
     * Adds the server-side phone id from the first entry of the stored PhoneInformationData. If
     * that data is missing or cannot be parsed, the exception is logged and the panic is posted
     * without it. The reply arrives in the PanicUpload branch.
     */
    private void DeliverPanicToServer() {
        Log.i("sendPanics Execution", panicToSend.toString() );
        Gson gson = new Gson();

        try
        {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String phoneData = pref.getString("PhoneInformationData","");
            PhoneInformationData data = gson.fromJson(phoneData, PhoneInformationData.class);
            panicToSend.phone = data.results.get(0).id;
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }

        String msg = gson.toJson(panicToSend);

        String url = GetUrl() + "panic/";

        SendRequest(url, msg,"","",false,true,PanicUpload,null,null);
    }

    /**
     * Sends the location share by SMS on a new thread so that the 6-second gaps between recipients
     * do not block the caller. The text is the first site's location_sms_text followed by either a
     * map link or a fixed notice. The method stops quietly when no site data is stored.
     */
    private void SendLocationSms(final LocationSendInfo sen){
        try {
            Runnable r = new Runnable() {
                public void run() {
                    try {

                        SmsManager sm = SmsManager.getDefault();
                        // Starting with a newline puts the link or notice on its own line after
                        // the site's text.
                        String msg = "\n";
                        ArrayList<String> parts = new ArrayList<String>();
                        String googleLocation = "http://maps.google.com/maps?q=" + sen.location.latitude + "," + sen.location.longitude;
                        // The link is added only when location was enabled at capture time;
                        // otherwise the localized notice goes out instead of zero coordinates.
                        if (sen.location.locationEnabled){
                            msg += googleLocation;
                        } else {
                            msg += getString(R.string.panic_sms_msg5) + "\n";
                        }

                        Gson gson = new Gson();
                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        String sitesInfoData = pref.getString("SiteInfoData","");
                        if (sitesInfoData == null || sitesInfoData.equals("")){
                            return;
                        }

                        SitesData sitesInfo = gson.fromJson(sitesInfoData, SitesData.class);
                        if (sitesInfo == null || sitesInfo.results == null || sitesInfo.results.size() < 1){
                            return;
                        }

                        String txtMessage = sitesInfo.results.get(0).location_sms_text;
                        if (txtMessage == null){
                            txtMessage = "";
                        }
                        txtMessage += msg;
                        // divideMessage splits text longer than one SMS into parts that
                        // sendMultipartTextMessage reassembles on the receiver.
                        ArrayList<String> txtParts = sm.divideMessage(txtMessage);

                        parts.addAll(txtParts);
                        Log.i("SMS Send", "Phone number= " + sitesInfo.results.get(0).location_sms + "Is Active" + sitesInfo.results.get(0).active + "   " + msg);
                        // Recipients are comma separated and used as written, so "111,222" gives
                        // two sends with one 6-second pause, and any spaces around a number stay
                        // part of it.
                        String[] locationSms = sitesInfo.results.get(0).location_sms.split(",");
                        for (int i =0 ; i< locationSms.length; i++ ){
                            SendSms(parts, locationSms[i]);
                            if (i < locationSms.length - 1){
                                Thread.sleep(6000);
                            }
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            Thread mThread = new Thread(r);
            mThread.start();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }


    /**
     * Builds a line break, the localized label and a navigation URI. The query puts latitude first
     * and longitude second, the reverse of the parameter order.
     */
    private String GetwazeLink(double longitude, double latitude)
    {
        String wazeLink = "\n" +
                getString(R.string.navigate_with_waze) + "\n" +
                Uri.parse(" waze://?ll="+latitude+","+longitude+"&navigate=yes");
        return wazeLink;
    }

    /**
     * Notifies the given comma-separated numbers that an incident report was filed. The message
     * names the user, type and priority. The user name is read from PhoneInformationData on the
     * calling thread, so if that fails the whole SMS is skipped by the outer catch.
     */
    private void SendIncedentSms(String smsNumber, final String type,final String priority){
        try {
            if (smsNumber == null || smsNumber.equals(""))
                return;
            Gson gson = new Gson();
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String phoneData = pref.getString("PhoneInformationData","");
            PhoneInformationData data = gson.fromJson(phoneData, PhoneInformationData.class);
            final String user = data.results.get(0).user;
            final String phoneNumbers = smsNumber;
            Runnable r = new Runnable() {
                public void run() {
                    try {
                        SmsManager sm = SmsManager.getDefault();
                        String msg = "\n";
                        ArrayList<String> parts = new ArrayList<String>();
                        msg = user + " " + getString(R.string.incedent_report_just_sent);
                        msg += "\n";
                        msg += getString(R.string.type) + ": " + type;
                        msg += "\n";
                        msg += getString(R.string.priority) + ": " + priority;
                        msg += "\n";
                        msg += getString(R.string.view_report_instractions);
                        ArrayList<String> txtParts = sm.divideMessage(msg);

                        parts.addAll(txtParts);

                        // Same recipient loop as the panic and location SMS: each number gets
                        // every part, with 6 seconds between numbers.
                        String[] incidentSms = phoneNumbers.split(",");
                        for (int i = 0; i < incidentSms.length; i++) {
                            SendSms(parts, incidentSms[i]);
                            if (i < incidentSms.length - 1) {
                                Thread.sleep(6000);
                            }
                        }
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            };
            Thread mThread = new Thread(r);
            mThread.start();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Panic version of the SMS sender, using the first site's panic_sms_text and panic_sms
     * numbers. needToAddLongLat false means the coordinates are real and a map link is added. For
     * example, AddPanic without a fix sets it true, so the first SMS carries the notice, and the
     * pending copy later goes out with the link.
     */
    private void SendPanicSMS(final PanicInfo panicInprocess){
        try {
            Runnable r = new Runnable() {
                public void run() {
                try{
                    SmsManager sm = SmsManager.getDefault();
                    String msg = "\n";
                    ArrayList<String> parts = new ArrayList<String>();
                    String googleLocation = "http://maps.google.com/maps?q=" +panicInprocess.location.latitude+","+ panicInprocess.location.longitude;
                    if (panicInprocess.needToAddLongLat == false){
                        msg += googleLocation;
                    } else
                    {
                        msg += getString(R.string.panic_sms_msg5) + "\n";

                    }

                    Gson gson = new Gson();
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    String sitesInfoData = pref.getString("SiteInfoData","");
                    if (sitesInfoData == null || sitesInfoData.equals("")){
                        return;
                    }

                    SitesData sitesInfo = gson.fromJson(sitesInfoData, SitesData.class);
                    if (sitesInfo == null || sitesInfo.results == null || sitesInfo.results.size() < 1){
                        return;
                    }

                    String txtMessage = sitesInfo.results.get(0).panic_sms_text;
                    if (txtMessage == null){
                        txtMessage = "";
                    }
                    txtMessage += msg;
                    ArrayList<String> txtParts = sm.divideMessage(txtMessage);

                    parts.addAll(txtParts);
                    Log.i("SMS Send", "Phone number= " + sitesInfo.results.get(0).panic_sms + "Is Active" + sitesInfo.results.get(0).active + "   " + msg);
                    String[] panicSms = sitesInfo.results.get(0).panic_sms.split(",");
                    for (int i =0 ; i< panicSms.length; i++ ){
                        SendSms(parts, panicSms[i]);
                        if (i < panicSms.length - 1){
                            Thread.sleep(6000);
                        }
                    }
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
                }
            };
            Thread mThread = new Thread(r);
            mThread.start();
        }
    catch(Exception ex)
    {
        ex.printStackTrace();
    }
}

    /**
     * sendMultipartTextMessage expects one sent intent and one delivery intent per part, so the
     * two lists are sized to parts. The intents are empty broadcasts with request code 0, so
     * nothing here reacts to the delivery results.
     */
    private void SendSms (ArrayList<String> parts, String phoneNumber) {
        SmsManager smsMgr = SmsManager.getDefault();

        ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
        ArrayList<PendingIntent> deliveryIntents = new ArrayList<PendingIntent>();

        TelephonyManager tMgr = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);

        for (int k = 0; k < parts.size(); k++) {
            sentIntents.add(PendingIntent.getBroadcast(this, 0, new Intent(), 0));
            deliveryIntents.add(PendingIntent.getBroadcast(this, 0, new Intent(), 0));
        }

        smsMgr.sendMultipartTextMessage(phoneNumber, null, parts, sentIntents, deliveryIntents);
    }

    /**
     * Formats epoch milliseconds with the given pattern in the default time zone; for example
     * getDate(0, "yyyy-MM-dd") gives "1970-01-01" when that zone is UTC.
     */
    public static String getDate(long milliSeconds, String dateFormat)
    {
        // Create a SimpleDateFormat object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    /**
     * Shared busy flag for sendPanics, sendLocations and the old-server sendCheckpoints path. It
     * stays true while one of their requests is in flight.
     */
    boolean sending = false;


    /**
     * Posts lastKnowLocation to the stored activeServerUrl through the static sendLocation, which
     * runs on its own thread. Both callbacks release the sending flag; no location upload starts
     * without a fix.
     */
    private  synchronized void sendLocations() {
        if (lastKnowLocation == null) {
            Log.i("sendLocations", "Nothing to send");
            return;
        }

        if (sending)
            return;

        sending = true;

        Log.i("sendLocations", lastKnowLocation.toString() );

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        String activeServerURL = sharedPref.getString("activeServerUrl",null);
        TelephonyManager tel = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // The IMEI and IMSI identify the device to the legacy server; on newer platforms these
        // calls need phone-state permission.
        String deviceID = tel.getDeviceId();

        String subscriberID = tel.getSubscriberId();

        sendLocation(
                activeServerURL,
                lastKnowLocation,
                deviceID,
                subscriberID,
                new LocationUploadHander() {
                    public void locationStartUploading() {

                    }

                    public void locationUploadResponse(long millisToNextServerSync, long millisServerTime, int errorCode, String errorString) {
                        Log.i("sendLocations", "locationUploadResponse delta=" + millisToNextServerSync + "servertime=" + millisServerTime + "errorCode=" + errorCode + "error" + errorString);

                        sending = false;
                    }

                    public void locationUploadFailedWithError(int errorCode, String errorString, boolean shouldinformUser) {
                        Log.i("sendLocations", "locationUploadFailedWithError errorCode=" + errorCode + "error" + errorString);
                        sending = false;
                    }
                },
                clientType,
                getGcmID(this));
    }

    /**
     * JSON scan upload. It re-posts the notification if one is set and returns when the queue is
     * empty. For EZGUARD, with no scan in flight, it builds a JsonCheckPoint from the head entry
     * and posts it to "scan/". The head stays in checkpoints until the response branch removes or
     * requeues it.
     */
    private synchronized void sendCheckPointsNew()
    {
        try
        {
            if (notification != null)
                mNM.notify(notificationID, notification);
            if (checkpoints.size() < 1) {
                Log.i("CheckpointsUploader", "Nothing to send");
                return;
            }

           if (ClientType.EZGUARD == clientType)
           {
               if(checkPointInSend != null)
                   return;

               // Setting checkPointInSend first marks a send as started. It is reset to null here
               // on an exception and in the finally block of the NewCheckPointUplouder branch.
               checkPointInSend = new JsonCheckPoint();
               JsonCheckPoint jChPoint =  new JsonCheckPoint();
               // Time is sent in whole seconds, matching the seconds-based "timestamp" stored in
               // xmlInfo.
               jChPoint.time = System.currentTimeMillis()/1000;
               jChPoint.delta_from_last = 0;
               jChPoint.is_first = false;
               jChPoint.phone = GetPhoneData();
               jChPoint.infrastructure = GetPhoneInfrastucture();
               CheckpointInfo info = checkpoints.get(0);
               jChPoint.checkpoint = new CheckPointData();

               // Each field is parsed in its own try, so a missing or malformed value leaves just
               // that field at its default. For instance, "isOnline" is stored as "0", which
               // Boolean.parseBoolean reads as false, while a missing "timestamp" makes
               // Long.parseLong throw and leaves the field unset.
               try
               {
                   jChPoint.checkpoint.barcode = info.xmlInfo.get("barcode");
               }catch (Exception ex)
               {

               }
               try
               {
                   jChPoint.checkpoint.cell_id =info.xmlInfo.get("cellid");
               }catch (Exception ex)
               {

               }
               try
               {
                   jChPoint.checkpoint.is_online = Boolean.parseBoolean(info.xmlInfo.get("isOnline"));
               }catch (Exception ex)
               {

               }
               try
               {
                   jChPoint.checkpoint.timestamp = Long.parseLong(info.xmlInfo.get("timestamp"));
               }catch (Exception ex)
               {

               }


               jChPoint.checkpoint.files = new ArrayList<FileData>();
               // Only file names and their index are declared here; the image bytes are uploaded
               // later by UploadFiles, once the server has returned the scan id.
               for (int i=0; i < info.scanedImages.size(); i++){
                   FileData fData = new FileData();
                   fData.index = i;
                   File fImg = new File(info.scanedImages.get(i));
                   fData.name = fImg.getName();
                   fData.type = "inspection";
                   jChPoint.checkpoint.files.add(fData);
               }

               jChPoint.location = new ExtendedLocationInfo();
               try
               {
                   // Only the four-argument addCheckPoint stores "accuracy". For scans from the
                   // three-argument version the key is absent, parseFloat throws, and accuracy
                   // keeps its default.
                   jChPoint.location.accuracy = Float.parseFloat(info.xmlInfo.get("accuracy"));
               }catch (Exception ex)
               {

               }
               try
               {
                   jChPoint.location.locationEnabled =Boolean.parseBoolean(info.xmlInfo.get("locationEnabled"));
               }catch (Exception ex)
               {

               }

               try
               {
                   jChPoint.location.longitude =Double.parseDouble(info.xmlInfo.get("longitude"));
               }catch (Exception ex)
               {

               }
               try
               {
                   jChPoint.location.latitude =Double.parseDouble(info.xmlInfo.get("latitude"));
               }catch (Exception ex)
               {

               }

               // The list itself is attached, not copied again; addCheckPoint already gave each
               // scan its own copies.
               jChPoint.location.speed_points = info.speedPoints;

               // Any positive value of the resource asks the server to forward the scan to the
               // older system.
               int forwardToOldServer = getResources().getInteger(R.integer.forward_to_old_server);
               if (forwardToOldServer > 0)
                   jChPoint.forward_to_old_server = true;
               else
                   jChPoint.forward_to_old_server = false;

               checkPointInSend = jChPoint;

               String url = GetUrl();
               String temUpl = url + "scan/";
               Gson gson = new Gson();
               String msg = gson.toJson(checkPointInSend);
               SendRequest(temUpl,msg,"","",false,true,NewCheckPointUplouder,null,jChPoint);
            }
        }catch(Exception ex)
        {
            ex.printStackTrace();
            checkPointInSend = null;
            if (listener != null) {
                listener.checkPointsUploadFailedWithError(500, "", false);
            }
        }
    }

    /**
     * Entry point for scan uploads. A non-zero forward_to_old_server sends everything through
     * sendCheckPointsNew. When the resource is 0, the first NEW entry of oldServercheckpoints is
     * first posted in the XML format to the old server URL; each success removes it and recurses,
     * and when no NEW entry is left control passes to sendCheckPointsNew.
     */
    private synchronized void sendCheckpoints()
    {
        try
        {
            ClientType client = ClientType.EZGUARD;
            int forwardToOldServer = getResources().getInteger(R.integer.forward_to_old_server);
            if (forwardToOldServer!=0)
            {
                sendCheckPointsNew();
                return;
            }
            if (notification != null)
                mNM.notify(notificationID, notification);
            if (oldServercheckpoints.size() < 0) {
                Log.i("CheckpointsUploader", "Nothing to send");
                sendCheckPointsNew();

                return;
            }

            final ArrayList<HashMap<String,String>> sendList = new ArrayList<HashMap<String,String>>();
            final ArrayList<CheckpointInfo> sendCheckPoints = new ArrayList<CheckpointInfo>();
            if (!sending)
			{

                sending = true;
                int i=0;
                // The counter stops the loop after one NEW entry, so each old-server request
                // carries exactly one scan.
                for (CheckpointInfo aCheckPoint: oldServercheckpoints){
                    if (aCheckPoint.status != CheckpointStatus.NEW) {
                        continue;
                    }
                    if (i >=1) {
                        break;
                    }
                    HashMap<String,String> sendItem = new HashMap<String, String>();
                    // The map is copied into the send list so the uploader thread does not read
                    // the stored xmlInfo directly.
                    sendItem.putAll(aCheckPoint.xmlInfo);
                    sendList.add(sendItem);

                    // SENDING hides the entry from the next selection pass. loadOldCheckpoints
                    // turns it back into NEW if the service restarts mid-upload.
                    aCheckPoint.status =  CheckpointStatus.SENDING;
                    sendCheckPoints.add(aCheckPoint);
                    i=i+1;
                }

                if (sendList.size() <= 0) {
                    sending = false;
                    Log.i("CheckpointsUploader", "CheckPoints Nothing to send (all already processed)");

                    sendCheckPointsNew();
                    return;
                }
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
                String activeServerURL = this.getString(R.string.old_ezguard_server_url);
                TelephonyManager tel = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
                String deviceID = tel.getDeviceId();
                String subscriberID = tel.getSubscriberId();

                sendCheckPoints(
                        activeServerURL,
                        sendList,
                        deviceID,
                        subscriberID,
                        new CheckpointsUploadHandler() {
                            public void checkPointsStartUploading() {
                                try
                                {
                                    mNM.cancel(notificationID);
                                    if (listener != null)
                                        listener.checkPointsStartUploading();
                                }catch(Exception ex)
                                {

                                }
                            }

                            // Runs on the uploader thread, so the list changes take the service
                            // lock. Calling sendCheckpoints again, after clearing sending, sends
                            // the next NEW entry or moves on to the JSON path.
                            public void checkPointsUploadResponse(long millisToNextServerSync, long millisServerTime, int errorCode, String errorString) {
                                try
                                {
                                    mNM.cancel(notificationID);
                                    synchronized (CheckpointsUploader.this) {
                                        for (CheckpointInfo aCheckPoint : sendCheckPoints) {
                                            aCheckPoint.status = CheckpointStatus.SENT;
                                            Log.i("CheckpointsUploader", "Remove checkpoint (upload done)");
                                            oldServercheckpoints.remove(aCheckPoint);
                                        }

                                        saveoldCheckpoints();

                                        if (listener != null) {
                                            // This reports only the main checkpoints queue size,
                                            // not the full getPendingCount total.
                                            listener.countChanged(checkpoints.size());
                                        }

                                        if (listener != null)
                                            listener.checkPointsUploadResponse(millisToNextServerSync, millisServerTime, errorCode, errorString);

                                        sending = false;
                                        sendCheckpoints();

                                    }
                                } catch (Exception ex) {

                                }
                            }

                            // Clears sending, then sorts each failed entry by age. The stored
                            // seconds timestamp is multiplied by 1000 and compared with the
                            // current milliseconds. An entry older than 86,400,000 ms (24 hours)
                            // is dropped; a younger one goes back to the tail as NEW.
                            public void checkPointsUploadFailedWithError(int errorCode, String errorString, boolean shouldinformUser) {
                                try
                                {
                                    mNM.cancel(notificationID);
                                    synchronized (CheckpointsUploader.this) {
                                        sending = false;
                                    }

                                    for (CheckpointInfo aCheckpoint : sendCheckPoints) {
                                        aCheckpoint.status = CheckpointStatus.NEW;
                                        long timestamp = Long.parseLong(aCheckpoint.xmlInfo.get("timestamp"));
                                        long now = System.currentTimeMillis();

                                        // Worked example: timestamp 1,000 s and now 90,000,000 ms
                                        // give 89,000,000 ms, which is over 86,400,000, so the
                                        // scan is dropped.
                                        if (now - 1000 * timestamp > 86400000) {
                                            aCheckpoint.status = CheckpointStatus.SENT;
                                            Log.i("CheckpointsUploader", "Remove checkpoint (upload failed)");
                                            oldServercheckpoints.remove(aCheckpoint);
                                        } else {
                                            Log.i("CheckpointsUploader", "Remove and add (upload failed)");
                                            oldServercheckpoints.remove(aCheckpoint);
                                            oldServercheckpoints.add(aCheckpoint);
                                        }
                                    }

                                    if (listener != null)
                                        listener.checkPointsUploadFailedWithError(errorCode, errorString, shouldinformUser);

                                } catch (Exception ex) {

                                }
                            }

                            // The old-server path never offers route selection, so this callback
                            // is left empty.
                            @Override
                            public void ShowScanToUpdateDialog(ScanToUpdate scanToUpdate) {

                            }

                            public void countChanged(int count)
                            {
                                try
                                {
                                    if (listener != null)
                                        listener.countChanged(count);

                                }catch(Exception ex)
                                {

                                }
                            }

                            public void checkPointWaitingForImage(String barcode)
                            {
                                try
                                {
                                    if (listener != null)
                                        listener.checkPointWaitingForImage(barcode);
                                }catch(Exception ex)
                                {

                                }
                            }

                            public void onImageAdded(String barcode)
                            {

                            }
                        },
                        clientType,
                        getGcmID(this),
                        GetPhoneVersion(),
                        GetOSVersion(),
                        GetAppVersion());
            }
        }catch(Exception ex)
        {
            sending = false;
        }
    }


    /**
     * Only logs; the queues are kept in memory and in preferences either way.
     */
    @Override
    public void onLowMemory()
    {
        Log.i("PhoneCallApp", "service onLowMemory");
    }

    /**
     * Stops foreground mode, the location listener and all six executors, including any executor
     * that StartLocationSends or StartPanicSends created later.
     */
    @Override
    public void onDestroy() {
        Log.i("PhoneCallApp", "service onDestroy");
        super.onDestroy();
        stopForegroundCompat(R.string.app_name);
        StopLocationUpdates();
        uploadCheckpointsScheduler.shutdownNow();
        cleaningServiceScheduler.shutdownNow();
        versionChecker.shutdownNow();
        speedTaker.shutdownNow();
        sendPanicData.shutdownNow();
        continusLocationSeneder.shutdownNow();
    }

    /**
     * A sticky restart can deliver a null intent. getBooleanExtra then throws, the exception is
     * caught, and fromUiStart stays false. The service keeps running as START_STICKY only if the
     * UI started it or the LocationSending preference is on; otherwise it stops itself.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        boolean fromUiStart = false;
        int retVal = START_NOT_STICKY;
        try{
            fromUiStart = intent.getBooleanExtra("FromUi", false);
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
        Log.i("PhoneCallApp", "service onStartCommand fromUiStart="+fromUiStart);
        Boolean loc = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("LocationSending", false);
        // IF was not started from ui and location sending is off

        if (!fromUiStart && !loc)
        {
            Log.i("PhoneCallApp", "service onStartCommand  calling stopSelf");
            stopSelf();
            retVal = START_NOT_STICKY;
        }else
            retVal = START_STICKY;

        return retVal;
    }

	/**
	 * Applies the stored language, then looks up the foreground methods by reflection; they are
	 * null where the platform lacks them. It builds a notification that opens EzguardMain and
	 * blinks the LED, enters foreground mode, starts location updates, and launches the loaders
	 * and schedulers.
	 */
	@Override
	public void onCreate()
	{
        Utils.ValidateLanguage(this);
		super.onCreate();

	    mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		try {
		    mStartForeground = getClass().getMethod("startForeground",
		            mStartForegroundSignature);
		    mStopForeground = getClass().getMethod("stopForeground",
		            mStopForegroundSignature);
		} catch (NoSuchMethodException e) {
		    // Running on an older platform.
		    mStartForeground = mStopForeground = null;
		}
		try {
		    // setForeground is looked up on its own, so the fallback path in the compat methods
		    // has a method to call on platforms where it exists.
		    mSetForeground = getClass().getMethod("setForeground",
		            mSetForegroundSignature);
		} catch (NoSuchMethodException e) {
		}

        // Creates an Intent for the Activity
        Intent notifyIntent = new Intent(this, EzguardMain.class);
        // Creates the PendingIntent
        PendingIntent notifyIntentPending =
                PendingIntent.getActivity(
                        this,
                        0,
                        notifyIntent,
                        0);

        int icon = R.drawable.launcher_icon;
        CharSequence tickerText = getString(R.string.app_name);
        long when = System.currentTimeMillis();

        Notification notification = new Notification(icon, tickerText, when);
		notification.defaults |= Notification.DEFAULT_LIGHTS;

        // ARGB colour value; the leading 0xff byte makes it fully opaque.
        notification.ledARGB = 0xff00ff00;
        // Blink pattern: 300 ms on, then 1000 ms off.
        notification.ledOnMS = 300; //Set led blink
        notification.ledOffMS = 1000; //Set led blink
        CharSequence contentTitle = "";
        CharSequence contentText = "";
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;

        notification.setLatestEventInfo(this, contentTitle, contentText,
                notifyIntentPending);
        // notificationID is 0, and the same id is later used to cancel and re-post the
        // notification.
        startForegroundCompat(notificationID, notification);

        startLocationUpdates();
        InitProcesses();

	}
    
    /**
     * Starts the background work. One thread restores every queue under the service lock. A
     * single-thread executor runs the upload tick every 10 seconds after a 1-second delay. Cleanup
     * runs every 3 hours, speed sampling every 6 seconds, and periodic location sending resumes
     * only if it is enabled.
     */
    private void InitProcesses(){
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                // Holding the service lock while loading makes the synchronized senders and add
                // methods wait until the queues are restored. Without it, a first tick could act
                // on half-loaded lists.
                synchronized(CheckpointsUploader.this) {
                    loadScansToUpdate();
                    loadPanics();
                    loadCheckpoints();
                    loadReports();
                    loadFilesToUpload();
                    // Order matters here. loadUploadingReports replaces uploadingReports with a
                    // new list, and loadUploadingReportsWithPendingData then appends its restored
                    // entries to that list; run the other way round, those entries would be thrown
                    // away.
                    loadUploadingReports();
                    loadUploadingReportsWithPendingData();
                    loadQuestionnaireAnswers();
                    // Runs after loadPanics, so both the delivery panic and its GPS-pending copy
                    // are restored before the first tick runs sendPanics.
                    loadPendingGPSPanics();
                    loadNewQuestionnaireAnswers();
                    loadLocations();
                    try {
                        if (listener != null)
                            listener.countChanged(getPendingCount());
                    } catch (Exception ex) {

                    }
                }
            }
        });
        t.start();

        uploadCheckpointsScheduler.scheduleAtFixedRate(new Runnable(){

            @Override
            public void run() {
                // Throwable is caught because scheduleAtFixedRate stops all later runs once a run
                // throws; one failing upload would otherwise end every periodic upload.
                try
                {
                    // The counter cycles from 1 to 6 each minute. Panics go every tick (10 s);
                    // files and completion reports on 2, 4 and 6 (every 20 s); incident reports
                    // and locations on 3 and 6 (every 30 s); questionnaires and forms on 5 (once a
                    // minute); scans on 6. At 6, for example, the %2, %3 and %6 branches all run
                    // before the counter resets.
                    pollingCounter++;

                    sendPanics();
                    if (pollingCounter % 2 == 0){
                        UploadFiles();
                        SendUploadingReport();
                    }

                    if (pollingCounter % 3 == 0){
                        sendReports();
                        sendLocation();
                    }

                    if (pollingCounter % 5 == 0) {
                        sendQuastionaries();
                        SendForms();
                    }

                    if (pollingCounter % 6 == 0) {

                        sendCheckpoints();
                        pollingCounter =0;
                    }
                }
                catch(Throwable ex){
                    Log.e("CheckpointsUploader", "Exception while sending checkpints:", ex);
                }
            }

        }, 1000, 10000, TimeUnit.MILLISECONDS);

        // Starts at once and then repeats every 10,800 seconds (3 hours). It cleans the external
        // storage root and the app's private directory named after app_name.
        cleaningServiceScheduler.scheduleAtFixedRate(new Runnable(){

            @Override
            public void run() {
                try {
                    String strDirectory = Environment.getExternalStorageDirectory().getPath();
                    CheckFilesForDirectory(strDirectory);

                    strDirectory = getBaseContext().getString(R.string.app_name);
                    strDirectory = getBaseContext().getDir(strDirectory, 0).getPath();

                    CheckFilesForDirectory(strDirectory);
                } catch(Exception e) {
                    Log.e("cleaning", "Exception while cleanig:", e);
                }
            }

        }, 0, 10800, TimeUnit.SECONDS);
        // Runs an empty task once, 3 seconds after start.
        versionChecker.schedule(new Runnable(){
            @Override
            public void run() {
            }
        }, 3, TimeUnit.SECONDS);

        // Samples the latest fix every 6 seconds into mSpeedPoints and drops the oldest entries
        // beyond SpeedPointsLength. No sample is taken while lastKnowLocation is null.
        speedTaker.scheduleAtFixedRate(new Runnable(){
            @Override
            public void run() {
                try
                {
                    if (mSpeedPoints == null)
                        mSpeedPoints = new ArrayList<SpeedPoint>();

                      if (lastKnowLocation!=null)
                      {
                        SpeedPoint pSpeed = new SpeedPoint();
                        pSpeed.timestamp = lastKnowLocation.getTime();
                        pSpeed.speed = lastKnowLocation.getSpeed();
                        pSpeed.accuracy = lastKnowLocation.getAccuracy();
                        pSpeed.latitude = lastKnowLocation.getLatitude();
                        pSpeed.longitude = lastKnowLocation.getLongitude();
                        mSpeedPoints.add(pSpeed);
                        while(mSpeedPoints.size() > SpeedPointsLength)
                          mSpeedPoints.remove(0);
                      }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }, 6, 6, TimeUnit.SECONDS);

        // Passing false resumes the 60-second location task only when the LocationSending
        // preference is on.
        StartLocationSends(false);
    }

    /**
     * Drops cancelled tasks from the queue and stops the given executor, logging any exception.
     */
    private void KillScheduler(ScheduledThreadPoolExecutor scheduler)
    {

        try
        {
            if (scheduler !=null)
            {

                scheduler.purge();
                scheduler.shutdownNow();
            }
            if (scheduler.isShutdown() ||
                   scheduler.isTerminated() ||
                    scheduler.isTerminating())
                scheduler = new ScheduledThreadPoolExecutor(1);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * Each executor has a single thread, so runs of the same task never overlap. sendPanicData and
     * continusLocationSeneder are recreated by their start methods after being shut down.
     */
    private ScheduledThreadPoolExecutor uploadCheckpointsScheduler = new ScheduledThreadPoolExecutor(1);
    private ScheduledThreadPoolExecutor cleaningServiceScheduler = new ScheduledThreadPoolExecutor(1);
    private ScheduledThreadPoolExecutor versionChecker = new ScheduledThreadPoolExecutor(1);
    private ScheduledThreadPoolExecutor speedTaker = new ScheduledThreadPoolExecutor(1);
    private ScheduledThreadPoolExecutor sendPanicData = new ScheduledThreadPoolExecutor(1);
    private ScheduledThreadPoolExecutor continusLocationSeneder = new ScheduledThreadPoolExecutor(1);
    /**
     * When set, sendCheckpoints and sendCheckPointsNew re-post it before sending. SendRequest and
     * the upload callbacks cancel it by notificationID.
     */
    private Notification notification = null;
    private int notificationID = 0;


    /**
     * Returns LocalBinder so that clients in the same process get the service object itself.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Returns the CDMA base station id or the GSM cell id as text. For other phone types, a null
     * cell location or any exception, such as a missing location permission, it returns "0".
     */
    private String getCellID()
    {
        try{
            TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

            int phoneType = tm.getPhoneType();
            String cellid = "0";
            switch (phoneType)
            {
                case (TelephonyManager.PHONE_TYPE_CDMA):
                    CdmaCellLocation location1 = (CdmaCellLocation)((TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).getCellLocation();
                    cellid = "" + (location1!=null?location1.getBaseStationId():"0");
                    break;
                case (TelephonyManager.PHONE_TYPE_GSM):
                    GsmCellLocation location = (GsmCellLocation)((TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).getCellLocation();
                    cellid = "" + (location!=null?location.getCid():"0");
                    break;
                default:
                    return "0";
            }
            return cellid;
        }catch(Exception ex)
        {

        }
        return "0";
    }

    /**
     * A missing key gives null, and Gson turns a null string into a null object, so
     * _panicPendingGPS stays null without an exception. Malformed JSON is logged and also leaves
     * it null.
     */
    private void loadPendingGPSPanics()
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String msgs = pref.getString("panicPendingGPS", null);
        Gson gson = new Gson();
        _panicPendingGPS = null;
        try
        {
            _panicPendingGPS = gson.fromJson(msgs, PanicInfo.class);


        }
        catch (JsonSyntaxException e)
        {
            Log.i("CheckpointsUploader","Enabled to parse stored messages:"+msgs,e);
        }
        catch (JsonParseException e)
        {
            Log.i("CheckpointsUploader","Enabled to parse stored messages:"+msgs,e);
        }
    }

    /**
     * Gson writes a null panic as "null", which loadPendingGPSPanics reads back as null.
     */
    private void savePendingGPSPanics()
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor edit = pref.edit();
        Gson gson = new Gson();

        String msgs = gson.toJson(_panicPendingGPS);
        Log.i("CheckpointsUploader","Save _panicPendingGPS:"+msgs);
        edit.putString("panicPendingGPS", msgs);
        edit.commit();
    }

    /**
     * Restores the scan queue and resets SENDING to NEW so that scans interrupted mid-upload are
     * sent again. The old-server queue is loaded only when stored scans exist and
     * forward_to_old_server is 0.
     */
    private void loadCheckpoints()
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String msgs = pref.getString("checkpoints", null);
        Gson gson = new Gson();
        CheckpointInfo[] checkpoints = null;
        try
        {
            checkpoints = gson.fromJson(msgs, CheckpointInfo[].class);
        }
        catch (JsonSyntaxException e)
        {
            Log.i("CheckpointsUploader","Enabled to parse stored messages:"+msgs,e);
        }
        catch (JsonParseException e)
        {
            Log.i("CheckpointsUploader","Enabled to parse stored messages:"+msgs,e);
        }
        // The live list is cleared even when parsing failed, so a corrupt entry leaves an empty
        // queue rather than stale items.
        this.checkpoints.clear();
        if (checkpoints != null)  {
            for (CheckpointInfo info: checkpoints )
            {
                Log.i("CheckpointsUploader", "Add checkpoint (load)");
                // a checkpoint stored while sending is sent again
                if (info.status ==  CheckpointStatus.SENDING)
                    info.status = CheckpointStatus.NEW;
                this.checkpoints.add(info );
            }
        } else {
            return;
        }
        int forwardToOldServer = getResources().getInteger(R.integer.forward_to_old_server);
        if (forwardToOldServer==0)
            loadOldCheckpoints();
    }
    private void loadOldCheckpoints()
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String msgs = pref.getString("oldServercheckpoints", null);
        Gson gson = new Gson();
        CheckpointInfo[] checkpoints = null;
        try
        {
            checkpoints = gson.fromJson(msgs, CheckpointInfo[].class);
        }
        catch (JsonSyntaxException e)
        {
            Log.i("CheckpointsUploader","Enabled to parse stored messages:"+msgs,e);
        }
        catch (JsonParseException e)
        {
            Log.i("CheckpointsUploader","Enabled to parse stored messages:"+msgs,e);
        }
        this.oldServercheckpoints.clear();
        if (checkpoints != null)  {
            for (CheckpointInfo info: checkpoints )
            {
                Log.i("CheckpointsUploader", "Add old checkpoint (load)");
                // a checkpoint stored while sending is sent again
                if (info.status ==  CheckpointStatus.SENDING)
                    info.status = CheckpointStatus.NEW;
                this.oldServercheckpoints.add(info );
            }
        } else {
            return;
        }

    }

    /**
     * Writes the scan queue as a JSON array, or "[]" when empty, and also saves the old-server
     * queue when forwarding is off. The scan in flight is still in checkpoints, so it is saved
     * too.
     */
    private void saveCheckpoints()
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor edit = pref.edit();
        Gson gson = new Gson();

        int i = 0;
        String msgs = "[]";
        if (this.checkpoints.size() > 0)
        {
            CheckpointInfo[] checkpoints = new CheckpointInfo[this.checkpoints.size()];
            for (CheckpointInfo info : this.checkpoints) {
                checkpoints[i++] = info;

            }
            msgs = gson.toJson(checkpoints);
        }

        Log.i("CheckpointsUploader","Save checkpoints:"+msgs);

        edit.putString("checkpoints", msgs);
        edit.commit();
        int forwardToOldServer = getResources().getInteger(R.integer.forward_to_old_server);
        if (forwardToOldServer==0)
            saveoldCheckpoints();
    }

    /**
     * Restores scans that are waiting for a route choice; parse failures are logged and leave the
     * list empty.
     */
    private void loadScansToUpdate()
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String msgs = pref.getString("scansToUpdate", null);
        Gson gson = new Gson();
        ScanToUpdate[] scansToUpdates = null;
        try
        {
            scansToUpdates = gson.fromJson(msgs, ScanToUpdate[].class);
        }
        catch (JsonSyntaxException e)
        {
            Log.i("CheckpointsUploader","Enabled to parse stored messages:"+msgs,e);
        }
        catch (JsonParseException e)
        {
            Log.i("CheckpointsUploader","Enabled to parse stored messages:"+msgs,e);
        }
        this.scansToUpdate.clear();
        if (scansToUpdates != null)  {
            for (ScanToUpdate info: scansToUpdates )
            {
                Log.i("CheckpointsUploader", "Add checkpoint (load)");
                this.scansToUpdate.add(info );
            }
        } else {
            return;
        }

    }

    /**
     * Writes the whole route-choice list; callers invoke it after each add or remove.
     */
    private void saveScansToUpdate()
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor edit = pref.edit();
        Gson gson = new Gson();

        String msgs = gson.toJson(scansToUpdate);
        Log.i("CheckpointsUploader","Save scansToUpdate:"+msgs);
        edit.putString("scansToUpdate", msgs);
        edit.commit();
    }

    /**
     * Same array format as saveCheckpoints, stored under "oldServercheckpoints".
     */
    private void saveoldCheckpoints()
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor edit = pref.edit();
        Gson gson = new Gson();

        int i = 0;
        String msgs = "[]";
        if (this.oldServercheckpoints.size() > 0)
        {
            CheckpointInfo[] checkpoints = new CheckpointInfo[this.oldServercheckpoints.size()];
            for (CheckpointInfo info : this.oldServercheckpoints) {
                checkpoints[i++] = info;

            }
            msgs = gson.toJson(checkpoints);
        }

        Log.i("CheckpointsUploader","Save old checkpoints:"+msgs);

        edit.putString("oldServercheckpoints", msgs);
        edit.commit();
    }


    /**
     * Restores incident reports and clears incidentReportInSend when stored data exists. The
     * report that was in flight is not in this list unless a failure had already put it back.
     */
    private void loadReports()
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String msgs = pref.getString("reports", null);
        Gson gson = new Gson();
        IncedentReportFullData[] reports = null;
        try
        {
            reports = gson.fromJson(msgs, IncedentReportFullData[].class);
        }
        catch (JsonSyntaxException e)
        {
            Log.i("CheckpointsUploader","Enabled to parse stored messages:"+msgs,e);
        }
        catch (JsonParseException e)
        {
            Log.i("CheckpointsUploader","Enabled to parse stored messages:"+msgs,e);
        }
        this.reports.clear();
        if (reports != null)  {
            for (IncedentReportFullData info: reports )
            {
                Log.i("CheckpointsUploader", "Add checkpoint (load)");
                this.reports.add(info );
            }
            incidentReportInSend = null;
        } else {
            return;
        }
    }

    /**
     * Saves the waiting list only. A report taken by sendReports is absent from storage until a
     * failure returns it to the list and the list is saved again.
     */
    private void saveReports()
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor edit = pref.edit();
        Gson gson = new Gson();

        String msgs = gson.toJson(reports);

        Log.i("CheckpointsUploader","Save reports:"+msgs);

        edit.putString("reports", msgs);
        edit.commit();
    }

    /**
     * A null panic is saved as "[]". Reading "[]" into a PanicInfo object makes Gson throw, which
     * is caught, so panicToSend correctly comes back null.
     */
    private void loadPanics()
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String msgs = pref.getString("panicToSend", null);
        Gson gson = new Gson();
        PanicInfo Panics = null;
        try
        {
            Panics = gson.fromJson(msgs, PanicInfo.class);
        }
        catch (JsonSyntaxException e)
        {
            Log.i("CheckpointsUploader","Enabled to parse Panics stored messages:"+msgs,e);
        }
        catch (JsonParseException e)
        {
            Log.i("CheckpointsUploader","Enabled to parse Panics stored messages:"+msgs,e);
        }
    panicToSend = Panics;


    }

    /**
     * Writes "[]" when there is no panic, the marker that loadPanics reads back as null.
     */
    private void savePanics()
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor edit = pref.edit();
        Gson gson = new Gson();

        String msgs = "[]";
        if (panicToSend != null)
        {
            msgs = gson.toJson(panicToSend);
        }

        Log.i("CheckpointsUploader","Save panicToSend:"+msgs);

        edit.putString("panicToSend", msgs);
        edit.commit();
    }

    /**
     * Creates the list before parsing, so a missing key or bad JSON still leaves an empty,
     * non-null queue for sendLocation and getPendingCount.
     */
    private void loadLocations()
    {
        _locationSendInfoList = new ArrayList<LocationSendInfo>();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String msgs = pref.getString("saveLocations", null);
        Gson gson = new Gson();
        LocationSendInfo[] storedLocations = null;
        try
        {
            storedLocations = gson.fromJson(msgs, LocationSendInfo[].class);

            _locationSendInfoList = new ArrayList<LocationSendInfo>();
            for (int i=0; storedLocations != null && i<storedLocations.length; i++){
                _locationSendInfoList.add(storedLocations[i]);
            }


        }
        catch (JsonSyntaxException e)
        {
            Log.i("CheckpointsUploader","Enabled to parse Panics stored messages:"+msgs,e);
        }
        catch (JsonParseException e)
        {
            Log.i("CheckpointsUploader","Enabled to parse Panics stored messages:"+msgs,e);
        }



    }

    /**
     * Persists the queue without the location in flight; see sendLocation for why a restart still
     * resends it.
     */
    private void saveLocations()
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor edit = pref.edit();
        Gson gson = new Gson();

        String msgs = "[]";
        if (_locationSendInfoList != null)
        {
            msgs = gson.toJson(_locationSendInfoList);
        }

        Log.i("CheckpointsUploader","Save saveLocations:"+msgs);

        edit.putString("saveLocations", msgs);
        edit.commit();
    }

    /**
     * Compresses the bitmap to JPEG at quality 40 in memory, then writes it to the private app
     * directory. The file is named barcode plus current milliseconds plus ".jpg", for example
     * "A12" at 123456 ms becomes "A12123456.jpg". It returns the absolute path, or null when no
     * directory is available.
     */
    private String saveBitmapToSD(Bitmap image, String barcode) throws IOException {
        
    	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    	image.compress(Bitmap.CompressFormat.JPEG, 40, bytes);
        String path = CreateAbsoluteNameAndPath(barcode);
        if (path == null)
            return null;

        File f = new File(path);
        f.createNewFile();

        FileOutputStream fo;
        fo = new FileOutputStream(f);
        try {
            fo.write(bytes.toByteArray());
            fo.flush();
        } finally {
            fo.close();
        }

        return f.getAbsolutePath();
    }

    /**
     * Only builds the path, without creating the file. The millisecond suffix keeps several
     * pictures of the same barcode from overwriting each other.
     */
    private String CreateAbsoluteNameAndPath(String barcode) {
        String appDirStr = getString(R.string.app_name);
        File fPath;
        String filePath = null;
        if( GetDirectory() == null )
        {
            CharSequence text = "Can't save image to SD card - make sure SD is installed.";
            int duration = Toast.LENGTH_LONG;

            Toast toast = Toast.makeText(this, text, duration);
            toast.show();
        }
        else
        {
            fPath = getBaseContext().getDir(appDirStr, 0);

            Boolean result;
            result = true;
            // The directory is created on demand; the result of mkdirs is not checked.
            if (fPath !=null && !fPath.isDirectory())
                result = fPath.mkdirs();

            File file = new File(fPath.getAbsoluteFile()+ File.separator +  barcode + System.currentTimeMillis() + ".jpg");
            filePath = file.getAbsolutePath();
        }
        return filePath;
    }
    /**
     * Same JPEG encoding as saveBitmapToSD, but written to a path the caller chose.
     */
    private String saveBitmapToSDWithAbsolutePath(Bitmap image,String absolutePath) throws IOException {

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 40, bytes);
        String appDirStr = getString(R.string.app_name);
        String filePath = null;
        if( GetDirectory() == null )
        {
            CharSequence text = "Can't save image to SD card - make sure SD is installed.";
            int duration = Toast.LENGTH_LONG;

            Toast toast = Toast.makeText(this, text, duration);
            toast.show();
        }
        else
        {
            File file =new File(absolutePath);
            file.createNewFile();

            FileOutputStream fo;
            fo = new FileOutputStream(file);
            fo.write(bytes.toByteArray());
            fo.flush();
            fo.close();
            filePath = file.getAbsolutePath();
        }
        return filePath;
    }

    /**
     * Moves a file into a folder named after app_name on external storage and returns its new
     * path. It returns null when renameTo fails, which can happen when source and target are on
     * different file systems. CheckFilesForDirectory later deletes files from this folder by age.
     */
    private String MoveImageFileToAppDirectory(File file) {
        String appDirStr = getString(R.string.app_name);
        File fPath;
        String filePath = null;

        if( Environment.getExternalStorageDirectory() == null )
        {
            CharSequence text = "Can't save image to SD card - make sure SD is installed.";
            int duration = Toast.LENGTH_LONG;

            Toast toast = Toast.makeText(this, text, duration);
            toast.show();

        }
        else
        {
            fPath = new File( Environment.getExternalStorageDirectory() + File.separator + appDirStr  );

            Boolean result;
            if (!fPath.isDirectory())
                result = fPath.mkdir();

            File resFile = new File(fPath,file.getName());
            Boolean res =  file.renameTo(resFile);
            if (res) {
                filePath = resFile.getAbsolutePath();
            }

        }

        return filePath;
    }

    /**
     * Like MoveImageFileToAppDirectory, but the target is the private directory from getDir.
     */
    private String MoveFileToAppDirectory(File file)
    {
        String appDirStr = getString(R.string.app_name);
        File fPath;
        String filePath = null;
        if( GetDirectory() == null )
        {
            CharSequence text = "Can't save image to SD card - make sure SD is installed.";
            int duration = Toast.LENGTH_LONG;

            Toast toast = Toast.makeText(this, text, duration);
            toast.show();
        }
        else
        {
            fPath = getBaseContext().getDir(appDirStr, 0);

            Boolean result;
            result = true;
            if (fPath !=null && !fPath.isDirectory())
                result = fPath.mkdirs();

            File resFile = new File(fPath,file.getName());
            Boolean res =  file.renameTo(resFile);
            if (res) {
                filePath = resFile.getAbsolutePath();
            }

        }

        return filePath;
    }

    /**
     * Deletes a file by path; the toast branch runs only when GetDirectory gives null.
     */
    private void DeleteBitmapFromSDWithAbsolutePath(String absolutePath) throws IOException {
        String appDirStr = getString(R.string.app_name);
        if( GetDirectory() == null )
        {
            CharSequence text = "Can't delete image from SD card - make sure SD is installed.";
            int duration = Toast.LENGTH_LONG;

            Toast toast = Toast.makeText(this, text, duration);
            toast.show();
        }
        else
        {
            File file =new File(absolutePath);
            file.delete();

        }

    }

    /**
     * Requires pendingCheckpoint to be set by an addCheckPoint call with addToPending true. With
     * replace true, the scan's earlier images are deleted first. The new image is then saved, the
     * scan joins the upload queue (and the old-server queue when forwarding is off), and an upload
     * is triggered.
     */
    public synchronized void updatePendingCheckPointImage(Bitmap image, boolean replace)
    {
        if (replace)
        {
            for (String imgPath : pendingCheckpoint.scanedImages) {
                File img = new File(imgPath);
                img.delete();
            }
            pendingCheckpoint.scanedImages.clear();
        }

        try {
            pendingCheckpoint.scanedImages.add(saveBitmapToSD(image, pendingCheckpoint.xmlInfo.get("barcode")));
        } catch (IOException e) {
            CharSequence text = "Can't save image to SD card - make sure SD is installed.";
            int duration = Toast.LENGTH_LONG;

            Toast toast = Toast.makeText(this, text, duration);
            toast.show();
        }

        checkpoints.add(pendingCheckpoint);
        int forwardToOldServer = getResources().getInteger(R.integer.forward_to_old_server);
        if (forwardToOldServer==0)
            oldServercheckpoints.add(pendingCheckpoint);
        pendingCheckpoint = null;
        saveCheckpoints();
        if (listener != null)
            listener.countChanged(getPendingCount());

        sendCheckpoints();
    }

    /**
     * Discards the waiting scan and deletes its images from disk; pendingCheckpoint must be set.
     */
    public synchronized void clearPendingCheckpoint()
    {
        for (String imgPath : pendingCheckpoint.scanedImages) {
            File img = new File(imgPath);
            img.delete();
        }

        pendingCheckpoint = null;
    }

    /**
     * Records a scan with barcode, time in seconds, cell id, online flag, coordinates when a fix
     * exists, and the location-enabled state, and saves the image. For EZGUARD, a barcode of at
     * least six characters loses its first six: "123456ABC" becomes "ABC", and exactly six
     * characters become "".
     */
    public  synchronized void addCheckPoint(String barcode,Bitmap image,boolean addToPending)
    {
         HashMap<String,String> xmlInfo = new HashMap<String, String>();

        if (clientType == ClientType.EZGUARD && barcode.length() >= 6)
            barcode = barcode.substring(6);

        xmlInfo.put("barcode", barcode);
        xmlInfo.put("timestamp", (System.currentTimeMillis() / 1000) + "");
        xmlInfo.put("cellid", getCellID());
        if ("".equals(getCellID()))
        {
        }
        xmlInfo.put("isOnline", "0");
        Log.i("Checkpoints", "Add checkpoint");
        if (lastKnowLocation != null) {
            Log.i("Checkpoints", "set location to checkpoint");
            xmlInfo.put("latitude", "" + lastKnowLocation.getLatitude());
            xmlInfo.put("longitude", "" + lastKnowLocation.getLongitude());
        }

        xmlInfo.put("locationEnabled", "" + isLocationEnabled);

        CheckpointInfo aCheckpoint = new CheckpointInfo();
        aCheckpoint.xmlInfo = xmlInfo;
        try {
            aCheckpoint.scanedImages.add(saveBitmapToSD(image, barcode));
        } catch (IOException e) {
            CharSequence text = "Can't save image to SD card - make sure SD is installed.";
            int duration = Toast.LENGTH_LONG;

            Toast toast = Toast.makeText(this, text, duration);
            toast.show();
        }
        aCheckpoint.status = CheckpointStatus.NEW;


        // With addToPending the scan waits for a picture via updatePendingCheckPointImage;
        // otherwise it is queued, saved and sent right away.
        if (addToPending) {
            pendingCheckpoint = aCheckpoint;
            if (listener != null)
                listener.checkPointWaitingForImage(barcode);
        } else {
            checkpoints.add(aCheckpoint);
            int forwardToOldServer = getResources().getInteger(R.integer.forward_to_old_server);
            if (forwardToOldServer==0)
                oldServercheckpoints.add(aCheckpoint);

            saveCheckpoints();

            if (listener != null)
                listener.countChanged(getPendingCount());

            sendCheckpoints();
        }
    }

    /**
     * Newer scan entry point. For EZGUARD the first six characters are stripped only when the
     * barcode is longer than six, and onNewScanRecieved gets both the full and the stripped code.
     * It adds accuracy and a copy of the speed window. With addpicturefromFrontlater, no image is
     * saved now and the scan is held for front-camera pictures.
     */
    public  synchronized void addCheckPoint(String barcode,
                                            Bitmap image,
                                            boolean addToPending,
                                            boolean addpicturefromFrontlater)
    {
        HashMap<String,String> xmlInfo = new HashMap<String, String>();

        if (clientType == ClientType.EZGUARD)
        {
            final String fullcode = barcode;
            if(barcode.length()>6)
            {
                barcode = barcode.substring(6);
            }

            try
            {
                if(onNewScanRecieved!=null)
                {
                    onNewScanRecieved.OnNewScanRecieved(fullcode,barcode);
                }


            }catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        xmlInfo.put("barcode", barcode);
        xmlInfo.put("timestamp", (System.currentTimeMillis() / 1000) + "");
        xmlInfo.put("cellid", getCellID());
        if ("".equals(getCellID()))
        {
        }
        xmlInfo.put("isOnline", "0");
        Log.i("Checkpoints", "Add checkpoint");
        if (lastKnowLocation != null) {
            Log.i("Checkpoints", "set location to checkpoint");
            xmlInfo.put("latitude", "" + lastKnowLocation.getLatitude());
            xmlInfo.put("longitude", "" + lastKnowLocation.getLongitude());
            xmlInfo.put("accuracy","" +  lastKnowLocation.getAccuracy() );
        }

        xmlInfo.put("locationEnabled", "" + isLocationEnabled);

        CheckpointInfo aCheckpoint = new CheckpointInfo();

        aCheckpoint.xmlInfo = xmlInfo;

        // Each sample is copied field by field, so later changes to mSpeedPoints do not alter this
        // scan. A failure during the copy keeps whatever samples were copied before it.
        aCheckpoint.speedPoints = new ArrayList<SpeedPoint>();
        try
        {

        for (int i=0; i<mSpeedPoints.size(); i++)
        {
            SpeedPoint pSp = new SpeedPoint();
            pSp.speed = mSpeedPoints.get(i).speed;
            pSp.timestamp = mSpeedPoints.get(i).timestamp;
            pSp.longitude = mSpeedPoints.get(i).longitude;
            pSp.latitude = mSpeedPoints.get(i).latitude;
            pSp.accuracy = mSpeedPoints.get(i).accuracy;
            aCheckpoint.speedPoints.add(pSp);
        }
        } catch (Exception ex){

        }

        if (!addpicturefromFrontlater)
        {

            try {
                mCameraPicPathTemplate = saveBitmapToSD(image, barcode);
                aCheckpoint.scanedImages.add(mCameraPicPathTemplate);
                pendingCheckpointWithFrontCamera = null;
            } catch (IOException e) {
                CharSequence text = "Can't save image to SD card - make sure SD is installed.";
                int duration = Toast.LENGTH_LONG;

                Toast toast = Toast.makeText(this, text, duration);
                toast.show();
            }

        }
        if (addpicturefromFrontlater)
        {
            // The returned path has ".jpg" removed to form a prefix, for example
            // "/dir/A121234.jpg" becomes "/dir/A121234". GetFrontCameraStorePathTemplate hands
            // this prefix to the camera side.
            mCameraPicPathTemplate = CreateAbsoluteNameAndPath(barcode);
            mCameraPicPathTemplate =  mCameraPicPathTemplate.replace(".jpg", "");

            pendingCheckpointWithFrontCamera = aCheckpoint;

        }else
        {
            mCameraPicPathTemplate = "";
            pendingCheckpointWithFrontCamera = null;
        }
        aCheckpoint.status = CheckpointStatus.NEW;
        if (addToPending) {
            pendingCheckpoint = aCheckpoint;
            if (listener != null)
                listener.checkPointWaitingForImage(barcode);
        } else {

            // A scan waiting for front-camera pictures is not queued yet;
            // updateLastCheckPointImage adds it once the result arrives, which is also why the
            // send is skipped.
            if(pendingCheckpointWithFrontCamera == null) {
                checkpoints.add(aCheckpoint);
                int forwardToOldServer = getResources().getInteger(R.integer.forward_to_old_server);
                if (forwardToOldServer==0)
                oldServercheckpoints.add(aCheckpoint);
            }

            saveCheckpoints();

            if (listener != null)
                listener.countChanged(getPendingCount());

            if (!addpicturefromFrontlater)
                sendCheckpoints();
        }
    }

    /**
     * Parses the answers JSON and stamps it with device infrastructure, location, phone ids and
     * the time in seconds. Each regular file in pathToFiles is then moved into the external app
     * folder. The files array has one slot per directory entry, so subdirectories and failed moves
     * leave null slots. The answers are queued, persisted and a send is attempted.
     */
    public synchronized void AddQuestiannaryResult(String answersString, String pathToFiles)
    {
        Gson gson = new Gson();

        QuestionnaireAnswersWithFiles answersData = null;
        answersData = gson.fromJson(answersString, QuestionnaireAnswersWithFiles.class);

        answersData.infrastructure = GetPhoneInfrastucture();
        answersData.location = GetLocationInfo();
        answersData.phone = GetPhoneData();
        answersData.timestamp = System.currentTimeMillis() / 1000;

        File f = new File(pathToFiles);
        File[] files = f.listFiles();
        if (files != null) {
            answersData.files = new String[files.length];

            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    String resPath = MoveImageFileToAppDirectory(files[i]);
                    if (resPath != null && !resPath.equals("")) {
                        answersData.files[i] = resPath;
                    }
                }
            }
        }
        questionnaireAnswersForSend.add(answersData);
        savequestionnaireAnswersForSend();
        if (listener != null)
            listener.countChanged(getPendingCount());

        sendQuastionaries();
        ShowToast(getString(R.string.start_send_questionnaire_report), false);
    }

    /**
     * Turns a form answer container into an upload request. Each answer value that names an
     * existing file becomes a file upload under "upload/answer_file/<question id>/image", and
     * every other value becomes a plain answer. Question images, audio, video, pictures and the
     * signature are added as files, and the request is queued, saved and sent.
     */
    public synchronized void AddFormResult(String answersString, String pathToFiles)
    {
        Gson gson = new Gson();

        NewQuessionarieAnswerContainer answersData = null;
        answersData = gson.fromJson(answersString, NewQuessionarieAnswerContainer.class);

        NewQuestionnarieUploadRequestWithFiles creationForm = new NewQuestionnarieUploadRequestWithFiles();
        creationForm.infrastructure = GetPhoneInfrastucture();
        creationForm.location = GetLocationInfo();
        creationForm.phone = GetPhoneData();
        creationForm.timestamp = System.currentTimeMillis() / 1000;
        creationForm.form_id = answersData.form_id;
        creationForm.checkpoint_id = answersData.checkPointId;
        // Appends the addresses to extra_emails separated by ", " with no trailing separator:
        // ["a","b","c"] adds "a, b, c".
        if(answersData.summery.additionalEmails.size()>0)
        {
            for (int i = 0; i < (answersData.summery.additionalEmails.size()-1) ; i++)
                creationForm.extra_emails += answersData.summery.additionalEmails.get(i) + ", ";

            creationForm.extra_emails += answersData.summery.additionalEmails.get(answersData.summery.additionalEmails.size()-1);
        }
        creationForm.form_note = answersData.summery.note;
        for (int i = 0; i < answersData.answers.size(); i++) {
            // A note is sent only when it is non-empty.
            if (answersData.answers.get(i).note != null && !answersData.answers.get(i).note.equals(""))
            {
                NewQuestionnarieUploadRequestNote anote = new NewQuestionnarieUploadRequestNote();
                anote.question_id = answersData.answers.get(i).question_id;
                anote.value = answersData.answers.get(i).note;
                creationForm.question_notes.add(anote);
            }
            for (int j = 0; j < answersData.answers.get(i).answers.size(); j++) {
                File f = new File(answersData.answers.get(i).answers.get(j).value);
                if(f.exists() && f.isFile())
                    AddFileToNewQuestionarie(creationForm, answersData.answers.get(i).answers.get(j).value, "upload/answer_file/" + answersData.answers.get(i).question_id + "/image");
                else
                {
                    NewQuestionnarieUploadRequestAnswer anr = new NewQuestionnarieUploadRequestAnswer();
                    anr.question_id = answersData.answers.get(i).question_id;
                    anr.answer_id = answersData.answers.get(i).answers.get(j).id;
                    anr.value = answersData.answers.get(i).answers.get(j).value;
                    creationForm.answers.add(anr);
                }

            }
            AddFileToNewQuestionarie(creationForm,answersData.answers.get(i).imageFullPaath,"upload/question/" + answersData.answers.get(i).question_id + "/image");
        }

        AddFileToNewQuestionarie(creationForm,answersData.summery.audioPath,"upload/audio");
        AddFileToNewQuestionarie(creationForm,answersData.summery.videoPath,"upload/video");
        for (int i=0; i<answersData.summery.pictures.size(); i++)
        {
            AddFileToNewQuestionarie(creationForm,answersData.summery.pictures.get(i),"upload/image");
        }
        AddFileToNewQuestionarie(creationForm,answersData.summery.signaturePath,"upload/image/signature");

        newQuestionnarieUploadRequests.add(creationForm);
        saveNewQuestionnarieUploadRequests();
        if (listener != null)
            listener.countChanged(getPendingCount());

        SendForms();
        this.ShowToast(getString(R.string.Start_send_form), false);
    }

    /**
     * Skips null paths and missing files. Otherwise it moves the file into the external app folder
     * and records the new path with the URL suffix that UploadFiles later uses for a "forms" job.
     */
    private void AddFileToNewQuestionarie(NewQuestionnarieUploadRequestWithFiles creationForm, String path, String urlExtention)
    {
        if (path != null) {
            File f = new File(path);
            if(f.exists()) {
                String resPath = MoveImageFileToAppDirectory(f);
                UploadFileData files = new UploadFileData();
                files.path = resPath;
                files.urlExtension = urlExtention;

                creationForm.files.add(files);
            }
        }

    }

    /**
     * Collects the IMEI, IMSI and stored push id that identify the device in each upload.
     */
    public PhoneData GetPhoneData()
    {
        PhoneData phoneData = new PhoneData();
        TelephonyManager tel = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceID = tel.getDeviceId();

        String subscriberID = tel.getSubscriberId();

        phoneData.IMEI = deviceID;
        phoneData.IMSI = subscriberID;
        phoneData.PUSH_ID = getGcmID(this);

        return phoneData;
    }

    /**
     * Coordinates stay at their defaults when there is no fix. shouldZeroLocation overrides both
     * the coordinates and the cell id with zero values.
     */
    public LocationInfo GetLocationInfo()
    {
        LocationInfo locationInfo = new LocationInfo();

        locationInfo.locationEnabled = isLocationEnabled;
        if (lastKnowLocation != null) {
            locationInfo.longitude = lastKnowLocation.getLongitude();
            locationInfo.latitude = lastKnowLocation.getLatitude();
        }
        locationInfo.cellid = getCellID();

        if (shouldZeroLocation) {
            locationInfo.cellid = "0";
            locationInfo.latitude = 0.0;
            locationInfo.longitude = 0.0;
        }
        return locationInfo;
    }

    /**
     * Same as GetLocationInfo except that it ignores shouldZeroLocation, so panics and location
     * shares always carry the real fix when one exists.
     */
    public LocationInfo GetPanicLocationInfo()
    {
        LocationInfo locationInfo = new LocationInfo();

        locationInfo.locationEnabled = isLocationEnabled;
        if (lastKnowLocation != null) {
            locationInfo.longitude = lastKnowLocation.getLongitude();
            locationInfo.latitude = lastKnowLocation.getLatitude();
        }
        locationInfo.cellid = getCellID();

        return locationInfo;
    }

    /**
     * Bundles the app version, OS release and phone model strings; each falls back to "unknown" on
     * error.
     */
    public PhoneInfrastructure GetPhoneInfrastucture(){
        PhoneInfrastructure conn = new PhoneInfrastructure();
        conn.AppVersion = GetAppVersion();
        conn.OSVersion= GetOSVersion();
        conn.PhoneModel= GetPhoneVersion();

        return conn;
    }

    /**
     * Queues an incident report. Type and priority start at 1. A negative id takes the first entry
     * from the stored company lists when those exist, and a non-negative id is used as given. For
     * example, priorityId -1 with priorities [7, 9] gives 7, and typeId 3 gives 3. Attached files
     * are moved into the external app folder, the report is persisted, the SMS is sent, and an
     * upload is attempted.
     */
    public synchronized void AddReport(String pathToFiles,
                                       String incidentDescription,
                                       int typeId,
                                       int priorityId,
                                       String smsNumber)
    {
        Gson gson = new Gson();

        CompanyDataEntry company = null;

        IncedentReportFullData f = new IncedentReportFullData();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        try
        {
            String companyData = pref.getString("CompanyInfoData","");
            CompanysData compData;
            compData = gson.fromJson(companyData, CompanysData.class);
            company = compData.results.get(0);


        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
        f.description = incidentDescription;
        f.device_timestamp = System.currentTimeMillis() / 1000;

        f.incident_priority = 1;
        f.incident_type = 1;
        if (company != null) {
            if (company.incident_priorities != null && company.incident_priorities.size() > 0)
            {
                if (priorityId < 0)
                    f.incident_priority = company.incident_priorities.get(0).id;
            }

            if (company.incident_types != null && company.incident_types.size() > 0)
            {
                if (typeId <0)
                    f.incident_type = company.incident_types.get(0).id;
            }
        }

        if( priorityId >= 0)
            f.incident_priority = priorityId;
        if( typeId >= 0)
            f.incident_type = typeId;

        f.location = GetLocationInfo();
        f.phone_data = GetPhoneData();
        f.infrastructure = GetPhoneInfrastucture();

        File dir = new File(pathToFiles);
        File[] files = dir.listFiles();
        if (files!=null)
        {
            f.Files = new String[files.length];
            for (int i=0; i<files.length; i++)
            {
                if (files[i].isFile())
                {
                    String path=MoveImageFileToAppDirectory(files[i]);
                    if (path !=null && !path.equals(""))
                        f.Files[i] = path;
                }
            }
        }

        reports.add(f);

        saveReports();
        if (listener != null)
            listener.countChanged(getPendingCount());
        String typeString = "";
        String priorityString="";
        // The names for the SMS are looked up using the original arguments, so a negative id
        // matches nothing and the SMS shows an empty type or priority.
        if (company != null && company.incident_priorities != null)
        {
            for(int i=0; i< company.incident_priorities.size(); i++)
            {
                if ( company.incident_priorities.get(i).id ==priorityId)
                {
                    priorityString= company.incident_priorities.get(i).name;
                    break;
                }

            }
        }
        if (company != null && company.incident_types != null)
        {
            for(int i=0; i<company.incident_types.size(); i++)
            {
                if (company.incident_types.get(i).id ==typeId)
                {
                    typeString= company.incident_types.get(i).name;
                    break;
                }
            }
        }
        SendIncedentSms(smsNumber, typeString, priorityString);

        sendReports();

    }
    /**
     * Sends the first waiting form if none is in flight. The head moves into the in-progress
     * field, and its fields, without the file list, are copied into the request posted to
     * "forms/". An exception puts the form back at the tail; the reply arrives in the
     * UploadNewQuestionarieReport branch.
     */
    private synchronized void SendForms() {
        if(newQuestionnarieUploadRequests != null && newQuestionnarieUploadRequestForSendInProgress == null) {
            try {
                if (newQuestionnarieUploadRequests.size() < 1) {
                    return;
                }
                newQuestionnarieUploadRequestForSendInProgress = newQuestionnarieUploadRequests.get(0);
                newQuestionnarieUploadRequests.remove(0);
                NewQuestionnarieUploadRequest fs = new NewQuestionnarieUploadRequest();
                fs.form_id = newQuestionnarieUploadRequestForSendInProgress.form_id;
                fs.infrastructure = newQuestionnarieUploadRequestForSendInProgress.infrastructure;
                fs.location = newQuestionnarieUploadRequestForSendInProgress.location;
                fs.phone = newQuestionnarieUploadRequestForSendInProgress.phone;
                fs.checkpoint_id = newQuestionnarieUploadRequestForSendInProgress.checkpoint_id;
                fs.timestamp = newQuestionnarieUploadRequestForSendInProgress.timestamp;
                fs.answers = newQuestionnarieUploadRequestForSendInProgress.answers;
                fs.question_notes = newQuestionnarieUploadRequestForSendInProgress.question_notes;
                fs.form_note = newQuestionnarieUploadRequestForSendInProgress.form_note;
                fs.extra_emails = newQuestionnarieUploadRequestForSendInProgress.extra_emails;

                Gson gson = new Gson();
                String msg = gson.toJson(fs);

                String url = GetUrl() + "forms/";

                SendRequest(url, msg, "", "", false, true, UploadNewQuestionarieReport, null, fs);
            } catch (Exception ex) {
                ex.printStackTrace();
                if(newQuestionnarieUploadRequests != null){
                    newQuestionnarieUploadRequests.add(newQuestionnarieUploadRequestForSendInProgress);
                    newQuestionnarieUploadRequestForSendInProgress = null;
                }
            }
        }

    }
    /**
     * Same one-at-a-time pattern for questionnaire answers, posted to "questionnaire_answers/".
     * The file list stays with the in-progress item until the response creates the upload jobs.
     */
    private synchronized void sendQuastionaries()
    {
        if(questionnaireAnswersForSend != null && questionnaireAnswersForSendInProgress == null) {
            try {
                if (questionnaireAnswersForSend.size() < 1) {
                    return;
                }
                questionnaireAnswersForSendInProgress = questionnaireAnswersForSend.get(0);
                questionnaireAnswersForSend.remove(0);
                QuestionnaireAnswers fs = new QuestionnaireAnswers();
                fs.infrastructure = questionnaireAnswersForSendInProgress.infrastructure;
                fs.location = questionnaireAnswersForSendInProgress.location;
                fs.phone = questionnaireAnswersForSendInProgress.phone;
                fs.questionnaire_answers = questionnaireAnswersForSendInProgress.questionnaire_answers;
                fs.questionnaire_id = questionnaireAnswersForSendInProgress.questionnaire_id;
                fs.timestamp = questionnaireAnswersForSendInProgress.timestamp;

                Gson gson = new Gson();
                String msg = gson.toJson(fs);

                String url = GetUrl() + "questionnaire_answers/";

                SendRequest(url, msg, "", "", false, true, UploadQuestionarieReport, null, fs);
            } catch (Exception ex) {
                ex.printStackTrace();
                if(questionnaireAnswersForSend != null){
                    questionnaireAnswersForSend.add(questionnaireAnswersForSendInProgress);
                    questionnaireAnswersForSendInProgress = null; }
            }
        }

    }

    /**
     * Sends the first incident report if none is in flight. It adds the server phone id from the
     * stored phone data and copies the fields into IncidentReport without files, which are
     * uploaded after the server returns an id. A null description is sent as an empty string.
     */
    private synchronized void sendReports()
    {
        if (incidentReportInSend == null)
        {
            if (reports.size() < 1)
            {

                return;
            }
            try {


                incidentReportInSend = reports.get(0);
                reports.remove(0);
                Gson gson = new Gson();
                try {
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    String phoneData = pref.getString("PhoneInformationData", "");
                    PhoneInformationData data = gson.fromJson(phoneData, PhoneInformationData.class);
                    incidentReportInSend.phone = data.results.get(0).id;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                IncidentReport r = new IncidentReport();
                r.phone_data = incidentReportInSend.phone_data;
                r.description = incidentReportInSend.description;
                r.device_timestamp = incidentReportInSend.device_timestamp;
                r.incident_priority = incidentReportInSend.incident_priority;
                r.incident_type = incidentReportInSend.incident_type;
                r.infrastructure = incidentReportInSend.infrastructure;
                r.location = incidentReportInSend.location;
                r.phone = incidentReportInSend.phone;
                if (r.description == null || r.description.equals(""))
                    r.description = "";
                String msg = gson.toJson(r);

                String url = GetUrl() + "incident_report/";

                // No custom object is passed; the response branch reads incidentReportInSend
                // directly, which is why only one report may be in flight.
                SendRequest(url, msg, "", "", false, true, UploadIncedentReportPart1, null, null);

                ShowToast(getString(R.string.start_send_event_report), false);
            } catch (Exception ex) {
                ex.printStackTrace();
                if (incidentReportInSend != null) {
                    reports.add(incidentReportInSend);
                    incidentReportInSend = null;
                }
            }

        }


    }

    /**
     * Path prefix for the front-camera pictures; empty when none are expected.
     */
    public synchronized String GetFrontCameraStorePathTemplate()
    {
        return mCameraPicPathTemplate;
    }


    /**
     * Finishes a scan that waited for front-camera pictures, but only when one is pending with
     * status NEW. On success, each existing file is attached and the scan is queued. On failure
     * the files are deleted and the scan is dropped. Either way the pending scan is cleared,
     * saved, counted and an upload is triggered.
     */
    public synchronized void updateLastCheckPointImage(boolean success, String pathLand, String pathPort)
    {
        mCameraPicPathTemplate = "";
        try
        {
            if (pendingCheckpointWithFrontCamera != null &&
                    pendingCheckpointWithFrontCamera.status == CheckpointStatus.NEW) {

                if (success) {
                    if (pathLand != null && !pathLand.equals("")) {
                        File f = new File(pathLand);
                        if (f.exists())
                            pendingCheckpointWithFrontCamera.scanedImages.add(pathLand);
                    }

                    if (pathPort != null && !pathPort.equals("")) {
                        File f = new File(pathPort);
                        if (f.exists())
                            pendingCheckpointWithFrontCamera.scanedImages.add(pathPort);
                    }
                }
                else
                {
                    if (pathLand != null && !pathLand.equals("")) {
                        File f = new File(pathLand);
                        if (f.exists())
                            f.delete();
                    }

                    if (pathPort != null && !pathPort.equals("")) {
                        File f = new File(pathPort);
                        if (f.exists())
                            f.delete();
                    }

                }
                if (success)
                {
                    checkpoints.add(pendingCheckpointWithFrontCamera);
                    int forwardToOldServer = getResources().getInteger(R.integer.forward_to_old_server);
                    if (forwardToOldServer==0)
                        oldServercheckpoints.add(pendingCheckpointWithFrontCamera);
                }
                pendingCheckpointWithFrontCamera = null;

                saveCheckpoints();

                if (listener != null)
                    listener.countChanged(getPendingCount());

                sendCheckpoints();
            }
        }
        catch (Exception ex)
        {

        }


    }

    /**
     * Location in flight, the handle of the periodic location task, and the queue waiting to be
     * sent.
     */
    private LocationSendInfo _locationInSend;
    private ScheduledFuture<?> locationSendTask = null;
    private ArrayList<LocationSendInfo> _locationSendInfoList = new ArrayList<LocationSendInfo>();

    /**
     * Unless forced, runs only when the LocationSending preference is on. It recreates the
     * executor if it was shut down and cancels any earlier periodic task, so only one runs. Every
     * 60 seconds, starting after 60, it queues a "progress" location share and shows a toast with
     * sound.
     */
    public synchronized void StartLocationSends(boolean force){
        try {
            Boolean loc = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("LocationSending", false);
            if (force == false && loc == false) return;


            if (continusLocationSeneder.isShutdown() ||
                continusLocationSeneder.isTerminated() ||
                sendPanicData.isTerminating())
                continusLocationSeneder = new ScheduledThreadPoolExecutor(1);


            if (locationSendTask != null)
                locationSendTask.cancel(false);
            locationSendTask = continusLocationSeneder.scheduleAtFixedRate(new Runnable(){
                @Override
                public void run() {
                    CreateAndSendNewLocation(LocationSendInfo.ProgressSendingState);
                    ShowToast(getString(R.string.Location_Sent),true);
                }
            }, 60000, 60000, TimeUnit.MILLISECONDS);
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    /**
     * Queues a final "finish" location share, then shuts the executor down; StartLocationSends
     * creates a new one on the next start.
     */
    public synchronized void StopLocationSends(){
        try
        {
            CreateAndSendNewLocation(LocationSendInfo.FinishSendingState);
            continusLocationSeneder.purge();
            continusLocationSeneder.shutdownNow();
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Recreates the executor when it was shut down, then every 30 seconds, starting after 30,
     * sends a fresh panic by SMS and to the server.
     */
    public synchronized void StartPanicSends(){
        try {
            if (sendPanicData.isShutdown() ||
                sendPanicData.isTerminated() ||
                sendPanicData.isTerminating())
                sendPanicData = new ScheduledThreadPoolExecutor(1);

            sendPanicData.scheduleAtFixedRate(new Runnable(){
                @Override
                public void run() {
                    SendPanicData();
                }
            }, 30000, 30000, TimeUnit.MILLISECONDS);
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    /**
     * Each run builds a new PanicInfo from the current fix. It is not queued or persisted, so a
     * failed delivery is not retried; the next run sends a new one.
     */
    private void SendPanicData(){
        try {
            PanicInfo info = GeneratePanicInfo();
            SendPanicSMS(info);
            DeliverPanicToServer(info);
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
    /**
     * Same phone id lookup and "panic/" post as the queued version, but the reply goes to
     * PanicContinuesUpload, which only creates a completion record on success.
     */
    private void DeliverPanicToServer(PanicInfo panicInfo) {
        Log.i("sendPanics Execution", panicInfo.toString() );

        Gson gson = new Gson();

        try
        {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String phoneData = pref.getString("PhoneInformationData","");
            PhoneInformationData data = gson.fromJson(phoneData, PhoneInformationData.class);
            panicInfo.phone = data.results.get(0).id;
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }

        String msg = gson.toJson(panicInfo);

        String url = GetUrl() + "panic/";

        SendRequest(url, msg,"","",false,true,PanicContinuesUpload,null,null);
    }
    /**
     * Drops queued runs and stops periodic panic sending; StartPanicSends recreates the executor.
     */
    public synchronized void StopPanicSends(){
        try
        {
            sendPanicData.purge();
            sendPanicData.shutdownNow();
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    /**
     * Location comes from GetPanicLocationInfo, so the zero-location setting does not apply; no
     * panic timestamp is set here.
     */
    private PanicInfo GeneratePanicInfo()
    {
        PanicInfo panicInfo = new PanicInfo();
        panicInfo.location = GetPanicLocationInfo();
        panicInfo.infrastructure = GetPhoneInfrastucture();
        panicInfo.phone_data = GetPhoneData();
        return panicInfo;
    }
    /**
     * Raises a panic. It replaces any waiting panic, records location, device data and time,
     * persists it, sends the panic SMS, schedules the call and tries server delivery at once.
     * Without a fix, a GPS-pending copy is also stored so that a second SMS with coordinates
     * follows once a fix arrives.
     */
    public synchronized void AddPanic()
    {

        try {
            boMakePanicCall = true;
            panicToSend = new PanicInfo();
            synchronized (panicToSend) {

                panicToSend.location = GetPanicLocationInfo();
                panicToSend.infrastructure = GetPhoneInfrastucture();
                panicToSend.phone_data = GetPhoneData();
                panicToSend.panicTimeStamp = System.currentTimeMillis();


                // A zero in either coordinate counts as no fix. The copy gets needToAddLongLat
                // false because by the time sendPanics sends it, it will carry real coordinates.
                if (panicToSend.location.longitude == 0.0 || panicToSend.location.latitude == 0.0) {
                    panicToSend.needToAddLongLat = true;
                    if (_panicPendingGPS == null) {
                        _panicPendingGPS = new PanicInfo();

                    }

                    synchronized (_panicPendingGPS) {
                        _panicPendingGPS.infrastructure = panicToSend.infrastructure;
                        _panicPendingGPS.location = panicToSend.location;
                        _panicPendingGPS.panicTimeStamp = panicToSend.panicTimeStamp;
                        _panicPendingGPS.phone = panicToSend.phone;
                        _panicPendingGPS.needToAddLongLat = false;
                        _panicPendingGPS.phone_data = panicToSend.phone_data;
                    }


                } else {
                    // With a fix there is nothing to complete later, so any older pending copy is
                    // discarded.
                    panicToSend.needToAddLongLat = false;
                    _panicPendingGPS = null;
                }
                savePanics();
                savePendingGPSPanics();

                SendPanicSMS(panicToSend);
                MakePanicCall();


            }

            sendPanics();
        }
        catch (Exception ex){
            Log.e("AddPanic", "failed", ex);
        }

    }

    /**
     * Queues a "start" location share, then forces the 60-second periodic task on whatever the
     * preference says.
     */
    public synchronized void AddLocation()
    {
        CreateAndSendNewLocation(LocationSendInfo.StartSendingState);

        StartLocationSends(true);
        if (listener != null)
            listener.countChanged(getPendingCount());
    }

    /**
     * Builds a location share with the given progress state and a timestamp in seconds, queues and
     * persists it, tries to send it, and sends the location SMS. Every periodic tick therefore
     * sends an SMS as well.
     */
    private synchronized void CreateAndSendNewLocation(int state){
        LocationSendInfo locationInfo = new LocationSendInfo();
        locationInfo.location = GetPanicLocationInfo();
        locationInfo.infrastructure = GetPhoneInfrastucture();
        locationInfo.phone_data = GetPhoneData();
        locationInfo.TimeStamp = System.currentTimeMillis() / 1000;
        locationInfo.progress_state = state;
        _locationSendInfoList.add(locationInfo);
        saveLocations();
        sendLocation();
        SendLocationSms(locationInfo);
    }

    /**
     * Runs the barcode check on the calling thread. Any status other than 200 is reported as a
     * failure, with shouldinformUser true only for 406. A 200 passes the raw response text through
     * as the error string.
     */
    private static void sendEzboardReports(String baseIP,
                                           String barcode,
                                           String deviceID,
                                           String imsi,
                                           String cellID,
                                           final File file,
                                           final CheckpointsUploadHandler handler)
    {
        new CheckBarcodeInfo(baseIP, new PollEventsListener() {
            @Override
            public void onServerResponse(String response, int errorCode) {
                Log.i("Ezboard", "Got response from the server:" + response + " errorCode:" + errorCode);
                if (errorCode != 200) {
                    handler.checkPointsUploadFailedWithError(errorCode, "Bad request or response", errorCode == 406);
                    return;
                }
                handler.checkPointsUploadResponse(0, 0, errorCode, response);
            }

            @Override
            public void onNetworkConnectionError(String error) {
                handler.checkPointsUploadFailedWithError(-1, error, false);
            }

            @Override
            public void onNetworkConnected() {
            }
        }, barcode, deviceID, imsi, cellID).run();
    }

    /**
     * Runs the report upload synchronously and reads an XML reply. Status 0 is parsed like 200.
     * The reply needs status code/description, scanDelay delay and serverTime time attributes. For
     * example, code "0", delay "30" and time "123" give reportsUploadResponse(30, 123, 200,
     * description); a non-zero code becomes a failure, with shouldinformUser true for 406.
     */
    private static void sendEzguardReports(String baseIP,
                                           ArrayList<HashMap<String,String>> reports,
                                           String deviceID,
                                           String imsi,
                                           final ReportsUploadHandler reportsUploadHandler,
                                           String gcmID,
                                           String phoneModel,
                                           String osVersion,
                                           String appVersion)
    {
        new SendReportInfo(baseIP, new PollEventsListener() {
            @Override
            public void onServerResponse(String response, int errorCode) {
                Log.i("Ezguard", "Got response from the server:" + response + " errorCode:" + errorCode);
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // Entity references are left unexpanded while parsing the server reply.
                factory.setExpandEntityReferences(false);
                if (errorCode != 200) {
                    Log.i("Ezguard", "Got error");
                    if (errorCode != 0) {
                        reportsUploadHandler.reportsUploadFailedWithError(errorCode, "Bad request or response", errorCode == 406);
                        return;
                    }
                }
                try {
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    InputStream is = new ByteArrayInputStream(response.getBytes("UTF-8"));
                    Document dom = builder.parse(is);
                    NodeList statuses = dom.getElementsByTagName("status");
                    NodeList scanDelays = dom.getElementsByTagName("scanDelay");
                    NodeList serverTimes = dom.getElementsByTagName("serverTime");
                    if (statuses != null && scanDelays != null && serverTimes != null) {
                        Node status = statuses.item(0);
                        Node scanDelay = scanDelays.item(0);
                        Node serverTime = serverTimes.item(0);
                        NamedNodeMap attr = status.getAttributes();
                        Node codeNode = attr.getNamedItem("code");
                        Node descriptionNode = attr.getNamedItem("description");
                        Node delayNode = scanDelay.getAttributes().getNamedItem("delay");
                        Node serverTimeNode = serverTime.getAttributes().getNamedItem("time");
                        if (status != null && codeNode != null) {
                            int code = Integer.parseInt(codeNode.getNodeValue(), 10);
                            if (code != 0) {
                                reportsUploadHandler.reportsUploadFailedWithError(code, descriptionNode.getNodeValue(), code == 406);
                                return;
                            }
                            long delay = Long.parseLong(delayNode.getNodeValue(), 10);
                            // The server's delay is also kept in static fields of SendReportInfo,
                            // with a flag marking it as fresh.
                            SendReportInfo.deltaFromServer = delay;
                            SendReportInfo.isDeltaUpdated = true;
                            long servertime = Long.parseLong(serverTimeNode.getNodeValue(), 10);
                            reportsUploadHandler.reportsUploadResponse(delay, servertime, errorCode, descriptionNode.getNodeValue());
                            return;
                        }
                        reportsUploadHandler.reportsUploadFailedWithError(-1, "UNKNOWN", true);
                        return;
                    }
                    reportsUploadHandler.reportsUploadFailedWithError(-1, "UNKNOWN", true);
                    return;
                } catch (UnsupportedEncodingException e) {
                    Log.e("Request handler ", "Got ERROR UnsupportedEncodingException response: " + response + " errorCode:" + errorCode, e);
                } catch (SAXException e) {
                    Log.e("Request handler ", "Got ERROR SAXException response: " + response + " errorCode:" + errorCode, e);
                } catch (IOException e) {
                    Log.e("Request handler ", "Got ERROR IOException response: " + response + " errorCode:" + errorCode, e);
                } catch (ParserConfigurationException e) {
                    Log.e("Request handler ", "Got ERROR ParserConfigurationException response: " + response + " errorCode:" + errorCode, e);
                }
                // Reached only after one of the caught parse errors, which are reported as a
                // generic failure the user should be told about.
                reportsUploadHandler.reportsUploadFailedWithError(-1, "UNKNOWN", true);
            }

            @Override
            public void onNetworkConnectionError(String error) {
                reportsUploadHandler.reportsUploadFailedWithError(-1, error, false);
            }

            @Override
            public void onNetworkConnected() {
            }
        }, reports, deviceID, imsi, gcmID, phoneModel, osVersion, appVersion).run();
    }

    /**
     * Same XML protocol as sendEzguardReports, but for scans. A successful reply stores the delay
     * in SendCheckpointInfo and calls checkPointsUploadResponse.
     */
    private static void sendEzguardCheckPoints(String baseIP,
                                               List<HashMap<String,String>> checkPoints,
                                               String deviceID,
                                               String imsi,
                                               final CheckpointsUploadHandler handler,
                                               String gcmID,
                                               String phoneModel,
                                               String osVersion,
                                               String appVersion)
    {
        new SendCheckpointInfo(baseIP, new PollEventsListener() {
            @Override
            public void onServerResponse(String response, int errorCode) {
                Log.i("Ezguard", "Got response from the server:" + response + " errorCode:" + errorCode);
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setExpandEntityReferences(false);
                if (errorCode != 200) {
                    Log.i("Ezguard", "Got error");
                    if (errorCode != 0) {
                        handler.checkPointsUploadFailedWithError(errorCode, "Bad request or response", errorCode == 406);
                        return;
                    }
                }
                try {
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    InputStream is = new ByteArrayInputStream(response.getBytes("UTF-8"));
                    Document dom = builder.parse(is);
                    NodeList statuses = dom.getElementsByTagName("status");
                    NodeList scanDelays = dom.getElementsByTagName("scanDelay");
                    NodeList serverTimes = dom.getElementsByTagName("serverTime");
                    if (statuses != null && scanDelays != null && serverTimes != null) {
                        Node status = statuses.item(0);
                        Node scanDelay = scanDelays.item(0);
                        Node serverTime = serverTimes.item(0);
                        NamedNodeMap attr = status.getAttributes();
                        Node codeNode = attr.getNamedItem("code");
                        Node descriptionNode = attr.getNamedItem("description");
                        Node delayNode = scanDelay.getAttributes().getNamedItem("delay");
                        Node serverTimeNode = serverTime.getAttributes().getNamedItem("time");
                        if (status != null && codeNode != null) {
                            int code = Integer.parseInt(codeNode.getNodeValue(), 10);
                            if (code != 0) {
                                handler.checkPointsUploadFailedWithError(code, descriptionNode.getNodeValue(), code == 406);
                                return;
                            }
                            long delay = Long.parseLong(delayNode.getNodeValue(), 10);
                            SendCheckpointInfo.deltaFromServer = delay;
                            SendCheckpointInfo.isDeltaUpdated = true;
                            long servertime = Long.parseLong(serverTimeNode.getNodeValue(), 10);
                            handler.checkPointsUploadResponse(delay, servertime, errorCode, descriptionNode.getNodeValue());
                            return;
                        }
                        handler.checkPointsUploadFailedWithError(-1, "UNKNOWN", true);
                        return;
                    }
                    handler.checkPointsUploadFailedWithError(-1, "UNKNOWN", true);
                    return;
                } catch (UnsupportedEncodingException e) {
                    Log.e("Request handler ", "Got ERROR UnsupportedEncodingException response: " + response + " errorCode:" + errorCode, e);
                } catch (SAXException e) {
                    Log.e("Request handler ", "Got ERROR SAXException response: " + response + " errorCode:" + errorCode, e);
                } catch (IOException e) {
                    Log.e("Request handler ", "Got ERROR IOException response: " + response + " errorCode:" + errorCode, e);
                } catch (ParserConfigurationException e) {
                    Log.e("Request handler ", "Got ERROR ParserConfigurationException response: " + response + " errorCode:" + errorCode, e);
                }
                handler.checkPointsUploadFailedWithError(-1, "UNKNOWN", true);
            }

            @Override
            public void onNetworkConnectionError(String error) {
                handler.checkPointsUploadFailedWithError(-1, error, false);
            }

            @Override
            public void onNetworkConnected() {
            }
        }, checkPoints, deviceID, imsi, gcmID, phoneModel, osVersion, appVersion).run();
    }

    /**
     * Same XML protocol for a single location. The delay is stored in SendLocationInfo's static
     * fields.
     */
    private static void sendEzguardLocation(String baseIP,
                                            Location location,
                                            String deviceID,
                                            String imsi,
                                            final LocationUploadHander handler,
                                            String gcmID)
    {
        new SendLocationInfo(baseIP, new PollEventsListener() {
            @Override
            public void onServerResponse(String response, int errorCode) {
                Log.i("Ezguard", "Got response from the server:" + response + " errorCode:" + errorCode);
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setExpandEntityReferences(false);
                if (errorCode != 200) {
                    Log.i("Ezguard", "Got error");
                    if (errorCode != 0) {
                        handler.locationUploadFailedWithError(errorCode, "Bad request or response", errorCode == 406);
                        return;
                    }
                }
                try {
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    InputStream is = new ByteArrayInputStream(response.getBytes("UTF-8"));
                    Document dom = builder.parse(is);
                    NodeList statuses = dom.getElementsByTagName("status");
                    NodeList scanDelays = dom.getElementsByTagName("scanDelay");
                    NodeList serverTimes = dom.getElementsByTagName("serverTime");
                    if (statuses != null && scanDelays != null && serverTimes != null) {
                        Node status = statuses.item(0);
                        Node scanDelay = scanDelays.item(0);
                        Node serverTime = serverTimes.item(0);
                        NamedNodeMap attr = status.getAttributes();
                        Node codeNode = attr.getNamedItem("code");
                        Node descriptionNode = attr.getNamedItem("description");
                        Node delayNode = scanDelay.getAttributes().getNamedItem("delay");
                        Node serverTimeNode = serverTime.getAttributes().getNamedItem("time");
                        if (status != null && codeNode != null) {
                            int code = Integer.parseInt(codeNode.getNodeValue(), 10);
                            if (code != 0) {
                                handler.locationUploadFailedWithError(code, descriptionNode.getNodeValue(), code == 406);
                                return;
                            }
                            long delay = Long.parseLong(delayNode.getNodeValue(), 10);
                            SendLocationInfo.deltaFromServer = delay;
                            SendLocationInfo.isDeltaUpdated = true;
                            long servertime = Long.parseLong(serverTimeNode.getNodeValue(), 10);
                            handler.locationUploadResponse(delay, servertime, errorCode, descriptionNode.getNodeValue());
                            return;
                        }
                        handler.locationUploadFailedWithError(-1, "UNKNOWN", true);
                        return;
                    }
                    handler.locationUploadFailedWithError(-1, "UNKNOWN", true);
                    return;
                } catch (UnsupportedEncodingException e) {
                    Log.e("Request handler ", "Got ERROR UnsupportedEncodingException response: " + response + " errorCode:" + errorCode, e);
                } catch (SAXException e) {
                    Log.e("Request handler ", "Got ERROR SAXException response: " + response + " errorCode:" + errorCode, e);
                } catch (IOException e) {
                    Log.e("Request handler ", "Got ERROR IOException response: " + response + " errorCode:" + errorCode, e);
                } catch (ParserConfigurationException e) {
                    Log.e("Request handler ", "Got ERROR ParserConfigurationException response: " + response + " errorCode:" + errorCode, e);
                }
                handler.locationUploadFailedWithError(-1, "UNKNOWN", true);
            }

            @Override
            public void onNetworkConnectionError(String error) {
                handler.locationUploadFailedWithError(-1, error, false);
            }

            @Override
            public void onNetworkConnected() {
            }
        }, location, deviceID, imsi, gcmID).run();
    }

    /**
     * Panic variant of the XML protocol. Only the status element is needed, and a missing
     * description becomes "". Code 0 clears SendPanicInfo.isDeltaUpdated and reports the HTTP
     * status.
     */
    private static void sendEzguardPanic(String baseIP,
                                         Double longitude,
                                         Double latitude,
                                         String deviceID,
                                         String imsi,
                                         final PanicUploadHander handler,
                                         String gcmID,
                                         String phoneModel,
                                         String osVersion,
                                         String appVersion)
    {
        new SendPanicInfo(baseIP, new PollEventsListener() {
            @Override
            public void onServerResponse(String response, int errorCode) {
                Log.i("Ezguard", "Got response from the server:" + response + " errorCode:" + errorCode);
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setExpandEntityReferences(false);
                if (errorCode != 200) {
                    Log.i("Ezguard", "Got error");
                    if (errorCode != 0) {
                        handler.panicUploadFailedWithError(errorCode, "Bad request or response", errorCode == 406);
                        return;
                    }
                }
                try {
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    InputStream is = new ByteArrayInputStream(response.getBytes("UTF-8"));
                    NodeList statuses = builder.parse(is).getElementsByTagName("status");
                    if (statuses == null) {
                        handler.panicUploadFailedWithError(-1, "UNKNOWN", true);
                        return;
                    }
                    Node status = statuses.item(0);
                    NamedNodeMap attr = status.getAttributes();
                    Node codeNode = attr.getNamedItem("code");
                    Node descriptionNode = attr.getNamedItem("description");
                    String description = "";
                    if (descriptionNode != null) {
                        description = descriptionNode.getNodeValue();
                    }
                    if (status != null && codeNode != null) {
                        int code = Integer.parseInt(codeNode.getNodeValue(), 10);
                        if (code != 0) {
                            handler.panicUploadFailedWithError(code, description, code == 406);
                            return;
                        }
                        SendPanicInfo.isDeltaUpdated = false;
                        handler.panicUploadResponse(errorCode, description);
                        return;
                    }
                    handler.panicUploadFailedWithError(-1, "UNKNOWN", true);
                    return;
                } catch (UnsupportedEncodingException e) {
                    Log.e("Request handler ", "Got ERROR UnsupportedEncodingException response: " + response + " errorCode:" + errorCode, e);
                } catch (SAXException e) {
                    Log.e("Request handler ", "Got ERROR SAXException response: " + response + " errorCode:" + errorCode, e);
                } catch (IOException e) {
                    Log.e("Request handler ", "Got ERROR IOException response: " + response + " errorCode:" + errorCode, e);
                } catch (ParserConfigurationException e) {
                    Log.e("Request handler ", "Got ERROR ParserConfigurationException response: " + response + " errorCode:" + errorCode, e);
                }
                handler.panicUploadFailedWithError(-1, "UNKNOWN", true);
            }

            @Override
            public void onNetworkConnectionError(String error) {
                handler.panicUploadFailedWithError(-1, error, false);
            }

            @Override
            public void onNetworkConnected() {
            }
        }, longitude, latitude, deviceID, imsi, gcmID, phoneModel, osVersion, appVersion).run();
    }

    /**
     * Runs the report upload on a new thread, firing the start callback first when a handler is
     * given. The clientType argument does not change the path taken.
     */
    public static void sendReports(final String baseIP,
                                   final ArrayList<HashMap<String,String>> reports,
                                   final String deviceID,
                                   final String imsi,
                                   final ReportsUploadHandler reportsUploadHandler,
                                   ClientType clientType,
                                   final String gcmID,
                                   final String phoneModel,
                                   final String osVersion,
                                   final String appVersion)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (reportsUploadHandler != null)
                    reportsUploadHandler.reportsStartUploading();
                sendEzguardReports(baseIP, reports, deviceID, imsi, reportsUploadHandler, gcmID, phoneModel, osVersion, appVersion);
            }
        }).start();
    }

    /**
     * Runs a scan upload on a new thread. EZGUARD uses the XML checkpoint protocol. Other types
     * use the barcode check: a null list sends a probe with barcode "123" and cell "00", using the
     * device id when imsi is null; otherwise the first map's barcode, cellid and "file0" path are
     * sent. Any exception becomes failure code -1 with the exception text.
     */
    public static void sendCheckPoints(final String baseIP,
                                       final List<HashMap<String,String>> checkPoints,
                                       final String deviceID,
                                       final String imsi,
                                       final CheckpointsUploadHandler handler,
                                       final ClientType clientType,
                                       final String gcmID,
                                       final String phoneModel,
                                       final String osVersion,
                                       final String appVersion)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (handler != null)
                        handler.checkPointsStartUploading();
                    if (clientType == ClientType.EZGUARD) {
                        sendEzguardCheckPoints(baseIP, checkPoints, deviceID, imsi, handler, gcmID, phoneModel, osVersion, appVersion);
                    } else if (checkPoints == null) {
                        sendEzboardReports(baseIP, "123", deviceID, imsi == null ? deviceID : imsi, "00", null, handler);
                    } else {
                        HashMap<String,String> params = checkPoints.get(0);
                        File file = new File(params.get("file0"));
                        String barcode = params.get("barcode");
                        String cellid = params.get("cellid");
                        sendEzboardReports(baseIP, barcode, deviceID, imsi, cellid, file, handler);
                    }
                } catch (Exception ex) {
                    if (handler != null)
                        handler.checkPointsUploadFailedWithError(-1, ex.toString(), false);
                }
            }
        }).start();
    }

    /**
     * Runs the location upload on a new thread; only EZGUARD clients actually send anything, but
     * every type gets the start callback.
     */
    public static void sendLocation(final String baseIP,
                                    final Location location,
                                    final String deviceID,
                                    final String imsi,
                                    final LocationUploadHander handler,
                                    final ClientType clientType,
                                    final String gcmID)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (handler != null)
                    handler.locationStartUploading();
                if (clientType == ClientType.EZGUARD)
                    sendEzguardLocation(baseIP, location, deviceID, imsi, handler, gcmID);
            }
        }).start();
    }

    /**
     * Runs the panic upload on a new thread; as with locations, only EZGUARD sends.
     */
    public static void sendPanic(final String baseIP,
                                 final Double longitude,
                                 final Double latitude,
                                 final String deviceID,
                                 final String imsi,
                                 final PanicUploadHander handler,
                                 final ClientType clientType,
                                 final String gcmID,
                                 final String phoneModel,
                                 final String osVersion,
                                 final String appVersion)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (handler != null)
                    handler.panicStartUploading();
                if (clientType == ClientType.EZGUARD)
                    sendEzguardPanic(baseIP, longitude, latitude, deviceID, imsi, handler, gcmID, phoneModel, osVersion, appVersion);
            }
        }).start();
    }

    /**
     * Calls a reflected method on this service; failures inside or access errors are logged and
     * otherwise ignored.
     */
    void invokeMethod(Method method, Object[] args) {
        try {
            method.invoke(this, args);
        } catch (InvocationTargetException e) {
            Log.w("ApiDemos", "Unable to invoke method", e);
        } catch (IllegalAccessException e) {
            Log.w("ApiDemos", "Unable to invoke method", e);
        }
    }

    /**
     * Uses startForeground when the platform has it; otherwise it calls setForeground(true) and
     * posts the notification itself, so the icon still appears.
     */
    void startForegroundCompat(int id, Notification notification) {
        // Use the new API if available
        if (mStartForeground != null) {
            mStartForegroundArgs[0] = id;
            mStartForegroundArgs[1] = notification;
            invokeMethod(mStartForeground, mStartForegroundArgs);
            return;
        }

        // Fall back on the old API
        mSetForegroundArgs[0] = Boolean.TRUE;
        invokeMethod(mSetForeground, mSetForegroundArgs);
        mNM.notify(id, notification);
    }

    /**
     * Passing true to stopForeground also removes the notification. The fallback cancels it by id
     * before leaving foreground mode.
     */
    void stopForegroundCompat(int id) {
        // Use the new API if available
        if (mStopForeground != null) {
            mStopForegroundArgs[0] = Boolean.TRUE;
            invokeMethod(mStopForeground, mStopForegroundArgs);
            return;
        }

        // Fall back on the old API
        mNM.cancel(id);
        mSetForegroundArgs[0] = Boolean.FALSE;
        invokeMethod(mSetForeground, mSetForegroundArgs);
    }

    /**
     * Sums the waiting queues and adds one for each item in flight. For example, 2 scans, 1 report
     * in flight and 3 completion records give 6. The scan in flight is already inside checkpoints,
     * so it is not added again. Panics, file jobs and route-choice scans are not counted.
     */
    public int getPendingCount()
    {
        int count = checkpoints.size() + reports.size() +questionnaireAnswersForSend.size() + newQuestionnarieUploadRequests.size() + _locationSendInfoList.size() + this.uploadingReports.size() + uploadingReportsWithPendingData.size();
        if (incidentReportInSend != null)
            count++;
        if (questionnaireAnswersForSendInProgress != null)
            count++;
        if (newQuestionnarieUploadRequestForSendInProgress != null)
            count++;

        if (_locationInSend != null)
            count++;
        return count;
    }

    /**
     * True while a scan is held for front-camera pictures and the path prefix for them is set.
     */
    public Boolean RequieredHidenPicturesUpload()
    {
        return (!mCameraPicPathTemplate.equals("") &&
                pendingCheckpointWithFrontCamera !=null &&
                pendingCheckpointWithFrontCamera.status == CheckpointStatus.NEW);
    }

    /**
     * A queued scan. xmlInfo holds string fields such as barcode, seconds timestamp, cellid,
     * isOnline, coordinates, accuracy and locationEnabled. online turns false after a failed JSON
     * upload, which later suppresses the route-choice dialog for that scan.
     */
    class CheckpointInfo{
        HashMap<String,String> xmlInfo;
        public ArrayList<SpeedPoint> speedPoints = new ArrayList<SpeedPoint>();
        ArrayList<String> scanedImages = new ArrayList<String>();
        CheckpointStatus status;
        boolean online = true;
    }

    class ImageInfo{
        CheckpointStatus status;
        HashMap<String,String> xmlInfo;
        ArrayList<String> scanedImages = new ArrayList<String>();
    }

    class ReportInfo{
        CheckpointStatus status;
        HashMap<String,String> xmlInfo;
        ArrayList<String> files = new ArrayList<String>();
    }

    /**
     * NEW means waiting, SENDING means in flight to the old server, and SENT is set just before
     * removal. Loading turns SENDING back into NEW.
     */
    enum CheckpointStatus
    {
        SENT(2),
        SENDING(1),
        NEW(0);

        private int code;

        private CheckpointStatus(int c) {
            code = c;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * The callbacks may run on uploader threads rather than the main thread. The same interface
     * serves both the UI listener and the old-server upload callback in sendCheckpoints.
     */
    interface CheckpointsUploadHandler {
        public void checkPointsStartUploading();
        public void onImageAdded(String barcode);
        public void ShowScanToUpdateDialog(ScanToUpdate scanToUpdate);
        public void countChanged(int count);
        public void checkPointWaitingForImage(String barcode);
        public void checkPointsUploadResponse(long millisToNextServerSync, long millisServerTime, int errorCode, String errorString);
        public void checkPointsUploadFailedWithError(int errorCode, String errorString, boolean shouldinformUser);
    }

    /**
     * Callbacks for the legacy location upload; every method gets the server status or the error.
     */
    interface LocationUploadHander {
        public void locationStartUploading();
        public void locationUploadResponse(long millisToNextServerSync, long millisServerTime, int errorCode, String errorString);
        public void locationUploadFailedWithError(int errorCode, String errorString, boolean shouldinformUser);
    }

    /**
     * Panic callbacks carry no timing data, unlike the other handlers.
     */
    interface PanicUploadHander{
        public void panicStartUploading();
        public void panicUploadResponse(int errorCode, String errorString);
        public void panicUploadFailedWithError(int errorCode, String errorString, boolean shouldinformUser);
    }

    interface ReportsUploadHandler {
        public void reportsStartUploading();
        public void reportsUploadResponse(long millisToNextServerSync, long millisServerTime, int errorCode, String errorString);
        public void reportsUploadFailedWithError(int errorCode, String errorString, boolean shouldinformUser);
    }

    // Binder given to clients
    private final IBinder mBinder = new LocalBinder();
    /**
     * Optional hook told about each EZGUARD scan with both the full and the stripped barcode.
     */
    private OnNewScanRecieved onNewScanRecieved = null;
    /**
     * Class for clients to access.  Because we know this service always
     * runs in the same context as its clients, we don't need to deal with
     * IPC.
     */
    public class LocalBinder extends Binder {
        /**
         * Gives bound clients direct access to the running service's public methods.
         */
        CheckpointsUploader getService() {
            // Return this instance of LocalService so clients can call public methods
            return CheckpointsUploader.this;
        }
    }
    /**
     * Replaces the shared fix that every later item is stamped with; null clears it.
     */
    public void setLocation(Location location) {
        lastKnowLocation = location;
    }

    public void setZeroLocation(boolean zero) {
        shouldZeroLocation = zero;
    }

    public void setLocationEnabled(boolean enabled) {
        isLocationEnabled = enabled;
    }

    public void setPanicPhoneNumbers(ArrayList<String> panicPhoneNumbers) {

    }
    /**
     * Stores the push id under "gcmId" and commits at once, so getGcmID returns it right away.
     */
    public static void setGcmId(Context context, String gcmId)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("gcmId", gcmId);
        editor.commit(); // commit changes
    }

    /**
     * Returns "" when no push id has been stored.
     */
    public static String getGcmID(Context context)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        String gcmId = pref.getString("gcmId", "");
        return gcmId;
    }


    /**
     * Returns the manifest versionName, or "unknown" if the package lookup fails.
     */
    public String GetAppVersion()
    {
        String ret = "unknown";
        try{
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            ret = pInfo.versionName;
        }catch(Exception ex)
        {

        }
        return  ret;
    }

    public String GetOSVersion()
    {
        String ret = "unknown";
        try{
            ret = android.os.Build.VERSION.RELEASE;
        }catch(Exception ex)
        {

        }
        return  ret;
    }
    /**
     * Builds a readable model name. If the model already starts with the manufacturer, only the
     * model is used and capitalized: manufacturer "maker" with model "maker X2" gives "Maker X2".
     * Otherwise the capitalized manufacturer is joined to the model: "maker" and "X2" also give
     * "Maker X2".
     */
    public String GetPhoneVersion()
    {
        String ret = "unknown";
        try{

            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            if (model.startsWith(manufacturer)) {
                ret = capitalize(model);
            } else {
                ret = capitalize(manufacturer) + " " + model;
            }

        }catch(Exception ex)
        {

        }
        return  ret;
    }
    /**
     * Upper-cases only the first character; null or empty input gives "".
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

    /**
     * Cleans the visible subdirectories of the given directory. A folder named "gps", in any case,
     * loses files at least 3 hours old. A folder named after app_name loses empty files and files
     * at least 25 hours old, and also the media store images under it that are at least 3 days
     * old, together with their media store rows.
     */
    private void CheckFilesForDirectory(String strDirectory) {
        // Clean old files in the subdirectories of the given directory
        File f = new File(strDirectory);
        File[] files = f.listFiles();
        for (int i=0; files != null && i < files.length; i++)
        {

            if( files[i].isDirectory() && !files[i].isHidden() )
            {
                try
                {
                    // DELETE GPS FILES BY TIME :
                    // files older than 3 hours are deleted
                    String dirName = files[i].getName();
                    if(dirName.toLowerCase().equals("gps"))
                    {
                        File[] gpsfiles = files[i].listFiles();
                        for (int gi = 0; gi < gpsfiles.length; gi++) {
                            try {
                                if (!gpsfiles[gi].isFile() || gpsfiles[gi].isHidden()) {
                                    continue;
                                }

                                long millisFromCreate = Calendar.getInstance().getTime().getTime() - gpsfiles[gi].lastModified();

                                // Integer division rounds down, so a file 2 h 59 min old counts as
                                // 2 hours and is kept, while one 3 hours old is deleted.
                                int ageHours = (int) (millisFromCreate / (60 * 60 * 1000));
                                if (ageHours >= 3 )
                                    gpsfiles[gi].delete();
                            }
                            catch(Exception ex){}
                        }
                    }

                    String dirNamee = files[i].getName();

                    if (dirNamee.toLowerCase().equals(getString(R.string.app_name).toLowerCase())) {
                        // empty files and files older than 25 hours are deleted
                        File[] targetDirectory = files[i].listFiles();
                        for (int gi = 0; gi < targetDirectory.length; gi++) {
                            try {
                                if (!targetDirectory[gi].isFile() || targetDirectory[gi].isHidden()) {
                                    continue;
                                }

                                long millisFromCreate = Calendar.getInstance().getTime().getTime() - targetDirectory[gi].lastModified();

                                int ageHours = (int) (millisFromCreate / (60 * 60 * 1000));
                                long size = targetDirectory[gi].length();
                                // Empty files are deleted whatever their age.
                                if (size < 1) {
                                    Boolean res = targetDirectory[gi].delete();
                                    if (!res)
                                        size++;
                                }

                                if (ageHours >= 25) {
                                    targetDirectory[gi].delete();
                                }
                            } catch (Exception ex) {
                            }
                        }
                    }

                    if(dirNamee.toLowerCase().equals(this.getString(R.string.app_name).toLowerCase()))
                    {
                        Cursor cursor = null;
                        try {
                            // Newest images come first; all rows are scanned, and only paths
                            // containing this folder's absolute path are considered.
                            String orderBy = MediaStore.Images.Media._ID + " DESC";
                            String[] projection = {MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID,};
                            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                                    null, null, orderBy);
                            while (cursor.moveToNext()) {
                                int idIndex = cursor
                                        .getColumnIndex(MediaStore.Images.Media._ID);
                                int dataIndex = cursor
                                        .getColumnIndex(MediaStore.Images.Media.DATA);
                                final int id = cursor.getInt(idIndex);
                                final String data = cursor.getString(dataIndex);
                                Log.d("RemoveOldPics", "getLastImageId::id " + id);
                                Log.d("RemoveOldPics", "getLastImageId::path " + data);
                                File f2 = new File(data);
                                if(data.contains(files[i].getAbsolutePath())) {
                                    //delete content older then 3 days
                                    Calendar calendar = Calendar.getInstance();
                                    Date now = calendar.getTime();
                                    // 3 days is 259,200,000 ms. A quotient of at least 1 means the
                                    // file is at least three days old.
                                    long threeDaysinMilisecs = 24 * 60 * 60 * 1000 * 3;
                                    int dateDiff = (int) ((now.getTime() - f2.lastModified()) / threeDaysinMilisecs);

                                    if (dateDiff >= 1) {
                                        try {
                                            f2.delete();
                                            ContentResolver cr = getContentResolver();
                                            // Column 3 is _ID in the projection above, so the
                                            // matching media store row is removed along with the
                                            // file.
                                            String idS = cursor.getString(3);
                                            cr.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns._ID + "=" + idS, null);
                                        } catch (Exception ex) {
                                        }
                                    }
                                }
                            }
                        } catch (Exception exeption) {
                            if (exeption != null)
                                exeption.printStackTrace();
                        } finally {
                            if (cursor != null){
                                cursor.close();
                            }
                        }

                    }


                }
                catch (Exception ex)
                {
                    Log.e("cleaning", "Exception while cleanig:", ex);
                }
            }
        }
    }

     /**
      * Returns the device data directory, which callers check for null before writing images.
      */
     private static File GetDirectory() {
         return Environment.getDataDirectory();
     }

    /**
     * Registers the hook that the four-argument addCheckPoint calls for each EZGUARD scan.
     */
    public void setBarcodeScanNotification(OnNewScanRecieved onNewScanRecieved) {
        this.onNewScanRecieved = onNewScanRecieved;
    }

    /**
     * Handles every HTTP result under the service lock, choosing a branch by the request type.
     * Only 200 and 201 count as success. Failure handling requeues the item or, for incident
     * reports and file uploads, throws into the catch block below, which puts the item back. After
     * the switch, any non-success code is also reported to the listener with shouldinformUser
     * true.
     */
    @Override
    public synchronized void OnRequestExecuted(String res,int requestTypeId, Object customObjectForResponse, int errorCode) {
        try
        {
            Log.i("OnRequestExecuted","requestTypeId="+requestTypeId+" httpErrorCode="+errorCode);
            switch (requestTypeId)
            {
                case LocationUpload:
                    try
                    {
                        Log.i("send location","LocationUpload  errorCode="+errorCode+"  error="+res);
                        // On success the location is dropped from the queue and a "location"
                        // completion record is made with the server id. Then the next location and
                        // any ready completion are sent. A failure moves the location to the tail
                        // of the queue.
                        if (errorCode == 200 || errorCode == 201)
                        {
                            _locationInSend = null;
                            saveLocations();
                            Gson gson = new Gson();
                            IncidentReportResponse r = gson.fromJson(res,IncidentReportResponse.class);

                            FileUploadingFinishData f = new FileUploadingFinishData();
                            f.id = r.id;
                            f.type = "location";

                            uploadingReports.add(f);
                            saveUploadingReports();
                            sendLocation();
                            SendUploadingReport();
                        }
                        else
                        {
                            _locationSendInfoList.add(_locationInSend);
                            _locationInSend = null;
                            saveLocations();
                        }
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                    break;
                case PanicUpload:
                    try
                    {
                        Log.i("sendPanic","panicUploadResponse  errorCode="+errorCode+"  error="+res);
                        // On success the panic is finished and a "panic" completion record
                        // replaces it. On failure panicToSend stays set, so the next tick's
                        // sendPanics retries. The finally block releases the sending flag in both
                        // cases.
                        if (errorCode == 200 || errorCode == 201)
                        {
                            panicToSend = null;
                            sending = false;
                            savePanics();
                            Gson gson = new Gson();
                            IncidentReportResponse r = gson.fromJson(res,IncidentReportResponse.class);

                            FileUploadingFinishData f = new FileUploadingFinishData();
                            f.id = r.id;
                            f.type = "panic";

                            uploadingReports.add(f);
                            saveUploadingReports();
                            sendPanics();
                            SendUploadingReport();
                        }
                        else
                        {
                            sending = false;
                        }
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                    finally {
                        sending = false;
                    }
                    break;
                case NewCheckPointUplouder:
                    try
                    {
                        Log.i("NewCheckPointUplouder","NewCheckPointUplouder  errorCode="+errorCode+"  error="+res);
                        // Success removes the head scan and reads the server id and active routes.
                        // With exactly one route its id goes into the completion body. With more
                        // than one, and the scan still online, the record waits in
                        // uploadingReportsWithPendingData and the listener shows the route dialog.
                        // Each image becomes a "scan" file job.
                        if (errorCode == 200 || errorCode == 201)
                        {
                            mNM.cancel(notificationID);
                            if (checkpoints==null || checkpoints.size()<=0)
                            {
                                break;
                            }
                            try
                            {
                                CheckpointInfo sendCheckPoint = checkpoints.remove(0);

                                Gson gson = new Gson();
                                ChecPointResponse r = gson.fromJson(res,ChecPointResponse.class);

                                FileUploadingFinishData f = new FileUploadingFinishData();
                                f.id = r.id;
                                f.type = "scan";

                                RoutIdData routIdData = new RoutIdData();
                                boolean routeSelect = false;
                                ScanToUpdate aScan = new ScanToUpdate();
                                if (r.active_routes != null){
                                    // A reply with no active routes leaves RoutIdData at its
                                    // default, which is still serialized as the completion body.
                                    if (r.active_routes.size() == 1) {
                                        routIdData.route = r.active_routes.get(0).id;
                                    }
                                    if ( r.active_routes.size() > 1) {
                                        routeSelect = true;
                                        aScan.id = r.id;
                                        aScan.active_routes = r.active_routes;
                                    }

                                }
                                f.additinalBodyData = gson.toJson(routIdData);
                                f.files = new ArrayList<String>();

                                for (int i =0; i < sendCheckPoint.scanedImages.size(); i++){
                                    FileUplooaderData fData = new FileUplooaderData();
                                    fData.id = r.id;
                                    fData.fileName = sendCheckPoint.scanedImages.get(i);
                                    f.files.add(fData.fileName);


                                    fData.type = "scan";
                                    filesToUpload.add(fData);
                                }

                                // A scan that failed before (online false) skips the route choice
                                // and completes straight away.
                                if (routeSelect && sendCheckPoint.online) {
                                    scansToUpdate.add(aScan);
                                    uploadingReportsWithPendingData.add(f);
                                } else {
                                    uploadingReports.add(f);
                                }

                                saveScansToUpdate();
                                if (listener != null && routeSelect && sendCheckPoint.online)
                                    listener.ShowScanToUpdateDialog(aScan);


                                saveFilesToUpload();
                                saveUploadingReports();
                                saveUploadingReportsWithPendingData();
                                saveCheckpoints();
                                UploadFiles();
                                SendUploadingReport();
                            }catch (Exception ex)
                            {
                                ex.printStackTrace();

                            }
                        }
                        else
                        {
                            // 412 drops the head scan and deletes its images, then reports a
                            // neutral response and sends the next scan. The return skips the
                            // generic failure report at the end, but the finally block still
                            // clears checkPointInSend.
                            if (errorCode == 412) {
                                mNM.cancel(notificationID);
                                CheckpointInfo sendCheckPoint = checkpoints.remove(0);
                                try {
                                    if (sendCheckPoint.scanedImages != null)
                                        for (int i = 0; i < sendCheckPoint.scanedImages.size(); i++) {
                                            new File(sendCheckPoint.scanedImages.get(i)).delete();
                                        }
                                } catch (Exception ex) {

                                }
                                saveCheckpoints();

                                if (listener != null) {
                                    listener.countChanged(getPendingCount());
                                    if (listener != null) {
                                        listener.checkPointsUploadResponse(0, 0, 0, "");
                                    }
                                    sendCheckpoints();
                                }
                                return;
                            }
                            else {
                                // Other failures mark the scan offline. It is dropped with its
                                // images when older than 24 hours, by the same
                                // seconds-to-milliseconds comparison used for the old server, and
                                // otherwise moved to the tail. A missing timestamp parses as 0 and
                                // so counts as old.
                                long timestamp = 0;
                                mNM.cancel(notificationID);
                                if (checkpoints != null && checkpoints.size() > 0) {
                                    CheckpointInfo sendCheckPoint = checkpoints.remove(0);
                                    HashMap<String, String> info = sendCheckPoint.xmlInfo;
                                    sendCheckPoint.online = false;
                                    try {
                                        timestamp = Long.parseLong(info.get("timestamp"));
                                    } catch (Exception ex) {

                                    }
                                    long now = System.currentTimeMillis();
                                    if (now - 1000 * timestamp > 86400000) {
                                        try {
                                            if (sendCheckPoint.scanedImages != null)
                                                for (int i = 0; i < sendCheckPoint.scanedImages.size(); i++) {
                                                    new File(sendCheckPoint.scanedImages.get(i)).delete();
                                                }
                                        } catch (Exception ex) {

                                        }

                                    } else {
                                        checkpoints.add(sendCheckPoint);
                                    }
                                    saveCheckpoints();
                                }

                                if (listener != null)
                                    listener.checkPointsUploadFailedWithError(errorCode, "", true);
                            }
                        }
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                    finally {
                        // Clearing this in finally lets sendCheckPointsNew start the next scan
                        // whatever happened above.
                        checkPointInSend = null;
                    }
                    break;
                case PanicContinuesUpload:
                    try
                    {
                        Log.i("PanicContinuesUpload","PanicContinuesUploadResponse  errorCode="+errorCode+"  error="+res);
                        // Periodic panics only need a completion record; a failure is not retried
                        // because the next run sends a new panic.
                        if (errorCode == 200 || errorCode == 201)
                        {
                            Gson gson = new Gson();
                            IncidentReportResponse r = gson.fromJson(res,IncidentReportResponse.class);

                            FileUploadingFinishData f = new FileUploadingFinishData();
                            f.id = r.id;
                            f.type = "panic";

                            uploadingReports.add(f);
                            saveUploadingReports();
                            SendUploadingReport();
                        }
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                    break;
                case UploadQuestionarieReport:
                {


                    // The waiting list was already shortened by sendQuastionaries, and saving it
                    // here makes that removal permanent. Each attached file is matched to a
                    // question by comparing its file name with the answer value. The matching
                    // question id becomes specialId, which UploadFiles puts in the upload URL.
                    if (errorCode == 200 || errorCode == 201)
                    {
                        savequestionnaireAnswersForSend();

                        Gson gson = new Gson();
                        IncidentReportResponse  r = gson.fromJson(res,IncidentReportResponse.class);

                        FileUploadingFinishData f = new FileUploadingFinishData();
                        f.id = r.id;
                        f.type = "questionnaire";
                        f.files = new ArrayList<String>();
                        for (int i = 0; i < questionnaireAnswersForSendInProgress.files.length; i++){
                            FileUplooaderData fData = new FileUplooaderData();
                            fData.id = r.id;
                            fData.fileName = questionnaireAnswersForSendInProgress.files[i];
                            f.files.add(fData.fileName);
                            fData.type = "questionnaire_answers";
                            for (int ai = 0; ai < questionnaireAnswersForSendInProgress.questionnaire_answers.size(); ai++){
                                QuestionnaireAnswerForServer answer = questionnaireAnswersForSendInProgress.questionnaire_answers.get(ai);
                                if (answer.answer_value == null || answer.answer_value.equals(""))
                                    continue;
                                File file = new File(fData.fileName);
                                if (file.getName() != null && file.getName().equals(answer.answer_value)){
                                    fData.specialId = answer.question_id;
                                    break;
                                }
                            }
                            filesToUpload.add(fData);
                        }

                        uploadingReports.add(f);
                        saveUploadingReports();
                        saveFilesToUpload();
                        questionnaireAnswersForSendInProgress = null;

                        sendQuastionaries();
                        SendUploadingReport();
                        UploadFiles();
                    }
                    else
                    {
                        // Failure puts the answers back at the tail of the list and saves it, so
                        // they are retried on a later tick.
                        questionnaireAnswersForSend.add(questionnaireAnswersForSendInProgress);
                        questionnaireAnswersForSendInProgress = null;
                        savequestionnaireAnswersForSend();
                    }
                }break;
                case UploadNewQuestionarieReport:
                {


                    // Forms use submission_id from the reply. Each file keeps its URL suffix in
                    // path for the "forms" upload URL.
                    if (errorCode == 200 || errorCode == 201)
                    {
                        this.saveNewQuestionnarieUploadRequests();

                        Gson gson = new Gson();
                        UploadNewQuestionarieResponse  r = gson.fromJson(res,UploadNewQuestionarieResponse.class);

                        FileUploadingFinishData f = new FileUploadingFinishData();
                        f.id = r.submission_id;
                        f.type = "forms";
                        f.files = new ArrayList<String>();
                        for (int i = 0; i < newQuestionnarieUploadRequestForSendInProgress.files.size(); i++){
                            FileUplooaderData fData = new FileUplooaderData();
                            fData.id = r.submission_id;
                            fData.fileName = newQuestionnarieUploadRequestForSendInProgress.files.get(i).path;
                            fData.path = newQuestionnarieUploadRequestForSendInProgress.files.get(i).urlExtension;
                            f.files.add(fData.fileName);
                            fData.type = "forms";
                            filesToUpload.add(fData);
                        }

                        uploadingReports.add(f);
                        saveUploadingReports();
                        saveFilesToUpload();
                        newQuestionnarieUploadRequestForSendInProgress = null;

                        SendForms();
                        SendUploadingReport();
                        UploadFiles();
                    }
                    else
                    {
                        newQuestionnarieUploadRequests.add(newQuestionnarieUploadRequestForSendInProgress);
                        newQuestionnarieUploadRequestForSendInProgress = null;
                        this.saveNewQuestionnarieUploadRequests();
                    }
                }break;
                // Success creates an "incident" completion record. Each non-empty file path
                // becomes a file job, and the next report is sent. Null slots left by failed moves
                // are skipped.
                case UploadIncedentReportPart1:{
                    // a failure is handled below by putting the report back into the queue
                    if (errorCode != 200 && errorCode != 201)
                        throw new Exception();

                    IncidentReportResponse r = null;
                    Gson gson = new Gson();
                    r = gson.fromJson(res,IncidentReportResponse.class);

                    FileUploadingFinishData f = new FileUploadingFinishData();
                    f.id = r.id;
                    f.type = "incident";
                    for (int i =0; i < incidentReportInSend.Files.length; i++){
                        if (incidentReportInSend.Files[i] == null || incidentReportInSend.Files[i].equals(""))
                            continue;
                        FileUplooaderData fData = new FileUplooaderData();
                        fData.id = r.id;
                        fData.fileName = incidentReportInSend.Files[i];
                        f.files.add(fData.fileName);
                        fData.type = "incident";
                        filesToUpload.add(fData);
                    }

                    incidentReportInSend = null;
                    saveReports();
                    saveFilesToUpload();
                    uploadingReports.add(f);
                    saveUploadingReports();

                    sendReports();
                    UploadFiles();
                    SendUploadingReport();
                }
                break;
                // Success deletes the local file and removes its name from the matching record in
                // both record lists. Then the next file and any completion whose file list is now
                // empty are sent.
                case UploadFileRequest:
                {
                    // a failure is handled below by putting the file back into the queue
                    if (errorCode != 200 && errorCode != 201)
                        throw new Exception();

                    saveFilesToUpload();

                    try {
                        new File(fileUplouderDataInSend.fileName).delete();
                    }
                    catch (Exception ex)
                    {

                    }

                    for (int i = 0; i < uploadingReports.size(); i++) {
                        if (uploadingReports.get(i).id == fileUplouderDataInSend.id) {
                            for (int j = 0; j < uploadingReports.get(i).files.size(); j++) {
                                if (uploadingReports.get(i).files.get(j).equals(fileUplouderDataInSend.fileName)) {
                                    uploadingReports.get(i).files.remove(j);
                                    saveUploadingReports();
                                    break;
                                }
                            }
                        }
                    }

                    for (int i = 0; i < uploadingReportsWithPendingData.size(); i++) {
                        if (uploadingReportsWithPendingData.get(i).id == fileUplouderDataInSend.id) {
                            for (int j = 0; j < uploadingReportsWithPendingData.get(i).files.size(); j++) {
                                if (uploadingReportsWithPendingData.get(i).files.get(j).equals(fileUplouderDataInSend.fileName)) {
                                    uploadingReportsWithPendingData.get(i).files.remove(j);
                                    saveUploadingReportsWithPendingData();
                                    break;
                                }
                            }
                        }
                    }

                    fileUplouderDataInSend = null;
                    UploadFiles();
                    SendUploadingReport();
                    break;
                }
                // The completion record comes back as the custom object. Success removes it, shows
                // a type-specific toast and, when a listener exists, notifies it and triggers
                // sendCheckpoints. Failure moves it to the tail with inSend false so
                // SendUploadingReport picks it up again.
                case FinishUploadRequest:{
                    FileUploadingFinishData f = (FileUploadingFinishData)customObjectForResponse;

                    if (f == null)
                        return;

                    f.type.equals("panic");

                    if (errorCode == 200 || errorCode == 201)
                    {
                        for (int i = 0; i < uploadingReports.size(); i++){
                            if (uploadingReports.get(i).id == f.id) {
                                f = uploadingReports.remove(i);
                                if (f.type.equals("incident"))
                                    ShowToast(getString(R.string.finish_send_event_report), true);
                                if (f.type.equals("questionnaire"))
                                    ShowToast(getString(R.string.finish_send_questionnaire_report), true);
                                if (f.type.equals("forms"))
                                    ShowToast(getString(R.string.finish_send_form_report), true);

                                if (listener != null) {
                                    listener.countChanged(getPendingCount());
                                    if (listener != null)
                                        listener.checkPointsUploadResponse(0, 0, 0, "");
                                    sendCheckpoints();
                                }
                                break;
                            }
                        }
                    }
                    else {
                        for (int i = 0; i < uploadingReports.size(); i++)
                        {
                            if (uploadingReports.get(i).id == f.id)
                            {
                                uploadingReports.remove(i);
                                f.inSend = false;
                                uploadingReports.add(f);
                                if (listener != null){
                                    listener.countChanged(getPendingCount());
                                    if (listener != null)
                                        listener.checkPointsUploadFailedWithError(errorCode, "", false);
                                }
                                break;
                            }
                        }
                    }

                    saveUploadingReports();
                    SendUploadingReport();
                    break;
                }

            }
        }catch(Exception ex)
        {
            ex.printStackTrace();
            // Restores the item the failed branch was handling: a report goes back to its queue,
            // and a file job goes back to the upload list with the listener told.
            if (incidentReportInSend !=null){
                if (UploadIncedentReportPart1 == requestTypeId){
                    reports.add(incidentReportInSend);
                    incidentReportInSend = null;
                }

            }
            if (fileUplouderDataInSend != null){
                if (UploadFileRequest == requestTypeId){
                    filesToUpload.add(fileUplouderDataInSend);
                    if (listener != null)
                        listener.checkPointsUploadFailedWithError(errorCode, "", false);

                    fileUplouderDataInSend = null;
                }

            }

        }
        // Applies to every branch, including ones that already reported their own failure.
        if (errorCode != 200 && errorCode != 201)
            if (listener!=null)
                listener.checkPointsUploadFailedWithError(errorCode,"",true);
    }

    /**
     * Releases the previous player; the release is allowed to fail, for example when there is none
     * yet. It then optionally plays the confirmation sound once and shows a long toast. Errors are
     * logged rather than passed on.
     */
    private void ShowToast(String text, Boolean showSound){
        try {
            mpBarcode.release();
        } catch (Exception ex) {

        }
        try {
            if(showSound)
            {
                mpBarcode = MediaPlayer.create(getApplicationContext(), R.raw.report_successfuly_sent);
                mpBarcode.setLooping(false);
                mpBarcode.start();
            }

            Context context = getApplicationContext();
            CharSequence text1 = text;
            int duration = Toast.LENGTH_LONG;

            Toast toast = Toast.makeText(context, text1, duration);
            toast.show();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A non-empty "BackUpUrl" preference overrides the built-in server URL. Callers append paths
     * such as "scan/" directly, so the base must end with a slash.
     */
    private String GetUrl()
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String url = pref.getString("BackUpUrl","");
        if (url == null || url.equals(""))
            url = this.getString(R.string.rest_server_url);

        return url;

    }
    /**
     * Finds the first completion record not in flight. File names whose files no longer exist are
     * dropped first. A record that still has files is skipped; the first one with none left is
     * posted to "report_completed/<type>/<id>/", for example "report_completed/scan/42/". It
     * returns after one post, so at most one completion goes out per call.
     */
    private synchronized void SendUploadingReport() {
        try
        {
            for (int i =0; i<uploadingReports.size(); i++) {
                if (uploadingReports.get(i).inSend)
                    continue;

                for (int j = 0; j < uploadingReports.get(i).files.size(); j++) {
                    File f = new File(uploadingReports.get(i).files.get(j));
                    if (!f.exists()) {
                        f.delete();
                        uploadingReports.get(i).files.remove(j);
                        // Stepping back keeps the index on the element that moved into the removed
                        // slot.
                        j--;
                    }
                }

                if (uploadingReports.get(i).files.size() >= 1)
                    continue;



                try {


                    uploadingReports.get(i).inSend = true;



                    String url = GetUrl();
                    url += "report_completed/" + uploadingReports.get(i).type + "/" + uploadingReports.get(i).id + "/";
                    // An empty extra body is sent as null, so the request goes without a body.
                    String ad = null;
                    if (uploadingReports.get(i).additinalBodyData != null && !uploadingReports.get(i).additinalBodyData.equals("")) {
                        ad  = uploadingReports.get(i).additinalBodyData;
                    }
                    SendRequest(url,ad,"","",false,true,FinishUploadRequest,null,uploadingReports.get(i));
                        return;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    FileUploadingFinishData f = uploadingReports.get(i);
                    f.inSend = false;

                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Each save writes the whole list; the callers call it after every change.
     */
    private void saveUploadingReports()
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor edit = pref.edit();
        Gson gson = new Gson();
        String json =  gson.toJson(uploadingReports);
        edit.putString("uploadingReports",json);
        edit.commit();
    }

    private void saveUploadingReportsWithPendingData()
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor edit = pref.edit();
        Gson gson = new Gson();
        String json =  gson.toJson(uploadingReportsWithPendingData);
        edit.putString("uploadingReportsWithPendingData",json);
        edit.commit();
    }

    private void saveNewQuestionnarieUploadRequests()
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor edit = pref.edit();
        Gson gson = new Gson();
        String json = gson.toJson(newQuestionnarieUploadRequests);
        edit.putString("newQuestionnarieUploadRequestsFull",json);
        edit.commit();
    }

    private void savequestionnaireAnswersForSend()
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor edit = pref.edit();
        Gson gson = new Gson();
        String json = gson.toJson(questionnaireAnswersForSend);
        edit.putString("questionnaireAnswersForSendFull",json);
        edit.commit();
    }

    /**
     * A missing key makes Gson return null, the length read throws, and the catch leaves an empty
     * list. inSend is reset on every restored record so that completions interrupted by a restart
     * are posted again.
     */
    private void loadUploadingReports()
    {
        try
        {
            Gson gson = new Gson();
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String data = pref.getString("uploadingReports","");
            FileUploadingFinishData[] reports = gson.fromJson(data, FileUploadingFinishData[].class);
            uploadingReports = new ArrayList<FileUploadingFinishData>();
            for(int i =0; i <reports.length; i++)
            {
                uploadingReports.add(reports[i]);
                uploadingReports.get(i).inSend = false;
            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            uploadingReports = new ArrayList<FileUploadingFinishData>();
        }
    }

    /**
     * Moves records that were waiting for a route choice into uploadingReports, so after a restart
     * they complete without a route. The pending list is then emptied and saved. It must run after
     * loadUploadingReports, which replaces that list.
     */
    private void loadUploadingReportsWithPendingData()
    {
        try
        {
            Gson gson = new Gson();
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String data = pref.getString("uploadingReportsWithPendingData","");
            FileUploadingFinishData[] reports = gson.fromJson(data, FileUploadingFinishData[].class);
            uploadingReportsWithPendingData = new ArrayList<FileUploadingFinishData>();
            for(int i =0; i <reports.length; i++)
            {
                uploadingReportsWithPendingData.add(reports[i]);
                uploadingReportsWithPendingData.get(i).inSend = false;
                uploadingReports.add(uploadingReportsWithPendingData.get(i));
            }

            uploadingReportsWithPendingData = new ArrayList<FileUploadingFinishData>();
            saveUploadingReportsWithPendingData();

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            uploadingReportsWithPendingData = new ArrayList<FileUploadingFinishData>();
        }
    }

    /**
     * A missing or unreadable key leaves an empty list instead of null.
     */
    private void loadQuestionnaireAnswers()
    {
        try
        {
            Gson gson = new Gson();
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String data = pref.getString("questionnaireAnswersForSendFull","");
            QuestionnaireAnswersWithFiles[] reports = gson.fromJson(data, QuestionnaireAnswersWithFiles[].class);
            questionnaireAnswersForSend = new ArrayList<QuestionnaireAnswersWithFiles>();
            for(int i =0; i <reports.length; i++)
            {
                questionnaireAnswersForSend.add(reports[i]);
            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            questionnaireAnswersForSend = new ArrayList<QuestionnaireAnswersWithFiles>();
        }
    }

    /**
     * Same restore pattern for forms, read from "newQuestionnarieUploadRequestsFull".
     */
    private void loadNewQuestionnaireAnswers()
    {
        try
        {
            Gson gson = new Gson();
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String data = pref.getString("newQuestionnarieUploadRequestsFull","");
            NewQuestionnarieUploadRequestWithFiles[] reports = gson.fromJson(data, NewQuestionnarieUploadRequestWithFiles[].class);
            newQuestionnarieUploadRequests = new ArrayList<NewQuestionnarieUploadRequestWithFiles>();
            for(int i =0; i <reports.length; i++)
            {
                newQuestionnarieUploadRequests.add(reports[i]);
            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            newQuestionnarieUploadRequests = new ArrayList<NewQuestionnarieUploadRequestWithFiles>();
        }
    }



    /**
     * Marks a JSON scan upload in flight; cleared by the response branch or by a send error.
     */
    private JsonCheckPoint checkPointInSend = null;

    /**
     * Sends the first file job if none is in flight. A job with an empty name, or whose file is
     * gone, is dropped and its name removed from the matching completion record. Extensions pick
     * the media type: ".3gp" and ".mp3" are audio, ".mp4" is video, and anything else is image.
     * The URL depends on the job type, for example a "scan" job for id 42 and "a.jpg" goes to
     * "upload/scan/42/image".
     */
    private synchronized void UploadFiles() {
        try
        {
            if (fileUplouderDataInSend != null) {
                return;
            }

            if (filesToUpload.size() < 1)
                return;

            fileUplouderDataInSend = filesToUpload.get(0);
            filesToUpload.remove(0);

            if (fileUplouderDataInSend.fileName == null || fileUplouderDataInSend.fileName.equals("")) {

                saveFilesToUpload();
                for (int i = 0; i < uploadingReports.size(); i++) {
                    if (uploadingReports.get(i).id == fileUplouderDataInSend.id) {
                        for (int j = 0; j < uploadingReports.get(i).files.size(); j++) {
                            if (uploadingReports.get(i).files.get(j).equals(fileUplouderDataInSend.fileName)) {
                                uploadingReports.get(i).files.remove(j);
                                saveFilesToUpload();
                                saveUploadingReports();
                                break;
                            }
                        }
                    }
                }

                fileUplouderDataInSend = null;
                return;
            }
            File file = new File(fileUplouderDataInSend.fileName);
            if (!file.exists())
            {
                for (int i = 0; i < uploadingReports.size(); i++) {
                    if (uploadingReports.get(i).id == fileUplouderDataInSend.id) {
                        for (int j = 0; j < uploadingReports.get(i).files.size(); j++) {
                            if (uploadingReports.get(i).files.get(j).equals(fileUplouderDataInSend.fileName)) {
                                uploadingReports.get(i).files.remove(j);
                                saveUploadingReports();
                                fileUplouderDataInSend = null;
                                break;
                            }
                        }
                    }
                }
                saveFilesToUpload();
                return;
            }
            String type = "image";
            if (fileUplouderDataInSend.fileName.endsWith(".3gp") || fileUplouderDataInSend.fileName.endsWith(".mp3"))
                type = "audio";
            if(fileUplouderDataInSend.fileName.endsWith(".mp4"))
                type = "video";

            String url = GetUrl();
            // Questionnaire files go to "questionnaire_answers/upload/<id>/<specialId>", and forms
            // to "forms/<id>/<url suffix>/".
            if (fileUplouderDataInSend.type.equals("questionnaire_answers")){
                url += fileUplouderDataInSend.type + "/upload/" + fileUplouderDataInSend.id + "/"+ fileUplouderDataInSend.specialId ;
            }
            else if (fileUplouderDataInSend.type.equals("forms")){
                url += "forms/" + fileUplouderDataInSend.id + "/" + fileUplouderDataInSend.path+"/";
            }
            else
            {
                url += "upload/"+ fileUplouderDataInSend.type + "/" + fileUplouderDataInSend.id + "/" + type;
            }
            // The file is passed separately and the text body is null; the reply arrives in the
            // UploadFileRequest branch.
            SendRequest(url,null,"","",false,true,UploadFileRequest,file,null);
        }
        catch(Exception ex)
        {
            // A failure before the request goes out puts the job back at the tail and saves it.
            if (fileUplouderDataInSend !=null)
            {
                filesToUpload.add(fileUplouderDataInSend);
                saveFilesToUpload();
                fileUplouderDataInSend= null;
            }

        }
    }

    /**
     * Persists the waiting file jobs; the one in flight is kept only in memory.
     */
    private void saveFilesToUpload()
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor edit = pref.edit();
        Gson gson = new Gson();
        String json =  gson.toJson(filesToUpload);
        edit.putString("filesToUpload",json);
        edit.commit();
    }
    /**
     * Same restore pattern as the other lists; an unreadable value leaves an empty list.
     */
    private void loadFilesToUpload()
    {
        try
        {
            Gson gson = new Gson();
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String data = pref.getString("filesToUpload","");
            FileUplooaderData[] reports = gson.fromJson(data, FileUplooaderData[].class);
            filesToUpload = new ArrayList<FileUplooaderData>();
            for(int i =0; i <reports.length; i++)
            {
                filesToUpload.add(reports[i]);
            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            filesToUpload = new ArrayList<FileUplooaderData>();
        }
    }

    /**
     * File job in flight, the jobs waiting, and the completion records: those ready to retire and
     * those waiting for a route choice.
     */
    private  FileUplooaderData fileUplouderDataInSend = null;
    private ArrayList<FileUplooaderData> filesToUpload = new ArrayList<FileUplooaderData>();

    private ArrayList<FileUploadingFinishData> uploadingReports = new ArrayList<FileUploadingFinishData>();
    private ArrayList<FileUploadingFinishData> uploadingReportsWithPendingData = new ArrayList<FileUploadingFinishData>();

    /**
     * Queue and in-flight slot for questionnaire answers; each in-flight item keeps its file paths
     * until the response creates the upload jobs.
     */
    private ArrayList<QuestionnaireAnswersWithFiles> questionnaireAnswersForSend = new ArrayList<QuestionnaireAnswersWithFiles>();
    private QuestionnaireAnswersWithFiles questionnaireAnswersForSendInProgress = null;


    private ArrayList<NewQuestionnarieUploadRequestWithFiles> newQuestionnarieUploadRequests = new ArrayList<NewQuestionnarieUploadRequestWithFiles>();
    private NewQuestionnarieUploadRequestWithFiles newQuestionnarieUploadRequestForSendInProgress = null;



    /**
     * Incident report queue and the report in flight, which the response branch reads directly.
     */
    private ArrayList<IncedentReportFullData> reports = new ArrayList<IncedentReportFullData>();
    private IncedentReportFullData incidentReportInSend = null;


    /**
     * Common HTTP post used by every sender. It tells the listener an upload started and gives the
     * current count, then wraps the request text as the "appRequest" form field. The result
     * returns to OnRequestExecuted only when notify is true; every caller in this class passes
     * true.
     */
    protected void SendRequest(String url,
            String request,
            String title,
            String msg,
            Boolean sync,
                               final Boolean notify,final int requestType,
                               File file,
                               Object customObjectForResponse)
    {
        if (listener!= null) {
            listener.checkPointsStartUploading();
            listener.countChanged(getPendingCount());
            mNM.cancel(notificationID);
        }

        OnRequestExecuted onrequestExecuted = null;
        if (notify)
            onrequestExecuted = this;


        final AsyncHttpPostExecutor httpPostConenction = new AsyncHttpPostExecutor(new BasicNameValuePair("appRequest",request),
                this,
                title,
                msg,
                sync,
                onrequestExecuted,
                requestType,
                file,
                customObjectForResponse);
        httpPostConenction.execute(url);
    }

    /**
     * Registers a listener that reports every GPS update with no minimum time or distance, plus
     * network updates when that provider is enabled. A fix marks location as enabled. Turning both
     * providers off clears lastKnowLocation, and isLocationEnabled otherwise follows whether both
     * providers are on.
     */
    private void startLocationUpdates() {
        LocationManager mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location loc) {
                CheckpointsUploader.this.setLocationEnabled(true);
                CheckpointsUploader.this.setLocation(loc);


            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {
                Log.i("Location",provider + " enabled");
                if (provider.equals(LocationManager.GPS_PROVIDER)) {
                    hasGPS = true;
                } else {
                    hasNetworkLocation = true;
                }

                // True only when both providers are on; one provider alone reports location as
                // disabled.
                CheckpointsUploader.this.setLocationEnabled(hasNetworkLocation && hasGPS ? true : false);
            }

            @Override
            public void onProviderDisabled(String provider) {
                Log.i("Location", provider + " disabled");
                if (provider.equals(LocationManager.GPS_PROVIDER)) {
                    hasGPS = false;
                } else {
                    hasNetworkLocation = false;
                }

                if (!hasGPS && !hasNetworkLocation) {
                    if (CheckpointsUploader.this != null) {
                        Log.i("Location", "set location to null - no service");
                        CheckpointsUploader.this.setLocation(null);
                    }
                }
                if (CheckpointsUploader.this != null) {
                    Log.i("Location","set location to enabled/"+ (hasNetworkLocation && hasGPS));
                    CheckpointsUploader.this.setLocationEnabled(hasNetworkLocation && hasGPS ? true : false);
                }
            }
        };

        String provider = LocationManager.GPS_PROVIDER;
        Log.i("Ezguard", "Start location updates for:" + provider);

        // Register the listener with the Location Manager to receive
        // location updates
        mLocationManager.requestLocationUpdates(provider, 0, 0, locationListener);

        hasGPS = mLocationManager.isProviderEnabled(provider);

        provider = LocationManager.NETWORK_PROVIDER;
        if (mLocationManager.isProviderEnabled(provider)) {
            Log.i("Ezguard", "Start location updates for:" + provider);
            mLocationManager.requestLocationUpdates(provider, 0, 0, locationListener);
            hasNetworkLocation = mLocationManager.isProviderEnabled(provider);

            if (this != null)
                setLocationEnabled(hasNetworkLocation && hasGPS);
        }
    }

    /**
     * Unregisters the listener; calling it twice is harmless because the field is cleared.
     */
    public void StopLocationUpdates() {
        if (locationListener != null) {
            LocationManager mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            mLocationManager.removeUpdates(locationListener);
            locationListener = null;
        }

    }

    /**
     * Records the user's route choice for a scan. The waiting completion record with the same id
     * gets the chosen route as its body and moves to uploadingReports, and the scan leaves
     * scansToUpdate. For example, routes [5, 8] with selectedItem 1 give route 8. Nothing happens
     * when no waiting record matches the id.
     */
    public void SetScanRoute(ScanToUpdate sanToUpdate, int selectedItem) {
        for (int i = 0; i < uploadingReportsWithPendingData.size(); i++)
        {
            if (uploadingReportsWithPendingData.get(i).id == sanToUpdate.id)
            {
                FileUploadingFinishData uploadingData = uploadingReportsWithPendingData.remove(i);
                Gson gson = new Gson();
                RoutIdData aBodyData =  new RoutIdData();
                aBodyData.route = sanToUpdate.active_routes.get(selectedItem).id;
                uploadingData.additinalBodyData = gson.toJson(aBodyData);

                uploadingReports.add(uploadingData);

                saveUploadingReports();
                saveUploadingReportsWithPendingData();
                for (int n =0; n < scansToUpdate.size(); n++){
                    if (scansToUpdate.get(n).id == sanToUpdate.id) {
                        scansToUpdate.remove(n);
                        saveScansToUpdate();
                        break;
                    }
                }

                SendUploadingReport();
                return;
            }

        }
    }
}
