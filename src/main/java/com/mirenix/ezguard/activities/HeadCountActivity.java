/*
 * Loads a personnel head count from the backend with a GET request, shows it in a RecyclerView,
 * and posts edited entries back with a POST. Both requests share one loading dialog and one error
 * handler. The list can be filtered by four values held in fields: presence, search text, location
 * and shift. Every filter change passes all four to HeadCountAdapter.filter together, so changing
 * one filter keeps the others. When the adapter reports save mode, the floating button switches
 * from reload to save. Saving may first ask for a location and shift in a dialog, and that dialog
 * reuses the same inflated layout as the filter dialog.
 */
package com.mirenix.ezguard.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mirenix.ezguard.BackendAPI;
import com.mirenix.ezguard.Helpers;
import com.mirenix.ezguard.R;
import com.mirenix.ezguard.adapters.HeadCountAdapter;
import com.mirenix.ezguard.data.UTCDateAdapter;
import com.mirenix.ezguard.data.entities.Person;
import com.mirenix.ezguard.data.entities.SpinnerObject;
import com.mirenix.ezguard.utils.DeviceInfo;

import io.sentry.core.Sentry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeadCountActivity extends CommonReportsActivity {

    private BackendAPI backendAPI;
    RecyclerView recyclerView;
    HeadCountAdapter adapter;
    TextView noEmployeesLabel;

    FloatingActionButton fab;
    ProgressBar fabProgressBar;
    /**
     * True while the floating button should save instead of reload; only setFabMode changes it.
     */
    private boolean isSaveMode = false;

    private Menu optionsMenu;
    /**
     * Set to this in onCreate; the response callbacks and setFilterButtonLabel use it as the
     * Context for strings and adapters.
     */
    private HeadCountActivity activity;

    /**
     * One builder serves both the filter dialog and the save dialog; each open call overwrites its
     * title, icon, positive button and dismiss listener before creating a dialog.
     */
    private AlertDialog.Builder propsSelectionDialog;
    /**
     * Inflated once and holds all four spinners; each dialog shows two of them and hides the other
     * pair.
     */
    private ConstraintLayout propsSelectionLayout;
    private Spinner locationSelect;
    private Spinner shiftSelect;
    private Spinner locationSaveSelect;
    private Spinner shiftSaveSelect;
    private MenuItem propsFilterMenuItem;
    /**
     * Id of the presence toggle last clicked; setFilterButtonLabel re-checks this toggle after
     * relabelling all three.
     */
    private int checkedToggleId;

    /**
     * Filter state: null means "no filter" for each. presentFilter is true for present only and
     * false for not present.
     */
    private Boolean presentFilter = null;
    private Integer locationFilter = null;
    private Integer shiftFilter = null;
    private CharSequence searchTerm = null;

    /**
     * Id-to-name maps filled from each load response; the Save variants keep only entries flagged
     * for_save.
     */
    private LinkedHashMap<Integer, String> locations = new LinkedHashMap<>();
    private LinkedHashMap<Integer, String> shifts = new LinkedHashMap<>();
    private LinkedHashMap<Integer, String> locationsSave = new LinkedHashMap<>();
    private LinkedHashMap<Integer, String> shiftsSave = new LinkedHashMap<>();

    /**
     * Shared by loading and saving; it is cancelable while loading and not while saving.
     */
    private AlertDialog loadingDialog;


    /**
     * Shows the loading state and requests the head count. On success it fills all four spinners,
     * hands the persons to the adapter and stamps the subtitle. It then resets the button to
     * reload mode and reveals the filter controls. On failure it offers Try again, which calls
     * this method again with a fresh request, or Close, which finishes the activity.
     */
    private void getData() {
        loadingDialog.setCancelable(true);
        loadingDialog.show();
        fabProgressBar.setVisibility(View.VISIBLE);

        // The same listener instance fills every error slot of sendRequest, so each failure kind
        // follows one path.
        BackendAPI.RequestErrorListener errorListener = new BackendAPI.RequestErrorListener() {
            @Override
            public void onError(VolleyError volleyError, Integer errorCode) {
                loadingDialog.dismiss();
                handleRequestError("recv", errorCode);

                AlertDialog.Builder builder = new AlertDialog.Builder(HeadCountActivity.this);
                builder.setTitle(R.string.loading_failed)
                        .setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getData();
                            }
                        })
                        .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .create().show();
            }
        };

        Helpers.EZLog.log(getLocalClassName(), "prsnHC.gD");
        backendAPI.sendRequest(Request.Method.GET, "/personnel/headcount/", true, false, null,
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Helpers.EZLog.log(getLocalClassName(), "prsnHC.gD.succ");
                Gson gson = new GsonBuilder()
                        .registerTypeAdapter(Date.class, new UTCDateAdapter())
                        .create();

                // Re-parses the org.json response into a Gson tree so Person objects can be mapped
                // with UTCDateAdapter handling their Date fields.
                JsonObject responseObj = JsonParser.parseString(response.toString()).getAsJsonObject();
                JsonArray personsJsonArray = responseObj.getAsJsonArray("data");
                JsonArray locationsJsonArray = responseObj.getAsJsonArray("locations");
                JsonArray shiftsJsonArray = responseObj.getAsJsonArray("shifts");

                final List<Person> personList = new ArrayList<>();
                for (JsonElement element : personsJsonArray) {
                    personList.add(gson.fromJson(element.getAsJsonObject(), Person.class));
                }

                // Each array feeds two spinners: the filter spinner lists every active entry, and
                // the save spinner lists only active entries whose for_save is true.
                setPropSelectionData(locations, locationsJsonArray, locationSelect, false);
                setPropSelectionData(locationsSave, locationsJsonArray, locationSaveSelect, true);

                setPropSelectionData(shifts, shiftsJsonArray, shiftSelect, false);
                setPropSelectionData(shiftsSave, shiftsJsonArray, shiftSaveSelect, true);

                adapter.setList(personList);

                // Day name, day of month, abbreviated month and 24-hour time with seconds, in the
                // device's default locale and time zone.
                SimpleDateFormat calendarFormat = new SimpleDateFormat("E, d MMM, HH:mm:ss");
                getSupportActionBar().setSubtitle(String.format("%s %s",
                        getString(R.string.last_update),
                        calendarFormat.format(new Date())));

                // A fresh load means the list matches the server, so the button returns to reload
                // mode.
                setFabMode(false);

                RadioGroup filterToggles = findViewById(R.id.headCountFilterToggels);
                filterToggles.setVisibility(View.VISIBLE);

                // Relies on onCreateOptionsMenu having stored optionsMenu before the response
                // arrives.
                optionsMenu.findItem(R.id.headCountFilter).setVisible(true);
                optionsMenu.findItem(R.id.headCountSearch).setVisible(true);

                loadingDialog.dismiss();
            }
        }, errorListener, errorListener, errorListener, errorListener, errorListener, errorListener, errorListener, null);
    }


    /**
     * Logs a tag chosen by whether the action is "recv" or anything else. Codes 401 and 403
     * broadcast an auth failure and close the screen; 412 broadcasts an inactive device and closes
     * it. A null code or any other code only hides the button's progress bar.
     */
    private void handleRequestError(String action, Integer errorCode) {
        Helpers.EZLog.log(getLocalClassName(), String.format("prsnHC.%s.err",
                action.equals("recv") ? "gD" : "sndCh"), errorCode);

        if (errorCode != null) {
            switch (errorCode) {
                case 401:
                case 403:
                    Helpers.broadcastRequestAuthFailure(getApplicationContext());
                    finish();
                    break;
                case 412:
                    Helpers.broadcastRequestDeviceInactive(getApplicationContext());
                    finish();
                    break;
            }
        }
        fabProgressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * OK is enabled only when both save spinners hold a positive id. The leading "none selected"
     * entry has a null id, so a location id of 4 with no shift keeps OK disabled.
     */
    private void onItemSelectedForSave(AlertDialog dialog) {
        Integer locId = ((SpinnerObject)locationSaveSelect.getSelectedItem()).id;
        Integer shiftId = ((SpinnerObject)shiftSaveSelect.getSelectedItem()).id;
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(locId != null && locId > 0 && shiftId != null && shiftId > 0);
    }

    /**
     * Detaching the shared layout lets the next dialog set it as its view again; Android rejects
     * adding a view that still has a parent. The filter icon turns yellow while either the
     * location or the shift filter is set.
     */
    private void propsSelectionOnDismiss() {
        if (propsSelectionLayout.getParent() != null) {
            ((ViewGroup)propsSelectionLayout.getParent()).removeView(propsSelectionLayout);
        }
        propsFilterMenuItem.setIcon(locationFilter == null && shiftFilter == null ?
                R.drawable.ic_filter_list_black_24dp : R.drawable.ic_filter_list_yellow_24dp);
        fabProgressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds the body {location:{longitude,latitude}, data, location_prop, shift_prop}, writing
     * JSON null for a missing prop. A JSONException is reported to Sentry, and the request is
     * still sent with whatever was built.
     */
    private void sendChanges(Integer locationProp, Integer shiftProp, JSONArray data) {
        Helpers.EZLog.log(getLocalClassName(), "prsnHC.sndCh");

        JSONObject requestData = new JSONObject();
        JSONObject deviceLocation = new JSONObject();
        Location location = DeviceInfo.getDeviceLocation();
        try {
            deviceLocation.put("longitude", location.getLongitude());
            deviceLocation.put("latitude", location.getLatitude());
            requestData.put("location", deviceLocation);
            requestData.put("data", data);
            requestData.put("location_prop", locationProp != null ? locationProp : JSONObject.NULL);
            requestData.put("shift_prop", shiftProp != null ? shiftProp : JSONObject.NULL);
        } catch (JSONException e) {
            Sentry.captureException(e);
        }

        // Not cancelable, so the saving state cannot be dismissed mid-request.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        fabProgressBar.setVisibility(View.VISIBLE);

        BackendAPI.RequestErrorListener errorListener = new BackendAPI.RequestErrorListener() {
            @Override
            public void onError(VolleyError volleyError, Integer errorCode) {
                loadingDialog.dismiss();
                handleRequestError("send", errorCode);

                AlertDialog.Builder builder = new AlertDialog.Builder(HeadCountActivity.this);
                builder.setTitle(R.string.save_failed)
                        .setMessage(R.string.save_failed_message)
                        .setNegativeButton(R.string.dismiss, null)
                        .create().show();
            }
        };

        backendAPI.sendRequest(Request.Method.POST, "/personnel/headcount/", true, false, requestData,
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Helpers.EZLog.log(getLocalClassName(), "prsnHC.sndCh.succ");
                // After a successful save the list is reloaded so it reflects the server state.
                setFabMode(false);
                getData();
            }
        }, errorListener, errorListener, errorListener, errorListener, errorListener, errorListener, errorListener, null);
    }

    /**
     * Save mode shows a save icon tinted colorPersonOk, and reload mode shows a refresh icon
     * tinted colorAccent. The progress bar ring uses the same tint as the button in each mode.
     */
    private void setFabMode(boolean save) {
        isSaveMode = save;
        fabProgressBar.setVisibility(View.INVISIBLE);

        fab.setImageResource(save ? R.drawable.ic_save_black_24dp : R.drawable.ic_refresh_black_24dp);
        fab.setBackgroundTintList(ColorStateList.valueOf(
                getResources().getColor(save ? R.color.colorPersonOk : R.color.colorAccent)));
        fabProgressBar.setIndeterminateTintList(ColorStateList.valueOf(
                getResources().getColor(!save ? R.color.colorAccent : R.color.colorPersonOk)));
    }

    /**
     * The toggle ids and values are noFilterTab with null, presentOnlyTab with true, and
     * notPresentOnlyTab with false. Checking the view in its RadioGroup fires onCheckedChanged,
     * which syncs the toggles; the list is then refiltered with the other filters kept.
     */
    private void setFilterClickListener(int id, Boolean filterValue) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RadioGroup)v.getParent()).check(v.getId());
                checkedToggleId = v.getId();

                presentFilter = filterValue;
                adapter.filter(searchTerm, presentFilter, locationFilter, shiftFilter);
            }
        });
    }

    /**
     * Rebuilds a spinner with "none selected" at position 0 (id null), followed by the qualifying
     * entries. It also records them in propsList. The previous selection is restored by position,
     * not by id: if position 2 was chosen, position 2 is chosen again after a reload, whatever
     * entry now sits there.
     */
    private void setPropSelectionData(HashMap<Integer, String> propsList,
                                      JsonArray propsJsonArray, Spinner selectHandler, boolean onlyForSave) {
        ArrayList<SpinnerObject> spinnerList = new ArrayList<>();
        spinnerList.add(new SpinnerObject(null, activity.getString(R.string.none_selected)));

        for (JsonElement element : propsJsonArray) {
            JsonObject propJsonObject = element.getAsJsonObject();
            // Short-circuit evaluation means for_save is read only for the save spinners; the
            // "active" key is read for every entry.
            if (propJsonObject.get("active").getAsBoolean() &&
                    (!onlyForSave || propJsonObject.get("for_save").getAsBoolean())) {
                propsList.put(propJsonObject.get("id").getAsInt(), propJsonObject.get("name").getAsString());
                spinnerList.add(new SpinnerObject(propJsonObject.get("id").getAsInt(), propJsonObject.get("name").getAsString()));
            }
        }

        int selected = selectHandler.getSelectedItemPosition();
        ArrayAdapter<SpinnerObject> spinnerListAdapter = new ArrayAdapter<>(activity,
                android.R.layout.simple_spinner_item, spinnerList);
        spinnerListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        selectHandler.setAdapter(spinnerListAdapter);
        selectHandler.setSelection(selected);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_head_count);

        // Toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.head_count);

        backendAPI = new BackendAPI(getApplicationContext());
        // Gets no comment: it only passes retry parameters to BackendAPI.
        backendAPI.setRetryPolicyParameters(3000, 2, 0.5F);

        ViewGroup contentView = findViewById(android.R.id.content);

        // The content view is passed only for layout parameters (attachToRoot is false); the
        // layout is attached later by whichever dialog shows it.
        propsSelectionLayout = (ConstraintLayout)LayoutInflater.from(this).inflate(
                R.layout.head_count_props_select, contentView, false);
        locationSelect = propsSelectionLayout.findViewById(R.id.locationSelect);
        locationSaveSelect = propsSelectionLayout.findViewById(R.id.locationSaveSelect);
        shiftSelect = propsSelectionLayout.findViewById(R.id.shiftSelect);
        shiftSaveSelect = propsSelectionLayout.findViewById(R.id.shiftSaveSelect);
        checkedToggleId = R.id.noFilterTab;

        // The base builder carries a Cancel button and the shared dismiss handling; both open
        // methods replace the dismiss listener with their own.
        propsSelectionDialog = new AlertDialog.Builder(this)
                .setView(propsSelectionLayout)
                .setNegativeButton(R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        propsSelectionOnDismiss();
                    }
                });

        noEmployeesLabel = findViewById(R.id.noEmployeesLabel);
        noEmployeesLabel.setVisibility(View.GONE);

        activity = this;

        RadioGroup filterToggles = findViewById(R.id.headCountFilterToggels);
        // ToggleButtons do not uncheck each other inside a RadioGroup, so this marks only the
        // child matching checkedId. Every child must be a ToggleButton for the cast to succeed.
        filterToggles.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < group.getChildCount(); i++)
                {
                    ToggleButton view = (ToggleButton)group.getChildAt(i);
                    view.setChecked(view.getId() == checkedId);
                }
            }
        });
        setFilterClickListener(R.id.noFilterTab, null);
        setFilterClickListener(R.id.presentOnlyTab, true);
        setFilterClickListener(R.id.notPresentOnlyTab, false);

        fab = findViewById(R.id.personFloatingRefreshButton);
        fabProgressBar = findViewById(R.id.fabProgressBar);
        fabProgressBar.setVisibility(View.INVISIBLE);
        // In save mode, only persons whose getPersonSw() is true are sent, each as person,
        // condition, is_present and notes. An unknown condition and missing notes are sent as JSON
        // null. Outside save mode a click reloads.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fabProgressBar.setVisibility(View.VISIBLE);
                if (isSaveMode) {
                    JSONArray headCountData = new JSONArray();
                    boolean hasActivePersons = false;
                    for (Person person : adapter.getList()) {
                        if (!person.getPersonSw())
                            continue;

                        JSONObject personJson = new JSONObject();
                        try {
                            personJson.put("person", person.getId());
                            personJson.put("condition", person.getCondition() == Person.CONDITION_UNKNOWN ? JSONObject.NULL : person.getCondition());
                            personJson.put("is_present", person.getPersonPresent());
                            personJson.put("notes", person.getNotes() == null ? JSONObject.NULL : person.getNotes());
                        } catch (JSONException e) {
                            Sentry.captureException(e);
                        }
                        headCountData.put(personJson);
                        if (person.getPersonPresent())
                            hasActivePersons = true;
                    }

                    // With no flagged persons the array is empty, so the click only hides the
                    // progress bar and sends nothing.
                    if (headCountData.length() == 0) {
                        fabProgressBar.setVisibility(View.INVISIBLE);
                        return;
                    }

                    // If at least one sent person is present, the user picks a location and shift
                    // first; otherwise the changes go out with both props null.
                    if (hasActivePersons) {
                        openSaveDialog(headCountData);
                    } else {
                        sendChanges(null, null, headCountData);
                    }
                } else {
                    getData();
                }
            }
        });

        loadingDialog = new AlertDialog.Builder(this)
                .setView(R.layout.loading_dialog)
                .create();

        // Recycler View
        recyclerView = findViewById(R.id.headCountRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        adapter = new HeadCountAdapter(this);
        // The adapter flips the button between save and reload through this callback.
        adapter.setListener(new HeadCountAdapter.HeadCountListener() {
            @Override
            public void saveModeChanged(boolean saveMode) {
                setFabMode(saveMode);
            }
        });
        recyclerView.setAdapter(adapter);

        // Initial load; it needs the dialogs, spinners, button and adapter created above.
        getData();
    }


    /**
     * Stores the menu so getData can reveal the filter and search items later. The SearchView
     * refilters on every text change and shows noEmployeesLabel when no row matches.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Setup options menu
        getMenuInflater().inflate(R.menu.head_count, menu);
        optionsMenu = menu;

        propsFilterMenuItem = menu.findItem(R.id.headCountFilter);

        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.headCountSearch);
        SearchView searchView = (SearchView)searchMenuItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setQueryHint(getString(R.string.search_person));

        // Search
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning true consumes the submit, so nothing beyond the live filtering
                // happens.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (adapter != null) {
                    // The search text is kept so later toggle or spinner changes filter with it
                    // too.
                    searchTerm = newText;
                    adapter.filter(newText, presentFilter, locationFilter, shiftFilter);
                    noEmployeesLabel.setVisibility(adapter.getItemCount() <= 0 ? View.VISIBLE : View.GONE);
                }
                return true;
            }
        });

        // Return true for menu action to be displayed
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Gets no comment: it only resets the title before the superclass resume.
        setTitle(R.string.head_count);
        super.onResume();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Shows the filter spinners and hides the save pair. OK stores the chosen ids (null for "none
     * selected") and refilters. Clear filter resets both filters and spinners. The dialog is not
     * cancelable and its Cancel button is hidden, so OK or Clear filter must close it. Clear
     * filter is shown only while a location or shift filter is set.
     */
    public void openPropsFilterDialog(MenuItem item) {
        // Open dialog
        locationSelect.setVisibility(View.VISIBLE);
        locationSaveSelect.setVisibility(View.GONE);
        shiftSelect.setVisibility(View.VISIBLE);
        shiftSaveSelect.setVisibility(View.GONE);

        final AlertDialog dialog = propsSelectionDialog
                .setTitle(R.string.personnel_hc_filter_title)
                .setIcon(R.drawable.ic_filter_list_black_24dp)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        locationFilter = ((SpinnerObject) locationSelect.getSelectedItem()).id;
                        shiftFilter = ((SpinnerObject) shiftSelect.getSelectedItem()).id;
                        adapter.filter(searchTerm, presentFilter, locationFilter, shiftFilter);
                    }
                })
                .setNeutralButton(R.string.clear_filter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        locationFilter = null;
                        shiftFilter = null;
                        locationSelect.setSelection(0);
                        shiftSelect.setSelection(0);
                        adapter.filter(searchTerm, presentFilter, locationFilter, shiftFilter);
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        propsSelectionOnDismiss();
                    }
                })
                .setCancelable(false)
                .create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.GONE);
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setVisibility(
                locationFilter == null && shiftFilter == null ? View.GONE: View.VISIBLE);
    }

    /**
     * Shows the save spinners reset to "none selected", with OK disabled until both have a real
     * choice. OK sends the given data with the chosen ids. Cancel stays visible and dismisses
     * without sending, and the dismiss handler also hides the progress bar.
     */
    public void openSaveDialog(final JSONArray data) {
        // Open dialog
        locationSaveSelect.setVisibility(View.VISIBLE);
        locationSelect.setVisibility(View.GONE);
        locationSaveSelect.setSelection(0);
        shiftSaveSelect.setVisibility(View.VISIBLE);
        shiftSelect.setVisibility(View.GONE);
        shiftSaveSelect.setSelection(0);

        final AlertDialog dialog = propsSelectionDialog
                .setTitle(R.string.personnel_hc_select_props_title)
                .setIcon(R.drawable.ic_save_white_24dp)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendChanges(((SpinnerObject)locationSaveSelect.getSelectedItem()).id,
                                ((SpinnerObject)shiftSaveSelect.getSelectedItem()).id, data);
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        locationSaveSelect.setOnItemSelectedListener(null);
                        shiftSaveSelect.setOnItemSelectedListener(null);
                        propsSelectionOnDismiss();
                    }
                })
                .setCancelable(false)
                .create();
        // The spinner listeners are set after create() so they can capture this dialog; the
        // dismiss listener removes them so a later filter dialog does not run save checks.
        locationSaveSelect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                onItemSelectedForSave(dialog);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
        shiftSaveSelect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                onItemSelectedForSave(dialog);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
        dialog.show();
        // Both save spinners start at "none selected", so OK begins disabled; later spinner
        // selections re-evaluate it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        // The reused builder may still carry the Clear filter button from an earlier filter
        // dialog, so it is hidden here.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setVisibility(View.GONE);
    }

    /**
     * Sets both on and off text to the label followed by the count in parentheses, so a count of
     * 12 gives "<label> (12)". Unchecking this button and then re-checking checkedToggleId
     * refreshes the shown text and keeps only the active toggle checked.
     */
    public void setFilterButtonLabel(int id, int labelResId, int count) {
        RadioGroup filterToggles = findViewById(R.id.headCountFilterToggels);
        ToggleButton button = filterToggles.findViewById(id);
        String name = String.format("%s (%d)", activity.getString(labelResId), count);
        button.setTextOff(name);
        button.setTextOn(name);
        button.setChecked(false);

        ((ToggleButton)filterToggles.findViewById(checkedToggleId)).setChecked(true);
    }

    /**
     * Relabels all three presence toggles with their counts.
     */
    public void updateFilterLabels(int allCount, int presentCount, int notPresentCount) {
        setFilterButtonLabel(R.id.noFilterTab, R.string.person_all, allCount);
        setFilterButtonLabel(R.id.presentOnlyTab, R.string.person_present_filter, presentCount);
        setFilterButtonLabel(R.id.notPresentOnlyTab, R.string.person_not_present, notPresentCount);
    }
}
