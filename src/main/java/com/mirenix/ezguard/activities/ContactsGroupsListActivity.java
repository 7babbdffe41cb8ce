/*
 * Shows the configured contact groups as an expandable list, and tapping a contact opens its
 * number with a tel: URI. onCreate posts one background load of the groups and emergency contacts,
 * then hands both to the adapter on the UI thread. The adapter puts an extra emergency group first
 * when there are emergency contacts. The loading label serves as the empty view until data
 * arrives; if both lists are empty it is swapped for a "no contacts" label.
 */
package com.mirenix.ezguard.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.mirenix.ezguard.App;
import com.mirenix.ezguard.R;
import com.mirenix.ezguard.data.entities.AppConfigContactEntry;
import com.mirenix.ezguard.data.entities.AppConfigContactsGroup;
import com.mirenix.ezguard.data.entities.AppConfigContactsGroupWithEntries;

import java.util.ArrayList;
import java.util.List;

public class ContactsGroupsListActivity extends EnvValidationWrapperActivity {

    private ContactsGroupsListAdapter contactsGroupsListAdapter;

    /**
     * Kept as a field so onDestroy can quit it. The handler is local because only the one startup
     * load posts to it.
     */
    private HandlerThread dbActionsHandlerThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contacts_groups_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        dbActionsHandlerThread = new HandlerThread("dbActionsHandlerThread");
        dbActionsHandlerThread.start();
        final Handler dbActionsHandler = new Handler(dbActionsHandlerThread.getLooper());

