/*
 * Sends queued reports to the backend one at a time from a foreground service, and each report is
 * a list of requests sent in order. Bound clients pass report lists to consumeReportsList, and
 * reports not accepted since start go into an in-memory buffer. processTopReportForSending pops
 * one report and hands it to a worker thread, which sends its first request as a multipart upload
 * or a JSON POST. On success the request row is deleted and the report's next request is sent with
 * the previous JSON response; when none remain, the report row is deleted and the next buffered
 * report starts. On failure the report waits a delay that grows with its retry count before it
 * rejoins the buffer, and the service stops itself once the buffer is empty and no accepted report
 * is still pending.
 */
package com.mirenix.ezguard.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mirenix.ezguard.App;
import com.mirenix.ezguard.BackendAPI;
import com.mirenix.ezguard.Helpers;
import com.mirenix.ezguard.R;
import com.mirenix.ezguard.ReportQueuingManager;
import com.mirenix.ezguard.data.entities.LiveReportRequest;
import com.mirenix.ezguard.data.entities.QueuedReportRequest;
import com.mirenix.ezguard.data.entities.QueuedReportWithRequests;
import com.mirenix.ezguard.utils.DeviceInfo;
import com.mirenix.ezguard.utils.LocaleUtils;

import io.sentry.core.Sentry;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started with a queue size extra for the first notification and bound to receive reports.
 * isProcessing is set when a report is popped and cleared when it finishes or fails, so a new
 * report starts only between those points.
 */
public class ReportsQueueService extends Service {

    /**
     * Returned from onBind so local clients can call this instance directly.
     */
    private final IBinder mBinder = new ReportsQueueServiceBinder();
    /**
     * Runs the delayed runnables that put a failed report back into the buffer.
     */
    Handler reportReBufferHandler;
    /**
     * Deletes uploaded files on its own thread so the worker thread does not wait on the file
     * system.
     */
    Handler fSActionsResultHandler;
    /**
     * Worker thread for database work and request dispatch; success and error callbacks post here,
     * so a report's request list and its rows change on this thread.
     */
    private Handler asyncReportActionsHandler;
    private HandlerThread reportReBufferHandlerThread;
    private HandlerThread asyncReportActionsHandlerThread;
    private HandlerThread fSActionsResultHandlerThread;
    /**
     * Bound to the looper of the thread that runs onCreate and used to show toasts there.
     */
    private Handler mHandler;
    private MediaPlayer mediaPlayer;
    private BackendAPI backendAPI;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Set first in onDestroy; processTopReportForSending and updateServiceNotification return
     * early once it is true.
     */
    private volatile boolean isStopping = false;
    /**
     * Volatile because the worker thread, the rebuffer thread and the caller threads all read and
     * write it.
     */
    volatile boolean isProcessing = false;
    /**
     * Reports waiting to be sent, in order of arrival; failed reports are appended again after
     * their retry delay.
     */
    private List<QueuedReportWithRequests> processingBuffer = new ArrayList<>();
    /**
     * Count of distinct reports accepted since start, used as the progress bar maximum.
     */
    private int bufferedReportsCountSinceStart = 0;
    /**
     * Reports fully sent since start, used as the progress bar value.
     */
    private Integer successfulReportNum = 0;
    /**
     * Reports accepted but not yet fully sent. It only drops on success, so a report waiting out a
     * retry delay keeps the service from stopping while the buffer is empty.
     */
    private Integer reportsPendingSuccess = 0;
    /**
     * Ids of every report accepted since start, so a report passed in again while buffered, in
     * flight or waiting to retry is skipped.
     */
    private volatile List<Integer> bufferedReportIdsSinceStart = new ArrayList<>();

    final synchronized void addReportToBuffer(QueuedReportWithRequests rep) {
        processingBuffer.add(rep);
    }

    private synchronized void bufferedReportsSinceStartAddId(Integer id) {
        bufferedReportIdsSinceStart.add(id);
    }

    private synchronized boolean bufferedReportsSinceStartContainsId(Integer id) {
        return bufferedReportIdsSinceStart.contains(id);
    }

    private synchronized Integer countReportsPendingSuccess() {
        return reportsPendingSuccess;
    }

    private synchronized int getBufferedReportsCountSinceStart() {
        return bufferedReportsCountSinceStart;
    }

