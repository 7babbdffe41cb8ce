/*
 * Lists the forms passed in the "appConfigForms" extra and filters them by name from the search
 * view. Tapping a form opens FormSubmissionActivity for a result. When that screen reports
 * RESULT_OK after queueing, this list finishes too. The adapter shows a filtered list kept apart
 * from the full one, so a search never changes the original data.
 */
package com.mirenix.ezguard.activities;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.mirenix.ezguard.R;
import com.mirenix.ezguard.data.entities.AppConfigForm;
import com.mirenix.ezguard.data.entities.AppConfigForms;

import java.util.ArrayList;
import java.util.List;

public class FormsListActivity extends CommonReportsActivity {
    /**
     * Request code for the submission screen, checked in onActivityResult.
     */
    private static final int OPEN_FORM = 1000;

    protected AppConfigForms forms;
    protected FormsListAdapter formsAdapter;

    @Override
    protected boolean canExitWithoutPrompt() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful submission closes the list. Backing out of a form returns the user
        // here.
        if (requestCode == OPEN_FORM) {
            if (resultCode == Activity.RESULT_OK) {
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forms_list);
        Bundle extras = getIntent().getExtras();
        forms = extras.getParcelable("appConfigForms");

        final ListView listView = (ListView) findViewById(R.id.forms_listview);
        // The adapter starts with forms.items as both its full and its filtered list.
        formsAdapter = new FormsListAdapter(this, R.layout.formslist_item, forms.items);
        formsAdapter.notifyDataSetChanged();

        listView.setAdapter(formsAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                AppConfigForm formItem =
                        (AppConfigForm) parent.getItemAtPosition(pos);

                Intent intent = new Intent(getApplicationContext(), FormSubmissionActivity.class);
                intent.putExtra("formId", formItem.id);
                intent.putExtra("name", formItem.name);
                // No checkpointId is sent, so the submission screen uses the base exit dialog.
                intent.putExtra("appConfigGlobalEmails", forms.globalEmails.toArray());

                startActivityForResult(intent, OPEN_FORM);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.property_selection_screen, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setQueryHint(getString(R.string.search_hint_forms));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            // Filtering on each text change updates the list while the user types, not only on
            // submit.
            @Override
            public boolean onQueryTextChange(String newText) {
                onQueryTextSubmit(newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                formsAdapter.getFilter().filter(query);
                // Returning false leaves the submit action to the SearchView's default handling
                // after the filter runs.
                return false;
            }
        });

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.forms_list_screen_title);
    }

    /**
     * getCount and getItem read filteredForms instead of ArrayAdapter's own storage, so publishing
     * a filter result changes what is shown without touching the full list.
     */
    private class FormsListAdapter extends ArrayAdapter<AppConfigForm> {
        Activity context;
        int layoutResId;

        private List<AppConfigForm> forms = null;
        private List<AppConfigForm> filteredForms = null;
        private ItemFilter mFilter = new ItemFilter();

        public FormsListAdapter(Activity context, int layoutResId, List<AppConfigForm> objects) {
            super(context, layoutResId, objects);
            this.context = context;
            this.layoutResId = layoutResId;
            this.forms = objects;
            this.filteredForms = objects;
        }

        @Override
        public int getCount() {
            return filteredForms.size();
        }

        @Override
        public Filter getFilter() {
            return mFilter;
        }

        @Override
        public AppConfigForm getItem(int position) {
            return filteredForms.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position in the current filtered list, not a form id. The click
            // handler reads the form through getItemAtPosition.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FormHolder holder;

            // A new row is inflated only when none is recycled. The name TextView is cached in the
            // tag so that reused rows skip findViewById.
            if (convertView == null) {
                LayoutInflater inflater = this.context.getLayoutInflater();
                convertView = inflater.inflate(layoutResId, parent, false);

                holder = new FormHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.formName);
                convertView.setTag(holder);
            } else {
                holder = (FormHolder) convertView.getTag();
            }

            AppConfigForm formItem = getItem(position);
            holder.nameView.setText(formItem.name);

            return convertView;
        }

        private class ItemFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String filterString = constraint.toString().toLowerCase();

                FilterResults results = new FilterResults();
                final List<AppConfigForm> list = forms;

                int count = list.size();
                // The full list size is used only as the starting capacity.
                final ArrayList<AppConfigForm> nlist = new ArrayList<AppConfigForm>(count);

                for (AppConfigForm form : forms) {
                    if (form.name.toLowerCase().contains(filterString)) {
                        nlist.add(form);
                    }
                }

                results.values = nlist;
                results.count = nlist.size();

                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread. It swaps in the new list and redraws the rows.
                filteredForms = (ArrayList<AppConfigForm>) results.values;
                notifyDataSetChanged();
            }
        }

        private class FormHolder {
            TextView nameView;
        }
    }
}
