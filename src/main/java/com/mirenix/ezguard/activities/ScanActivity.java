/*
 * Runs one checkpoint scan: it launches the barcode scanner when created, then turns the result
 * into a queued scan report or a redirect. Personnel barcodes go to attendance; other barcodes are
 * looked up as checkpoints, their shared routes are filtered by schedule, and the checkpoint's
 * scan rule (form, message, image, personnel pick, video) drives the UI before an optional route
 * choice. Unknown barcodes are queued offline or verified with the backend. Database reads, report
 * queueing, the media wait and the posted finish share one HandlerThread, so they run in posting
 * order; action lookups and image downloads use a second one.
 */
package com.mirenix.ezguard.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.otaliastudios.cameraview.CameraException;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraOptions;
import com.otaliastudios.cameraview.CameraView;
import com.mirenix.ezguard.App;
import com.mirenix.ezguard.BackendAPI;
import com.mirenix.ezguard.Helpers;
import com.mirenix.ezguard.Helpers.EZLog;
import com.mirenix.ezguard.R;
import com.mirenix.ezguard.ReportQueuingManager;
import com.mirenix.ezguard.data.ReportFile;
import com.mirenix.ezguard.data.entities.AppConfigAttendance;
import com.mirenix.ezguard.data.entities.AppConfigCheckpointForScan;
import com.mirenix.ezguard.data.entities.AppConfigCheckpointScanRule;
import com.mirenix.ezguard.data.entities.AppConfigForm;
import com.mirenix.ezguard.data.entities.AppConfigPersonnel;
import com.mirenix.ezguard.data.entities.AppConfigSharedCheckpointRoute;
import com.mirenix.ezguard.data.entities.AppConfigSharedRouteSchedule;
import com.mirenix.ezguard.data.entities.ReportScan;
import com.mirenix.ezguard.utils.DeviceInfo;
import com.mirenix.ezguard.utils.ICalendar;

import io.sentry.core.Sentry;

