/*
 * Base activity for startup screens. onCreate builds a BackendAPI client, opens the base
 * preferences and sets offline mode from current network availability. checkAuth posts the device
 * id and a server token to /client/auth. On success it stores the returned token and calls
 * onAuthSuccess; on a rejection it clears the stored token and calls onAuthFailed; other failures
 * go to onAuthError with a BackendAPI error code. Subclasses override those three empty hooks.
 * checkAuth needs onCreate to have run first, since it uses backendApi and prefs.
 */
package com.mirenix.ezguard.activities;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mirenix.ezguard.BackendAPI;
import com.mirenix.ezguard.Helpers;
import com.mirenix.ezguard.utils.DeviceInfo;

import io.sentry.core.Sentry;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonStartupActivity extends EnvValidationWrapperActivity {

    /**
     * Created in onCreate. Its request queue is released in onDestroy.
     */
    protected BackendAPI backendApi;
    protected SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backendApi = new BackendAPI(this.getApplicationContext());
        // Mode 0 is MODE_PRIVATE. The auth token is saved in these preferences.
        prefs = getSharedPreferences("com.mirenix.ezguard.APP_BASE_PREFS", 0);

        // Offline mode is decided once, when the activity is created, from the network state at
        // that moment.
        Helpers.setOfflineMode(this,
            !DeviceInfo.isNetworkAvailable(this.getApplicationContext(), true));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        backendApi.destroyRequestsQueue(getLocalClassName());
    }

    /**
     * serverToken may be null. Whether it was non-null is passed to the failure hooks as
     * wasLoggedIn.
     */
    protected void checkAuth(final String serverToken) {
        Map<String, String> postData = new HashMap<>();
        postData.put("ezclientid", DeviceInfo.deviceId);
        postData.put("server_token", serverToken);

        // Logs only whether a token was supplied, never the token itself.
        Helpers.EZLog.log(getLocalClassName(), "ath.chk", "'srvTkn': " + (serverToken != null));

        JSONObject postDataJSON = new JSONObject(postData);

        final CommonStartupActivity startup = this;

        // The error listeners are passed by position, so reordering them changes which outcome
        // each one handles. Their log tags name the case each one is for.
        backendApi.sendRequest(Request.Method.POST, "/client/auth", false, false,
            postDataJSON,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        Helpers.EZLog.log(getLocalClassName(), "ath.chk.res", "pass");

                        // If the response has no "token" field, getString throws. The exception
                        // goes to Sentry, and none of the hooks runs.
                        String token = response.getString("token");

                        SharedPreferences.Editor prefsEditor = prefs.edit();
                        prefsEditor.putString("com.mirenix.ezguard.AuthTokenPref", token);
                        // commit writes synchronously, so the token is saved before onAuthSuccess
                        // runs.
                        prefsEditor.commit();

                        startup.onAuthSuccess();
                    } catch (JSONException e) {
                        Sentry.captureException(e);
                    }
                }
            },
            new BackendAPI.RequestErrorListener() {
                @Override
                public void onError(VolleyError volleyError, Integer httpStatusCode) {
                    Helpers.EZLog.log(getLocalClassName(), "ath.chk.res", "unauthd");

                    SharedPreferences.Editor prefsEditor = prefs.edit();
                    // An empty string replaces any stored token after a rejected check.
                    prefsEditor.putString("com.mirenix.ezguard.AuthTokenPref", "");
                    prefsEditor.commit();

                    startup.onAuthFailed(serverToken != null);
                }
            },
            new BackendAPI.RequestErrorListener() {
                @Override
                public void onError(VolleyError volleyError, Integer httpStatusCode) {
                    Helpers.EZLog.log(getLocalClassName(), "ath.chk.res", "clntErr");

                    startup.onAuthError(BackendAPI.REQUEST_ERROR_CLIENT, serverToken != null);
                }
            },
            new BackendAPI.RequestErrorListener() {
                @Override
                public void onError(VolleyError volleyError, Integer httpStatusCode) {
                    Helpers.EZLog.log(getLocalClassName(), "ath.chk.res", "srvErr");

                    // Server and parse errors always report wasLoggedIn as false, whatever token
                    // was sent.
                    startup.onAuthError(BackendAPI.REQUEST_ERROR_SERVER, false);
                }
            },
            new BackendAPI.RequestErrorListener() {
                @Override
                public void onError(VolleyError volleyError, Integer httpStatusCode) {
                    Helpers.EZLog.log(getLocalClassName(), "ath.chk.res", "noConnErr");

                    startup.onAuthError(BackendAPI.REQUEST_ERROR_NO_CONNECTION, serverToken != null);
                }
            },
            new BackendAPI.RequestErrorListener() {
                @Override
                public void onError(VolleyError volleyError, Integer httpStatusCode) {
                    Helpers.EZLog.log(getLocalClassName(), "ath.chk.res", "tOErr");

                    startup.onAuthError(BackendAPI.REQUEST_ERROR_TIMEOUT, serverToken != null);
                }
            },
            new BackendAPI.RequestErrorListener() {
                @Override
                public void onError(VolleyError volleyError, Integer httpStatusCode) {
                    Helpers.EZLog.log(getLocalClassName(), "ath.chk.res", "netErr");

                    startup.onAuthError(BackendAPI.REQUEST_ERROR_NO_CONNECTION, serverToken != null);
                }
            },
            new BackendAPI.RequestErrorListener() {
                @Override
                public void onError(VolleyError volleyError, Integer httpStatusCode) {
                    Helpers.EZLog.log(getLocalClassName(), "ath.chk.res", "prseErr");

                    startup.onAuthError(BackendAPI.REQUEST_ERROR_SERVER, false);
                }
            },
            null
        );
    }

    /**
     * Empty by default. Subclasses override this hook and the two below to react to the auth
     * result.
     */
    protected void onAuthSuccess() {

    }

    protected void onAuthFailed(Boolean wasLoggedIn) {

    }

    protected void onAuthError(int errOrigin, Boolean wasLoggedIn) {

    }

    @Override
    public void onBackPressed() {
        // Once the user confirms, finishAffinity also closes the activities below this one in the
        // same task, so the app exits.
        Helpers.buildAppExitDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                finishAffinity();
            }
        });
    }
}
