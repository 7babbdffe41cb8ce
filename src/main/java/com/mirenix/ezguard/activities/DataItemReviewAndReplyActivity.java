/*
 * Opens one item named by the intent's "token" extra: a GET to the backend fills the item, its
 * option lists and flags, clears related notifications, and only then builds the pager. The pager
 * shows a review tab, plus a reply tab for assigned items, which gets the parsed data at creation.
 * saveUpdate posts the reply as JSON and closes the screen on success. Back and Up both pass
 * through confirmExit, which asks before leaving only when setItemChanged(true) has been called.
 */
package com.mirenix.ezguard.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.GsonBuilder;
import com.mirenix.ezguard.BackendAPI;
import com.mirenix.ezguard.Helpers;
import com.mirenix.ezguard.R;
import com.mirenix.ezguard.data.UTCDateAdapter;
import com.mirenix.ezguard.data.entities.DataItem;
import com.mirenix.ezguard.data.entities.SpinnerObject;
import com.mirenix.ezguard.fragments.DataItemReplyFragment;
import com.mirenix.ezguard.fragments.DataItemReviewFragment;
import com.mirenix.ezguard.fragments.MediaAttachmentFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the review and reply pages; the attachment callbacks it must provide are left empty.
 */
public class DataItemReviewAndReplyActivity  extends EnvValidationWrapperActivity
        implements MediaAttachmentFragment.Callbacks {
    /**
     * The {@link androidx.viewpager.widget.PagerAdapter} that will provide
     * fragments for each of the sections. We use a
     * {@link FragmentPagerAdapter} derivative, which will keep every
     * loaded fragment in memory. If this becomes too memory intensive, it
     * may be best to switch to a
     * {@link androidx.fragment.app.FragmentStatePagerAdapter}.
     */
    protected SectionsPagerAdapter pagerAdapter;
    /**
     * The {@link ViewPager} that will host the section contents.
     */
    protected ViewPager viewPager;

    /**
     * Kept so the anonymous listeners and dialogs can reach the activity as a Context and call its
     * methods.
     */
    private DataItemReviewAndReplyActivity activity;
    /**
     * Read once in onCreate; used in both the load and update URLs and handed to the review page.
     */
    private String contentToken;
    private BackendAPI backendAPI;
    /**
     * Null until the load response is parsed; the reply page receives it when the pager creates
     * that page.
     */
    private DataItem loadedItem;
    /**
     * Returned by getCount; the adapter only exists after the load response, which sets this to 1
     * or 2 first, so the initial 2 is never read.
     */
    private Integer tabsToLoad = 2;
    /**
     * Keyed by system status 0, 1 and 2; each list starts with a "none selected" entry whose id is
     * null, followed by the server's options for that status.
     */
    private HashMap<Integer, List<SpinnerObject>> customerStatuses = new HashMap<>();
    /**
     * Same layout: a null-id "none selected" entry first, then the server's positions in response
     * order.
     */
    private List<SpinnerObject> eventLogPositions = new ArrayList<>();
    /**
     * Only changed through setItemChanged; decides whether leaving shows a confirmation dialog.
     */
    private boolean itemChanged = false;
    /**
     * Both this and maxAttachedImages keep these defaults unless the load response supplies them,
     * and are passed to the reply page.
     */
    private boolean signatureRequired = false;
    private int maxAttachedImages = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_item_review_and_reply);

        // The Up arrow appears only when another activity sits below this one in the task.
        getSupportActionBar().setDisplayHomeAsUpEnabled(!isTaskRoot());
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        getSupportActionBar().setSubtitle(getString(R.string.loading));

        backendAPI = new BackendAPI(getApplicationContext());
        // 30 * 1000 * 2 evaluates to 60000; with the two zeros the request is sent once, as the
        // existing comment notes.
        backendAPI.setRetryPolicyParameters(30 * 1000 * 2, 0, 0); // no retries

        activity = this;

        contentToken = getIntent().getStringExtra("token");

        TabLayout tabLayout = findViewById(R.id.tabs);

        // Argument order after the body: the success listener, then seven error listeners, of
        // which only the first differs, then a final null.
        backendAPI.sendRequest(
            Request.Method.GET,
            String.format("/open_item/%s", contentToken),
            true,
            false,
            null,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Declared outside the try so that if parsing fails it stays false and the
                    // pager falls back to the review tab alone.
                    boolean isAssigned = false;

                    // Any missing key throws, skipping every later step in this block, but the
                    // pager below is still built with whatever was set.
                    try {
                        isAssigned = response.getBoolean("is_assigned");
                        signatureRequired = response.getBoolean("signature_required");
                        maxAttachedImages = response.getInt("max_att_images");

                        int notAssignedCount = response.getInt("unread_count");

                        JSONObject data = response.getJSONObject("latest");

                        final GsonBuilder gsonBuilder = new GsonBuilder();
                        // Date fields of the item are parsed through UTCDateAdapter instead of
                        // Gson's default date handling.
                        gsonBuilder.registerTypeAdapter(Date.class, new UTCDateAdapter());

                        loadedItem = gsonBuilder.create().fromJson(data.toString(), DataItem.class);
                        loadedItem.isAssigned = isAssigned;

                        NotificationManagerCompat notificationManager =
                                NotificationManagerCompat.from(activity);
                        // The notification for this item is posted under its item id, so opening
                        // the item removes it.
                        notificationManager.cancel(loadedItem.itemId);

                        // With at most one unread item left, the shared notification for the
                        // matching group, picked by isAssigned, is cleared as well.
                        if (notAssignedCount <= 1) {
                            notificationManager.cancel(isAssigned ? 6666 : 7777);
                        }

                        if (!isAssigned) {
                            Intent intent = new Intent();
                            intent.setAction("STATUS_UPDATE_OPENED");

                            // The count excludes the item just opened but never goes below zero: 3
                            // becomes 2, while 0 stays 0.
                            intent.putExtra("notAssignedCount",
                                            notAssignedCount > 0 ? notAssignedCount - 1 : 0);

                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                        }

                        // Statuses other than 1, 2 and 0 leave the "loading" subtitle in place.
                        switch (loadedItem.status) {
                            case 1:
                                getSupportActionBar().setSubtitle(getString(R.string.status_new));
                                break;
                            case 2:
                                getSupportActionBar().setSubtitle(getString(R.string.status_processing));
                                break;
                            case 0:
                                getSupportActionBar().setSubtitle(getString(R.string.status_closed));
                                break;
                        }

                        JSONArray customerStatusArray =  response.getJSONArray("customer_statuses");

                        // Pre-fills keys 0 to 2 so the loop below can append to the list matching
                        // each entry's system_status.
                        for (int i = 0; i <= 2; i++) {
                            List<SpinnerObject> list = new ArrayList<>();
                            list.add(new SpinnerObject(null, getString(R.string.none_selected)));
                            customerStatuses.put(i, list);
                        }

                        for (int i = 0; i < customerStatusArray.length(); i++) {
                            JSONObject item = (JSONObject) customerStatusArray.get(i);
                            customerStatuses.get(item.getInt("system_status")).add(
                                new SpinnerObject(item.getInt("id"), item.getString("name")
                            ));
                        }

                        JSONArray eventLogPositionsArray = response.getJSONArray("eventlog_positions");

                        // Added before the loop so the placeholder is always the first choice.
                        eventLogPositions.add(new SpinnerObject(null, getString(R.string.none_selected)));

                        for (int i = 0; i < eventLogPositionsArray.length(); i++) {
                            JSONObject item = (JSONObject) eventLogPositionsArray.get(i);
                            eventLogPositions.add(new SpinnerObject(item.getInt("id"), item.getString("name")));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Unassigned items get only the review page; assigned ones also get the reply
                    // page.
                    tabsToLoad = isAssigned ? 2 : 1;
                    // The tab strip is only made visible for assigned items, where there is more
                    // than one page to pick.
                    if (isAssigned) tabLayout.setVisibility(View.VISIBLE);

                    // Built only after parsing so that getItem sees the loaded fields rather than
                    // their defaults.
                    pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

                    viewPager = findViewById(R.id.view_pager);
                    viewPager.setAdapter(pagerAdapter);
                    tabLayout.setupWithViewPager(viewPager);

                    // if the application is RTL then rotate the view pager
                    if (getResources().getConfiguration().getLayoutDirection() ==
                            View.LAYOUT_DIRECTION_RTL) {
                        viewPager.setRotationY(180);
                    }

                    // Hidden on success here, and on failure inside showLoadingErrorDialog.
                    findViewById(R.id.loader).setVisibility(View.GONE);
                }
            },
            new BackendAPI.RequestErrorListener() {
                @Override
                public void onError(VolleyError error, Integer statusCode) {
                    // Clears the whole task and restarts at LauncherActivity if this screen is the
                    // task root, otherwise at StartupActivity.
                    activity.startActivity(
                        new Intent(activity, activity.isTaskRoot()
                                ? LauncherActivity.class : StartupActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    );

                    finish();
                }
            },
            new BackendAPI.RequestErrorListener() {
                @Override
                public void onError(VolleyError error, Integer statusCode) {
                    // This and the next five error listeners all react the same way, with the
                    // load-failure dialog.
                    showLoadingErrorDialog();
                }
            },
            new BackendAPI.RequestErrorListener() {
                @Override
                public void onError(VolleyError error, Integer statusCode) {
                    showLoadingErrorDialog();
                }
            },
            new BackendAPI.RequestErrorListener() {
                @Override
                public void onError(VolleyError error, Integer statusCode) {
                    showLoadingErrorDialog();
                }
            },
            new BackendAPI.RequestErrorListener() {
                @Override
                public void onError(VolleyError error, Integer statusCode) {
                    showLoadingErrorDialog();
                }
            },
            new BackendAPI.RequestErrorListener() {
                @Override
                public void onError(VolleyError error, Integer statusCode) {
                    showLoadingErrorDialog();
                }
            },
            new BackendAPI.RequestErrorListener() {
                @Override
                public void onError(VolleyError error, Integer statusCode) {
                    showLoadingErrorDialog();
                }
            },
            null
        );
    }

    /**
     * Hides the loader and offers only a Close button, which finishes the activity, since no page
     * was built.
     */
    private void showLoadingErrorDialog() {
        findViewById(R.id.loader).setVisibility(View.GONE);

        new AlertDialog.Builder(this)
            .setTitle(R.string.loading_failed)
            .setNegativeButton(
                R.string.close,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }
            ).create().show();
    }

    @Override
    protected void onDestroy() {
        // Hands the backend this activity's local class name when it is destroyed, before the
        // framework teardown.
        backendAPI.destroyRequestsQueue(getLocalClassName());
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Routed through onBackPressed so that Up also asks for confirmation when there are
        // unsaved changes.
        onBackPressed();

        return true;
    }

    /**
     * Save the item upon user submission.
     *
     * @param dataItem DataItem object
     * @param signature String image data
     */
    public void saveUpdate(DataItem dataItem, String signature, List<String> mediaAttachments) {
        // Shown for the whole request; each outcome below dismisses it.
        final AlertDialog loadingDialog = new AlertDialog.Builder(this)
                .setView(R.layout.loading_dialog).create();

        loadingDialog.show();

        JSONObject params = new JSONObject();

        try {
            params.put("status", dataItem.status);
            // Absent values go in as JSONObject.NULL so the key is sent as JSON null; putting a
            // plain null into JSONObject would remove the key instead.
            params.put(
                "customer_status",
                dataItem.customerStatusId != null ? dataItem.customerStatusId : JSONObject.NULL
            );
            params.put(
                "eventlog_position",
                dataItem.eventLogPositionId != null ? dataItem.eventLogPositionId : JSONObject.NULL
            );
            params.put(
                "remarks",
                dataItem.remarks != null ? dataItem.remarks : JSONObject.NULL
            );
            params.put("updated_by", dataItem.updatedBy);

            // The signature key is left out entirely when there is no signature.
            if (signature != null) params.put("signature", signature);

            JSONArray mediaItems = new JSONArray();

            // mediaAttachments must not be null; each string becomes {"data": item, "type": 1},
            // and an empty list sends an empty array.
            for (String item : mediaAttachments) {
                JSONObject JSONItem = new JSONObject();

                JSONItem.put("data", item);
                JSONItem.put("type", 1);

                mediaItems.put(JSONItem);
            }

            params.put("media_items", mediaItems);
        } catch (JSONException e) {
            // On a JSON error the request is still sent with whatever keys were added before the
            // failure.
            e.printStackTrace();
        }

        // POSTs to the same token as the load, so it updates the item this screen opened.
        backendAPI.sendRequest(
            Request.Method.POST,
            String.format("/update_item/%s", contentToken),
            true,
            false,
            params,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Toast.makeText(activity, R.string.update_saved_succ, Toast.LENGTH_LONG).show();

                    // If "active_assigned_items" is missing, only the broadcast is skipped; the
                    // dialog is still dismissed and the activity finished.
                    try {
                        Intent intent = new Intent();
                        intent.setAction("ACTIVE_ASSIGNED_ITEMS_COUNT_CHANGED");

                        intent.putExtra("count", response.getInt("active_assigned_items"));

                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    loadingDialog.dismiss();
                    finish();
                }
            },
            new BackendAPI.RequestErrorListener() {
                @Override
                public void onError(VolleyError error, Integer statusCode) {
                    // Same restart as the load's first error listener; the dialog is dismissed so
                    // it does not outlive the finished activity.
                    activity.startActivity(
                        new Intent(activity, activity.isTaskRoot()
                                ? LauncherActivity.class : StartupActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    );

                    loadingDialog.dismiss();
                    finish();
                }
            },
            new BackendAPI.RequestErrorListener() {
                @Override
                public void onError(VolleyError error, Integer statusCode) {
                    // This and the remaining error listeners only dismiss the dialog, leaving the
                    // user on the screen with their input to retry.
                    loadingDialog.dismiss();
                }
            },
            new BackendAPI.RequestErrorListener() {
                @Override
                public void onError(VolleyError error, Integer statusCode) {
                    loadingDialog.dismiss();
                }
            },
            new BackendAPI.RequestErrorListener() {
                @Override
                public void onError(VolleyError error, Integer statusCode) {
                    loadingDialog.dismiss();
                }
            },
            new BackendAPI.RequestErrorListener() {
                @Override
                public void onError(VolleyError error, Integer statusCode) {
                    loadingDialog.dismiss();
                }
            },
            new BackendAPI.RequestErrorListener() {
                @Override
                public void onError(VolleyError error, Integer statusCode) {
                    loadingDialog.dismiss();
                }
            },
            new BackendAPI.RequestErrorListener() {
                @Override
                public void onError(VolleyError error, Integer statusCode) {
                    loadingDialog.dismiss();
                }
            },
            null
        );
    }

    /**
     * This and the next two callbacks are required by MediaAttachmentFragment.Callbacks but do
     * nothing here.
     */
    @Override
    public void onVideoAttached(File videoFile) {

    }

    @Override
    public void onAttachStarting(View view) {

    }

    @Override
    public void onAttachFinished() {

    }

    /**
     * Stores the flag that confirmExit reads; nothing in this activity resets it.
     */
    public void setItemChanged(boolean itemChanged) {
        this.itemChanged = itemChanged;
    }

    /**
     * Every back press goes through the confirmation check instead of closing at once.
     */
    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * Performs the plain back behaviour with no check, for use once leaving has been decided.
     */
    public void onBackAction() {
        super.onBackPressed();
    }

    /**
     * Leaves at once when nothing changed; otherwise leaves only if the user picks Yes.
     */
    protected void confirmExit() {

        if (!itemChanged) {
            onBackAction();
            return;
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setIcon(R.drawable.ic_warning_dialog_icon)
            .setTitle(R.string.exit_item_dialog_title)
            .setMessage(R.string.exit_item_dialog_message)
            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Logs the choice before leaving.
                    Helpers.EZLog.log(getLocalClassName(), "itm.dlg.exRep", "posBtnClck");
                    onBackAction();
                }
            })
            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only logs; the dialog closes and the activity stays open.
                    Helpers.EZLog.log(getLocalClassName(), "itm.dlg.exRep", "negBtnClck");
                }
            });

        alert.show();
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Created only inside the load response, after the fields it reads are set.
         */
        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Page 0 needs only the token; page 1 gets the parsed item, option lists and flags as
            // they stand when the page is first created.
            switch (position) {
                case 0:
                    return DataItemReviewFragment.newInstance(contentToken);
                case 1:
                    return DataItemReplyFragment.newInstance(
                        loadedItem,
                        customerStatuses,
                        eventLogPositions,
                        signatureRequired,
                        maxAttachedImages
                    );
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            // 1 or 2, so positions beyond 1 are never asked for and the default branch returns
            // null only in theory.
            return tabsToLoad;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same position order as getItem: review first, then the status
            // update.
            switch (position) {
                case 0:
                    return getString(R.string.review);
                case 1:
                    return getString(R.string.update_status);
            }
            return null;
        }

    }
}
