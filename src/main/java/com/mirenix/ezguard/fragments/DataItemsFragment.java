/*
 * Shows one tab of data items: type 0 lists open items (status 1 or 2) and type 1 lists closed
 * items (status 0). It filters the list from its arguments on creation. It filters again each time
 * a local "DATA_ITEMS_LIST_UPDATED" broadcast brings a new "items" list, and passes the result to
 * the adapter. The receiver is registered in onCreate and unregistered in onDestroy, so updates
 * are handled for the fragment's whole lifetime, not just while its view exists.
 */
package com.mirenix.ezguard.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirenix.ezguard.R;
import com.mirenix.ezguard.adapters.DataItemsAdapter;
import com.mirenix.ezguard.data.entities.DataItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DataItemsFragment extends Fragment {
    private List<DataItem> items;
    private Integer type;
    private DataItemsAdapter adapter;
    private TextView noItemsLabel;
    private BroadcastReceiver broadcastReceiver;

    /**
     * Keeps the items whose status matches the tab; any other type gives an empty list. The empty
     * label is toggled only once the view exists; during onCreate it is still null, so
     * onCreateView handles the first case.
     */
    private List<DataItem> filterItemsByType(List<DataItem> items) {
        List<DataItem> filteredItems = new ArrayList<>();
        for (DataItem item : items) {
            if (type == 0 && (item.status == 1 || item.status == 2)) {
                filteredItems.add(item);
                continue;
            }
            if (type == 1 && item.status == 0) {
                filteredItems.add(item);
                continue;
            }
        }
        if (noItemsLabel != null) {
            if (filteredItems.size() == 0) {
                noItemsLabel.setVisibility(View.VISIBLE);
            } else {
                noItemsLabel.setVisibility(View.GONE);
            }
        }
        return filteredItems;
    }

    public static DataItemsFragment newInstance(List<DataItem> items, Integer type) {

        Bundle args = new Bundle();
        args.putParcelableArrayList("items", (ArrayList<? extends Parcelable>) items);
        args.putInt("type", type);
        DataItemsFragment fragment = new DataItemsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInt returns 0 when "type" is absent, which selects the open-items tab.
        type = requireArguments().getInt("type");
        items = filterItemsByType(requireArguments().<DataItem>getParcelableArrayList("items"));

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Replaces the list and the adapter contents with the newly filtered broadcast
                // list; requireNonNull throws if the intent has no "items".
                items = filterItemsByType(Objects.requireNonNull(intent.<DataItem>getParcelableArrayListExtra("items")));
                adapter.updateItems(items);
            }
        };

        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver((broadcastReceiver), new IntentFilter("DATA_ITEMS_LIST_UPDATED"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_data_items, container, false);

        DividerItemDecoration divider = new DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL);
        divider.setDrawable(getResources().getDrawable(R.drawable.item_list_divider));

        RecyclerView rv = view.findViewById(R.id.rv_recycler_view);
        noItemsLabel = (TextView) view.findViewById(R.id.noItemsLabel);
        rv.addItemDecoration(divider);
        rv.setHasFixedSize(true);
        adapter = new DataItemsAdapter(getContext(), items);
        rv.setAdapter(adapter);
        if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            rv.setRotationY(180);
            noItemsLabel.setRotationY(180);
        }
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Only the empty case is set here; otherwise the label keeps the visibility from its
        // layout.
        if (items.size() == 0) {
            noItemsLabel.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Matches the registration in onCreate, so the receiver stops getting updates once the
        // fragment is destroyed.
        LocalBroadcastManager.getInstance(getContext())
                .unregisterReceiver(broadcastReceiver);
    }
}
