/*
 * Lets the user pick one employee for attendance: a person handed in through the intent, a pick
 * from a filtered list screen, or an employee id typed into a dialog. Unless the app is offline,
 * it then asks the backend for that employee's current clock state and reorders the clock-in and
 * clock-out buttons so the recommended action comes first. Choosing an action opens
 * AttendanceClockInOutActivity with the action code as the request code, and a successful result
 * closes this screen. Database lookups run off the UI thread and post their results back.
 * requestRunning and recommendedClockState are shared between the network callbacks and the button
 * handlers.
 */
package com.mirenix.ezguard.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mirenix.ezguard.App;
import com.mirenix.ezguard.BackendAPI;
import com.mirenix.ezguard.Helpers;
import com.mirenix.ezguard.R;
import com.mirenix.ezguard.data.entities.AppConfigAttendance;
import com.mirenix.ezguard.data.entities.AppConfigPersonnel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceActivity extends CommonReportsActivity {

    /**
     * Request code for the list picker; it is 3 so it cannot collide with the clocking request
     * codes 1 and 2, which goToClockingActivity reuses as request codes.
     */
    private static final int SELECT_PERSON = 3;

    /**
     * Only personnel with functionAttendance set, filled in onCreate when no person was handed in;
     * an empty list hides the "select from list" button.
     */
    private List<AppConfigPersonnel> appConfigPersonnelList = new ArrayList<>();
    /**
     * selectedPerson is the one the clock buttons act on and stays null until a choice is made;
     * personFromScan is read from the intent and selected once the attendance config has loaded.
     */
    private AppConfigPersonnel selectedPerson, personFromScan;
    private AppConfigAttendance appConfigAttendance;
    private HandlerThread dbActionsHandlerThread;
    private Handler dbActionsHandler;
    private BackendAPI backendAPI;
    /**
     * True while the clock-state request is in flight; clockIn and clockOut ignore taps while it
     * is set.
     */
    private boolean requestRunning = false;
    private ProgressBar clockStateLoader;
    /**
     * Null means no recommendation, 1 recommends clocking in and 2 recommends clocking out,
     * matching the action codes passed to goToClockingActivity.
     */
    private Integer recommendedClockState;
    private RelativeLayout clockInBtn, clockOutBtn;
    private AlertDialog employeeIdDialog;
    private EditText employeeIdField;

    // Hide the soft keyboard, on enter employee id view
    private void enterEmployeeIdDismiss() {
        // Also clears the field, so the next time the dialog opens it starts empty.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(employeeIdField.getWindowToken(), 0);
        employeeIdField.setText(null);
    }

    private void enterEmployeeIdDone(AttendanceActivity activity) {
        // The text must be read before enterEmployeeIdDismiss clears the field.
        String employeeId = employeeIdField.getText().toString();
        enterEmployeeIdDismiss();
        // An empty entry is turned into null before the lookup instead of being searched as an
        // empty id.
        if (TextUtils.isEmpty(employeeId)) {
            employeeId = null;
        }
        Helpers.EZLog.log(getLocalClassName(), "empSel.idDlgDone");
        // Run on a separate thread this because it can potentially access the database ...
        final String finalEmployeeId = employeeId;
        // The lookup runs on the dbActionsHandler thread and the result is handed back with
        // runOnUiThread, because views and dialogs may only be touched on the main thread.
        dbActionsHandler.post(new Runnable() {
            @Override
            public void run() {
                final AppConfigPersonnel person = App.getDatabase(getApplicationContext()).AppConfigPersonnelDao().getPersonBtEmployeeId(finalEmployeeId);
                // ... back on the main thread after the database is absolved
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (person == null) {
                            Helpers.EZLog.log(getLocalClassName(), "empSel.idNF");
                            // No match only shows an error dialog; the previous selection, if any,
                            // stays in place.
                            new AlertDialog.Builder(activity).setIcon(R.drawable.ic_error_dialog_icon).setTitle(R.string.employee_not_found_title).setMessage(R.string.employee_not_found_desc).setPositiveButton(R.string.dismiss, null).create().show();
                        } else {
                            Helpers.EZLog.log(getLocalClassName(), "empSel.idF");
                            setSelectedPerson(person, true);
                        }
                    }
                });
            }
        });
    }

    /**
     * Shared by every failing path of the clock-state request: clears the busy flag, hides the
     * spinner and restores the dimmed buttons with no recommendation, so the user can still clock
     * either way.
     */
    private void handleRequestError() {
        requestRunning = false;
        clockStateLoader.setVisibility(View.GONE);
        enableClockingButtons(null);
    }

    /**
     * showEmployeeId appends ", <employeeId>" to the name, e.g. "Ana, 1042"; selections made from
     * the list pass false and show only the name.
     */
    private void setSelectedPerson(AppConfigPersonnel person, Boolean showEmployeeId) {
        Helpers.EZLog.log(getLocalClassName(), "empSel.sel");
        selectedPerson = person;
        final TextView selectionValue = findViewById(R.id.personSelectionValue);
        TextView stateLabel = findViewById(R.id.personClockStateLabel);
        stateLabel.setVisibility(View.GONE);
        findViewById(R.id.personSelection).setVisibility(View.GONE);
        String fullPersonString = person.name;
        if (showEmployeeId) {
            fullPersonString += ", " + person.employeeId;
        }
        selectionValue.setText(fullPersonString);
        findViewById(R.id.personIcon).setVisibility(View.VISIBLE);
        selectionValue.setTextColor(getResources().getColor(R.color.colorBlack));
        selectionValue.setTypeface(null, Typeface.BOLD);
        findViewById(R.id.employeeSelectionLayout).setBackground(getDrawable(R.drawable.property_selection_area_white));
        // Offline there is no server state to show, so both buttons are enabled at once with no
        // recommendation.
        if (Helpers.inOfflineMode(this)) {
            enableClockingButtons(null);
        } else {
            // Display selected employee last clock state
            findViewById(R.id.personClockState).setVisibility(View.VISIBLE);
            clockStateLoader.setVisibility(View.VISIBLE);
            // Buttons are dimmed to 0.2 while the state loads; enableClockingButtons puts them
            // back to full opacity.
            clockInBtn.setAlpha((float) 0.2);
            clockOutBtn.setAlpha((float) 0.2);
            requestRunning = true;
            // For person.id 42 the path is "/attendance/get_employee_state/42/". Each failing path
            // ends in handleRequestError or finish(), so requestRunning never stays set while the
            // screen is open.
            backendAPI.sendRequest(
                    Request.Method.GET,
                    String.format("/attendance/get_employee_state/%s/", person.id),
                    true,
                    false,
                    null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            requestRunning = false;
                            clockStateLoader.setVisibility(View.GONE);
                            try {
                                Integer employeeState = response.getInt("state");
                                String inSince = response.getString("in_since");
                                Boolean today = response.getBoolean("today");
                                String stateString;
                                // org.json's getString turns a JSON null into the text "null", so
                                // the comparison is against that string.
                                if (inSince.equals("null")) {
                                    stateString = getString(R.string.attendance_not_clocked_in);
                                } else {
                                    stateString = getString(R.string.attendance_clocked_in_since, inSince,  today ? getString(R.string.today) : getString(R.string.yesterday));
                                }
                                stateLabel.setText(stateString);
                                stateLabel.setVisibility(View.VISIBLE);

                                Helpers.EZLog.log(getLocalClassName(), "emp.gotRemClkSt");

                                // Recommend clocking out when the employee is clocked in, else clocking in
                                Integer recommendedClockState;
                                if (!employeeState.equals(1)) {
                                    // Any state other than 1 yields 1 (clock in), and state 1
                                    // yields 2 (clock out).
                                    recommendedClockState = 1;
                                } else {
                                    recommendedClockState = 2;
                                }
                                enableClockingButtons(recommendedClockState);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                handleRequestError();
                            }
                        }
                    },
                    new BackendAPI.RequestErrorListener() {
                        @Override
                        public void onError(VolleyError error, Integer statusCode) {
                            // The first error listener passed in reports an auth failure app-wide
                            // and closes this screen.
                            Helpers.broadcastRequestAuthFailure(getApplicationContext());
                            finish();
                        }
                    },
                    new BackendAPI.RequestErrorListener() {
                        @Override
                        public void onError(VolleyError error, Integer statusCode) {
                            // A 412 status is reported as an inactive device and also closes the
                            // screen; any other status falls back to handleRequestError.
                            if (statusCode == 412) {
                                Helpers.broadcastRequestDeviceInactive(getApplicationContext());
                                finish();
                            } else {
                                handleRequestError();
                            }
                        }
                    },
                    new BackendAPI.RequestErrorListener() {
                        @Override
                        public void onError(VolleyError error, Integer statusCode) {
                            handleRequestError();
                        }
                    },
                    new BackendAPI.RequestErrorListener() {
                        @Override
                        public void onError(VolleyError error, Integer statusCode) {
                            handleRequestError();
                        }
                    },
                    new BackendAPI.RequestErrorListener() {
                        @Override
                        public void onError(VolleyError error, Integer statusCode) {
                            handleRequestError();
                        }
                    },
                    new BackendAPI.RequestErrorListener() {
                        @Override
                        public void onError(VolleyError error, Integer statusCode) {
                            handleRequestError();
                        }
                    },
                    new BackendAPI.RequestErrorListener() {
                        @Override
                        public void onError(VolleyError error, Integer statusCode) {
                            handleRequestError();
                        }
                    },
                    null
            );
        }
    }

    public void clockIn(View view) {
        // Taps do nothing until a person is chosen and while the state request is running.
        if (selectedPerson != null && !requestRunning) {
            Helpers.EZLog.log(getLocalClassName(), "cInBtn.Clck");
            // A confirmation is asked only when clocking out was recommended; with no
            // recommendation, or with clock in recommended, the clocking screen opens straight
            // away.
            if (recommendedClockState != null && recommendedClockState.equals(2)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.attendance_cin_conf_title);
                builder.setMessage(R.string.attendance_cin_conf_msg);
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        goToClockingActivity(1);
                    }
                });
                builder.setNegativeButton(R.string.cancel, null);

                builder.show();
            } else {
                goToClockingActivity(1);
            }
        }
    }

    public void clockOut(View view) {
        if (selectedPerson != null && !requestRunning) {
            Helpers.EZLog.log(getLocalClassName(), "cOutBtn.Clck");
            // Mirror of clockIn: a confirmation is asked only when clocking in was recommended.
            if (recommendedClockState != null && recommendedClockState.equals(1)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.attendance_cout_conf_title);
                builder.setMessage(R.string.attendance_cout_conf_msg);
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        goToClockingActivity(2);
                    }
                });
                builder.setNegativeButton(R.string.cancel, null);

                builder.show();
            } else {
                goToClockingActivity(2);
            }
        }
    }

    public void enableClockingButtons(Integer recommendedClockState) {
        this.recommendedClockState = recommendedClockState;
        // Re-arranging the buttons. Recommended one first
        clockInBtn.setAlpha(1F);
        clockOutBtn.setAlpha(1F);
        clockInBtn.setScaleY(1F);
        clockInBtn.setScaleX(1F);
        clockOutBtn.setScaleY(1F);
        clockOutBtn.setScaleX(1F);
        if (this.recommendedClockState != null) {
            LinearLayout clockingButtonsView = findViewById(R.id.clockingButtonsView);
            // A view that still has a parent cannot be added again, so the container is emptied
            // before the two buttons are re-added in the new order; nothing else is put back.
            clockingButtonsView.removeAllViews();
            switch (this.recommendedClockState) {
                case 1:
                    clockingButtonsView.addView(clockInBtn, 0);
                    clockingButtonsView.addView(clockOutBtn, 1);
                    // The button that is not recommended is shrunk to 85% on both axes.
                    clockOutBtn.setScaleY(0.85F);
                    clockOutBtn.setScaleX(0.85F);
                    break;
                case 2:
                    clockingButtonsView.addView(clockOutBtn, 0);
                    clockingButtonsView.addView(clockInBtn, 1);
                    clockInBtn.setScaleY(0.85F);
                    clockInBtn.setScaleX(0.85F);
                    break;
            }
        }
        // With a null recommendation the button order stays as it was and only the reset and this
        // arrow apply.
        findViewById(R.id.selectClockArrow).setVisibility(View.VISIBLE);
        Helpers.EZLog.log(getLocalClassName(), "cBtnsEn");
    }

    public void enterEmployeeId(View v) {
        employeeIdDialog.show();
    }

    public void goToClockingActivity(Integer clockingAction) {
        Intent clockInOutActivity = new Intent(this, AttendanceClockInOutActivity.class);
        // The action string is the code as text, "1" or "2", and the same code is the request code
        // that onActivityResult switches on.
        clockInOutActivity.setAction(clockingAction.toString());
        clockInOutActivity.putExtra("personObject", selectedPerson);
        clockInOutActivity.putExtra("appConfigAttendance", appConfigAttendance);
        startActivityForResult(clockInOutActivity, clockingAction);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, leaving the current selection unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                case 2:
                    // A completed clock-in or clock-out closes the attendance screen.
                    finish();
                    break;
                case SELECT_PERSON:
                    // The list screen returns the chosen person as a Parcelable under the "result"
                    // key.
                    AppConfigPersonnel person = data.getExtras().getParcelable("result");
                    setSelectedPerson(person, false);
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_attendance);

        // One background looper for the employee-id lookups; it is stopped in onDestroy.
        dbActionsHandlerThread = new HandlerThread("dbActionsHandlerThread");
        dbActionsHandlerThread.start();
        dbActionsHandler = new Handler(dbActionsHandlerThread.getLooper());

        backendAPI = new BackendAPI(getApplicationContext());
        backendAPI.setRetryPolicyParameters(3 * 1000, 2, 0.5f);

        Bundle extras = getIntent().getExtras();
        // The intent may carry a single person, or a personnel list under
        // "appConfigPersonnelList"; onCreate checks for the single person first.
        personFromScan = extras.getParcelable("personObject");
        appConfigAttendance = extras.getParcelable("appConfigAttendance");
        clockInBtn = findViewById(R.id.clockInBtn);
        clockOutBtn = findViewById(R.id.clockOutBtn);

        clockStateLoader = findViewById(R.id.personClockStateLoader);

        final AttendanceActivity activity = this;
        LinearLayout employeeSelectionLayout = findViewById(R.id.employeeSelectionLayout);
        LinearLayout employeeIdLayout = employeeSelectionLayout.findViewById(R.id.employeeIdLayout);
        employeeIdField = employeeIdLayout.findViewById(R.id.emplyeeIdField);
        // The id input is detached from the screen layout so it can become the dialog's content,
        // since a view can have only one parent.
        employeeSelectionLayout.removeView(employeeIdLayout);

        employeeIdField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    enterEmployeeIdDone(activity);
                    // hide() takes the dialog off screen without dismissing it, so the same
                    // instance can be shown again by enterEmployeeId.
                    employeeIdDialog.hide();
                    return true;
                }
                return false;
            }
        });

        employeeIdDialog = new AlertDialog.Builder(this).setView(employeeIdLayout).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                enterEmployeeIdDone(activity);
            }

        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Helpers.EZLog.log(getLocalClassName(), "empSel.idDlgDsm");
                enterEmployeeIdDismiss();
            }

        }).create();
        employeeIdDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            // A callback which fires every time the dialog is shown
            @Override
            public void onShow(DialogInterface dialogInterface) {
                employeeIdField.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Forces the keyboard open with the dialog, since focusing the field alone may not
                // show it.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                Helpers.EZLog.log(getLocalClassName(), "empSel.idDlgShwn");
            }
        });
        // The dialog closes only through its buttons or the keyboard's done action, each of which
        // clears the field.
        employeeIdDialog.setCanceledOnTouchOutside(false);

        // If a person was passed in, fetch the App Config for Attendance and select that person
        if (personFromScan != null) {
            // The config read in background overwrites the value taken from the intent, and only
            // then is the person selected with the employee id shown.
            new getAttendanceAppConfig(this).execute();
            // Else Configure other grounds of person selection
        } else {
            for (AppConfigPersonnel person : extras.<AppConfigPersonnel>getParcelableArrayList("appConfigPersonnelList")) {
                // People without functionAttendance are left out of the list picker.
                if (person.functionAttendance) {
                    appConfigPersonnelList.add(person);
                }
            }
            if (appConfigPersonnelList.isEmpty()) {
                findViewById(R.id.selectFromListBtn).setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // quitSafely lets lookups already posted run to completion before the looper stops.
        dbActionsHandlerThread.quitSafely();
        // Pending backend requests are dropped so their callbacks do not run against a destroyed
        // screen.
        backendAPI.destroyRequestsQueue(getLocalClassName());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set again on each resume, also after returning from the clocking or list
        // screens.
        setTitle(R.string.attendance_screen_title);
    }

    public void selectEmployeeFromList(View v) {
        Helpers.EZLog.log(getLocalClassName(), "empSel.frmLst");
        Intent listActivity = new Intent(this, SelectableListActivity.class);
        listActivity.putParcelableArrayListExtra("objectsList", (ArrayList<? extends Parcelable>) appConfigPersonnelList);
        // The current selection's id is passed so the list can mark it; null when nobody is
        // selected yet.
        listActivity.putExtra("selectedObjectId", selectedPerson == null ? null : selectedPerson.id);
        // Resource ids are passed as ints, not resolved strings; the list screen is expected to
        // resolve them.
        listActivity.putExtra("searchHintString", R.string.search_hint_attendance_employee);
        listActivity.putExtra("pageTitle", R.string.attendance_select_employee);
        startActivityForResult(listActivity, SELECT_PERSON);
    }

    /**
     * Loads the attendance config from the database off the UI thread, then selects personFromScan
     * with it.
     */
    private static class getAttendanceAppConfig extends AsyncTask<Void, Void, AppConfigAttendance> {

        /**
         * A weak reference keeps the task from holding the activity in memory if it is closed
         * while the query runs.
         */
        private WeakReference<AttendanceActivity> activityReference;

        getAttendanceAppConfig(AttendanceActivity context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected AppConfigAttendance doInBackground(Void... params) {
            return App.getDatabase(activityReference.get().getApplicationContext()).appConfigDao().getAppConfigForAttendance();
        }

        @Override
        protected void onPostExecute(AppConfigAttendance appConfigAttendance) {
            AttendanceActivity activity = activityReference.get();
            // Skips the update when the activity has been collected or is finishing, so no views
            // are touched after the screen is gone.
            if (activity == null || activity.isFinishing()) return;
            activity.appConfigAttendance = appConfigAttendance;
            activity.setSelectedPerson(activity.personFromScan, true);
        }
    }
}