        ExpandableListView contactsGroupsList = findViewById(R.id.contactsGroupsList);
        contactsGroupsListAdapter = new ContactsGroupsListAdapter();
        contactsGroupsList.setAdapter(contactsGroupsListAdapter);
        // The loading label shows while the adapter has no groups, which covers the time before
        // the load finishes.
        contactsGroupsList.setEmptyView(findViewById(R.id.contactsLoading));
        contactsGroupsList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // getChild indexes the sorted entries, the same order getChildView shows, so the
                // tapped row and the dialled number match.
                AppConfigContactEntry selectedEntry = (AppConfigContactEntry) contactsGroupsListAdapter.getChild(groupPosition, childPosition);
                Intent callSupportIntent = new Intent(
                    Intent.ACTION_VIEW, Uri.parse("tel:" + selectedEntry.phoneNumber));
                startActivity(callSupportIntent);
                // Returning false reports the click to the ExpandableListView as not handled.
                return false;
            }
        });

        // Both queries run in one task, so the adapter is updated once, with groups and emergency
        // contacts together.
        dbActionsHandler.post(new Runnable() {
            @Override
            public void run() {
                // get contacts from DB in background, then update UI
                final List<AppConfigContactsGroupWithEntries> contactsGroups = App.getDatabase(
                    getApplicationContext())
                    .appConfigDao().getContactsGroups();

                final List<AppConfigContactEntry> emergencyContacts = App.getDatabase(
                    getApplicationContext())
                    .appConfigDao().getEmergencyContacts();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // updateGroups may insert into the list returned by the DAO, and
                        // notifyDataSetChanged then redraws the groups.
                        contactsGroupsListAdapter.updateGroups(contactsGroups, emergencyContacts);
                        contactsGroupsListAdapter.notifyDataSetChanged();

                        // Only when both lists are empty does the loading label give way to the
                        // "no contacts" message. Otherwise the list has rows and the empty view
                        // stays hidden.
                        if (contactsGroups.size() == 0 && emergencyContacts.size() == 0) {
                            findViewById(R.id.contactsLoading).setVisibility(View.GONE);
                            findViewById(R.id.noContactsFound).setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        setTitle(R.string.contacts_groups);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Quits the looper used by the startup load. quitSafely lets a load that is already due
        // run before it stops.
        dbActionsHandlerThread.quitSafely();
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }


    class ContactsGroupsListAdapter extends BaseExpandableListAdapter {

        private List<AppConfigContactsGroupWithEntries> contactsGroups = new ArrayList<>();
        /**
         * The inflater is fetched when the adapter is built in onCreate, after the activity's
         * context is attached.
         */
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        /**
         * Keeps the given groups list as is. When there are emergency contacts, it inserts one
         * synthetic group at index 0. For example, 3 groups plus 2 emergency contacts give 4
         * groups: position 0 is the emergency group with 2 children, and the others shift down by
         * one.
         */
        void updateGroups(
            List<AppConfigContactsGroupWithEntries> groups,
            List<AppConfigContactEntry> emergencyContacts)
        {
            contactsGroups = groups;

            if (emergencyContacts.size() == 0) {
                return;
            }

            // The group's name is left null. getGroupView never sets a name for the emergency
            // group, so nothing reads it.
            AppConfigContactsGroup emergencyGroup = new AppConfigContactsGroup(0, null);
            emergencyGroup.isEmergencyGroup = true;

            AppConfigContactsGroupWithEntries emergencySocialGroupWithContacts =
                new AppConfigContactsGroupWithEntries();
            emergencySocialGroupWithContacts.group = emergencyGroup;
            emergencySocialGroupWithContacts.contactEntries = emergencyContacts;

            contactsGroups.add(0, emergencySocialGroupWithContacts);
        }

        @Override
        public Object getChild(int groupPosition, int childPosititon) {
            return contactsGroups
                .get(groupPosition)
                .getSortedContactEntries()
                .get(childPosititon);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            AppConfigContactEntry contact = (AppConfigContactEntry) this.getChild(groupPosition, childPosition);

            View v = convertView;
            if (v == null) {
                // A recycled row is reused as is, so every view below is set again on each call.
                v = inflater.inflate(R.layout.contact_entry, null);
            }

            TextView contactNameView = v.findViewById(R.id.contactName);
            // A null or empty name hides the name line, leaving only the number.
            if (contact.name == null || contact.name.equals("")) {
                contactNameView.setVisibility(View.GONE);
            } else {
                // a recycled row may have had its name hidden
                contactNameView.setVisibility(View.VISIBLE);
                contactNameView.setText(contact.name);
            }

            TextView contactPhoneNumberView = v.findViewById(R.id.contactPhoneNumber);
            contactPhoneNumberView.setText(contact.phoneNumber);

            return v;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return contactsGroups
                .get(groupPosition)
                .getSortedContactEntries().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return contactsGroups
                .get(groupPosition)
                .group;
        }

        @Override
        public int getGroupCount() {
            return contactsGroups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public int getGroupTypeCount() {
            // Two group view types keep recycling within one layout. getGroupView inflates only
            // when convertView is null, so it relies on getting back a row of the same type.
            return 2;
        }

        @Override
        public int getGroupType(int groupPosition) {
            // Returns 1 for the emergency group and 0 for others. Both values must stay below
            // getGroupTypeCount.
            return ((AppConfigContactsGroup) getGroup(groupPosition)).isEmergencyGroup ? 1 : 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Sets the name only for ordinary groups, but every group shows its child count, such
            // as "(3)" for three contacts.
            AppConfigContactsGroup group = (AppConfigContactsGroup) this.getGroup(groupPosition);

            View v = convertView;
            if (v == null) {
                v = inflater.inflate(group.isEmergencyGroup
                    ? R.layout.contact_group_emergency
                    : R.layout.contact_group, null);
            }

            if (!group.isEmergencyGroup) {
                ((TextView) v.findViewById(R.id.groupName)).setText(group.name);
            }

            ((TextView) v.findViewById(R.id.contactsCount)).setText(String.format(
                "(%d)", getChildrenCount(groupPosition)));

            return v;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are positions, and inserting the emergency group shifts them, so they are
            // reported as unstable.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Returning true makes children clickable, which the child click listener needs in
            // order to fire.
            return true;
        }
    }
}