import java.io.File;
import java.io.InputStream;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class ScanActivity extends EnvValidationWrapperActivity
{
    /**
     * Self-reference for use inside anonymous listeners, where this names the listener instead of
     * the activity.
     */
    private ScanActivity           activity;
    private BackendAPI             backendAPI;
    /**
     * Single-threaded background looper for checkpoint reads, the media wait loop, report queueing
     * and the posted finish; because one thread runs them all, a task posted later never starts
     * before an earlier one ends.
     */
    private HandlerThread          mainHandlerThread;
    private Handler                mainAsyncHandler;
    /**
     * Second looper for the personnel and form lookups and the show_img download, so these do not
     * queue behind the media wait loop on the main handler thread.
     */
    private HandlerThread          scanActionHandlerThread;
    private Handler                scanActionAsyncHandler;
    private Button                 controlBtn;
    private RelativeLayout         loader;
    /**
     * Report built up across the flow: timestamp and location when the scan returns, backMedia
     * from the barcode image, the barcode in parseBarcode, frontMedia from the camera, and the
     * person name or route from the selection UIs. queueReport hands it to ReportQueuingManager.
     */
    private final ReportScan       scanReport = new ReportScan(null, null, null, null,
                                                               null, null, null);
    /**
     * True when more than one shared route survives the schedule filter; every completion path
     * then shows the route picker instead of queueing directly.
     */
    private boolean                needsRouteSelection;
    /**
     * Scanned value after the 16-character normalization in parseBarcode; used for the checkpoint
     * lookups and the backend verify request.
     */
    private String                 barcodeValue;
    /**
     * Set to one of two CameraViews in startMediaCapture and back to null by stopCamera; callbacks
     * check it for null before use.
     */
    private CameraView             camera                 =null;
    private List<AppConfigPersonnel> appConfigPersonnel = new ArrayList<>();
    private AppConfigAttendance    appConfigAttendance;
    /**
     * Checkpoint data for the current scan, set on the UI thread by handleCheckpointData and read
     * by every route-selection path.
     */
    private AppConfigCheckpointForScan
                                   localCheckpointData;

    private static final int       CAPTURE_MEDIA_PICTURE  = 1;
    private static final int       CAPTURE_MEDIA_VIDEO    = 2;

    /**
     * A verif_video rule switches this to video before capture starts; since capture starts at
     * most once, the first successful startMediaCapture call fixes the type.
     */
    private int                    captureMediaType       = CAPTURE_MEDIA_PICTURE;
    /**
     * Written by camera callbacks on the UI thread and polled by the wait loop on
     * mainHandlerThread, hence volatile.
     */
    private volatile boolean       mediaDone              = false;
    /**
     * Never reset to false, so stopCamera tears the camera down at most once per activity.
     */
    private volatile boolean       cameraStopping         = false;
    private boolean                scanVerificationEnabled;
    /**
     * Set once a capture has started, after which startMediaCapture returns at once. It stays
     * false when the camera-release check cancels capture, so a later call may try again.
     */
    private volatile boolean       captureMediaCalled     = false;
    /**
     * When true, onDestroy deletes both media files; set on back press, on a rejected or
     * unverifiable barcode and on a form that did not return RESULT_OK.
     */
    private boolean                deleteMediaOnDestroy   = false;

    /**
     * Random code for the form launch, compared in onActivityResult to tell the form's result
     * apart.
     */
    private int                    openFormIntentRequestCode;

    /**
     * All three steps post to mainAsyncHandler, so they run in this order: media wait (if a
     * capture started), report queueing, then finish. Used when a barcode is queued without local
     * checkpoint data.
     */
    private void captureQueueFinish()
    {
        startMediaCapture();
        queueReport();
        finishProcessing(true);
    }

    /**
     * With true, finish is posted behind whatever is already queued on mainAsyncHandler, so a
     * pending media wait and queueReport complete before the activity ends; onDestroy quits that
     * looper, which drops tasks still pending. With false nothing needs to wait, so finish runs at
     * once on the caller's thread.
     */
    private void finishProcessing(Boolean finishResult)
    {
        EZLog.log(this.getLocalClassName(), "fProc.cal","wFRQ: "+ finishResult);
        if (finishResult)
        {
            this.mainAsyncHandler.post(new Runnable() {
                @Override
                public void run()
                {
                    EZLog.log(getLocalClassName(), "act.cc.cal");
                    finish();
                }
            });
        }
        else
        {
            EZLog.log(this.getLocalClassName(), "act.cc.cal");
            finish();
        }
    }

    /**
     * Starts FormSubmissionActivity for the rule's form, passing the checkpoint id as a string.
     * The result returns in onActivityResult under openFormIntentRequestCode, where the scan is
     * completed or discarded.
     */
    private void openForm(AppConfigForm appConfigForm)
    {
        Intent intent = new Intent(this, FormSubmissionActivity.class);
        intent.putExtra("formId", appConfigForm.id);
        intent.putExtra("name", appConfigForm.name);
        intent.putExtra("checkpointId",
                ""+ localCheckpointData.checkpoint.id);
        // nextInt(Short.MAX_VALUE*2) yields a code from 0 to 65533.
        openFormIntentRequestCode = (new Random()).nextInt(Short.MAX_VALUE*2);
        startActivityForResult(intent, openFormIntentRequestCode);
    }

    /**
     * Routes the raw scan: a value longer than three characters starting with PID is a personnel
     * barcode; anything else is normalized and looked up as a checkpoint on mainAsyncHandler, with
     * the outcome delivered to handleCheckpointData or barcodeNotFoundLocally.
     */
    private void parseBarcode(String barcode)
    {
        if (barcode.length() > 3)
        {
            String preFix = barcode.substring(0, 3);
            if (preFix.equals("PID"))
            {
                // A Barcode from Personnel Profile
                EZLog.log(getLocalClassName(), "BCode.prs.prsnQRDet");
                this.scanActionAsyncHandler.post(new Runnable()
                {
                    @Override
                    public void run() {
                        // The attendance path never queues the scan report, so the barcode image
                        // already saved as backMedia is deleted here.
                        if (scanReport.backMedia != null)
                            scanReport.backMedia.deleteFile();

                        // Runs on scanActionHandlerThread; the result goes back to the UI thread,
                        // where handlePersonnelBarcode shows a dialog or redirects.
                        final AppConfigPersonnel personnel = App.getDatabase(getApplicationContext())
                                .AppConfigPersonnelDao().getPersonForAttendanceBarcode(barcode);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handlePersonnelBarcode(personnel);
                            }
                        });
                    }
                });
                return;
            }

        }

        // Default is the raw value; only the 16-character case below may shorten it.
        this.barcodeValue = barcode;

        // Example: ABCD000001234567 has 00000 at index 4, so 000001234567 is taken and its leading
        // zeros stripped, giving 1234567. If only zeros follow the first 00000, the loop empties
        // the string and the raw value is kept.
        if (barcode.length() == 16)
        {
            if (barcode.contains("00000"))
            {
                String fetchableValue = barcode.substring(barcode.indexOf("00000"), barcode.length());
                String firstChar = "";
                while(!fetchableValue.isEmpty())
                {
                    firstChar = String.valueOf(fetchableValue.charAt(0));
                    if (firstChar.equals("0"))
                    {
                        fetchableValue = fetchableValue.substring(1, fetchableValue.length());
                    }
                    else
                    {
                        this.barcodeValue = fetchableValue;
                        break;
                    }
                }
            }
        }
        EZLog.log(getLocalClassName(), "BCode.prsQR",
                String.format("'prsVal': '%s'", this.barcodeValue));
        this.scanReport.setBarcode(this.barcodeValue);

        // Runs on mainHandlerThread because it reads the database. The local localCheckpointData
        // declared here shadows the field; the field is set only in handleCheckpointData.
        this.mainAsyncHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                AppConfigCheckpointForScan localCheckpointData = App.getDatabase(getApplicationContext())
                        .AppConfigCheckpointDao().getCheckpointForScan(barcodeValue);

                // No full scan record: if a basic checkpoint still exists, an empty holder is
                // created so shared routes are still loaded; otherwise barcodeNotFoundLocally
                // takes over, called on this background thread.
                if (localCheckpointData == null)
                {
                    if (App.getDatabase(getApplicationContext())
                            .AppConfigCheckpointDao().getSimpleCheckpoint(barcodeValue) == null)
                    {
                        barcodeNotFoundLocally();
                        return;
                    }
                    localCheckpointData = new AppConfigCheckpointForScan();
                }

                localCheckpointData.sharedRoutes = App.getDatabase(getApplicationContext())
                        .AppConfigCheckpointDao()
                        .getCheckpointSharedRoutes(barcodeValue);

                // Schedule filter: a route is dropped when it has at least one schedule and none
                // of them covers the current time; a route with no schedule stays. Example: route
                // 5 with two schedules both outside now is removed, while route 7 with no schedule
                // is kept.
                if (localCheckpointData.sharedRoutes != null && localCheckpointData.sharedRoutes.size() > 0)
                {
                    // Confirm schedule.
                    List<Integer> routeIds = new ArrayList<>();
                    for (AppConfigSharedCheckpointRoute route : localCheckpointData.sharedRoutes)
                        { routeIds.add(route.routeId); }
                    List<AppConfigSharedRouteSchedule> sharedRouteSchedules = App.getDatabase(getApplicationContext()
                    ).appConfigDao().getSharedRoutesSchedules(routeIds);
                    if (sharedRouteSchedules != null && sharedRouteSchedules.size() > 0)
                    {
                        Boolean scheduleFound, scheduleValid;
                        // Routes are collected and removed after the loop, since removing from a
                        // standard java.util list inside its own for-each loop throws
                        // ConcurrentModificationException.
                        List<AppConfigSharedCheckpointRoute> routesToRemove = new ArrayList<>();
                        for (AppConfigSharedCheckpointRoute route : localCheckpointData.sharedRoutes)
                        {
                            scheduleFound = false;
                            scheduleValid = false;
                            for (AppConfigSharedRouteSchedule routeSchedule : sharedRouteSchedules)
                            {
                                if (route.routeId.equals(routeSchedule.routeId))
                                {
                                    scheduleFound = true;
                                    if (ICalendar.nowIsInRRuleTimeRange(routeSchedule.end, routeSchedule.start, routeSchedule.recurrenceRule))
                                    {
                                        scheduleValid = true;
                                        break;
                                    }
                                }
                            }
                            if (scheduleFound && !scheduleValid)
                                routesToRemove.add(route);
                        }
                        localCheckpointData.sharedRoutes.removeAll(routesToRemove);
                    }

                }

                // Copied into a final local so the UI-thread Runnable can capture it.
                final AppConfigCheckpointForScan finalLocalCheckpointData =
                        localCheckpointData;

                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        handleCheckpointData(finalLocalCheckpointData);
                    }
                });

            }
        });

    }

    /**
     * Posted to mainAsyncHandler so it runs after any media wait loop already queued there, which
     * lets frontMedia be filled first. Missing media is only logged; the report is queued
     * regardless.
     */
    private void queueReport()
    {
        mainAsyncHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (scanVerificationEnabled && (scanReport.frontMedia == null || scanReport.backMedia == null))
                    EZLog.log(getLocalClassName(), "sMed.medMis",
                            String.format("frExt: %s, bkExt: %s",
                                    scanReport.frontMedia != null, scanReport.backMedia != null));
                new ReportQueuingManager(getApplicationContext()).queueReport(scanReport);
            }
        });
    }

    /**
     * Shows the downloaded show_img picture. Without route selection the report is queued right
     * away and the button only finishes; with route selection, queueing is left to the route
     * picker's button.
     */
    private void showScanActionImage(Bitmap imageBitmap)
    {
        if (!needsRouteSelection)
            queueReport();

        controlBtn.setVisibility(View.VISIBLE);
        final ImageView actionImage = findViewById(R.id.actionShowImage);
        controlBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                if (needsRouteSelection)
                {
                    actionImage.setVisibility(View.GONE);
                    // The image is hidden and the route picker takes over controlBtn with its own
                    // click handler.
                    showRouteSelectionUI(activity.localCheckpointData.sharedRoutes);
                }
                else
                {
                    actionImage.setVisibility(View.GONE);
                    controlBtn.setVisibility(View.GONE);
                    loader.setVisibility(View.VISIBLE);
                    finishProcessing(true);
                }
            }
        });
        loader.setVisibility(View.GONE);
        actionImage.setImageBitmap(imageBitmap);
        actionImage.setVisibility(View.VISIBLE);
    }

    /**
     * Stops any running video recording before stopping and destroying the view, then clears the
     * field. A RuntimeException from the camera is reported to Sentry instead of propagating.
     */
    private void stopCamera()
    {
        // Repeated calls from callbacks, the wait loop, back press and onDestroy return here after
        // the first one.
        if (this.camera == null || cameraStopping)
            return;

        try
        {
            cameraStopping = true;
            if (this.camera.isCapturingVideo())
            {
                this.camera.stopCapturingVideo();
            }
            this.camera.stop();
            this.camera.destroy();
            this.camera = null;
            EZLog.log(getLocalClassName(), "cam.stp");
        } catch (RuntimeException rex) { Sentry.captureException(rex); }
    }

    /**
     * Runs on the UI thread with the filtered checkpoint data. When a checkpoint record is
     * present, its scan rules choose the action; without one, only media capture and then route
     * selection or queueing happen.
     */
    protected void handleCheckpointData(AppConfigCheckpointForScan updatedLocalCheckpointData)
    {
        localCheckpointData = updatedLocalCheckpointData;
        needsRouteSelection = localCheckpointData.sharedRoutes != null
                              && localCheckpointData.sharedRoutes.size() > 1;
        EZLog.log(getLocalClassName(), "BCode.scnRul",
                  localCheckpointData.getScanRulesForLogging());

        if (localCheckpointData.checkpoint != null) {
            EZLog.log(getLocalClassName(), "BCode.locChkpnt.fnd",
                    String.format("'id': %s", localCheckpointData.checkpoint.id));
            boolean proceed = true;

            AppConfigCheckpointScanRule scanRule = null;
            // verif_video rules switch capture to video and start it inside this loop, before any
            // action branch below calls startMediaCapture, so video wins whatever the rule order.
            // Every other rule blocks the default completion, and only the last such rule in the
            // list is acted on.
            for (AppConfigCheckpointScanRule rule : localCheckpointData.scanRules)
            {
                if (rule.type.equals("verif_video"))
                {
                    this.captureMediaType = CAPTURE_MEDIA_VIDEO;
                    startMediaCapture();
                }
                else
                {
                    scanRule = rule;
                    proceed = false;
                }
            }

            // Maps the rule type to an action code; any other type leaves -1, matching none of the
            // branches below.
            int actionType = -1;
            if (scanRule != null)
            {
                switch (scanRule.type)
                {
                    case "show_msg":
                        actionType = 1;
                        break;

                    case "open_form":
                        actionType = 0;
                        break;

                    case "show_img":
                        actionType = 3;
                        break;

                    case "open_prsnl_list":
                        actionType = 2;
                        break;
                }

                if (actionType == 0)
                {
                    // open_form Rule Pulled.
                    final String formIdText = scanRule.value;
                    this.scanActionAsyncHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            final AppConfigForm appConfigForm = App.getDatabase(getApplicationContext()).
                                    appConfigFormDao().getFormBasicData(
                                            Integer.parseInt(formIdText));
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    openForm(appConfigForm);
                                }
                            });
                        }
                    });
                    return;
                }

                if (actionType == 1)
                {
                    // show_msg Rule Pulled.
                    startMediaCapture();

                    if (!needsRouteSelection)
                        queueReport();

                    final String message = scanRule.value;
                    final LinearLayout messageContainer = findViewById(R.id.actionShowMsgContainer);
                    TextView tv = findViewById(R.id.actionShowMsgText);
                    tv.setText(message);
                    messageContainer.setVisibility(View.VISIBLE);
                    controlBtn.setVisibility(View.VISIBLE);
                    loader.setVisibility(View.GONE);
                    controlBtn.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            messageContainer.setVisibility(View.GONE);
                            if (needsRouteSelection)
                            {
                                showRouteSelectionUI(localCheckpointData.sharedRoutes);
                            }
                            else
                            {
                                controlBtn.setVisibility(View.GONE);
                                loader.setVisibility(View.VISIBLE);
                                finishProcessing(true);
                            }
                        }
                    });
                }

                if (actionType == 2)
                {
                    // open_prsnl_list Rule Pulled.
                    startMediaCapture();

                    RadioGroup personnelGroup = findViewById(R.id.personnelSelectionRG);
                    final LinearLayout personnelContainer = findViewById(R.id.personnelListContiner);

                    for (AppConfigPersonnel appConfigPersonnel : this.appConfigPersonnel)
                    {
                        if (!appConfigPersonnel.functionScan)
                            continue;

                        RadioButton radioButton = new RadioButton(this);
                        radioButton.setText(
                                appConfigPersonnel.name
                        );
                        radioButton.setTextSize(18);
                        personnelGroup.addView(radioButton);
                        radioButton.setButtonTintList(this.getResources().getColorStateList(R.color.colorAccent));
                        radioButton.setTextColor(this.getResources().getColor(R.color.colorWhite));
                    }

                    // Choosing a name enables the button and binds its click handler; until then
                    // the button stays disabled.
                    personnelGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
                    {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId)
                        {
                            RadioButton radioButton = group.findViewById(checkedId);
                            if (radioButton.isChecked())
                            {
                                scanReport.setPersonName(radioButton.getText().toString());
                                controlBtn.setEnabled(true);
                                controlBtn.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        personnelContainer.setVisibility(View.GONE);
                                        if (needsRouteSelection)
                                        {
                                            showRouteSelectionUI(localCheckpointData.sharedRoutes);
                                        }
                                        else
                                        {
                                            controlBtn.setVisibility(View.GONE);
                                            loader.setVisibility(View.VISIBLE);
                                            queueReport();
                                            finishProcessing(true);
                                        }
                                    }
                                });
                            }
                        }
                    });

                    personnelContainer.setVisibility(View.VISIBLE);
                    loader.setVisibility(View.GONE);
                    controlBtn.setVisibility(View.VISIBLE);
                    controlBtn.setEnabled(false);
                }

                if (actionType == 3)
                {
                    // show_img Rule Pulled.
                    startMediaCapture();

                    // In offline mode no download is tried and the scan completes as if the image
                    // had failed.
                    if (!Helpers.inOfflineMode(activity))
                    {
                        final String imageUrl = scanRule.value;
                        this.scanActionAsyncHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Bitmap bitmap = null;
                                // Downloaded on scanActionHandlerThread; a SocketException is only
                                // logged, while other failures are also sent to Sentry.
                                try (InputStream imageStream = new URL(imageUrl).openStream()) {
                                    bitmap = BitmapFactory.decodeStream(imageStream);
                                    EZLog.log(getLocalClassName(), "sAct.sImg.dlImg", "dlSuc");
                                }
                                catch (SocketException sEx)
                                {
                                    EZLog.log(getLocalClassName(), "sAct.sImg.dlImg", "dlErr: "+ sEx.getMessage());
                                }
                                catch (Exception ex)
                                {
                                    EZLog.log(getLocalClassName(), "sAct.sImg.dlImg", "dlErr: "+ ex.getMessage());
                                    Sentry.captureException(ex);
                                }

                                // A null bitmap, from a failed download or a stream BitmapFactory
                                // cannot decode, skips the image and completes the scan directly.
                                if (bitmap != null)
                                {
                                    final Bitmap immutBitmap = bitmap;
                                    runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run() {
                                            showScanActionImage(immutBitmap);
                                        }
                                    });
                                }
                                else
                                {
                                    runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run() {
                                            if (needsRouteSelection)
                                            {
                                                showRouteSelectionUI(localCheckpointData.sharedRoutes);
                                            }
                                            else
                                            {
                                                queueReport();
                                                finishProcessing(true);
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                    else
                    {
                        if (needsRouteSelection)
                        {
                            showRouteSelectionUI(localCheckpointData.sharedRoutes);
                        }
                        else
                        {
                            queueReport();
                            finishProcessing(true);
                        }
                    }
                }

            }

            // Reached only when no action rule applies (just verif_video rules or none), so the
            // scan completes at once.
            if (proceed)
            {
                if (needsRouteSelection)
                {
                    showRouteSelectionUI(localCheckpointData.sharedRoutes);
                }
                else
                {
                    queueReport();
                    finishProcessing(true);
                }
            }
        }
        else
        {
            // No checkpoint record in the holder: media is still captured and the scan completes.
            startMediaCapture();
            if (needsRouteSelection)
            {
                showRouteSelectionUI(localCheckpointData.sharedRoutes);
            }
            else
            {
                queueReport();
                finishProcessing(true);
            }
        }
    }

    /**
     * Starts at most one picture or video capture for scan verification and posts a wait task to
     * mainAsyncHandler. Tasks posted after it, such as queueReport and the finish, therefore run
     * only after the media is done or the wait times out.
     */
    protected void startMediaCapture()
    {
        if (!scanVerificationEnabled || captureMediaCalled) {
            return;
        }

        // Cancels when DeviceInfo reports the camera as not released; captureMediaCalled stays
        // false, so a later call may retry.
        if (!DeviceInfo.isCameraReleased(this.captureMediaType == CAPTURE_MEDIA_PICTURE))
        {
            EZLog.log(getLocalClassName(), "sMed.cap.canc", "cam.opTo");
            return;
        }

        switch (this.captureMediaType) {
            case CAPTURE_MEDIA_PICTURE:
                this.camera = findViewById(R.id.camera_picture);
                this.camera.addCameraListener(new CameraListener() {
                    @Override
                    public void onCameraOpened(CameraOptions options) {
                        EZLog.log(getLocalClassName(), "cam.op");
                        // Waits 100 ms on a separate thread, then takes the picture on the UI
                        // thread, provided stopCamera has not cleared the camera in the meantime.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(100);
                                }
                                catch (InterruptedException e) {}

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (camera != null)
                                            camera.capturePicture();
                                    }
                                });
                            }
                        }).start();
                    }

                    @Override
                    public void onPictureTaken(byte[] picture) {
                        EZLog.log(getLocalClassName(), "sMed.pic.cap");
                        // The front picture is scaled to at most 320x240 and compressed at quality
                        // 50.
                        scanReport.frontMedia = new ReportFile(activity)
                                .setMaximumDimensions(new Size(320, 240))
                                .setCompressionQuality(50)
                                .setBitmapDataFromByteArray(picture);
                        mediaDone = true;
                        stopCamera();
                    }

                    @Override
                    public void onCameraError(@NonNull CameraException exception)
                    {
                        EZLog.log(getLocalClassName(), "cam.err", exception.getMessage());
                        // A camera error also marks media as done so the wait loop ends early;
                        // frontMedia stays null and queueReport logs it as missing.
                        mediaDone = true;
                        stopCamera();
                    }
                });

                break;

            case CAPTURE_MEDIA_VIDEO:
                this.camera = findViewById(R.id.camera_video);
                this.camera.addCameraListener(new CameraListener() {
                    @Override
                    public void onCameraOpened(CameraOptions options) {
                        EZLog.log(getLocalClassName(), "cam.op");
                        // The file is named video<currentTimeMillis>.mp4. Nothing here sets a
                        // length; the recording ends only when stopCamera stops it.
                        File videoFile = ReportFile.getFileInstance(
                                getApplicationContext(),
                                String.format("video%s.mp4", System.currentTimeMillis()));
                        if (camera == null)
                            return;
                        camera.startCapturingVideo(videoFile);
                        EZLog.log(getLocalClassName(), "sMed.vid.stCap");
                    }

                    @Override
                    public void onVideoTaken(File video)
                    {
                        EZLog.log(getLocalClassName(), "sMed.vid.cap");
                        // The video is kept by its file path, with no scaling or compression
                        // settings.
                        scanReport.frontMedia = new ReportFile(activity)
                                .setIsVideoFile(true)
                                .setExistingFilePath(video.getPath());
                        mediaDone = true;
                        stopCamera();
                    }

                    @Override
                    public void onCameraError(@NonNull CameraException exception)
                    {
                        EZLog.log(getLocalClassName(), "cam.err", exception.getMessage());
                        mediaDone = true;
                        stopCamera();
                    }
                });

                break;
        }
        EZLog.log(getLocalClassName(), "sMed.cam.cfg");
        this.camera.start();

        this.mainAsyncHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                EZLog.log(getLocalClassName(), "sMed.wFMed");
                // Polls every 50 ms for up to 120+40 = 160 rounds, about 8000 ms. A picture
                // usually ends the wait through mediaDone; a video ends early only if back press
                // or onDestroy stops the camera, so it otherwise runs until the timeout.
                for (int i=0; i < 120+40; i++)
                {
                    if (mediaDone)
                    {
                        EZLog.log(getLocalClassName(), "sMed.medDn", String.format("waited: %sms", i*50));
                        break;
                    }
                    try { Thread.sleep(50); } catch (InterruptedException iEx) {}
                }

                // On a video timeout the camera is stopped, which ends the recording. The 200 ms
                // pause gives onVideoTaken time to set frontMedia before the next task queued on
                // this thread, such as queueReport, runs.
                if (captureMediaType == CAPTURE_MEDIA_VIDEO)
                {
                    if (!mediaDone && camera != null)
                    {
                        EZLog.log(getLocalClassName(), "sMed.vid.capTo");
                        stopCamera();
                        try { Thread.sleep(200); } catch (InterruptedException iEx) {}
                    }
                }
            }
        });
        // Set only after a capture has started; the early returns above leave it false.
        this.captureMediaCalled = true;
    }

    /**
     * Shown when the backend rejects the barcode: status 412 selects the inactive texts, any other
     * status the invalid ones. Dismissing or cancelling finishes without queueing, and onDestroy
     * deletes the media.
     */
    public void barcodeInvalid(boolean responseStatusInactive)
    {
        deleteMediaOnDestroy = true;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setIcon(R.drawable.ic_error_red_dialog_title)
                .setTitle( responseStatusInactive ? R.string.barcode_inactive_dialog_title
                                                  : R.string.barcode_invalid_dialog_title )
                .setMessage( responseStatusInactive ? R.string.barcode_inactive_dialog_message
                                                    : R.string.barcode_invalid_dialog_message )
                .setPositiveButton(R.string.dismiss, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        finish();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        Helpers.applyCustomDialogDesign(this, alertDialog);
    }

    /**
     * Handles a barcode with no local checkpoint. In offline mode the scan is queued as is.
     * Online, the value is posted as {value: barcode} to /scan/verify_barcode/; any success
     * response queues the scan, and each error listener picks its own reaction.
     */
    public void barcodeNotFoundLocally()
    {
        EZLog.log(getLocalClassName(), "BScn.locChkp.nF");
        if (Helpers.inOfflineMode(this)) {
            EZLog.log(getLocalClassName(), "BScn.inOffM");
            captureQueueFinish();
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("value", this.barcodeValue);
        JSONObject jsonParam = new JSONObject(params);
        EZLog.log(getLocalClassName(), "BScn.vrfBReq");

        // Listeners are passed by position, and BackendAPI.sendRequest decides which error reaches
        // which one. The three that log ConErr, TOError and NetErr still queue the scan; the first
        // calls broadcastRequestAuthFailure and finishes without queueing; the rest show a dialog.
        backendAPI.sendRequest(Request.Method.POST, "/scan/verify_barcode/", true, false, jsonParam,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response) {
                        captureQueueFinish();
                    }
                },
                new BackendAPI.RequestErrorListener() {
                    @Override
                    public void onError(VolleyError volleyError, Integer statusCode) {
                        Helpers.broadcastRequestAuthFailure(getApplicationContext());
                        finishProcessing(false);
                    }
                },
                new BackendAPI.RequestErrorListener() {
                    @Override
                    public void onError(VolleyError volleyError, Integer statusCode) {
                        activity.barcodeInvalid( statusCode == 412 );
                    }
                },
                new BackendAPI.RequestErrorListener() {
                    @Override
                    public void onError(VolleyError volleyError, Integer statusCode) {
                        activity.barcodeOnlineValidationFailed();
                    }
                },
                new BackendAPI.RequestErrorListener() {
                    @Override
                    public void onError(VolleyError volleyError, Integer statusCode) {
                        EZLog.log(getLocalClassName(), "BScn.vrfBReq", "ConErr");
                        captureQueueFinish();
                    }
                },
                new BackendAPI.RequestErrorListener() {
                    @Override
                    public void onError(VolleyError volleyError, Integer statusCode) {
                        EZLog.log(getLocalClassName(), "BScn.vrfBReq", "TOError");
                        captureQueueFinish();
                    }
                },
                new BackendAPI.RequestErrorListener() {
                    @Override
                    public void onError(VolleyError volleyError, Integer statusCode) {
                        EZLog.log(getLocalClassName(), "BScn.vrfBReq", "NetErr");
                        captureQueueFinish();
                    }
                },
                new BackendAPI.RequestErrorListener() {
                    @Override
                    public void onError(VolleyError volleyError, Integer statusCode) {
                        activity.barcodeOnlineValidationFailed();
                    }
                }, null);
    }

    /**
     * Dialog for a verification that could not be completed; like barcodeInvalid, it flags media
     * for deletion and finishes without queueing.
     */
    public void barcodeOnlineValidationFailed()
    {
        deleteMediaOnDestroy = true;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setIcon(R.drawable.ic_error_red_dialog_title)
                .setTitle( R.string.barcode_validation_error_dialog_title )
                .setMessage( R.string.barcode_validation_error_dialog_message )
                .setPositiveButton(R.string.dismiss, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        finish();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        Helpers.applyCustomDialogDesign(this, alertDialog);
    }

    /**
     * A null person shows a not-found dialog that finishes on dismiss or cancel. Otherwise the
     * person and the attendance config go to AttendanceActivity, and this activity finishes
     * without queueing its report.
     */
    public void handlePersonnelBarcode(AppConfigPersonnel personnel)
    {

        if (personnel == null)
        {
            EZLog.log(getLocalClassName(), "prsnBCode.invl");
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setIcon(R.drawable.ic_error_red_dialog_title)
                    .setTitle( R.string.person_barcode_not_found_title )
                    .setMessage( R.string.person_barcode_not_found_message )
                    .setPositiveButton(R.string.dismiss, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            finish();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            finish();
                        }
                    });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            Helpers.applyCustomDialogDesign(this, alertDialog);
        }
        else {
            EZLog.log(getLocalClassName(), "prsnBCode.rdirToAtt");
            Intent redirectIntent = new Intent(this, AttendanceActivity.class);
            redirectIntent.putExtra("personObject", personnel);
            redirectIntent.putExtra("appConfigAttendance", appConfigAttendance);
            finish();
            startActivity(redirectIntent);
        }
    }

    /**
     * Handles two kinds of result: the form launched by openForm and the scanner started in
     * onCreate. Both checks run for every call; the scanner branch acts only when IntentIntegrator
     * returns a parsed result for the request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);

        // caseFormResult.
        if (requestCode == openFormIntentRequestCode) {
            Boolean finishResult;
            // A form returning RESULT_OK completes the scan; any other result flags media for
            // deletion and finishes at once without queueing.
            if (resultCode == Activity.RESULT_OK) {
                startMediaCapture();
                if (needsRouteSelection)
                {
                    showRouteSelectionUI(localCheckpointData.sharedRoutes);
                }
                else
                {
                    queueReport();
                    finishResult = true;
                    finishProcessing(finishResult);
                }
            }
            else
            {
                deleteMediaOnDestroy = true;
                finishResult = false;
                finishProcessing(finishResult);
            }
        }

        // caseScannerResult.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null)
        {
            // Null contents means the scan was cancelled; the activity finishes without a report.
            if (result.getContents() == null)
            {
                EZLog.log(getLocalClassName(), "BCode.canc");
                finishProcessing(false);
            }
            else
            {
                EZLog.log(getLocalClassName(), "BCode.resRecv",
                        result.toString().replace("\n", ", ")
                                         .replace("\r", ", "));

                // Timestamp and location are taken when the result arrives, before any lookup or
                // dialog delays it.
                this.scanReport.timestamp = new Date();
                this.scanReport.location = DeviceInfo.getDeviceLocation();

                // Need Verification, Replace backMedia with barcode.
                if (scanVerificationEnabled)
                {
                    this.scanReport.backMedia = new ReportFile(this);
                    this.scanReport.backMedia
                            .setExistingFilePath(result.getBarcodeImagePath())
                            .setCompressionQuality(50);
                    EZLog.log(getLocalClassName(), "BCode.scnImgSet");
                }

                parseBarcode(result.getContents());
            }
        }
    }

    /**
     * Leaving by back discards the scan: media is flagged for deletion and the camera is stopped.
     */
    @Override
    public void onBackPressed()
    {
        deleteMediaOnDestroy = true;
        EZLog.log(getLocalClassName(), "btn.bkPrsd");
        super.onBackPressed();
        stopCamera();
    }

    /**
     * Starts both handler threads before anything can post to them, reads the launch extras, and
     * launches the scanner at once through IntentIntegrator with BarcodeScannerActivity; the scan
     * returns to onActivityResult.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);

        this.mainHandlerThread = new HandlerThread("ScanActivityMainHandlerThread");
        this.mainHandlerThread.start();
        this.mainAsyncHandler = new Handler(this.mainHandlerThread.getLooper());

        this.scanActionHandlerThread = new HandlerThread("ScanActivityScanActionHandlerThread");
        this.scanActionHandlerThread.start();
        this.scanActionAsyncHandler = new Handler(this.scanActionHandlerThread.getLooper());

        activity = this;
        backendAPI = new BackendAPI(this.getApplicationContext());
        this.backendAPI.setRetryPolicyParameters(3000, 3, 0.3f);

        // getExtras is used without a null check, so the launching intent must carry these extras.
        Bundle extras = getIntent().getExtras();
        this.appConfigPersonnel = extras.getParcelableArrayList("personnelList");
        this.appConfigAttendance = extras.getParcelable("appConfigAttendance");
        this.scanVerificationEnabled = extras.getBoolean("scanVerificationEnabled");
        boolean openWithTorch = extras.getBoolean("torchOn", false);
        this.controlBtn = findViewById(R.id.controlBtn);
        this.loader = findViewById(R.id.loader);

        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setPrompt(getString(R.string.barcode_scanner_text));
        integrator.setBeepEnabled(true);
        integrator.setOrientationLocked(true);
        integrator.addExtra("SCAN_TYPE", 2);
        integrator.setCaptureActivity(BarcodeScannerActivity.class);
        // Barcode images are requested only when verification is on; onActivityResult uses them as
        // backMedia.
        integrator.setBarcodeImageEnabled(this.scanVerificationEnabled);
        integrator.addExtra("torchOn", openWithTorch);
        integrator.initiateScan();
        EZLog.log(getLocalClassName(), "BCode.scn.str");
    }

    /**
     * Stops the camera, then quits both handler threads, which drops any tasks still pending on
     * them, and cancels this activity's requests. Media files are deleted only when the scan was
     * discarded.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        stopCamera();
        mainHandlerThread.quit();
        scanActionHandlerThread.quit();
        backendAPI.destroyRequestsQueue(this.getLocalClassName());
        if (deleteMediaOnDestroy) {
            if (scanReport.backMedia != null)
                scanReport.backMedia.deleteFile();
            if (scanReport.frontMedia != null)
                scanReport.frontMedia.deleteFile();
        }
    }

    /**
     * Final step when more than one route is valid: each route becomes a radio button whose view
     * id is its routeId, so the checked id is stored directly as scanReport.route. The button
     * stays disabled until a route is chosen, then queues the report and finishes.
     */
    public void showRouteSelectionUI(List<AppConfigSharedCheckpointRoute> sharedRoutes)
    {
        EZLog.log(getLocalClassName(), "rteSel.shwn", localCheckpointData.getRoutesForLogging());
        RadioGroup routeGroup = findViewById(R.id.routeSelectionRG);
        LinearLayout container = findViewById(R.id.routeSelectionContainer);

        loader.setVisibility(View.GONE);
        controlBtn.setVisibility(View.VISIBLE);

        for (AppConfigSharedCheckpointRoute sharedRoute : sharedRoutes)
        {
            RadioButton radioButton = new RadioButton(this);
            radioButton.setText(
                    sharedRoute.routeName
            );
            radioButton.setId(sharedRoute.routeId);
            radioButton.setTextSize(18);
            routeGroup.addView(radioButton);
            radioButton.setButtonTintList(this.getResources().getColorStateList(R.color.colorAccent));
            radioButton.setTextColor(this.getResources().getColor(R.color.colorWhite));
        }

        routeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                RadioButton radioButton = group.findViewById(checkedId);
                if (radioButton.isChecked())
                {
                    scanReport.route = radioButton.getId();
                    controlBtn.setEnabled(true);
                }
            }
        });

        container.setVisibility(View.VISIBLE);
        controlBtn.setEnabled(false);
        controlBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                container.setVisibility(View.GONE);
                controlBtn.setVisibility(View.GONE);
                loader.setVisibility(View.VISIBLE);
                queueReport();
                finishProcessing(true);
            }
        });
    }
}
