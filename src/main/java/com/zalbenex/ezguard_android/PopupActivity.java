/*
 * Shows a message popup that wakes the screen and opens above the keyguard, with a button to
 * dismiss it and a button to open EzguardMain. The title and message come from the intent extras
 * when a "message" extra is present, or otherwise from the last message stored in preferences. The
 * keyguard lock and wake lock taken in onCreate are released in onDestroy.
 */
package com.zalbenex.ezguard_android;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class PopupActivity extends Activity {

	Button dismiss;

	Button goTo;

	PowerManager.WakeLock screenLock;

	KeyguardManager.KeyguardLock keyguardLock;
	
	TextView displayMsg;
	TextView displayTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Utils.ValidateLanguage(this);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.popup_layout);

		// Turn screen on
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Activity.KEYGUARD_SERVICE);
		// The keyguard stays disabled until onDestroy re-enables it with this same lock.
		keyguardLock = keyguardManager.newKeyguardLock("abc");
		keyguardLock.disableKeyguard();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, and the bright lock
		// is held with no timeout until onDestroy.
		screenLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "TAG");

		screenLock.acquire();
		
				
		
		dismiss = (Button) findViewById(R.id.dismissBtn);
		goTo = (Button) findViewById(R.id.goToBtn);
		
		String displayStr="",displayTitleStr="";
		
		// Intent extras take precedence, and a missing title becomes ""; the stored values are
		// used only when there is no "message" extra.
		if (this.getIntent().hasExtra("message")) {
				
			displayStr = this.getIntent().getExtras().getString("message");
	    	displayTitleStr = this.getIntent().getExtras().getString("title");
	    	if (displayTitleStr == null) displayTitleStr = "";

		}
		else
		{
		
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(this.getApplicationContext());

		 displayStr = sharedPref.getString("lastMessage","");
		 displayTitleStr = sharedPref.getString("lastTitle","");
		 
		}
		
		displayMsg = (TextView) findViewById(R.id.textView2);
		displayMsg.setText(""+displayStr);
		displayTitle = (TextView) findViewById(R.id.tvmessagedialogtitle);
		displayTitle.setText(""+displayTitleStr);

		dismiss.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});

		goTo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intentgoToApp = new Intent();
				intentgoToApp.setClass(PopupActivity.this,EzguardMain.class);
				// REORDER_TO_FRONT brings an existing EzguardMain to the front instead of stacking
				// a new one.
				intentgoToApp.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				PopupActivity.this.startActivity(intentgoToApp);
				
				finish();
			}
		});

	}
	
	@Override
	protected void onPause() {

		super.onPause();

	}

	@Override
	protected void onDestroy() {
		keyguardLock.reenableKeyguard();
		try{
		// Releasing a wake lock that is not held throws, and the catch keeps that from breaking
		// onDestroy.
		screenLock.release();
		}
		catch(Exception ex){}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		}
}