    /**
     * Reads the database queue size for this report and adds one when the report has requests
     * after the current one; for example, a count of 3 and two requests left gives 4.
     */
    private int getFutureQueueSize(QueuedReportWithRequests rep) {
        int queueSize = App.getDatabase(getApplicationContext()).queuedReportDao().getQueueSize(rep.report.id);
        if (rep.requests.size() > 1) {queueSize++;}  // More requests of this report remain after the current one
        return queueSize;
    }

    /**
     * Builds the notification on the ezguardActions6 channel; the bar shows successfulReportNum
     * out of queueSize, such as 2 of 5, and becomes indeterminate while requests are outstanding.
     */
    private Notification getServiceNotification(Integer queueSize, Integer successfulReportNum, boolean queueHasRequests) {
        return Helpers.NotificationManager.createNotificationBuilder(getApplicationContext(), "ezguardActions6")
                .setContentText(getString(R.string.report_sending_notification, queueSize, successfulReportNum))
                .setProgress(queueSize, successfulReportNum, queueHasRequests)
                .build();
    }

    /**
     * The multipart response body is not read; instead the report's saved response from an earlier
     * request is passed on, or an empty object when there is none or it does not parse.
     */
    final void handleMultipartRequestSuccess(final QueuedReportWithRequests rep) {
        JSONObject savedJson = new JSONObject();
        if (rep.report.savedResponseData != null) {
            try {
                savedJson = new JSONObject(rep.report.savedResponseData);
            } catch (JSONException ignored) {
            }
        }
        handleRequestSuccess(rep, savedJson);
    }

