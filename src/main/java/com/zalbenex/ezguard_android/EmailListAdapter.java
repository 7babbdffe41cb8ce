/*
 * Adapts a list of EmailStructure entries to numbered rows and marks which ones the user may
 * delete. getView reuses recycled rows through a ViewHolder cached in the row's tag, then fills in
 * the email, a 1-based number and the colours. ArrayAdapter works on the very list passed in, so
 * GetData reflects adds and removes made through the adapter.
 */
package com.zalbenex.ezguard_android;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbenex.ezguard_android.data_structions.EmailStructure;

import java.util.ArrayList;

public class EmailListAdapter extends ArrayAdapter<EmailStructure> {

  private final Activity context;
  private final ArrayList<EmailStructure> emails;
  
  public EmailListAdapter(Activity context, ArrayList<EmailStructure> emails) {
    super(context, R.layout.questionnarie_email_item, emails);
    this.context = context;
    this.emails = emails;
  }
  
  public ArrayList<EmailStructure> GetData() {
	  return emails;
  }
  
  @Override
  public View getView(int position, View view, ViewGroup parent) {
    View rowView = view;
    
    if (rowView == null) {
      LayoutInflater inflater = context.getLayoutInflater();
      // Inflating with a null parent ignores the item layout's root layout params.
      rowView = inflater.inflate(R.layout.questionnarie_email_item, null);
      ViewHolder viewHolder = new ViewHolder();
      viewHolder.texNum = (TextView) rowView.findViewById(R.id.emails_item_layout_number);
      viewHolder.image = (ImageView) rowView.findViewById(R.id.emails_item_layout_delete);
      viewHolder.textEmail = (TextView) rowView.findViewById(R.id.emails_item_layout_email);
      rowView.setTag(viewHolder);
    }

    // fill data
    ViewHolder holder = (ViewHolder) rowView.getTag();
    EmailStructure emailStructure = emails.get(position);
    holder.textEmail.setText(emailStructure.email);
    // Position 0 shows as "1.".
    holder.texNum.setText(String.valueOf(position + 1) + ".");
    
    
    // Editable rows show the delete icon in black. Fixed rows hide it with INVISIBLE, which keeps
    // its space so the texts stay aligned, and use blue.
    if (emailStructure.editable == true) {
    	holder.image.setVisibility(View.VISIBLE);
    	holder.textEmail.setTextColor(context.getResources().getColor(R.color.Black));
    	holder.texNum.setTextColor(context.getResources().getColor(R.color.Black));
    }
    else {
    	holder.image.setVisibility(View.INVISIBLE);
    	holder.textEmail.setTextColor(context.getResources().getColor(R.color.Blue));
    	holder.texNum.setTextColor(context.getResources().getColor(R.color.Blue));    
    }
    
    return rowView;
  }
  
  static class ViewHolder {
	public TextView texNum;
    public ImageView image;
    public TextView textEmail;
  }
}
