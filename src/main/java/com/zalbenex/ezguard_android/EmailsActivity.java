/*
 * Lets the user review and extend a list of email addresses passed in as JSON, then returns the
 * edited list as JSON. onCreate decodes the InputEmails extra into emailStructures and hands that
 * same list to EmailListAdapter. Tapping an editable row removes it. onAdd reveals an input row
 * with the keyboard, and OnAddEmail appends the typed address as an editable entry and hides the
 * row again. onDone serialises the adapter's data under the same InputEmails key with RESULT_OK,
 * so the caller reads the result with the key it sent.
 */
package com.zalbenex.ezguard_android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalbenex.ezguard_android.data_structions.EmailStructure;

import java.util.ArrayList;

public class EmailsActivity extends Activity {

	/**
	 * Intent extra key used both for the incoming JSON array and for the returned one.
	 */
	public static final String InputEmails = "InputEmails";

	/**
	 * Shared with the adapter, so removals and additions made through it change this list.
	 */
	private ArrayList<EmailStructure> emailStructures = new ArrayList<EmailStructure>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emails);

		TextView textFuncName = (TextView) findViewById(R.id.email_text_func_text);
		textFuncName.setText(getIntent().getStringExtra(
				"InputInsertTextFuncName"));

		TextView textTitle = (TextView) findViewById(R.id.email_text_row_header_text);
		textTitle.setText(getIntent().getStringExtra(
				"InputInsertTextTitle"));

		SetButtonPositions();

		String myJson = getIntent().getStringExtra(InputEmails);
		Gson gson = new Gson();

		// The extra must hold a JSON array; Gson gives null for a missing extra, which leaves no
		// array to copy.
		EmailStructure[] emailStructuresArray = gson.fromJson(myJson,
				EmailStructure[].class);

		for (int i = 0; i < emailStructuresArray.length; i++)
			emailStructures.add(emailStructuresArray[i]);

		EmailListAdapter emailListAdapter = new EmailListAdapter(this,
				emailStructures);
		ListView emailList = (ListView) findViewById(R.id.emails_list);
		emailList.setAdapter(emailListAdapter);

		emailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View itemView,
					int position, long id) {
				EmailListAdapter adapterData = (EmailListAdapter) adapter
						.getAdapter();
				EmailStructure emailStr = adapterData.getItem(position);

				// Entries that came in as non-editable stay; only those flagged editable can be
				// removed by a tap.
				if (emailStr.editable == true) {
					adapterData.remove(emailStr);
					adapter.invalidate();
				}
			}
		});
	}

	public void onDone(View v) {
		ListView emailList = (ListView) findViewById(R.id.emails_list);
		EmailListAdapter adapterData = (EmailListAdapter) emailList
				.getAdapter();

		Gson gson = new Gson();
		String result = gson.toJson(adapterData.GetData());
		Intent intent = new Intent();
		intent.putExtra(InputEmails, result);
		setResult(RESULT_OK, intent);
		finish();
	}

	public void onAdd(View v) {
		findViewById(R.id.email_text_insert_new_email).setVisibility(
				View.VISIBLE);
		EditText et = (EditText) findViewById(R.id.email_text_insert_text);
		et.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
	}

	public void OnAddEmail(View v) {
		ListView emailList = (ListView) findViewById(R.id.emails_list);
		EmailListAdapter adapterData = (EmailListAdapter) emailList
				.getAdapter();
		EmailStructure emailStructure = new EmailStructure();

		EditText text = (EditText) findViewById(R.id.email_text_insert_text);

		emailStructure.editable = true;
		emailStructure.email = text.getText().toString();

		// getText().toString() is never null, so this only skips empty input; spaces alone are
		// still added.
		if (emailStructure.email != null && !emailStructure.email.equals("")) {
			adapterData.add(emailStructure);
		}

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(text.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		// The input is cleared and the row hidden even when nothing was added.
		text.getText().clear();

		findViewById(R.id.email_text_insert_new_email).setVisibility(View.GONE);
		emailList.invalidate();
	}

	private void SetButtonPositions() {
		View viewBtnDone = findViewById(R.id.email_text_done);
		SetViewSizeToHalfOfScreen(viewBtnDone);

		viewBtnDone = findViewById(R.id.email_text_add);
		SetViewSizeToHalfOfScreen(viewBtnDone);
	}

	private void SetViewSizeToHalfOfScreen(View view) {
		// The cast requires the button to sit in a RelativeLayout.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view
				.getLayoutParams();
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		Point p = getDisplaySize(d);
		// Leaves 40 pixels of margin before halving; on a 1080-pixel-wide display each button gets
		// (1080 - 40) / 2 = 520.
		int w = p.x - 40;
		lp.width = w / 2;
		view.setLayoutParams(lp);
	}

	@SuppressLint("NewApi")
	private static Point getDisplaySize(final Display display) {
		final Point point = new Point();
		try {
			display.getSize(point);
		} catch (java.lang.NoSuchMethodError ignore) { // Older device
			point.x = display.getWidth();
			point.y = display.getHeight();
		}
		return point;
	}

}
