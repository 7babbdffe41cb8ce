/*
 * Shows DataItem records in a RecyclerView, one data_item row per entry. Binding picks the icon
 * and type label from the item's type string, and the icon background and status text from its
 * numeric status. Read items get dimmed text and a read mark; unread items get white text and a
 * bold title. Tapping a row opens DataItemReviewAndReplyActivity with the item's title and token
 * as extras. The list is kept by reference and replaced whole through updateItems, which redraws
 * every row.
 */
package com.mirenix.ezguard.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.mirenix.ezguard.R;
import com.mirenix.ezguard.activities.DataItemReviewAndReplyActivity;
import com.mirenix.ezguard.data.entities.DataItem;

import java.text.DateFormat;
import java.util.List;

public class DataItemsAdapter extends  RecyclerView.Adapter<DataItemsAdapter.MyViewHolder>{
    /**
     * Kept as passed in, not copied. RecyclerView positions index straight into it, so its
     * contents must not change without a matching notify call.
     */
    private List<DataItem> items;
    /**
     * Used both for resource lookups and to start the detail activity from a row click.
     */
    private Context mContext;

    /**
     * Rebuilt on every bind and shared by all rows; it is only used right after it is created.
     */
    private DateFormat dateFormat;
    /**
     * Caches each row's views, looked up once by id when the holder is created, so binding never
     * searches the layout again.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder{
        private ConstraintLayout itemContainer;
        private ImageView itemIcon;
        private TextView title;
        private TextView typeDesc;
        private TextView systemStatus,clientStatus;
        private TextView timeStamp,systemStatusDots;
        private ImageView readIcon;
        MyViewHolder(View view) {
            super(view);
            itemContainer = view.findViewById(R.id.item_view);
            itemIcon = view.findViewById(R.id.item_icon);
            title = view.findViewById(R.id.item_title);
            typeDesc = view.findViewById(R.id.item_type_desc);
            systemStatus = view.findViewById(R.id.item_system_status);
            clientStatus = view.findViewById(R.id.item_client_status);
            timeStamp = view.findViewById(R.id.item_time_stamp);
            systemStatusDots = view.findViewById(R.id.item_system_status_twoDots);
            readIcon = view.findViewById(R.id.item_read_icon);
        }

    }

    public DataItemsAdapter(Context mContext, List<DataItem> items){
        this.items = items;

        this.mContext = mContext;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. The parent is still
        // passed so the row root's layout params are applied.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.data_item,parent,false);
        return new MyViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(DataItemsAdapter.MyViewHolder holder, int position) {
        final DataItem item = items.get(position);

        // Type strings are matched exactly, case included. Any other value leaves the icon and
        // type label untouched.
        switch(item.type){
            case "panic":
                holder.itemIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_panic_black_24dp));
                holder.typeDesc.setText(R.string.panic);
                break;
            case "incident":
                holder.itemIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_incident_item_black_24dp));
                holder.typeDesc.setText(R.string.incident);
                break;
            case "routeExc":
                holder.itemIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_route_exep_black_24dp));
                holder.typeDesc.setText(R.string.route_exc);
                break;
            case "formSub":
                holder.itemIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_form_item_black_24dp));
                holder.typeDesc.setText(R.string.form_sub);
                break;    
            case "eventLog" :
                holder.itemIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_event_log_item_black_24dp));
                holder.typeDesc.setText(R.string.event_log);
                break;
        }
        // Applied after the switch for every row, so the icon is always drawn white over its
        // status-colored background.
        holder.itemIcon.setImageTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.colorWhite)));

         // Status values 2, 1 and 0 map to processing, new and closed. Any other value leaves the
         // icon background and status text untouched.
         switch (item.status){
            case 2://processing
                holder.itemIcon.setBackgroundColor( mContext.getResources().getColor(R.color.colorStatusProcessing));
                holder.systemStatus.setText(R.string.status_processing);
                break;
            case 1://new
                holder.itemIcon.setBackgroundColor(mContext.getResources().getColor(R.color.colorStatusNew));
                holder.systemStatus.setText(R.string.status_new);
                break;

            case 0://closed
                holder.itemIcon.setBackgroundColor(mContext.getResources().getColor(R.color.colorStatusClosed));
                holder.systemStatus.setText(R.string.status_closed);
                break;

        }

        // The separator dots appear only when a customer status name exists. Example: a null name
        // sets the dots to GONE and the client status text to empty.
        holder.systemStatusDots.setVisibility(item.customerStatusName != null ? View.VISIBLE : View.GONE) ;
        // Read rows use the platform's secondary dark text color and unread rows use white; the
        // same choice is repeated for each text view below.
        holder.systemStatusDots.setTextColor(item.isRead ? mContext.getResources().getColor(android.R.color.secondary_text_dark) : mContext.getResources().getColor(android.R.color.white)) ;
        holder.clientStatus.setText(item.customerStatusName);
        holder.clientStatus.setTextColor(item.isRead ? mContext.getResources().getColor(android.R.color.secondary_text_dark) : mContext.getResources().getColor(android.R.color.white)) ;
        holder.title.setText(item.title);
        holder.title.setTextColor(item.isRead ? mContext.getResources().getColor(android.R.color.secondary_text_dark) : mContext.getResources().getColor(android.R.color.white)) ;
        holder.typeDesc.setTextColor(item.isRead ? mContext.getResources().getColor(android.R.color.secondary_text_dark) : mContext.getResources().getColor(android.R.color.white));
        holder.systemStatus.setTextColor(item.isRead ? mContext.getResources().getColor(android.R.color.secondary_text_dark) : mContext.getResources().getColor(android.R.color.white));
        holder.timeStamp.setTextColor(item.isRead ? mContext.getResources().getColor(android.R.color.secondary_text_dark) : mContext.getResources().getColor(android.R.color.white));
        // A bold title and a hidden read icon mark unread rows. INVISIBLE keeps the icon's space,
        // so the row layout does not shift between states.
        holder.title.setTypeface(item.isRead ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD);
        holder.readIcon.setVisibility(item.isRead ? View.VISIBLE : View.INVISIBLE);
        holder.readIcon.setImageTintList(ColorStateList.valueOf(mContext.getResources().getColor(android.R.color.secondary_text_dark)));
        // Full date style with short time style in the default locale. format(Object) accepts a
        // Date or a Number of milliseconds and throws IllegalArgumentException for other types.
        dateFormat = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT);
        holder.timeStamp.setText(dateFormat.format(item.timestamp));
        // The lambda captures this bind's final item. A recycled holder gets a new listener for
        // its current item, never a stale one.
        holder.itemContainer.setOnClickListener( view -> {
            Intent intent = new Intent(mContext, DataItemReviewAndReplyActivity.class);
            intent.putExtra("title",  item.title);
            intent.putExtra("token",  item.token);
            mContext.startActivity(intent);

        });
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Swaps the list reference and calls notifyDataSetChanged, so every visible row rebinds,
     * without per-item change animations.
     */
    public void updateItems(List<DataItem> items){
        this.items = items;
        notifyDataSetChanged();
    }


}
