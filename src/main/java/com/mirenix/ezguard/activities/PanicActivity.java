/*
 * Runs panic mode. On open it queues a panic report tagged with a fresh session id and starts the
 * panic service with that id. Unless media is disabled, it records video in a loop, queuing each
 * finished clip for the same session and starting the next. The session ends through the stop
 * button, a STOP_PANIC_RECEIVED broadcast naming this session, or a resume after a pause once the
 * service has stopped. onDestroy then releases the camera, deletes any unfinished clip,
 * unregisters the receiver and stops the service.
 */
package com.mirenix.ezguard.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraOptions;
import com.otaliastudios.cameraview.CameraView;
import com.mirenix.ezguard.Helpers;
import com.mirenix.ezguard.R;
import com.mirenix.ezguard.ReportQueuingManager;
import com.mirenix.ezguard.data.ReportFile;
import com.mirenix.ezguard.data.entities.AppConfigContactEntry;
import com.mirenix.ezguard.data.entities.ReportPanic;
import com.mirenix.ezguard.data.entities.ReportPanicVideo;
import com.mirenix.ezguard.services.ServiceControl;
import com.mirenix.ezguard.utils.DeviceInfo;

import io.sentry.core.Sentry;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class PanicActivity extends EnvValidationWrapperActivity {
    /**
     * Nulled in onDestroy after destroy(); volatile makes that write visible to any thread that
     * reads the field.
     */
    public volatile CameraView camera;

    /**
     * Set on every pause and never reset; onResume uses it to tell a return from the background
     * apart from the first start.
     */
    private boolean paused = false;
    /**
     * The clip now being recorded, or null between clips; onDestroy deletes it if recording was
     * cut off.
     */
    private File currentVideoFile;
    private ReportQueuingManager reportQueuingManager;
    private boolean disableMedia;
    private BroadcastReceiver pushStopPanicReceiver;

    /**
     * Each clip is named from the current time in milliseconds, as video-<millis>.mp4, so
     * consecutive clips get distinct files.
     */
    private void captureVideo() {
        currentVideoFile = ReportFile.getFileInstance(getApplicationContext(), String.format("video-%s.mp4", System.currentTimeMillis()));
        camera.startCapturingVideo(currentVideoFile);
        Helpers.EZLog.log(getLocalClassName(),"vid.capSt");
    }

    /**
     * The empty body disables the back button, so leaving needs stopPanicMode, a matching stop
     * broadcast or the service check in onResume.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_panic);

        // Blinking title: alpha runs from 0 to 1 over 500 ms and reverses without end. Any
        // RuntimeException goes to Sentry rather than halting panic setup.
        try {
            TextView titleTextView = findViewById(R.id.titleWithBG);
            Animation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(500); //You can manage the blinking time with this parameter
            anim.setStartOffset(50);
            anim.setRepeatMode(Animation.REVERSE);
            anim.setRepeatCount(Animation.INFINITE);
            titleTextView.startAnimation(anim);
        } catch (RuntimeException e) {
            Sentry.captureException(e);
        }

        // Retrieve ReportQueuingManager
        reportQueuingManager = new ReportQueuingManager(getApplicationContext());
        final Bundle extras = getIntent().getExtras();

        // Setup Configuration
        int sendInterval = extras.getInt("sendInterval", 10);
        disableMedia = extras.getBoolean("disableMedia", false);
        final ArrayList<AppConfigContactEntry> emergencyContacts = extras.getParcelableArrayList("emergencyContacts");

        // Loading remaining properties
        final String sessionId = UUID.randomUUID().toString();

        // Watch for STOP_PANIC_RECEIVED
        // Listen for whether this is the correct sesssion Id to whether stop or not
        pushStopPanicReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Bundle bundle = intent.getExtras();
                    String receivedId = bundle.getString("sessionId", "");
                    // A broadcast carrying any other session id, such as one from an earlier panic
                    // session, is logged and ignored.
                    boolean shouldStop = receivedId.equals(sessionId);

                    Helpers.EZLog.log(
                    getLocalClassName(),
                    "stpSesnBrdcst.rec",
                    String.format(
                    "'stpSesnId': '%s', 'actSesnId': '%s', 'shldStp': %s",
                    receivedId,
                    sessionId,
                    shouldStop
                    )
                    );

                    if (shouldStop) {
                        PanicActivity.this.finish();
                    }
                }
            };

        LocalBroadcastManager.getInstance(this)
        .registerReceiver(pushStopPanicReceiver,
        new IntentFilter("STOP_PANIC_RECEIVED"));

        // The panic report is queued right away, before the camera or the service start, so it is
        // queued even if recording never begins.
        reportQueuingManager.queueReport(new ReportPanic(new Date(), DeviceInfo.getDeviceLocation(), sessionId));

        // Setting up backend AV processing.
        camera = findViewById(R.id.camera_preview);
        // Recording runs on callbacks: opening the camera starts the first clip, and each finished
        // clip is queued by path and followed at once by a new one, so video records continuously
        // while the camera runs.
        camera.addCameraListener(new CameraListener() {
            @Override
            public void onCameraOpened(CameraOptions options) {
                Helpers.EZLog.log(getLocalClassName(),"cam.op");
                captureVideo();
            }

            @Override
            public void onVideoTaken(File file) {
                reportQueuingManager.queueReport(
                new ReportPanicVideo(
                new ReportFile(getApplicationContext()).setIsVideoFile(true).setExistingFilePath(file.getPath()),
                sessionId
                ));

                // Cleared after the clip is queued so onDestroy does not delete a file the queued
                // report points to.
                currentVideoFile = null;
                Helpers.EZLog.log(getLocalClassName(),"vid.cap");
                captureVideo();
            }
        });

        // Start Service
        ServiceControl.startPanicService(getApplicationContext(), sessionId, sendInterval);

        // Displays Phone Numbers
        if (DeviceInfo.hasSIMCard(getApplicationContext()) && emergencyContacts != null && emergencyContacts.size() > 0) {

            findViewById(R.id.phoneNumbersListArea).setVisibility(View.VISIBLE);

            ListView phoneNumbersList = (ListView) findViewById(R.id.phoneNumbersList);

            ArrayAdapter adapter = new ArrayAdapter(this, R.layout.panic_call_list_item, R.id.label, emergencyContacts) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    String name = emergencyContacts.get(position).name;
                    String number = emergencyContacts.get(position).phoneNumber;

                    TextView label = view.findViewById(R.id.label);
                    TextView number_view = view.findViewById(R.id.number);
                    // A named contact shows its name and number; a contact without a name shows
                    // the number in the main label and hides the second line.
                    if (name != null) {
                        label.setText(name);
                        number_view.setText(number);
                        number_view.setVisibility(View.VISIBLE);
                    } else {
                        label.setText(number);
                        number_view.setVisibility(View.GONE);
                    }
                    return view;
                }
            };

            adapter.notifyDataSetChanged();

            phoneNumbersList.setAdapter(adapter);

            phoneNumbersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                    String phoneNumber = emergencyContacts.get(position).phoneNumber;
                    Helpers.EZLog.log(getLocalClassName(),"calPanNum.itmSel", phoneNumber);

                    // ACTION_VIEW with a tel: URI opens the dialer with the number filled in
                    // instead of placing the call.
                    Intent dialIntent = new Intent(Intent.ACTION_VIEW);
                    dialIntent.setData(Uri.parse("tel:" + phoneNumber));
                    PanicActivity.this.startActivity(dialIntent);
                }
            });

            Helpers.EZLog.log(getLocalClassName(),"calPanNum.lstShn");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The camera is released first; then any unfinished clip is deleted, since it was never
        // queued.
        if (camera != null) {
            camera.destroy();
            camera = null;
        }

        if (currentVideoFile != null) {
            currentVideoFile.delete();
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushStopPanicReceiver);
        // Stopping the service here means that however the activity finishes, the panic service
        // stops too.
        ServiceControl.stopPanicService(getApplicationContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera stops whenever the screen leaves the foreground, and onResume starts it
        // again.
        if (camera != null) {
            camera.stop();
        }
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Helpers.EZLog.log("disMda", String.valueOf(disableMedia));
        // After a pause, if the panic service has stopped in the meantime, the screen closes
        // instead of restarting the camera; otherwise the camera restarts unless media is
        // disabled.
        if (paused && !ServiceControl.isPanicServiceRunning()) {
            finish();
        } else if (!disableMedia){
            camera.start();
        }
    }

    /**
     * Click handler for the stop button; finishing leads to onDestroy, which stops the service.
     */
    public void stopPanicMode(View view) {
        this.finish();
    }
}
