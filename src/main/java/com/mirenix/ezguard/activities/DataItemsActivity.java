/*
 * Loads data items from the backend and shows them in two tabs, open and closed, each with a
 * count. The showAssigned extra picks between notifications and assignments. initList runs the
 * first fetch and, on success, builds TasksViewModesPagerAdapter and wires up the tabs and the
 * type spinner. Later refreshes go through updateExistingList, started by resume, the floating
 * button or a STATUS_UPDATE_RECEIVED local broadcast, and they only swap the adapter's items. The
 * filter state lives in the activity (spinnerItem, searchString, unreadOnly) and is read by the
 * adapter's applyFilter, which recounts and broadcasts the filtered list locally as
 * DATA_ITEMS_LIST_UPDATED. Until the first fetch succeeds mSectionsPagerAdapter is null, and
 * several callbacks treat that null as "not loaded yet".
 */
package com.mirenix.ezguard.activities;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.LayoutDirection;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mirenix.ezguard.BackendAPI;
import com.mirenix.ezguard.R;
import com.mirenix.ezguard.data.UTCDateAdapter;
import com.mirenix.ezguard.data.entities.DataItem;
import com.mirenix.ezguard.fragments.DataItemsFragment;
import com.mirenix.ezguard.utils.LocaleUtils;

