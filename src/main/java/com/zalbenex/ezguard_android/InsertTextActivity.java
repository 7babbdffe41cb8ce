/*
 * Shows a text editor titled from the InputInsertTextTitle and InputInsertTextFuncName extras,
 * prefilled with InputDefaultText, and returns the edited text. onDone puts the text under
 * InputInsertResultText with RESULT_OK and finishes. Pressing Back uses the default finish, so no
 * text comes back.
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
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class InsertTextActivity extends Activity {
	
	/**
	 * Extra keys. The caller also reuses the title and function-name keys when launching its other
	 * capture screens.
	 */
	public static final String InputInsertTextTitle = "InputInsertTextTitle";
	public static final String InputInsertTextFuncName = "InputInsertTextFuncName";
	public static final String InputDefaultText = "InputDefaultText";
	public static final String InputInsertResultText = "InputInsertResultText";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insert_text);
		
		TextView title = (TextView) findViewById(R.id.insert_text_row_header_text);
		title.setText(getIntent().getStringExtra(InputInsertTextTitle));

		TextView text = (TextView) findViewById(R.id.insert_text_func_text);
		text.setText(getIntent().getStringExtra(InputInsertTextFuncName));
		
		EditText inputText = (EditText) findViewById(R.id.insert_text_edit_text);
		inputText.setText(getIntent().getStringExtra(InputDefaultText));
		
		SetButtonPositions();
	}
	
	public void onDone(View v){
		EditText inputText = (EditText) findViewById(R.id.insert_text_edit_text);
		Intent data = new Intent();
		data.putExtra(InputInsertResultText, inputText.getText().toString());
		
		// When this activity is embedded in a parent activity, the result is set on the parent
		// instead of on this one.
		if (this.getParent() == null) {
			setResult(Activity.RESULT_OK, data);
		} else {
			getParent().setResult(Activity.RESULT_OK, data);
		}
		
		finish();
	}
	
	private void SetButtonPositions(){
		View view = findViewById(R.id.insert_text_done);
		SetViewSizeToHalfOfScreen(view);
		
	}
	
	/**
	 * Sizes the view to the display width minus 40 pixels, halved; the cast requires
	 * RelativeLayout params.
	 */
	private void SetViewSizeToHalfOfScreen(View view){
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = getDisplaySize(display);
		int width = size.x -40;
		params.width = width/2;
		view.setLayoutParams(params);
	}

	/**
	 * Falls back to the width and height getters where Display.getSize is missing.
	 */
	@SuppressLint("NewApi")
	private static Point getDisplaySize(final Display display) 
	{
	    final Point point = new Point();
	    try 
	    {
	        display.getSize(point);
	    } 
	    catch (java.lang.NoSuchMethodError ignore) 
	    { // Older device
	    	point.x = display.getWidth();
	    	point.y = display.getHeight();
	    }
	    return point;
	}
}
