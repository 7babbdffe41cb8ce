/*
 * Runs as a foreground IntentService that queues a ReportMyLocation every sendInterval seconds,
 * using the current device location and the session id from the start intent. onHandleIntent loops
 * on the IntentService worker thread until onDestroy clears intentRunning.
 */
package com.mirenix.ezguard.services;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mirenix.ezguard.Helpers;
import com.mirenix.ezguard.R;
import com.mirenix.ezguard.ReportQueuingManager;
import com.mirenix.ezguard.data.entities.ReportMyLocation;
import com.mirenix.ezguard.utils.DeviceInfo;
import com.mirenix.ezguard.utils.LocaleUtils;

import io.sentry.core.Sentry;

import java.util.Date;

public class MyLocationReportingService extends IntentService {
    /**
     * Volatile because onDestroy writes it on the main thread while the loop in onHandleIntent
     * reads it on the worker thread.
     */
    private volatile boolean intentRunning = false;

    public MyLocationReportingService() {
        super("MyLocationReportingService");
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context so that getString below resolves strings in the locale that
        // LocaleUtils applies.
        super.attachBaseContext(LocaleUtils.onAttach(base));
    }

    @Override
    public void onDestroy() {
        // Cleared before super.onDestroy so that the loop stops queuing reports.
        intentRunning = false;
        super.onDestroy();
        Helpers.EZLog.log("LocRepSrv", "srv.sts", "'sts': 'stp'");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        intentRunning = true;

        Bundle intentExtras = intent.getExtras();
        // Converts the extra from seconds to milliseconds; for example, 30 becomes 30000.
        int sendInterval = intentExtras.getInt("sendInterval")*1000;

        Notification notification = Helpers.NotificationManager.createNotificationBuilder(getApplicationContext(), "ezguardActions6")
                .setContentText(getString(R.string.mylocation_active_notification)).build();
        startForeground(10, notification);

        Helpers.EZLog.log("LocRepSrv", "srv.sts", "'sts': 'str'");

        ReportQueuingManager reportQueuingManager = new ReportQueuingManager(getApplicationContext());

        while (intentRunning) {
            try {
                Thread.sleep(sendInterval);
            } catch (InterruptedException e) {
                // An interrupt is reported and the loop goes on to the flag check; it does not end
                // the loop.
                Sentry.captureException(e);
            }

            // Checked again after the sleep, so no report is queued if onDestroy ran during the
            // wait.
            if (intentRunning) {
                ReportMyLocation report = new ReportMyLocation(new Date(), "2", intentExtras.getString("sessionId"), DeviceInfo.getDeviceLocation());
                reportQueuingManager.queueReport(report);
            }
        }
    }
}
