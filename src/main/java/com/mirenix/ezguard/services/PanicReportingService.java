/*
 * Runs as a foreground IntentService that queues a ReportPanic every sendInterval seconds, using
 * the current device location and the session id from the start intent. onHandleIntent loops on
 * the IntentService worker thread until onDestroy clears intentRunning.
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
import com.mirenix.ezguard.data.entities.ReportPanic;
import com.mirenix.ezguard.utils.DeviceInfo;
import com.mirenix.ezguard.utils.LocaleUtils;

import java.util.Date;

public class PanicReportingService extends IntentService {
    /**
     * Volatile because onDestroy writes it on the main thread while the loop reads it on the
     * worker thread.
     */
    private volatile boolean intentRunning = false;

    public PanicReportingService() {
        super("PanicReportingService");
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleUtils.onAttach(base));
    }

    @Override
    public void onDestroy() {
        // Cleared before super.onDestroy so that the loop stops queuing panic reports.
        intentRunning = false;
        super.onDestroy();
        Helpers.EZLog.log("PanRepSrv", "srv.sts", "'sts': 'stp'");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        intentRunning = true;

        Bundle intentExtras = intent.getExtras();
        // Converts the extra from seconds to milliseconds; for example, 10 becomes 10000.
        int sendInterval = intentExtras.getInt("sendInterval")*1000;

        Notification notification = Helpers.NotificationManager.createNotificationBuilder(getApplicationContext(), "ezguardActions6")
                .setContentText(getString(R.string.panic_active_notification)).build();
        // Notification id 11 is different from the location-reporting service's 10, so each
        // service keeps its own notification.
        startForeground(11, notification);

        Helpers.EZLog.log("PanRepSrv", "srv.sts", "'sts': 'str'");

        ReportQueuingManager reportQueuingManager = new ReportQueuingManager(getApplicationContext());

        while (intentRunning) {
            try {
                Thread.sleep(sendInterval);
            } catch (InterruptedException e) {
                // An interrupt is only printed, and the loop goes on to the flag check.
                e.printStackTrace();
            }

            // Checked again after the sleep, so no panic report is queued if onDestroy ran during
            // the wait.
            if (intentRunning) {
                ReportPanic report = new ReportPanic(new Date(), DeviceInfo.getDeviceLocation(), intentExtras.getString("sessionId"));
                reportQueuingManager.queueReport(report);
            }
        }
    }
}
