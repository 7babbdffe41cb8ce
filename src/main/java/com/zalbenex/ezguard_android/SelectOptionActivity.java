package com.zalbenex.ezguard_android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Shows the "values" extra as a single-choice list under the "title" extra, with the
 * "SelectedPosition" extra checked (-1 for none). Tapping an item returns RESULT_OK with its index
 * under "SelectedPosition"; back returns RESULT_CANCELED.
 */
public class SelectOptionActivity extends Activity {

	public static final String Values = "values";
	public static final String Title = "title";
	public static final String SelectedPosition = "SelectedPosition";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String[] values = getIntent().getStringArrayExtra(Values);
		if (values == null)
			values = new String[0];
		String title = getIntent().getStringExtra(Title);
		setTitle(title);

		// The title is also shown above the list, since a theme may hide the window title.
		TextView titleView = new TextView(this);
		titleView.setText(title);
		titleView.setTextAppearance(this, android.R.style.TextAppearance_Large);
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		titleView.setPadding(padding, padding, padding, padding);

		ListView listView = new ListView(this);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice, values));

		int selected = getIntent().getIntExtra(SelectedPosition, -1);
		if (selected >= 0 && selected < values.length)
			listView.setItemChecked(selected, true);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra(SelectedPosition, position);
				setResult(RESULT_OK, data);
				finish();
			}
		});

		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		content.addView(titleView);
		content.addView(listView);
		setContentView(content);
	}
}