import io.sentry.core.Sentry;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DataItemsActivity extends EnvValidationWrapperActivity implements AdapterView.OnItemSelectedListener {

    /**
     * List mode from the showAssigned extra: 0 (the default) for notifications, 1 for assignments.
     * It is sent as the is_assigned query value and also picks the title and the notification to
     * cancel; any other value leaves both untouched.
     */
    private Integer isAssigned;

    /**
     * Held so that anonymous listeners can pass this activity as a Context or as the spinner
     * listener.
     */
    private DataItemsActivity activity;
    /**
     * One loading dialog is reused for the first load and for refreshes that ask for it.
     * Dismissing it before any data arrived closes the activity, as set up in onCreate.
     */
    private AlertDialog loadingDialog;
    /**
     * Stays null until the first successful fetch. The search listener, updateExistingList and the
     * retry dialog test it to tell the first load from a refresh.
     */
    private TasksViewModesPagerAdapter mSectionsPagerAdapter;
    private BackendAPI backendAPI;
    private BroadcastReceiver statusUpdateRcvReceiver;
    /**
     * Selected spinner position: 0 means every type, and 1 to 5 match the type codes mapped in
     * applyFilter.
     */
    private int spinnerItem = 0;
    /**
     * Case-sensitive title filter; null means no search has been entered.
     */
    private String searchString;
    private boolean unreadOnly = false;

    FloatingActionButton floatingActionButton;


    @Override
    protected void attachBaseContext(Context newBase) {
        // Hands the superclass the context returned by LocaleUtils.onAttach instead of the raw
        // one, so resources resolve through that context.
        super.attachBaseContext(LocaleUtils.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_items);

        ActionBar actionBar = getSupportActionBar();
        // The Up arrow appears only when another activity sits below this one in the task;
        // onSupportNavigateUp then just finishes.
        actionBar.setDisplayHomeAsUpEnabled(!isTaskRoot());

        // A missing extra falls back to 0, the notifications mode.
        this.isAssigned = getIntent().getIntExtra("showAssigned", 0);

        activity = this;

        loadingDialog = new AlertDialog.Builder(this)
            .setView(R.layout.loading_dialog)
            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // A dismissal that happens before initList has built the adapter leaves
                    // nothing to show, so the activity closes. This covers both the user
                    // cancelling the dialog and the Close button of the error dialog.
                    if (mSectionsPagerAdapter == null) {
                        finish();
                    }
                }
            })
            .create();
        loadingDialog.show();

        backendAPI = new BackendAPI(getApplicationContext());
        // Passes 60 * 1000 (60 000 ms), 1 and 0.5f to BackendAPI's retry settings; they apply to
        // every request this activity sends through this instance.
        backendAPI.setRetryPolicyParameters(60 * 1000, 1, 0.5f);

        floatingActionButton = findViewById(R.id.data_items_fab);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A forced refresh that shows the loading dialog and the error dialog. Before the
                // first load it does nothing, because updateExistingList skips when the adapter is
                // null.
                updateExistingList(true);
            }
        });

        // The pager and tabs are built only inside the success callback, so the loading dialog
        // stays up until data arrives.
        initList();

        statusUpdateRcvReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Silent refresh: no loading dialog and no error popup for updates that arrive in
                // the background.
                updateExistingList(false);
            }
        };

        // Registered with the local broadcast manager; onDestroy unregisters the same receiver
        // instance.
        LocalBroadcastManager.getInstance(this).registerReceiver(
            statusUpdateRcvReceiver,
            new IntentFilter("STATUS_UPDATE_RECEIVED")
        );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.data_item_menu, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        MenuItem searchMenuItem = menu.findItem(R.id.dataItemSearch);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();

        // Links the search view to this activity's searchable configuration from SearchManager.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setQueryHint(getString(R.string.search_items));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Text entered before the first load is ignored and searchString stays unchanged,
                // because there is no adapter to filter yet.
                if (mSectionsPagerAdapter != null) {
                    searchString = query;
                    mSectionsPagerAdapter.applyFilter();
                }
                // Returning false lets the SearchView carry on with its default submit handling
                // after filtering.
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                // Each text change goes through the submit path, so the list filters as the user
                // types.
                onQueryTextSubmit(newText);
                return true;
            }
        });
        return true;
    }

    @Override
    protected void onDestroy() {
        // The request queue under this class name is torn down first, then the receiver registered
        // in onCreate is removed.
        backendAPI.destroyRequestsQueue(getLocalClassName());
        LocalBroadcastManager.getInstance(this).unregisterReceiver(statusUpdateRcvReceiver);
        super.onDestroy();
    }

    /**
     * Only the filter spinner calls this, and initList registers it after the adapter exists, so
     * mSectionsPagerAdapter is non-null here. Child 0 is the spinner's shown item: its text turns
     * accent-coloured for a type filter and white for "all". The method then stores the position
     * and refilters.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        ((TextView) parent.getChildAt(0)).setTextColor(
            position != 0 ? getResources().getColor((R.color.colorAccent)) : Color.WHITE
        );
        spinnerItem = position;
        mSectionsPagerAdapter.applyFilter();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    protected void onResume() {
        // The title follows the list mode; any other value keeps the title the activity already
        // has.
        switch (isAssigned) {
            case 0:
                setTitle(R.string.notifications);
                break;
            case 1:
                setTitle(R.string.assignments);
                break;
        }
        // Runs on every resume, including the first one right after onCreate, where it does
        // nothing because the adapter is still null.
        updateExistingList(false);
        super.onResume();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Public and taking a View so a layout click attribute can call it. It reads the checkbox
     * state and refilters, so it relies on the first load having built mSectionsPagerAdapter.
     */
    public void onUnreadCheckboxChange(View view) {
        unreadOnly = ((CheckBox) view).isChecked();
        mSectionsPagerAdapter.applyFilter();
    }

    /**
     * Sends a GET to /my_items/ with is_assigned set to the list mode (mode 1 gives
     * /my_items/?is_assigned=1) and hands the JSON object to responseListener. The first error
     * listener restarts the app flow. Each of the other six only offers the retry dialog when
     * showErrorDialog is true, so background refreshes fail silently.
     */
    public void syncList(Response.Listener<JSONObject> responseListener, boolean showErrorDialog) {
        backendAPI.sendRequest(Request.Method.GET,
            String.format("/my_items/?is_assigned=%s", isAssigned),
            true,
            false,
            null,
            responseListener,
            new BackendAPI.RequestErrorListener() {
                @Override
                public void onError(VolleyError error, Integer errCode) {
                    // Starts LauncherActivity when this is the task root and StartupActivity
                    // otherwise. NEW_TASK together with CLEAR_TASK drops this activity and
                    // everything under it.
                    activity.startActivity(
                        new Intent(
                            activity,
                            isTaskRoot()
                                ? LauncherActivity.class
                                : StartupActivity.class
                        ).addFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                        )
                    );
                    finish();
                }
            },
            new BackendAPI.RequestErrorListener() {
                @Override
                public void onError(VolleyError error, Integer errCode) {
                    if (showErrorDialog) {
                        showLoadingErrorDialog();
                    }
                }
            },
            new BackendAPI.RequestErrorListener() {
                @Override
                public void onError(VolleyError error, Integer errCode) {
                    if (showErrorDialog) {
                        showLoadingErrorDialog();
                    }
                }
            },
            new BackendAPI.RequestErrorListener() {
                @Override
                public void onError(VolleyError error, Integer errCode) {
                    if (showErrorDialog) {
                        showLoadingErrorDialog();
                    }
                }
            },
            new BackendAPI.RequestErrorListener() {
                @Override
                public void onError(VolleyError error, Integer errCode) {
                    if (showErrorDialog) {
                        showLoadingErrorDialog();
                    }
                }
            },
            new BackendAPI.RequestErrorListener() {
                @Override
                public void onError(VolleyError error, Integer errCode) {
                    if (showErrorDialog) {
                        showLoadingErrorDialog();
                    }
                }
            },
            new BackendAPI.RequestErrorListener() {
                @Override
                public void onError(VolleyError error, Integer errCode) {
                    if (showErrorDialog) {
                        showLoadingErrorDialog();
                    }
                }
            },
            null
        );
    }

    /**
     * First fetch, with the error dialog enabled. On success it sets up everything that needs
     * data: the adapter, pager, tabs, filter spinner, dialog dismissal and notification cleanup.
     */
    private void initList() {
        syncList(
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The adapter constructor calls setItems, which filters and broadcasts right
                    // away. At that point the tabs don't exist yet, so the title update inside it
                    // is skipped.
                    List<DataItem> items = processResponseAndGetObjectsList(response);

                    // Create the adapter that will return a fragment for each of the primary
                    // sections of the activity.
                    mSectionsPagerAdapter = new TasksViewModesPagerAdapter(
                        getSupportFragmentManager(),
                        items
                    );

                    // Set up the ViewPager with the sections adapter.
                    ViewPager viewPager = findViewById(R.id.viewpager);
                    // setupWithViewPager below needs the pager to have its adapter already.
                    viewPager.setAdapter(mSectionsPagerAdapter);

                    TabLayout tabLayout = findViewById(R.id.tab_layout);
                    tabLayout.setVisibility(View.VISIBLE);
                    // In right-to-left layouts the pager is mirrored by rotating it 180 degrees
                    // around the Y axis.
                    if (getResources().getConfiguration().getLayoutDirection() == LayoutDirection.RTL) {
                        viewPager.setRotationY(180);
                    }
                    // Creates one tab per page, titled from getPageTitle, which gives zero counts
                    // at this stage.
                    tabLayout.setupWithViewPager(viewPager);

                    tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                        @Override
                        public void onTabSelected(TabLayout.Tab tab) {
                        }

                        @Override
                        public void onTabUnselected(TabLayout.Tab tab) {
                            // Whenever the user leaves a tab, the bottom bar is restored to full
                            // opacity and its resting position. Hiding and then showing the button
                            // makes it visible again even if it had been hidden.
                            findViewById(R.id.bottomBar).animate().alpha(1).translationY(0);

                            floatingActionButton.hide();
                            floatingActionButton.show();
                        }

                        @Override
                        public void onTabReselected(TabLayout.Tab tab) {
                        }
                    });

                    // Overwrites the zero-count titles with the counts worked out when the adapter
                    // was built.
                    mSectionsPagerAdapter.updateTabTitles();

                    // Spinner labels in position order. Indices 1 to 5 must stay aligned with the
                    // type codes in applyFilter, or the filter will pick the wrong type.
                    String[] tabs = new String[] {
                        getString(R.string.all_items),
                        getString(R.string.route_exceptions),
                        getString(R.string.panic_alerts),
                        getString(R.string.form_submissions),
                        getString(R.string.incident_reports),
                        getString(R.string.events_log)
                    };

                    Spinner filterSpinner = findViewById(R.id.spinner);
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                        activity,
                        R.layout.spinner_data_item,
                        tabs
                    );
                    adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                    filterSpinner.setAdapter(adapter);
                    // The initial selection is set without animation and before the listener is
                    // attached.
                    filterSpinner.setSelection(0, false);
                    filterSpinner.setOnItemSelectedListener(activity);

                    // Dismissed only after mSectionsPagerAdapter is set, so the dismiss listener
                    // does not finish the activity.
                    loadingDialog.dismiss();

                    NotificationManagerCompat notificationManagerCompat =
                        NotificationManagerCompat.from(activity);
                    // Cancels the notification id tied to the current mode (7777 for mode 0, 6666
                    // for mode 1), since its list is now on screen.
                    switch (isAssigned) {
                        case 0:
                            notificationManagerCompat.cancel(7777);
                            break;
                        case 1:
                            notificationManagerCompat.cancel(6666);
                            break;
                    }
                }
            },
            true
        );
    }

    /**
     * First sends the unread-notification and active-assignment counts from the response as an
     * ITEM_COUNTS_UPDATE local broadcast. Then it turns each element of the "data" array into a
     * DataItem with Gson, reading Date fields through UTCDateAdapter.
     */
    private List<DataItem> processResponseAndGetObjectsList(JSONObject response) {
        try {
            Intent intent = new Intent();
            intent.setAction("ITEM_COUNTS_UPDATE");
            intent.putExtra("notAssignedCount", response.getInt("unread_notifs_count"));
            intent.putExtra("assignedCount", response.getInt("active_assigned_count"));
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        } catch (JSONException e) {
            // A missing or non-integer count skips the whole counts broadcast but does not stop
            // the item parsing below; the exception is only reported to Sentry.
            Sentry.captureException(e);
        }

        Gson gson = new GsonBuilder()
            .registerTypeAdapter(Date.class, new UTCDateAdapter())
            .create();
        // Converts the org.json object into a Gson tree by going through its string form.
        JsonObject responseData = JsonParser.parseString(response.toString()).getAsJsonObject();
        JsonArray items = responseData.getAsJsonArray("data");

        // Keeps the order of the response array, and an empty array gives an empty list. It is an
        // ArrayList, which the Parcelable cast in applyFilter depends on.
        List<DataItem> filteredItems = new ArrayList<>();

        for (JsonElement item : items) {
            filteredItems.add(gson.fromJson(item.getAsJsonObject(), DataItem.class));
        }

        return filteredItems;
    }

    /**
     * Close only dismisses the loading dialog, which also closes the activity if nothing has
     * loaded yet. Try again repeats the first load when the adapter is missing, or otherwise runs
     * a refresh that shows the loading dialog.
     */
    private void showLoadingErrorDialog() {
        new AlertDialog.Builder(DataItemsActivity.this)
            .setTitle(R.string.loading_failed)
            .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    loadingDialog.dismiss();
                }
            })
            .setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mSectionsPagerAdapter == null) {
                        initList();
                    } else {
                        updateExistingList(true);
                    }
                }
            })
            .create()
            .show();
    }

    /**
     * Does nothing before the first load. Otherwise it refetches, swaps the items in place
     * (keeping the pager and tabs) and reapplies the current filters.
     */
    private void updateExistingList(final boolean showLoading) {
        if (mSectionsPagerAdapter != null) {
            if (showLoading) {
                // The dialog is shown and dismissed only when showLoading is true, so a silent
                // refresh never touches it.
                loadingDialog.show();
            }
            syncList(
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mSectionsPagerAdapter.setItems(processResponseAndGetObjectsList(response));
                        mSectionsPagerAdapter.applyFilter();
                        if (showLoading) {
                            loadingDialog.dismiss();
                        }
                    }
                },
                showLoading
            );
        }
    }

    /**
     * A two-page pager (open, closed) whose page fragments are built from the full item list. The
     * filtered list travels separately by broadcast, and ongoing/done hold the counts shown in the
     * tab titles.
     */
    public class TasksViewModesPagerAdapter extends FragmentStatePagerAdapter {

        private List<DataItem> items = new ArrayList<>();
        /**
         * Counts from the most recent applyFilter: status 0 counts as done, and any other status
         * counts as ongoing.
         */
        private Integer ongoing = 0;
        private Integer done = 0;

        TasksViewModesPagerAdapter(
            FragmentManager fm,
            List<DataItem> items
        ) {
            super(fm);
            setItems(items);
        }

        /**
         * Rebuilds the filtered list and the counts from the activity's spinner, search and unread
         * state. With no filter active, the whole list is used as it is. Otherwise an item stays
         * only if its type matches the spinner (or the spinner is 0), its title contains the
         * search text, and, when unreadOnly is set, it is unread. Example: spinner 2, no search
         * and unreadOnly false keep only "panic" items; with two at status 0 and one at status 3,
         * the tabs read 1 open and 2 closed.
         */
        void applyFilter() {
            List<DataItem> filteredItems = new ArrayList<>();
            // The counters restart on each pass so they reflect only the items kept.
            done = ongoing = 0;
            // no filter ─ return all
            if (
                searchString == null &&
                spinnerItem == 0 &&
                ! unreadOnly
            ) {
                for (DataItem item : items) {
                    if (item.status == 0) {
                        ++done;
                    } else {
                        ++ongoing;
                    }
                }
                // Passes the adapter's own list instead of a copy.
                filteredItems = items;
            // filters present
            } else {
                for (DataItem item : items) {
                    // an unrecognized type matches no type filter
                    int listFilterOption = 0;
                    switch (item.type) {
                        case "routeExc":
                            listFilterOption = 1;
                            break;
                        case "panic":
                            listFilterOption = 2;
                            break;
                        case "formSub":
                            listFilterOption = 3;
                            break;
                        case "incident":
                            listFilterOption = 4;
                            break;
                        case "eventLog":
                            listFilterOption = 5;
                            break;
                    }
                    // All three conditions must hold; a filter that is not set (spinner 0, null
                    // search, unreadOnly false) lets every item through for that condition.
                    if (
                        (
                            spinnerItem == 0 ||
                            listFilterOption == spinnerItem
                        ) &&
                        (
                            searchString == null ||
                            item.title.contains(searchString)
                        ) &&
                        (
                            ! unreadOnly ||
                            ! item.isRead
                        )
                    ) {
                        filteredItems.add(item);
                        if (item.status == 0) {
                            ++done;
                        } else {
                            ++ongoing;
                        }
                    }
                }
            }
            updateTabTitles();
            Intent intent = new Intent();
            intent.setAction("DATA_ITEMS_LIST_UPDATED");
            // The cast needs the list to be an ArrayList of Parcelable items. In the no-filter
            // branch the list given to setItems is passed on as it is, so it must be an ArrayList
            // too.
            intent.putParcelableArrayListExtra("items", (ArrayList<? extends Parcelable>) filteredItems);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }

        /**
         * Writes the current counts into the first two tabs, upper-cased in the default locale. It
         * does nothing while those tabs are missing, as during the constructor call before
         * setupWithViewPager.
         */
        void updateTabTitles() {
            TabLayout tabLayout = findViewById(R.id.tab_layout);
            if (tabLayout != null) {
                TabLayout.Tab tab0 = tabLayout.getTabAt(0),
                    tab1 = tabLayout.getTabAt(1);
                if (tab0 != null && tab1 != null) {
                    Locale locale = Locale.getDefault();
                    tab0.setText(
                        getString(
                            R.string.open_processing,
                            ongoing
                        ).toUpperCase(locale)
                    );
                    tab1.setText(
                        getString(
                            R.string.closed_count,
                            done
                        ).toUpperCase(locale)
                    );
                }
            }
        }

        /**
         * Replaces the list and refilters at once, which also refreshes the tab titles and sends
         * the broadcast.
         */
        void setItems(List<DataItem> items) {
            this.items = items;
            applyFilter();
        }

        @Override
        public Fragment getItem(int position) {
            // Each page fragment gets the full, unfiltered item list together with its position.
            return DataItemsFragment.newInstance(items, position);
        }

        @Override
        public int getCount() {
            // Always two pages, matching the two titled tabs.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Locale locale = Locale.getDefault();
            switch (position) {
                case 0:
                    // These titles always use a count of 0; updateTabTitles replaces them with the
                    // real counts.
                    return getString(R.string.open_processing, 0).toUpperCase(locale);
                case 1:
                    return getString(R.string.closed_count, 0).toUpperCase(locale);
            }
            return null;
        }
    }
}
