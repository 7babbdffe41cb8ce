/*
 * Screen that builds one attendance report for a clock-in or clock-out and hands it to the report
 * queue. onCreate reads the attendance config and person from the intent extras and the clocking
 * type from the intent action. It then wires two selection fragments whose listeners write shift
 * and position ids straight into the shared reportAttendance. The camera flow goes
 * dispatchTakePictureIntent, then onActivityResult stores the photo on the report, and
 * clearTakenPicture drops it again. sendReport checks the selections (clock-in only) and the
 * picture rule, fills the remaining fields, queues the report and finishes with RESULT_OK.
 */
package com.mirenix.ezguard.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Size;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mirenix.ezguard.R;
import com.mirenix.ezguard.ReportQueuingManager;
import com.mirenix.ezguard.data.ReportFile;
import com.mirenix.ezguard.data.entities.AppConfigAttendance;
import com.mirenix.ezguard.data.entities.AppConfigAttendanceLocation;
import com.mirenix.ezguard.data.entities.AppConfigAttendanceShift;
import com.mirenix.ezguard.data.entities.AppConfigPersonnel;
import com.mirenix.ezguard.data.entities.ReportAttendance;
import com.mirenix.ezguard.fragments.PropertySelectionFragment;
import com.mirenix.ezguard.utils.DeviceInfo;
import com.mirenix.ezguard.utils.Media;
import com.mirenix.ezguard.utils.Scroll;

import java.util.Date;

public class AttendanceClockInOutActivity extends CommonReportsActivity {
    private AppConfigAttendance appConfigAttendance;
    private AppConfigPersonnel person;

    /**
     * Parsed from the intent action: 1 means clock in and 2 means clock out. Any other value shows
     * no badge and leaves both selectors unconfigured, and sendReport then skips their validation.
     */
    private int clockingType;
    private PropertySelectionFragment<AppConfigAttendanceShift> shiftSelection;
    private PropertySelectionFragment<AppConfigAttendanceLocation> positionSelection;

    /**
     * Request code that onActivityResult matches to recognise the camera result.
     */
    private final int TAKE_PICTURE = 3;

    private RelativeLayout pictureContainerView;

    /**
     * Single report instance shared by the selection listeners, the picture flow and sendReport;
     * its fields build up until sendReport queues it.
     */
    private ReportAttendance reportAttendance = new ReportAttendance();

    /**
     * Returns the picture area to its capture state and removes the picture from the report, so a
     * required-picture check in sendReport fails again until a new photo is taken.
     */
    public void clearTakenPicture(View v) {
        ImageView pictuerPreview = (ImageView) findViewById(R.id.pictuerPreview);
        findViewById(R.id.pictureActionsLayout).setVisibility(View.GONE);
        pictuerPreview.setVisibility(View.GONE);
        pictuerPreview.setImageBitmap(null);
        findViewById(R.id.takePictureControls).setVisibility(View.VISIBLE);
        reportAttendance.pictureFile = null;
    }

