/*
 * Downloads each attached document whose file is missing on the device and records the outcome of
 * each download in the database. onStartCommand posts one scan to a private worker thread. For
 * every missing file the scan adds the document id to currentlySyncingDocumentIds and starts a
 * download, and the success or error callback later removes that id again. Each change to that
 * list broadcasts ATTACHED_DOCUMENT_SYNC_STATE_UPDATE, and once the list is empty the service
 * stops itself; bound clients read the list through the binder.
 */
package com.mirenix.ezguard.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mirenix.ezguard.App;
import com.mirenix.ezguard.BackendAPI;
import com.mirenix.ezguard.Helpers;
import com.mirenix.ezguard.data.entities.AppConfigAttachedDocument;

import io.sentry.core.Sentry;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class AttachedDocumentSyncService extends Service {
    /**
     * One binder instance is returned from onBind and shared by all clients that bind.
     */
    private final IBinder mBinder = new AttachedDocumentSyncServiceBinder();
    BackendAPI backendAPI;
    private HandlerThread workerHandlerThread;
    private Handler workerHandler;
    /**
     * Holds the ids of documents whose download has started and not yet finished; the synchronized
     * methods below guard it with the service's monitor.
     */
    private ArrayList<Long> currentlySyncingDocumentIds = new ArrayList<Long>();

    public class AttachedDocumentSyncServiceBinder extends Binder {
        /**
         * Returns the enclosing service itself, so a client bound in the same process can call its
         * methods directly.
         */
        public AttachedDocumentSyncService getService() {
            return AttachedDocumentSyncService.this;
        }
    }

    private synchronized int getCurrentlySyncingCount() {
        return currentlySyncingDocumentIds.size();
    }

    /**
     * The download error listeners call this. Marking the document failed and removing its id are
     * posted to the worker thread, so they run only after the scan task that registered the id has
     * finished. A 401 status also broadcasts an auth failure and stops the service at once,
     * without waiting for other pending downloads; a null status skips that check.
     */
    final void handleRequestErrorResponse(final long documentId, Integer statusCode, VolleyError error) {
        Helpers.EZLog.log("DocSynSrv", "fSyn.resErr", String.format("'err': {'typ': '%s', 'sttsCod': %s, 'errMsg': '%s'}", error.getClass(), statusCode, (error.getMessage() != null)? ": "+ error.getMessage() : ""));

        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                App.getDatabase(getApplicationContext()).attachedDocumentDao().updateSyncStatus(documentId, AppConfigAttachedDocument.SYNC_FAILED);
                updateCurrentlySyncingDocuments(documentId);
            }
        });

        if (statusCode != null) {
            if (statusCode == 401) {
                Helpers.broadcastRequestAuthFailure(getApplicationContext());
                stopSelf();
            }
        }
    }

    // Toggles the document id in the set of documents currently being synced
    final synchronized void updateCurrentlySyncingDocuments(long documentId) {
        // contains and remove box the long into a Long, so remove matches the id by value and does
        // not treat it as an index; an id passed a second time while still listed is removed
        // instead of added.
        if (currentlySyncingDocumentIds.contains(documentId)) {
            currentlySyncingDocumentIds.remove(documentId);
        }
        else {
            currentlySyncingDocumentIds.add(documentId);
        }

        // Sent after every add and every remove, so listeners can re-read the list after each
        // change.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ATTACHED_DOCUMENT_SYNC_STATE_UPDATE"));

        // The list empties when the last pending download finishes, whether it succeeded or
        // failed.
        if (currentlySyncingDocumentIds.size() == 0) {
            Helpers.EZLog.log("DocSynSrv", "fSynDon");
            stopSelf();
        }
    }

    public synchronized ArrayList<Long> getCurrentlySyncingDocumentIds() {
        // Returns the same list instance that the toggles change.
        return currentlySyncingDocumentIds;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        workerHandlerThread = new HandlerThread("AttachedDocumentSyncServiceWorkerHandlerThread");
        workerHandlerThread.start();
        // Tasks posted to workerHandler run one at a time in posting order, which keeps the scan
        // and the database writes off the main thread.
        workerHandler = new Handler(workerHandlerThread.getLooper());
        backendAPI = new BackendAPI(getApplicationContext());
        backendAPI.setRetryPolicyParameters(20*1000, 2, 0.5f);
    }

    @Override
    public void onDestroy() {
        backendAPI.destroyRequestsQueue("DocSynSrv");
        // quitSafely still runs messages that are already due on the worker thread, then ends its
        // looper.
        workerHandlerThread.quitSafely();
        Helpers.EZLog.log("DocSynSrv", "srv.sts", "'sts': 'stp'");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Helpers.EZLog.log("DocSynSrv", "srv.sts", "'sts': 'str'");

        // While downloads from an earlier scan are still pending, a new start request only logs
        // and does not start another scan.
        if (getCurrentlySyncingCount() == 0) {
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the worker thread, where an earlier pass has already
                    // registered its ids.
                    if (getCurrentlySyncingCount() != 0) {
                        return;
                    }
                    List<AppConfigAttachedDocument> documents = App.getDatabase(getApplicationContext()).attachedDocumentDao().getDocumentsOnly();

                    int newDocsSynced = 0;
                    for (final AppConfigAttachedDocument document : documents) {
                        final File documentFile = document.getDocumentFile(getApplicationContext());

                        // A file that already exists on disk counts as synced without its content
                        // being checked, and is counted in newDocsSynced.
                        if (documentFile.exists()) {
                            App.getDatabase(getApplicationContext()).attachedDocumentDao().updateSyncStatus(document.id, AppConfigAttachedDocument.SYNCED_SUCCESSFULLY);
                            newDocsSynced++;
                            continue;
                        }

                        Helpers.EZLog.log("DocSynSrv", "fSyn.reqStr", "'docId': "+ document.id);
                        // The id is registered before the request is sent, so it is already in the
                        // list when a callback removes it.
                        updateCurrentlySyncingDocuments(document.id);

                        backendAPI.sendDownloadRequest(Request.Method.GET, String.format("/attached_document/%s/download_file/", document.id), true,
                            new Response.Listener<NetworkResponse>() {
                                @Override
                                public void onResponse(final NetworkResponse networkResponse) {
                                    Helpers.EZLog.log("DocSynSrv", "fSyn.req.resSucc",  "'docId': "+ document.id);

                                    // The file write and status update run on their own thread
                                    // rather than on the thread that delivers the response.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                FileUtils.writeByteArrayToFile(documentFile, networkResponse.data);
                                                App.getDatabase(getApplicationContext()).attachedDocumentDao().updateSyncStatus(document.id, AppConfigAttachedDocument.SYNCED_SUCCESSFULLY);
                                            } catch (IOException e) {
                                                // If the write fails, the sync status stays
                                                // unchanged, but the id is still removed below, so
                                                // the service can still stop.
                                                Sentry.captureException(e);
                                            }
                                            updateCurrentlySyncingDocuments(document.id);
                                        }
                                    }).start();
                                }
                            },
                            new BackendAPI.RequestErrorListener() {
                                @Override
                                public void onError(VolleyError error, Integer statusCode) {
                                    // The first three error listeners pass the status code on. The
                                    // remaining four pass null, so a 401 reaching one of those
                                    // does not stop the service.
                                    handleRequestErrorResponse(document.id, statusCode, error);
                                }
                            },
                            new BackendAPI.RequestErrorListener() {
                                @Override
                                public void onError(VolleyError error, Integer statusCode) {
                                    handleRequestErrorResponse(document.id, statusCode, error);
                                }
                            },
                            new BackendAPI.RequestErrorListener() {
                                @Override
                                public void onError(VolleyError error, Integer statusCode) {
                                    handleRequestErrorResponse(document.id, statusCode, error);
                                }
                            },
                            new BackendAPI.RequestErrorListener() {
                                @Override
                                public void onError(VolleyError error, Integer statusCode) {
                                    // The status code is dropped here, so the failure is only
                                    // recorded and the id removed.
                                    handleRequestErrorResponse(document.id, null, error);
                                }
                            },
                            new BackendAPI.RequestErrorListener() {
                                @Override
                                public void onError(VolleyError error, Integer statusCode) {
                                    handleRequestErrorResponse(document.id, null, error);
                                }
                            },
                            new BackendAPI.RequestErrorListener() {
                                @Override
                                public void onError(VolleyError error, Integer statusCode) {
                                    handleRequestErrorResponse(document.id, null, error);
                                }
                            },
                            new BackendAPI.RequestErrorListener() {
                                @Override
                                public void onError(VolleyError error, Integer statusCode) {
                                    handleRequestErrorResponse(document.id, null, error);
                                }
                            }
                        );
                    }

                    // For example, with three documents of which two are on disk, newDocsSynced
                    // ends at 2, so the service does not stop here; it stops when the third
                    // download's callback empties the list. An empty document list gives 0 == 0
                    // and stops the service at once.
                    if (newDocsSynced == documents.size()) {
                        Helpers.EZLog.log("DocSynSrv", "noNew");
                        stopSelf();
                    }
                }
            });
        }

        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // never read, so a null restart intent needs no handling.
        return START_STICKY;
    }
}