    /**
     * On the worker thread, records the status code, raises the retry count, moves the report's
     * timestamp forward, saves it, frees the processing slot and starts the next buffered report
     * while this one waits.
     */
    private void handleRequestError(final QueuedReportWithRequests rep, final Integer statusCode) {
        asyncReportActionsHandler.post(new Runnable() {
            @Override
            public void run() {
                rep.report.savedServerResponse = statusCode;
                // The count stops rising at 120, which holds the delay below at 600 seconds.
                if (rep.report.sendRetriesCount < 120) {
                    rep.report.sendRetriesCount += 1;
                }
                // The delay grows by five seconds per failure: the first failure waits 5 s, the
                // third 15 s.
                final int secondsForNewRetry = rep.report.sendRetriesCount * 5;
                // Saved to the database so the new send time stays with the report row.
                rep.report.timestamp = System.currentTimeMillis() + (secondsForNewRetry * 1000);
                App.getDatabase(getApplicationContext()).queuedReportDao().updateReportInQueue(rep.report);
                Helpers.EZLog.log("RQSrv", "rep.reSchdSnd", String.format("'rId': %s; 'secFrNw': %s; 'rtryCnt': %s", rep.report.id, secondsForNewRetry, rep.report.sendRetriesCount), rep.report.loggingSessionId);
                // Cleared before the next report is requested so processTopReportForSending does
                // not return early.
                isProcessing = false;
                // After the delay the report rejoins the end of the buffer, and processing
                // restarts only if nothing else is running, since the buffer may have drained
                // meanwhile.
                reportReBufferHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addReportToBuffer(rep);
                        if (!isProcessing) {processTopReportForSending();}
                    }
                }, secondsForNewRetry * 1000);
                // Other buffered reports keep sending during the delay; with an empty buffer this
                // call returns without stopping, because the failed report still counts as
                // pending.
                processTopReportForSending();
            }
        });
    }

    /**
     * A 401, or a 412 whose error_info type is PhoneInactive, broadcasts the matching event and
     * stops the service without rescheduling, so the report stays in the database. Every other
     * case, including a null status, goes to handleRequestError for a delayed retry.
     */
    private void handleRequestErrorResponse(final QueuedReportWithRequests rep, Integer statusCode, VolleyError error) {
        Helpers.EZLog.log("RQSrv", "rep.req.resErr",
                String.format("'reqId': %s, 'err': {'typ': '%s', 'stsCod': %s, 'errMsg': '%s'}",
                        rep.requests.get(0).id,
                        error.getClass(),
                        statusCode,
                        (error.getMessage() != null ? ": " + error.getMessage() : "")),
                rep.report.loggingSessionId);
        if (statusCode != null) {
            switch (statusCode) {
                case 401:  // Authentication error
                    Helpers.broadcastRequestAuthFailure(getApplicationContext());
                    stopSafe();
                    return;
                case 412:  // Precondition failed, the device may be inactive
                    try {
                        // The error body is parsed as JSON; a missing body or key throws into the
                        // catch, which reports it and falls through to the retry below.
                        JSONObject resultObj = new JSONObject(new String(error.networkResponse.data));
                        if (resultObj.getJSONObject("error_info").getString("type").equals("PhoneInactive")) {
                            Helpers.broadcastRequestDeviceInactive(getApplicationContext());
                            stopSafe();
                            return;
                        } else {
                            handleRequestError(rep, statusCode);
                            return;
                        }
                    } catch (Exception e) {
                        Sentry.captureException(e);
                    }
                    break;
            }
        } else {
            statusCode = null;
        }
        handleRequestError(rep, statusCode);
    }

    /**
     * Logged on the calling thread; the rest runs on the worker thread so the list and the
     * database change in order with other report actions.
     */
    private void handleRequestSuccess(final QueuedReportWithRequests rep, final JSONObject respObj) {
        Helpers.EZLog.log("RQSrv", "rep.req.resSucc", "'requestId': " + rep.requests.get(0).id, rep.report.loggingSessionId);
        asyncReportActionsHandler.post(new Runnable() {
            @Override
            public void run() {
                QueuedReportRequest req = rep.requests.get(0);
                // The first request is always the one just sent, since requests go out strictly in
                // list order.
                App.getDatabase(getApplicationContext()).queuedReportDao().deleteQueuedReportRequest(req.id);
                rep.requests.remove(req);
                // A non-null response replaces the saved response data, which a later multipart
                // success reads back.
                if (respObj != null) {
                    rep.report.savedResponseData = respObj.toString();
                    App.getDatabase(getApplicationContext()).queuedReportDao().updateReportInQueue(rep.report);
                }
                Helpers.EZLog.log("RQSrv", "rep.req.pProcDn", "'reqId': " + req.id, rep.report.loggingSessionId);
                // More requests remain, so the next one is sent with this response while the
                // processing slot stays held.
                if (rep.requests.size() > 0) {
                    setFutureQueueSizeAndProcessRequests(rep, respObj);
                } else {
                    // Last request done: the report row is removed and the sound plays.
                    App.getDatabase(getApplicationContext()).queuedReportDao().deleteQueuedReport(rep.report.id);
                    Helpers.playSound(getApplicationContext(), mediaPlayer);

                    // Posted to mHandler so the toast is shown on that handler's thread rather
                    // than the worker thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showReportSentToast();
                        }
                    });

                    // This is the only place reportsPendingSuccess goes down.
                    increaseSuccessfulReportNum();
                    updateReportsPendingSuccess(-1);
                    updateServiceNotification(backendAPI.getRequestsQueueSize() > 0);
                    // Broadcasts the remaining database queue size so listeners see the new count.
                    ReportQueuingManager.broadcastQueueStatusUpdate(getApplicationContext(), App.getDatabase(getApplicationContext()).queuedReportDao().getQueueSize(), null);
                    // Released just before the next report is requested; if the buffer is empty
                    // and nothing is pending, that call stops the service.
                    isProcessing = false;
                    Helpers.EZLog.log("RQSrv", "rep.alDn", "'rId': " + rep.report.id, rep.report.loggingSessionId);
                    processTopReportForSending();
                }
            }
        });
    }

    /**
     * Runs on the worker thread and sends the report's first request. The report type, the stored
     * request and the previous response build the live request with its URL, content type and
     * data.
     */
    private void handleRequestsForReport(final QueuedReportWithRequests rep, JSONObject respObj) {
        // Tells listeners and the notification that a send is under way.
        ReportQueuingManager.broadcastQueueStatusUpdate(getApplicationContext(), null, 1);
        updateServiceNotification(true);

        final QueuedReportRequest reportRequest = rep.requests.get(0);
        final LiveReportRequest liveReqInst = ReportQueuingManager.getLiveReportRequestInstance(rep.report.reportType, reportRequest, respObj);
        Helpers.EZLog.log("RQSrv", "rep.reqStr", String.format("'reqId': %s, 'reqTyp': '%s'", reportRequest.id, liveReqInst.getContentTypeString()), rep.report.loggingSessionId);

        switch (liveReqInst.contentType) {
            case LiveReportRequest.REQUEST_TYPE_FILE_UPLOAD:  // Multipart
                try {
                    // For uploads, requestData holds the path of the file to send. One success
                    // listener follows, then seven error listeners: the first three forward the
                    // status code and the last four pass null.
                    backendAPI.sendMultipartRequest(
                            liveReqInst.url,
                            liveReqInst.requestData,
                            new Response.Listener<NetworkResponse>() {
                                @Override
                                public void onResponse(NetworkResponse response) {
                                    handleMultipartRequestSuccess(rep);
                                    // After a successful upload, the local file is deleted on the
                                    // file-system thread and the result is only logged.
                                    fSActionsResultHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            final Boolean fileDeleted = new File(liveReqInst.requestData).delete();
                                            Helpers.EZLog.log("RQSrv", "rep.fl.delAct", String.format("'reqId': %s, 'pth': '%s', 'del': %s", reportRequest.id, liveReqInst.requestData, fileDeleted), rep.report.loggingSessionId);
                                        }
                                    });
                                }},
                            new BackendAPI.RequestErrorListener() {
                                @Override
                                public void onError(VolleyError error, Integer statusCode) {
                                    handleRequestErrorResponse(rep, statusCode, error);
                                }},
                            new BackendAPI.RequestErrorListener() {
                                @Override
                                public void onError(VolleyError error, Integer statusCode) {
                                    handleRequestErrorResponse(rep, statusCode, error);
                                }},
                            new BackendAPI.RequestErrorListener() {
                                @Override
                                public void onError(VolleyError error, Integer statusCode) {
                                    handleRequestErrorResponse(rep, statusCode, error);
                                }},
                            new BackendAPI.RequestErrorListener() {
                                @Override
                                public void onError(VolleyError error, Integer statusCode) {
                                    handleRequestErrorResponse(rep, null, error);
                                }},
                            new BackendAPI.RequestErrorListener() {
                                @Override
                                public void onError(VolleyError error, Integer statusCode) {
                                    handleRequestErrorResponse(rep, null, error);
                                }},
                            new BackendAPI.RequestErrorListener() {
                                @Override
                                public void onError(VolleyError error, Integer statusCode) {
                                    handleRequestErrorResponse(rep, null, error);
                                }},
                            new BackendAPI.RequestErrorListener() {
                                @Override
                                public void onError(VolleyError error, Integer statusCode) {
                                    handleRequestErrorResponse(rep, null, error);
                                }});
                } catch (IOException e) {
                    handleMultipartRequestSuccess(rep);
                }
                break;
            case LiveReportRequest.REQUEST_TYPE_JSON:  // JSON
                try {
                    // A null requestData sends a POST with no JSON body; data that does not parse
                    // goes to handleRequestError as a failure without a status.
                    JSONObject jsonBody = null;
                    if (liveReqInst.requestData != null) {jsonBody = new JSONObject(liveReqInst.requestData);}
                    // Uses the same listener layout as the upload: success, then three error
                    // listeners that forward the status and four that pass null.
                    backendAPI.sendRequest(
                            Request.Method.POST,
                            liveReqInst.url,
                            true,
                            false,
                            jsonBody,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                handleRequestSuccess(rep, response);
                            }},
                            new BackendAPI.RequestErrorListener() {
                                @Override
                                public void onError(VolleyError error, Integer statusCode) {
                                    handleRequestErrorResponse(rep, statusCode, error);
                                }},
                            new BackendAPI.RequestErrorListener() {
                                @Override
                                public void onError(VolleyError error, Integer statusCode) {
                                    handleRequestErrorResponse(rep, statusCode, error);
                                }},
                            new BackendAPI.RequestErrorListener() {
                                @Override
                                public void onError(VolleyError error, Integer statusCode) {
                                    handleRequestErrorResponse(rep, statusCode, error);
                                }},
                            new BackendAPI.RequestErrorListener() {
                                @Override
                                public void onError(VolleyError error, Integer statusCode) {
                                    handleRequestErrorResponse(rep, null, error);
                                }},
                            new BackendAPI.RequestErrorListener() {
                                @Override
                                public void onError(VolleyError error, Integer statusCode) {
                                    handleRequestErrorResponse(rep, null, error);
                                }},
                            new BackendAPI.RequestErrorListener() {
                                @Override
                                public void onError(VolleyError error, Integer statusCode) {
                                    handleRequestErrorResponse(rep, null, error);
                                }},
                            new BackendAPI.RequestErrorListener() {
                                @Override
                                public void onError(VolleyError error, Integer statusCode) {
                                    handleRequestErrorResponse(rep, null, error);
                                }},
                            null);
                } catch (JSONException e) {handleRequestError(rep, null);}
                break;
        }
    }

    private synchronized void increaseSuccessfulReportNum() {
        successfulReportNum += 1;
    }

    /**
     * get(0) throws on an empty list, so callers check processingBufferEmpty first under the same
     * monitor.
     */
    private synchronized QueuedReportWithRequests popTopReportFromBuffer() {
        QueuedReportWithRequests rep = processingBuffer.get(0);
        processingBuffer.remove(rep);
        return rep;
    }

    /**
     * Synchronized so its checks and the pop cannot interleave with another call from
     * consumeReportsList, the retry path or the end of a report.
     */
    final synchronized void processTopReportForSending() {
        Helpers.EZLog.log("RQSrv", "rep.prTopRepFrSnd", String.format("'isStp': %s, 'isProc': %s, 'procBufEmp': %s, 'cntRepPenSucc': %s", isStopping, isProcessing, processingBufferEmpty(), countReportsPendingSuccess()));

        // With no requests in the backend queue, the notification and broadcast show idle; this
        // runs even when the method then returns early.
        if (backendAPI.getRequestsQueueSize() == 0) {
            updateServiceNotification(false);
            ReportQueuingManager.broadcastQueueStatusUpdate(getApplicationContext(), null, 0);
        }

        if (isStopping) {
            return;
        }

        if (isProcessing) {
            return;
        }

        // An empty buffer stops the service only when no report is pending; otherwise a report
        // waiting out its retry delay will restart processing.
        if (processingBufferEmpty()) {
            if (countReportsPendingSuccess() == 0) {
                stopSafe();
            }
            return;
        }

        final QueuedReportWithRequests rep = popTopReportFromBuffer();
        isProcessing = true;
        // Saved response data from earlier requests is passed on, so a report whose first requests
        // already succeeded continues with their response; data that does not parse leaves null.
        JSONObject savedJson = null;
        if (rep.report.savedResponseData != null) {
            try {
                savedJson = new JSONObject(rep.report.savedResponseData);
            } catch (JSONException ignored) {
            }
        }
        Helpers.EZLog.log("RQSrv", "repo.procStr", String.format("'repId': %s, 'sndAt': '%s', 'penProc': %s, 'penSucc': %s", rep.report.id, new Date(System.currentTimeMillis()),processingBuffer.size(), countReportsPendingSuccess()), rep.report.loggingSessionId);
        setFutureQueueSizeAndProcessRequests(rep, savedJson);
    }

    private synchronized boolean processingBufferEmpty() {
        return processingBuffer.isEmpty();
    }

    /**
     * Moves to the worker thread and sets the backend's unsent reports value from
     * getFutureQueueSize before the request is built and sent.
     */
    private void setFutureQueueSizeAndProcessRequests(final QueuedReportWithRequests rep, final JSONObject respObj) {
        asyncReportActionsHandler.post(new Runnable() {
            @Override
            public void run() {
                backendAPI.unsentReportsHeaderValue = getFutureQueueSize(rep);
                handleRequestsForReport(rep, respObj);
            }
        });
    }

    private void showReportSentToast() {
        Helpers.showToast(this, R.string.report_sent, Toast.LENGTH_SHORT);
    }

    /**
     * Takes +1 when a report is accepted and -1 when it is fully sent.
     */
    private synchronized void updateReportsPendingSuccess(Integer value) {
        reportsPendingSuccess += value;
    }

    /**
     * Skipped once isStopping is set, so a late update does not post notification 2 again after
     * onDestroy cancels it. The id matches startForeground, so each call replaces the foreground
     * notification.
     */
    private void updateServiceNotification(boolean queueHasItems) {
        if (isStopping) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(2, getServiceNotification(getBufferedReportsCountSinceStart(), successfulReportNum, queueHasItems));
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Routes getString and the toast through the context LocaleUtils returns.
        super.attachBaseContext(LocaleUtils.onAttach(base));
    }

    /**
     * Entry point for bound clients. A report whose id was accepted since start is logged and
     * skipped; each new report raises the accepted count and the pending count by one.
     */
    public void consumeReportsList(List<QueuedReportWithRequests> queuedReports) {
        for (QueuedReportWithRequests rep : queuedReports) {
            if (!bufferedReportsSinceStartContainsId(rep.report.id)) {
                addReportToBuffer(rep);
                bufferedReportsCountSinceStart++;
                bufferedReportsSinceStartAddId(rep.report.id);
                updateReportsPendingSuccess(1);
            } else {
                Helpers.EZLog.log("RQSrv", "rep.subDsc", "'rId': " + rep.report.id);
            }
        }
        if (!isProcessing) { processTopReportForSending(); }  // Start processing if it isn't running already
        updateServiceNotification(backendAPI.getRequestsQueueSize() > 0);
    }

    /**
     * Returns the list itself rather than a copy, so callers see later additions.
     */
    public synchronized List<Integer> getBufferedReportIdsSinceStart() {
        return bufferedReportIdsSinceStart;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Created on the thread running onCreate, so runnables posted to it run there.
        mHandler = new Handler();

        // Each of the three threads is started before its looper is read to build its handler.
        reportReBufferHandlerThread = new HandlerThread("ReportsQueueServiceRBHandlerThread");
        reportReBufferHandlerThread.start();
        reportReBufferHandler = new Handler(reportReBufferHandlerThread.getLooper());

        asyncReportActionsHandlerThread = new HandlerThread("ReportsQueueServiceARAHandlerThread");
        asyncReportActionsHandlerThread.start();
        asyncReportActionsHandler = new Handler(asyncReportActionsHandlerThread.getLooper());

        fSActionsResultHandlerThread = new HandlerThread("ReportsQueueServiceFSaHandlerThread");
        fSActionsResultHandlerThread.start();
        fSActionsResultHandler = new Handler(fSActionsResultHandlerThread.getLooper());

        // On every connectivity change, the service stops when DeviceInfo reports no network;
        // unsent reports are not deleted from the database.
        this.broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!DeviceInfo.isNetworkAvailable(getApplicationContext(), true)) {
                    stopSafe();
                }
            }
        };
        registerReceiver(this.broadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        backendAPI = new BackendAPI(getApplicationContext());
        backendAPI.setRetryPolicyParameters(60000, -1, 1.0f);
        // Each finished Volley request lowers BackendAPI's own count, which getRequestsQueueSize
        // reads to tell whether requests are outstanding.
        backendAPI.queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                backendAPI.decreaseRequestsQueueSize();
            }
        });

        // MediaPlayer.create can return null, and creation errors are only reported, so
        // mediaPlayer may stay null; onDestroy checks for that.
        try {
            mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.light);
        } catch (RuntimeException e) {
            Sentry.captureException(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set before anything is torn down, so callbacks still running see it and return early.
        isStopping = true;
        backendAPI.destroyRequestsQueue("RQSrv");
        // quit drops the delayed re-buffer runnables still waiting; those reports stay in the
        // database with their moved timestamp.
        reportReBufferHandlerThread.quit();
        // Posted to the worker thread, so the player is released after work already queued there,
        // which may play the sound.
        asyncReportActionsHandler.post(new Runnable() {
            @Override
            public void run() {
                // A sound that is still playing is released once it ends.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {mediaPlayer.setOnCompletionListener(MediaPlayer::release);}
                else if (mediaPlayer != null) {mediaPlayer.release();}
            }
        });
        // quitSafely lets messages that are already due finish, including the release above, and
        // then ends the thread.
        asyncReportActionsHandlerThread.quitSafely();
        fSActionsResultHandlerThread.quitSafely();
        if (broadcastReceiver != null) {
            unregisterReceiver(this.broadcastReceiver);
        }
        // Tells listeners nothing is being sent and removes notification 2.
        ReportQueuingManager.broadcastQueueStatusUpdate(getApplicationContext(), null, 0);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(2);
        Helpers.EZLog.log("RQSrv", "srv.sts", "'sts': 'stp'");
    }

    /**
     * Reads queueSize from the start intent's extras for the first notification and enters the
     * foreground with id 2.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Helpers.EZLog.log("RQSrv", "srv.sts", String.format("'sts': 'str', 'flg': '%s'", flags));
        Helpers.logAvailableMemory(getApplicationContext());
        Bundle extras = intent.getExtras();
        startForeground(2, getServiceNotification(extras.getInt("queueSize", 0), successfulReportNum, false));
        // If the process is killed, the system restarts the service and delivers the last intent
        // again.
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public void onTrimMemory(int level) {
        Helpers.logOnTrimMemory("ReportsQueueService", level);
        super.onTrimMemory(level);
    }

    /**
     * Removes the notification and asks the service to stop; onDestroy follows once no client is
     * still bound.
     */
    public void stopSafe() {
        Helpers.EZLog.log("RQSrv", "srv.stpCal");
        stopForeground(true);
        stopSelf();
    }

    /**
     * Local binder: clients in the same process get the service object and call its public methods
     * directly.
     */
    public class ReportsQueueServiceBinder extends Binder {
        public ReportsQueueService getService() {
            return ReportsQueueService.this;
        }
    }
}