    public void dispatchTakePictureIntent(View v) {
        // Guards against double taps: the button is disabled before the camera launches and only
        // onResume enables it again.
        if (!v.isEnabled()) return;
        v.setEnabled(false);
        v.setVisibility(View.GONE);
        findViewById(R.id.openImageIntentLoader).setVisibility(View.VISIBLE);
        startActivityForResult(Media.getCaptureImageIntent(this), TAKE_PICTURE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed capture leaves the preview and the report untouched; only
        // onResume's reset of the button and loader applies.
        if (requestCode == TAKE_PICTURE && resultCode == Activity.RESULT_OK) {
            Bitmap photo = Media.getImageFromResult(this, resultCode, data);
            findViewById(R.id.takePictureControls).setVisibility(View.GONE);
            ImageView imgView = (ImageView) findViewById(R.id.pictuerPreview);
            findViewById(R.id.pictureActionsLayout).setVisibility(View.VISIBLE);
            imgView.setVisibility(View.VISIBLE);
            imgView.setImageBitmap(photo);

            // The photo is kept as a ReportFile set to compression quality 50 and maximum
            // dimensions of 1024 by 1024.
            reportAttendance.pictureFile = new ReportFile(this);
            reportAttendance.pictureFile
                    .setCompressionQuality(50)
                    .setMaximumDimensions(new Size(1024, 1024))
                    .setBitmapData(photo);

            // Puts back the normal picture-area background, replacing the required warning that
            // sendReport may have set.
            pictureContainerView.setBackground(getDrawable(R.drawable.attendance_picture_preview_area));
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_clock_in_out);

        Bundle params = getIntent().getExtras();
        // Expects the launching intent to carry both parcelables under these keys. It also needs a
        // numeric action string, because a non-numeric action makes parseInt throw
        // NumberFormatException.
        appConfigAttendance = params.getParcelable("appConfigAttendance");
        person = params.getParcelable("personObject");

        clockingType = Integer.parseInt(getIntent().getAction());

        shiftSelection = (PropertySelectionFragment<AppConfigAttendanceShift>) getSupportFragmentManager().findFragmentById(R.id.shiftSelection);
        shiftSelection.setOnSelectionChangeListener(new PropertySelectionFragment.onSelectionChangeListener<AppConfigAttendanceShift>() {
            @Override
            public void onSelected(AppConfigAttendanceShift appConfigAttendanceShift) {
                // Only the selected id is stored, and clearing sets it back to null, so the report
                // follows the current selection.
                reportAttendance.shift = appConfigAttendanceShift.id;
            }

            @Override
            public void onSelectionCleared() {
                reportAttendance.shift = null;
            }
        });

        positionSelection = (PropertySelectionFragment<AppConfigAttendanceLocation>) getSupportFragmentManager().findFragmentById(R.id.positionSelection);
        positionSelection.setOnSelectionChangeListener(new PropertySelectionFragment.onSelectionChangeListener<AppConfigAttendanceLocation>() {
            @Override
            public void onSelected(AppConfigAttendanceLocation location) {
                reportAttendance.position = location.id;
            }

            @Override
            public void onSelectionCleared() {
                reportAttendance.position = null;
            }
        });

        switch (clockingType) {
            case 1: // clock in
                findViewById(R.id.clockInBadge).setVisibility(View.VISIBLE);;

                // Clock-in fills both selectors with the configured lists and their required
                // flags; sendReport later calls validate() on each.
                shiftSelection.setBaseProperties(appConfigAttendance.shifts, R.string.shift,
                        appConfigAttendance.shiftRequired, R.string.attendance_select_shift,
                        R.string.search_hint_attendance_shift);
                positionSelection.setBaseProperties(appConfigAttendance.locations, R.string.position,
                        appConfigAttendance.locationRequired, R.string.attendance_select_position,
                        R.string.search_hint_attendance_position);

                break;

            case 2: // clock out
                findViewById(R.id.clockOutBadge).setVisibility(View.VISIBLE);;

                // Clock-out hides both selectors and sendReport skips their validation, so shift
                // and position stay null unless set earlier.
                shiftSelection.getView().setVisibility(View.GONE);
                positionSelection.getView().setVisibility(View.GONE);
                break;
        }

        ((TextView)findViewById(R.id.employeeLabel)).setText(getString(R.string.attendance_employee, person.name));

        findViewById(R.id.pictureRequired).setVisibility(appConfigAttendance.pictureRequired ? View.VISIBLE : View.GONE);

        // Assigned only after the layout is set; onActivityResult and sendReport both rely on it.
        pictureContainerView = findViewById(R.id.pictureContainer);
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.attendance_screen_title);

        // Runs each time the screen returns, for example after the camera closes, and undoes the
        // disabled button and visible loader left by dispatchTakePictureIntent.
        ImageButton imageButton = findViewById(R.id.imageButton);
        imageButton.setEnabled(true);
        imageButton.setVisibility(View.VISIBLE);
        findViewById(R.id.openImageIntentLoader).setVisibility(View.GONE);
    }

    public void sendReport (View v) {
        ScrollView pageScroll = findViewById(R.id.pageScroll);

        // Check if Everything else is OK (Validate Fields)
        boolean isOk = true;
        // Checks run in the order shift, position, picture, and all of them run. isOk is still
        // true for the first failure only. For example, if the shift passes but the position
        // fails, focusOnView gets true for the position and false for the picture.
        if (clockingType == 1) {
            if (!shiftSelection.validate()) {
                Scroll.focusOnView(true, pageScroll, shiftSelection.getView());
                isOk = false;
            }
            if (!positionSelection.validate()) {
                Scroll.focusOnView(isOk, pageScroll, positionSelection.getView());
                isOk = false;
            }
        }

        if (reportAttendance.pictureFile == null && appConfigAttendance.pictureRequired) {
            Scroll.focusOnView(isOk, pageScroll, pictureContainerView);
            // Sets the required-warning background; onActivityResult replaces it once a photo is
            // taken.
            pictureContainerView.setBackground(getDrawable(R.drawable.attendance_picture_preview_area_required));

            isOk = false;
        }

        if(!isOk) return;

        // Disables the send button so a second tap cannot queue the same report twice.
        v.setEnabled(false);

        reportAttendance.employeeId = person.employeeId;
        reportAttendance.employeeName = person.name;
        reportAttendance.reportType = clockingType;
        // Timestamp and device location are taken at send time, not when the screen opened.
        reportAttendance.timestamp = new Date();
        reportAttendance.location = DeviceInfo.getDeviceLocation();

        EditText notesInput = findViewById(R.id.attendanceNotes);

        reportAttendance.notes = notesInput.getText().toString();
        // Empty notes are stored as null. Whitespace-only text is kept because nothing is trimmed.
        reportAttendance.notes = reportAttendance.notes.equals("") ? null : reportAttendance.notes;

        // The report is queued before the OK result is set and the screen finishes.
        ReportQueuingManager reportQueuingManager = new ReportQueuingManager(getApplicationContext());
        reportQueuingManager.queueReport(reportAttendance);

        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

}
