/*
 * Settings screen with three parts: a language radio group, the device id shown as text, and a
 * sound switch saved in private shared preferences. The chosen locale is stored through
 * LocaleUtils. The screen is then recreated, and attachBaseContext wraps the new context with that
 * locale. A local "LOCALE_CHANGE" broadcast tells other components in the app about the change. On
 * creation, the radio button for the current language is checked and the switch is set from the
 * saved flag.
 */
package com.mirenix.ezguard.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mirenix.ezguard.Helpers;
import com.mirenix.ezguard.R;
import com.mirenix.ezguard.utils.DeviceInfo;
import com.mirenix.ezguard.utils.LocaleUtils;

public class SettingsActivity extends EnvValidationWrapperActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context here is what makes recreate() show the newly chosen language.
        super.attachBaseContext(LocaleUtils.onAttach(newBase));
    }

    @Override
    protected void registerEnvReceiver() {
    }

    /**
     * Receives the tapped RadioButton as the sender. Any button other than English applies its
     * language only while it is checked; otherwise "en" is used. For example, tapping the French
     * button while it is checked yields "fr".
     */
    public void languageChanged(View sender) {
        boolean checked = ((RadioButton) sender).isChecked();

        String localeChosen = "en";

        switch (sender.getId()) {

            case R.id.localeHe:
                if (checked)
                    localeChosen = "he";
                break;

            case R.id.localeEs:
                if (checked)
                    localeChosen = "es";
                break;

            case R.id.localeFr:
                if (checked)
                    localeChosen = "fr";
                break;

            case R.id.localeAr:
                if (checked)
                    localeChosen = "ar";
                break;

            case R.id.localeRu:
                if (checked)
                    localeChosen = "ru";
                break;

            case R.id.localeEn:
                localeChosen = "en";
                break;
        }
        // The locale is saved first, then the screen is rebuilt. Only after that are other
        // components notified and the change logged.
        LocaleUtils.setLocale(this, localeChosen);
        recreate();
        Intent intent = new Intent();
        intent.setAction("LOCALE_CHANGE");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        Helpers.EZLog.log(this.getLocalClassName(), "appLang.sttChan", "slct: " + localeChosen, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        RadioButton localeRadioButton;

        // Set the language radio group
        String currentLang = LocaleUtils.getLanguage(this);
        switch (currentLang) {
            // "iw" is the older code for Hebrew that Java's Locale can report, so both codes
            // select the Hebrew button.
            case "iw":
            case "he":
                localeRadioButton = findViewById(R.id.localeHe);
                break;

            case "es":
                localeRadioButton = findViewById(R.id.localeEs);
                break;

            case "fr":
                localeRadioButton = findViewById(R.id.localeFr);
                break;

            case "ar":
                localeRadioButton = findViewById(R.id.localeAr);
                break;

            case "ru":
                localeRadioButton = findViewById(R.id.localeRu);
                break;

            default:
                // Any language without its own button, English included, checks the English
                // button.
                localeRadioButton = findViewById(R.id.localeEn);
        }

        localeRadioButton.setChecked(true);

        TextView deviceId = findViewById(R.id.deviceId);
        deviceId.setText(DeviceInfo.deviceId);

        Switch soundSwitch = findViewById(R.id.soundSwitch);

        final SharedPreferences prefs = getSharedPreferences("com.mirenix.ezguard.APP_BASE_PREFS", MODE_PRIVATE);
        // Sound counts as enabled when the key has never been saved.
        boolean soundEnabled = prefs.getBoolean("com.mirenix.ezguard.SoundEnabled", true);
        soundSwitch.setChecked(soundEnabled);

        soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("com.mirenix.ezguard.SoundEnabled", isChecked);
                // apply writes the change to disk in the background. The stored value is logged
                // right after.
                editor.apply();
                Helpers.EZLog.log(SettingsActivity.this.getLocalClassName(), "appSnd.sttChng", "enb: " + isChecked, null);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        this.setTitle(R.string.settings_screen_title);
    }

    @Override
    public boolean onSupportNavigateUp() {
        this.finish();
        return true;
    }

}
