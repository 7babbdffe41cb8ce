/*
 * Shows stored broadcast messages in a searchable list. The list is reloaded from the database on
 * a background HandlerThread when the activity is created or resumed, when the unread checkbox
 * changes, or when a local "NEW_BROADCAST_MESSAGE_RECEIVED" broadcast arrives. getMessages posts
 * the query to dbActionsHandler and passes the result back to the UI thread. There the adapter
 * stores it and reruns its filter with the current searchString, so a reload keeps whatever the
 * user typed. Tapping a row opens BroadcastMessageActivity with that message's id. The thread and
 * the receiver are created in onCreate and released in onDestroy.
 */
package com.mirenix.ezguard.activities;

import android.app.Activity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mirenix.ezguard.App;
import com.mirenix.ezguard.R;
import com.mirenix.ezguard.data.entities.BroadcastMessage;
import com.mirenix.ezguard.utils.LocaleUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class BroadcastMessagesListActivity extends EnvValidationWrapperActivity {

    /**
     * Holds a reference to this activity so the anonymous click listener can pass it as the
     * Intent's context.
     */
    private BroadcastMessagesListActivity activity;
    /**
     * Last query typed into the search view. It stays null until the user types, and a null value
     * makes ItemFilter return every message unfiltered.
     */
    private String searchString;
    protected MessagesListAdapter messagesAdapter;
    private BroadcastReceiver messageRcvReceiver;

    private HandlerThread dbActionsHandlerThread;
    private Handler dbActionsHandler;

    /**
     * Chooses which DAO query getMessages runs and which subtitle it shows. Only
     * onUnreadCheckboxChange changes it.
     */
    private boolean showsUnreadOnly = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Passes the base context through LocaleUtils.onAttach first, so the activity's resources
        // come from the context that call returns.
        super.attachBaseContext(LocaleUtils.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_broadcast_messages);
        // requireNonNull throws if the theme supplies no action bar, and the next line relies on
        // this check.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setSubtitle(null);

        // A dedicated looper thread keeps database queries off the main thread and runs posted
        // queries one at a time, in posting order.
        dbActionsHandlerThread = new HandlerThread("dbActionsHandlerThread");
        dbActionsHandlerThread.start();
        dbActionsHandler = new Handler(dbActionsHandlerThread.getLooper());

        activity = this;
        // Any new-message broadcast reloads the whole list rather than inserting the single
        // message.
        messageRcvReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                getMessages();
            }
        };

        LocalBroadcastManager.getInstance(this).registerReceiver(messageRcvReceiver,
            new IntentFilter("NEW_BROADCAST_MESSAGE_RECEIVED"));

        messagesAdapter = new MessagesListAdapter(this, R.layout.push_message_item);

        ListView pushMsgsList = findViewById(R.id.messagesList);
        pushMsgsList.setAdapter(messagesAdapter);
        // The empty label also appears when a search matches nothing, because getCount reports the
        // filtered size.
        pushMsgsList.setEmptyView(findViewById(R.id.noMessagesLabel));

        pushMsgsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
                // The position indexes the filtered list through the adapter's getItem, so it
                // always matches the row the user sees.
                BroadcastMessage selectedMsg = (BroadcastMessage) parent.getItemAtPosition(position);

                Intent msgDetailIntent = new Intent(activity, BroadcastMessageActivity.class);
                msgDetailIntent.putExtra("id", selectedMsg.id);

                startActivity(msgDetailIntent);
            }
        });

        // On first start onResume also calls getMessages, so two queries are posted back to back.
        getMessages();
    }

    @Override
    protected void onResume() {
        setTitle(R.string.messages);
        getMessages();
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.messages, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView sv = (SearchView) menu.findItem(R.id.search).getActionView();

        sv.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName())
        );
        sv.setQueryHint(getString(R.string.search_messages));
        // Every change to the search text goes through onQueryTextSubmit, which stores the query
        // and filters immediately.
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener(){

            @Override
            public boolean onQueryTextSubmit(String query) {
                searchString = query;
                messagesAdapter.getFilter().filter(searchString);
                // Returning false lets the SearchView also carry out its default submit action.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Clearing the box passes "", which is not null, and contains("") matches every
                // message, so the full list comes back.
                onQueryTextSubmit(newText);
                return true;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops broadcasts from triggering reloads after destroy. quitSafely
        // lets queries that are already due finish before the looper stops.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageRcvReceiver);
        dbActionsHandlerThread.quitSafely();
        super.onDestroy();
    }


    /**
     * Updates the subtitle at once on the calling thread, then loads asynchronously. The list
     * shows the old data until the query's result reaches the adapter.
     */
    public void getMessages() {
        if (showsUnreadOnly) {
            Objects.requireNonNull(getSupportActionBar()).setSubtitle(R.string.unread_only_are_shown);
        } else {
            getSupportActionBar().setSubtitle(null);
        }

        // The query runs on dbActionsHandler's thread. The result is handed to runOnUiThread
        // because the adapter and its views must be changed on the main thread.
        dbActionsHandler.post(new Runnable() {
           public void run() {
               // get messages from DB in background, then update UI
               final List<BroadcastMessage> msgs;

               if (showsUnreadOnly) {
                   msgs = App.getDatabase(getApplicationContext()).broadcastMessageDao().getUnreadMessages();
               } else {
                   msgs = App.getDatabase(getApplicationContext()).broadcastMessageDao().getAllMessages();
               }

               runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       // Replaces the adapter's source list and reruns the current search, so the
                       // new data appears already filtered.
                       messagesAdapter.setMessages(msgs);
                   }
               });
           }
        });
    }

    /**
     * Casts the passed view to a CheckBox. Its checked state becomes the unread-only flag, and the
     * list is reloaded.
     */
    public void onUnreadCheckboxChange(View checkboxView) {
        boolean checked = ((CheckBox) checkboxView).isChecked();
        showsUnreadOnly = checked;
        getMessages();
    }


    // list adapter for displaying messages
    private class MessagesListAdapter extends ArrayAdapter<BroadcastMessage> {

        /**
         * The activity whose layout inflater builds new rows.
         */
        Activity activity;
        int layoutResId;
        /**
         * messages is the full list from the last load, and filteredMessages is what the list
         * shows. getCount and getItem read only filteredMessages, so ArrayAdapter's own item
         * storage stays empty.
         */
        private List<BroadcastMessage> messages = new ArrayList<>();
        private List<BroadcastMessage> filteredMessages = new ArrayList<>();
        /**
         * Formats timestamps with a full date and a short time in the locale that is current when
         * the adapter is built.
         */
        private DateFormat dateFormat;
        private ItemFilter mFilter = new ItemFilter();

        MessagesListAdapter(Activity activity, int layoutResId) {
            super(activity, layoutResId);
            this.activity = activity;
            this.layoutResId = layoutResId;
            dateFormat = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT);
        }

        /**
         * Stores the list reference without copying it. Filtering runs asynchronously, so the
         * shown rows change only when publishResults runs.
         */
        void setMessages(List<BroadcastMessage> msgs) {
            messages = msgs;
            mFilter.filter(searchString);
        }

        @Override
        public int getCount() {
            return filteredMessages.size();
        }

        @NonNull
        @Override
        public Filter getFilter() {
            return mFilter;
        }

        @Override
        public BroadcastMessage getItem(int position) {
            return filteredMessages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so a row's id changes whenever the filter or the data
            // changes.
            return position;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View rowView = convertView;
            MessageHolder holder;

            // View-holder pattern: findViewById runs only when a row is first inflated, and
            // recycled rows reuse the cached holder from their tag.
            if (rowView == null) {
                LayoutInflater inflater = activity.getLayoutInflater();
                rowView = inflater.inflate(this.layoutResId, parent, false);

                holder = new MessageHolder();
                holder.titleView = rowView.findViewById(R.id.msgTitle);
                holder.contentView = rowView.findViewById(R.id.msgContent);
                holder.timestampView = rowView.findViewById(R.id.msgTimestamp);
                holder.readIcon = rowView.findViewById(R.id.read);

                rowView.setTag(holder);
            } else {
                holder = (MessageHolder) rowView.getTag();
            }

            BroadcastMessage message = this.getItem(position);

            // requireNonNull throws on a null entry in the filtered list instead of failing later
            // on a field access.
            holder.titleView.setText(Objects.requireNonNull(message).title);
            holder.contentView.setText(message.message);
            holder.timestampView.setText(dateFormat.format(message.timestamp));
            // The read flag picks both the icon and the text colour: read messages get the drafts
            // icon and secondary_text_dark text, unread ones get the unread icon and white text.
            holder.readIcon.setImageDrawable(message.read
                    ? getDrawable(R.drawable.ic_drafts_black_24dp)
                    : getDrawable(R.drawable.ic_message_unread_24dp));

            holder.titleView.setTextColor(getResources().getColor(
                message.read ? android.R.color.secondary_text_dark : R.color.colorWhite));
            holder.contentView.setTextColor(getResources().getColor(
                message.read ? android.R.color.secondary_text_dark : R.color.colorWhite));
            holder.timestampView.setTextColor(getResources().getColor(
                message.read ? android.R.color.secondary_text_dark : R.color.colorWhite));

            return rowView;
        }

        /**
         * Caches one row's child views. It is stored as the row's tag so recycled rows skip the
         * lookups.
         */
        private class MessageHolder {
            TextView titleView;
            TextView contentView;
            TextView timestampView;
            ImageView readIcon;
        }


        /**
         * Filter runs performFiltering on a worker thread and publishResults on the UI thread. So
         * only publishResults touches filteredMessages and notifies the list.
         */
        private class ItemFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();

                // With no query, the full messages list itself, not a copy, becomes the result.
                if (constraint == null) {
                    results.values = messages;
                    results.count = messages.size();
                }

                else {
                    // Matching ignores case by lowercasing both sides in the default locale. For
                    // example, the query "Fire" becomes "fire" and keeps a message titled "Fire
                    // drill" or sent by "fireteam".
                    String filterString = constraint.toString().toLowerCase();
                    final List<BroadcastMessage> list = messages;

                    final List<BroadcastMessage> nlist = new ArrayList<>();

                    for (BroadcastMessage message : list) {
                        // A message is kept if its title, body or sender contains the query, and
                        // skipped only when none of the three does.
                        if (!message.title.toLowerCase().contains(filterString)
                            && !message.message.toLowerCase().contains(filterString)
                            && !message.sentBy.toLowerCase().contains(filterString)
                        ) {
                            continue;
                        }

                        nlist.add(message);
                    }

                    results.values = nlist;
                    results.count = nlist.size();
                }

                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Swaps in the new visible list, and notifyDataSetChanged makes the ListView
                // redraw from it.
                filteredMessages = (ArrayList) results.values;
                notifyDataSetChanged();
            }
        }
    }
}
