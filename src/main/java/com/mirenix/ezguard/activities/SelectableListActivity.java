/*
 * Shows a list of objects passed in the launching intent, marks the one whose id equals a given
 * selected id, lets the user narrow it by name through a search action, and returns the tapped
 * object as the activity result. The intent extras supply the list, the selected id, and string
 * resource ids for the search hint and the page title. Rows are read by reflection through the
 * public fields "name" and "id" of each item. The adapter keeps the full list and a filtered view
 * of it. Each query rebuilds the filtered view from the full list, and every row lookup and count
 * goes through that view.
 */
package com.mirenix.ezguard.activities;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.mirenix.ezguard.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SelectableListActivity extends EnvValidationWrapperActivity {
    private SelectableListAdapter objectsListAdapter;
    private Bundle intentExtras;

    /**
     * Empty override of the base class hook, so this screen does nothing there.
     */
    @Override
    protected void registerEnvReceiver() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectable_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        intentExtras = getIntent().getExtras();

        ListView objectsListView = findViewById(R.id.selectable_listview);

        // getInt returns 0 when "selectedObjectId" is missing, and the value is boxed here, so the
        // adapter always receives a non-null id from this caller.
        objectsListAdapter = new SelectableListAdapter(this,
                R.layout.selectable_list_item,
                intentExtras.getParcelableArrayList("objectsList"),
                intentExtras.getInt("selectedObjectId"));
        objectsListAdapter.notifyDataSetChanged();
        objectsListView.setAdapter(objectsListAdapter);
        objectsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // getItemAtPosition goes through the adapter's getItem, so the position indexes
                // the currently filtered list. The cast holds because every item came from
                // getParcelableArrayList.
                intent.putExtra("result", (Parcelable) parent.getItemAtPosition(position));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.property_selection_screen, menu);
        // Associate searchable configuration with the searchView
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setQueryHint(getString(intentExtras.getInt("searchHintString")));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters on every keystroke, not only on submit.
                onQueryTextSubmit(newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                objectsListAdapter.getFilter().filter(query);
                // Returning false leaves the SearchView free to run its default submit handling
                // after the filter is started.
                return false;
            }
        });
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title comes from a string resource id passed as an extra, and it is set again each
        // time the screen resumes.
        setTitle(getString(intentExtras.getInt("pageTitle")));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * T is expected to expose public fields "name" (a String) and "id". getView and the filter
     * both read these fields by reflection.
     */
    protected static class SelectableListAdapter<T> extends ArrayAdapter<T> {
        private List<T> originalList = null;
        private List<T> filteredList = null;
        private ItemFilter mFilter = new ItemFilter();
        Activity activity;
        int layoutResId;
        private Integer selectedObjectId;


        SelectableListAdapter(Activity activity, int layoutResId, List<T> objectsList, Integer selectedObjectId) {
            super(activity, layoutResId, objectsList);
            this.activity = activity;
            this.layoutResId = layoutResId;
            this.originalList = objectsList;
            // Both fields start as the same list. Filtering only replaces filteredList and never
            // changes originalList, so the full list stays available for later queries.
            this.filteredList = objectsList;
            this.selectedObjectId = selectedObjectId;
        }

        @Override
        public int getCount() {
            return filteredList.size();
        }

        @Override
        public Filter getFilter() {
            return this.mFilter;
        }

        @Override
        public T getItem(int position) {
            return filteredList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position in the filtered list, not the item's own "id" field.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ObjectHolder holder;

            // A recycled row reuses its cached holder, so findViewById runs only when a row is
            // first inflated.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(layoutResId, parent, false);

                holder = new ObjectHolder();
                holder.nameView = convertView.findViewById(R.id.name);
                holder.selectedIcon = convertView.findViewById(R.id.selected);
                convertView.setTag(holder);
            } else {
                holder = (ObjectHolder) convertView.getTag();
            }

            T item = getItem(position);
            try {
                // getField finds only public fields, including inherited ones. If either field is
                // missing or inaccessible, the stack trace is printed and the row is returned
                // without its text or highlight being updated.
                Field itemNameField = item.getClass().getField("name");
                Field itemIdField = item.getClass().getField("id");
                holder.nameView.setText((String) itemNameField.get(item));
                // Integer.equals matches only when the field's value is an Integer with the same
                // value. For example, a long id of 5 never matches a selected id of 5.
                if ((selectedObjectId != null) &&  (selectedObjectId.equals(itemIdField.get(item)))) {
                    holder.selectedIcon.setVisibility(View.VISIBLE);
                    convertView.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimaryDark));
                } else {
                    holder.selectedIcon.setVisibility(View.INVISIBLE);
                    convertView.setBackgroundColor(Color.TRANSPARENT);
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            return convertView;
        }

        private class ObjectHolder {
            TextView nameView;
            ImageView selectedIcon;
        }

        private class ItemFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                // Matching ignores case and looks for a substring, so "ar" matches "Parking". An
                // empty query matches every item.
                String filterString = constraint.toString().toLowerCase();

                FilterResults results = new FilterResults();

                // Filtering always starts from the full list, not from the previous result, so
                // deleting characters widens the matches again.
                final List<T> list = originalList;

                int count = list.size();
                final List<T> nlist = new ArrayList<>();

                T item;

                for (int i = 0; i < count; i++) {
                    item = list.get(i);
                    try {
                        // An item without a public "name" field is left out of the results after
                        // its stack trace is printed.
                        String itemName = (String) item.getClass().getField("name").get(item);
                        if (itemName.toLowerCase().contains(filterString)) {
                            nlist.add(item);
                        }
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }

                }

                results.values = nlist;
                results.count = nlist.size();

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Filter calls this on the UI thread after performFiltering finishes on a worker
                // thread. The swap is followed by a refresh so that getCount and getItem reflect
                // the new list.
                filteredList = (ArrayList<T>) results.values;
                notifyDataSetChanged();
            }
        }
    }

}
