/*
 * Keeps one process-wide Room database, applies a locale to the base context, and at startup sets
 * up Sentry and Logentries when external logging is enabled in the build config. getDatabase
 * builds the database lazily, once, under the class lock. onTerminate closes it and clears the
 * reference, so a later getDatabase call would build a new instance. The two foreground flags are
 * static state for other code to read and set; only the watchdog flag is volatile.
 */
package com.mirenix.ezguard;

import android.app.Application;
import android.content.Context;

import androidx.room.Room;

import com.logentries.logger.AndroidLogger;
import com.mirenix.ezguard.data.AppDatabase;
import com.mirenix.ezguard.utils.LocaleUtils;

import io.sentry.android.core.SentryAndroid;
import io.sentry.core.Sentry;

import java.io.IOException;
import java.util.Locale;

public class App extends Application {

    public static boolean uiInForeground = false;
    public static volatile boolean watchdogActivityInForeground = false;

    private static AppDatabase database;

    /**
     * Synchronized on the class so two threads calling at once cannot build two instances; only
     * the first caller's context is handed to Room.
     */
    public static synchronized AppDatabase getDatabase(Context context) {
        if (database == null) {
            // Room needs a migration for each version step, here one per step from 1 up to 10; a
            // gap would stop an older database file from being opened.
            database = Room.databaseBuilder(context, AppDatabase.class, "ezguard.db")
                    .addMigrations(
                            AppDatabase.MIGRATION_1_2,
                            AppDatabase.MIGRATION_2_3,
                            AppDatabase.MIGRATION_3_4,
                            AppDatabase.MIGRATION_4_5,
                            AppDatabase.MIGRATION_5_6,
                            AppDatabase.MIGRATION_6_7,
                            AppDatabase.MIGRATION_7_8,
                            AppDatabase.MIGRATION_8_9,
                            AppDatabase.MIGRATION_9_10
                    )
                    .build();
            Helpers.EZLog.log(null, "app.db.blt");
        }
        return database;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The locale must be applied before super.attachBaseContext, so that the application's
        // resources resolve through the context LocaleUtils returns.
        String currentLanguageCode = Locale.getDefault().getLanguage();
        Context baseResult = LocaleUtils.onAttach(base, currentLanguageCode);
        super.attachBaseContext(baseResult);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // If external logging is enabled
        if (BuildConfig.EXTERNAL_LOGGING_ENABLED) {
            // Use Sentry
            SentryAndroid.init(getBaseContext(), options -> {
                options.setDsn("https://SENTRY_PUBLIC_KEY@sentry.io/SENTRY_PROJECT_ID");
            });
            // Use logentries
            try {
                // Sentry is set up first so that a failure to create the Logentries logger can be
                // reported through it.
                AndroidLogger logentriesLogger = AndroidLogger.createInstance(
                        getBaseContext(),
                        false,
                        true,
                        false,
                        null,
                        0,
                        "LOGENTRIES_TOKEN",
                        false);
                logentriesLogger.setSendRawLogMessage(true);
            } catch (IOException e) {
                Sentry.captureException(e);
            }
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // The null check lets onTerminate run when no caller ever asked for the database.
        if (database != null) {
            database.close();
            database = null;
        }

        Helpers.EZLog.log(null, "app.onTrm");
    }
}
