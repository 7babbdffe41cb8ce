/*
 * Runs a full-screen five-step countdown before a panic action and reports the outcome to the
 * caller through the activity result. onCreate schedules the first step one second out. Each step
 * swaps the counter image, plays a sound, vibrates and schedules the next step. Images 4, 3, 2, 1
 * and 0 therefore appear at about 1, 2, 3, 4 and 5 seconds, and 100 ms after 0 the activity
 * finishes with RESULT_OK, while the cancel handler finishes with RESULT_CANCELED. Every step
 * checks the isInFront flag kept by onResume and onPause, so the chain stops once the screen is
 * left.
 */
package com.zalbenex.ezguard_android;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

public class BeforePanicActivity extends Activity {

	/**
	 * Gap in milliseconds between countdown steps.
	 */
	private final int DELAY_DURATION = 1000;
	/**
	 * True only between onResume and onPause; steps posted earlier see it false after a pause and
	 * return without scheduling the next step.
	 */
	private boolean isInFront;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Utils.ValidateLanguage(this);
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this comes first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_before_panic);

		final Handler handler = new Handler();
		View mainLayout = findViewById(R.id.beforePanicActivityMainLayout);

		final ImageView counterImage = (ImageView) findViewById(R.id.imagepanicCounter);

		// Starts the chain, so nothing is shown as 4 until this first delay has passed.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				changetoPic4();
			}
		}, DELAY_DURATION);

	}

	@Override
	protected void onResume() {
		super.onResume();
		isInFront = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isInFront = false;

	}

	public void onPanicCAncelBtnClik(View v) {
		// Steps already posted still run after finish, but they return early because onPause has
		// cleared isInFront.
		setResult(RESULT_CANCELED);
		finish();
	}

	private void changetoPic4() {
		if (isInFront == false)
			return;

		((ImageView) findViewById(R.id.imagepanicCounter))
				.setImageResource(R.drawable.panic_number_4);

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				changetoPic3();
			}
		}, DELAY_DURATION);

		PlaySound();
		Vibrate();
	}

	private void changetoPic3() {
		if (isInFront == false)
			return;

		((ImageView) findViewById(R.id.imagepanicCounter))
				.setImageResource(R.drawable.panic_number_3);

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				changetoPic2();
			}
		}, DELAY_DURATION);
		PlaySound();
		Vibrate();
	}

	private void changetoPic2() {
		if (isInFront == false)
			return;

		((ImageView) findViewById(R.id.imagepanicCounter))
				.setImageResource(R.drawable.panic_number_2);

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				changetoPic1();
			}
		}, DELAY_DURATION);

		PlaySound();
		Vibrate();

	}

	private void changetoPic1() {
		if (isInFront == false)
			return;

		((ImageView) findViewById(R.id.imagepanicCounter))
				.setImageResource(R.drawable.panic_number_1);

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				changetoPic0();
			}
		}, DELAY_DURATION);

		PlaySound();
		Vibrate();
	}

	private void changetoPic0() {
		if (isInFront == false)
			return;

		((ImageView) findViewById(R.id.imagepanicCounter))
				.setImageResource(R.drawable.panic_number_0);

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Reached only when all five steps ran while the activity was in front.
				setResult(RESULT_OK);
				finish();
			}
		}, 100);
	}

	private void PlaySound() {
		try {
			MediaPlayer mp = MediaPlayer.create(this, R.raw.panic);

			// Raises the music stream to its maximum on every tick, with no volume UI flag, so the
			// alert plays at full volume whatever the user had set.
			AudioManager am = (AudioManager) getSystemService("audio");
			am.setStreamVolume(AudioManager.STREAM_MUSIC,
					am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);

			// Each tick makes its own player, and releasing it on completion frees it once the
			// short clip ends.
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			mp.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	private void Vibrate() {
		try {
			Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

			// Half a second of vibration within each one-second step.
			v.vibrate(500);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

}
