/*
 * Shared string names: the production and development backend root URLs, the database file name,
 * the shared-preferences file name, the keys stored in it, and the file provider authority. Fields
 * of an interface are implicitly public, static and final, so any class reads them as
 * Constants.NAME.
 */
package com.mirenix.ezguard;

public interface Constants {

    String DEVICE_API_ROOT_URL = "https://api.backend.example";
    String DEVICE_DEV_API_ROOT_URL = "https://api-dev.backend.example";
    // App DB
    String DB_FILE_NAME = "ezguard.db";
    // Preferences
    String PREFS_FILE = "com.mirenix.ezguard.APP_BASE_PREFS";
    String IS_FIRST_PERMISSIONS_ASKING = "com.mirenix.ezguard.isFirstPermissionsAsking";
    String AUTH_TOKEN_PREF_KEY = "com.mirenix.ezguard.AuthTokenPref";
    String DEVICE_ID = "com.mirenix.ezguard.DeviceId";
    String DEVICE_MODEL = "com.mirenix.ezguard.DeviceModel";
    // Preferences Keys
    String SOUND_ENABLED = "com.mirenix.ezguard.SoundEnabled";
    String LOCATION_ENABLED = "com.mirenix.ezguard.LocationEnabled";
    String APP_LOCALE_KEY = "com.mirenix.ezguard.AppLocale";
    String FIREBASE_TOKEN = "com.mirenix.ezguard.FirebaseToken";
    /**
     * Key under which BackendAPI.sendRequest stores the MD5 hash of a modified response when
     * caching is requested.
     */
    String APP_CONFIG_MD5_HASH = "com.mirenix.ezguard.AppConfigMD5Hash";
    String LATEST_VERSION_CODE = "com.mirenix.ezguard.LatestVersionCode";
    String MY_LOCATION_SESSION_ID = "com.mirenix.ezguard.MyLocationSessionId";
    String OFFLINE_MODE = "com.mirenix.ezguard.OfflineMode";
    String UNSENT_REPORTS_COUNT = "com.mirenix.ezguard.UnsentReportsCount";
    String FILE_PROVIDER_AUTHORITY_NAME = "EZGuardFileProvider";
}
