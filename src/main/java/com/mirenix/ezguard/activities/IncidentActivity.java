/*
 * Builds an incident report from four list selections, free-text fields, a signature pad and media
 * attachments, then queues it and closes. The incident configuration parcelled into the launching
 * intent supplies the choice lists and decides which fields are required. Each selection
 * fragment's listener writes the chosen id straight into the shared incidentReport as the user
 * picks, so the report fills in as the form is used. sendReport, wired as a click handler, checks
 * every field, copies the text fields, signature and images into that same object and hands it to
 * ReportQueuingManager.
 */
package com.mirenix.ezguard.activities;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Size;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.core.content.ContextCompat;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.mirenix.ezguard.R;
import com.mirenix.ezguard.ReportQueuingManager;
import com.mirenix.ezguard.data.ReportFile;
import com.mirenix.ezguard.data.entities.AppConfigIncident;
import com.mirenix.ezguard.data.entities.AppConfigIncidentLocation;
import com.mirenix.ezguard.data.entities.AppConfigIncidentPriority;
import com.mirenix.ezguard.data.entities.AppConfigIncidentSubtype;
import com.mirenix.ezguard.data.entities.AppConfigIncidentType;
import com.mirenix.ezguard.data.entities.ReportIncident;
import com.mirenix.ezguard.fragments.MediaAttachmentFragment;
import com.mirenix.ezguard.fragments.PropertySelectionFragment;
import com.mirenix.ezguard.utils.DeviceInfo;
import com.mirenix.ezguard.utils.Scroll;
import com.mirenix.ezguard.views.EZSignaturePad;

import java.io.File;
import java.util.Date;
import java.util.List;

public class IncidentActivity extends CommonReportsActivity implements MediaAttachmentFragment.Callbacks {
    /**
     * Read once in onCreate; its lists and required flags drive every selection, the sent-by check
     * and the signature pad.
     */
    private AppConfigIncident appConfigIncident;
    /**
     * The one report object that the selection listeners, onVideoAttached and sendReport all write
     * into; it is queued once, just before the activity finishes.
     */
    private ReportIncident incidentReport = new ReportIncident();
    /**
     * Type and subtype are linked: the type listener refills the subtype list and decides whether
     * a subtype is required.
     */
    PropertySelectionFragment<AppConfigIncidentType> incidentTypeSelection;
    PropertySelectionFragment<AppConfigIncidentSubtype> incidentSubtypeSelection;

    PropertySelectionFragment<AppConfigIncidentLocation> incidentLocationSelection;
    PropertySelectionFragment<AppConfigIncidentPriority> incidentPrioritySelection;
    private EZSignaturePad mSignaturePad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incident);

        // The launching intent must carry extras holding the config under this key, because every
        // later step in onCreate dereferences appConfigIncident.
        appConfigIncident = getIntent().getExtras().getParcelable("appConfigIncident");

        // Incident Type
        incidentTypeSelection = (PropertySelectionFragment<AppConfigIncidentType>) getSupportFragmentManager().findFragmentById(R.id.typeSelection);
        // The third argument is the slot that receives locationRequired and priorityRequired
        // below; for the type it is fixed to true.
        incidentTypeSelection.setBaseProperties(appConfigIncident.types, R.string.incident_event_type, true, R.string.select_event_type, R.string.search_hint_incident_types);
        incidentTypeSelection.setOnSelectionChangeListener(new PropertySelectionFragment.onSelectionChangeListener<AppConfigIncidentType>() {
            @Override
            public void onSelected(AppConfigIncidentType selectedObject) {
                // The subtype is cleared only when the type really changes, so picking the same
                // type again keeps the chosen subtype. Switching from one type id to another drops
                // the old subtype, which belonged to the previous type's list.
                if (!selectedObject.id.equals(incidentReport.incidentType)) {
                    incidentReport.incidentSubType = null;
                    incidentSubtypeSelection.setSelectedObject(null);
                }
                incidentReport.incidentType = selectedObject.id;
                // The subtype list is rebuilt from the chosen type and is required only when that
                // list has at least one entry, so a type with zero subtypes does not demand one.
                incidentSubtypeSelection.setObjectsList(selectedObject.subTypes);
                incidentSubtypeSelection.setRequired(selectedObject.subTypes.size() > 0);
            }

            @Override
            public void onSelectionCleared() {
                // Clearing the type also clears the subtype in both the report and the fragment,
                // so no subtype is left behind without its type.
                incidentReport.incidentType = null;
                incidentReport.incidentSubType = null;
                incidentSubtypeSelection.setSelectedObject(null);
                incidentSubtypeSelection.isEnabled(false);
                incidentSubtypeSelection.setRequired(false);
            }
        });

        // Incident Sub type
        incidentSubtypeSelection = (PropertySelectionFragment<AppConfigIncidentSubtype>) getSupportFragmentManager().findFragmentById(R.id.subtypeSelection);
        // Starts with no list (null) and not required; its contents come only from the type
        // listener above.
        incidentSubtypeSelection.setBaseProperties(null, R.string.incident_event_sub_type, false, R.string.incident_select_subtype, R.string.search_hint_incident_subtypes);
        incidentSubtypeSelection.setOnSelectionChangeListener(new PropertySelectionFragment.onSelectionChangeListener<AppConfigIncidentSubtype>() {
            @Override
            public void onSelected(AppConfigIncidentSubtype selectedObject) {
                incidentReport.incidentSubType = selectedObject.id;
            }

            @Override
            public void onSelectionCleared() {
                incidentReport.incidentSubType = null;
            }
        });

        // Location
        incidentLocationSelection = (PropertySelectionFragment<AppConfigIncidentLocation>) getSupportFragmentManager().findFragmentById(R.id.locationSelection);
        // Location and priority follow one pattern: their lists and required flags come from the
        // config, and their listeners store the selected id, or null when the selection is
        // cleared.
        incidentLocationSelection.setBaseProperties(appConfigIncident.locations, R.string.incident_location, appConfigIncident.locationRequired, R.string.incident_select_location, R.string.search_hint_incident_location);
        incidentLocationSelection.setOnSelectionChangeListener(new PropertySelectionFragment.onSelectionChangeListener<AppConfigIncidentLocation>() {
            @Override
            public void onSelected(AppConfigIncidentLocation selectedObject) {
                incidentReport.incidentLocation = selectedObject.id;
            }

            @Override
            public void onSelectionCleared() {
                incidentReport.incidentLocation = null;
            }
        });

        // Priority
        incidentPrioritySelection = (PropertySelectionFragment<AppConfigIncidentPriority>) getSupportFragmentManager().findFragmentById(R.id.prioritySelection);
        incidentPrioritySelection.setBaseProperties(appConfigIncident.priorities, R.string.incident_priority, appConfigIncident.priorityRequired, R.string.incident_select_priority, R.string.search_hint_incident_priority);
        incidentPrioritySelection.setOnSelectionChangeListener(new PropertySelectionFragment.onSelectionChangeListener<AppConfigIncidentPriority>() {
            @Override
            public void onSelected(AppConfigIncidentPriority selectedObject) {
                incidentReport.incidentPriority = selectedObject.id;
            }

            @Override
            public void onSelectionCleared() {
                incidentReport.incidentPriority = null;
            }
        });

        // Signature
        ImageView signatureRequiredIcon = findViewById(R.id.signatureRequired);

        // EZSignaturePad bundles the pad view, its clear button and the required icon with the
        // config's signatureRequired flag. The Runnable is handed in as a callback that recolours
        // the icon: the validation-ok colour once signed, the required colour otherwise.
        mSignaturePad = new EZSignaturePad(
                getApplicationContext(),
                (SignaturePad) findViewById(R.id.signature),
                (ImageView) findViewById(R.id.clearSignatureBtn),
                signatureRequiredIcon,
                appConfigIncident.signatureRequired,
                new Runnable() {
                    @Override
                    public void run() {
                        int color;
                        if (mSignaturePad.isSigned()) {
                            color = R.color.colorValidationOk;
                        } else {
                            color = R.color.colorRequired;
                        }

                        // SRC_IN tints only the icon's opaque pixels with the chosen colour, so
                        // the icon keeps its shape.
                        signatureRequiredIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), color), PorterDuff.Mode.SRC_IN);
                    }
                }
        );

    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.incident_screen_title);
    }

    /**
     * MediaAttachmentFragment.Callbacks requires the attach start and finish callbacks, but this
     * screen needs no action for them.
     */
    @Override
    public void onAttachStarting(View view) { }

    @Override
    public void onAttachFinished() { }

    @Override
    public void onVideoAttached(File file) {
        // A null file clears any video attached earlier; otherwise the file's contents are wrapped
        // in a ReportFile marked as video.
        incidentReport.videoFile = file != null ? new ReportFile(this).setIsVideoFile(true).setByteArrayFromFile(file) : null;
    }

    /**
     * Click handler for the send button, which is the view passed in. Every check runs even after
     * one fails, so all invalid fields are flagged in a single pass.
     */
    public void sendReport(View view) {
        EditText sentBy = (EditText) findViewById(R.id.incidentSentBy);

        ScrollView pageScroll = (ScrollView)findViewById(R.id.pageScroll);

        // valid doubles as the first-failure flag passed to Scroll.focusOnView: the first failing
        // check passes true and every later one passes false. For example, with the type OK but
        // subtype and location failing, the subtype call gets true and the location call gets
        // false.
        Boolean valid = true;

        if (!incidentTypeSelection.validate()) {
            Scroll.focusOnView(true, pageScroll, incidentTypeSelection.getView());
            valid = false;
        }

        if (!incidentSubtypeSelection.validate()) {
            Scroll.focusOnView(valid, pageScroll, incidentSubtypeSelection.getView());
            valid = false;
        }

        if (!incidentLocationSelection.validate()) {
            Scroll.focusOnView(valid, pageScroll, incidentLocationSelection.getView());
            valid = false;
        }

        if (!incidentPrioritySelection.validate()) {
            Scroll.focusOnView(valid, pageScroll, incidentPrioritySelection.getView());
            valid = false;
        }

        // Sent By
        if (TextUtils.isEmpty(sentBy.getText()) && appConfigIncident.reportedByRequired) {
            Scroll.focusOnView(valid, pageScroll, sentBy);
            sentBy.setError(getString(R.string.field_required_validation_error));
            sentBy.requestFocus();
            valid = false;
        }

        // Signature
        incidentReport.signatureFile = null;
        // A signed pad is always accepted and encoded as PNG, limited to 240x200. Only an unsigned
        // pad goes through mSignaturePad.validate, which decides whether the missing signature
        // counts as an error.
        if (mSignaturePad.isSigned()) {
            incidentReport.signatureFile = new ReportFile(this);
            incidentReport.signatureFile.setFileExtension("png")
                    .setMaximumDimensions(new Size(240, 200))
                    .setCompressionFormat(Bitmap.CompressFormat.PNG)
                    .setCompressionQuality(100)
                    .setBitmapData(this.mSignaturePad.getSignaturePadView().getSignatureBitmap());
        } else if (!mSignaturePad.validate()){
            Scroll.focusOnView(valid, pageScroll, mSignaturePad.getSignaturePadView());
            valid = false;
        }

        // Stop here if any field failed validation
        if (!valid) {
            return;
        } else {
            view.setEnabled(false);
        }

        // The timestamp and device location are taken at send time, not when the form was opened.
        incidentReport.timestamp = new Date();
        incidentReport.location = DeviceInfo.getDeviceLocation();
        incidentReport.description = ((EditText)findViewById(R.id.incidentDescription)).getText().toString();
        incidentReport.actionTaken = ((EditText)findViewById(R.id.incidentActionTaken)).getText().toString();
        incidentReport.sentBy = sentBy.getText().toString();

        // Retrieve Media
        List<Bitmap> imageAttachments = ((MediaAttachmentFragment) getSupportFragmentManager().findFragmentById(R.id.mediaAttachmentFragment)).getAttachedImages();

        // Each attached bitmap becomes its own ReportFile limited to 1024x1024 and is appended to
        // the report's image list.
        for (Bitmap bitmapFile : imageAttachments) {
            incidentReport.imageFiles.add(
                    new ReportFile(this)
                            .setMaximumDimensions(new Size(1024, 1024))
                            .setBitmapData(bitmapFile)
            );
        }

        // Queue the reports
        ReportQueuingManager reportQueuingManager = new ReportQueuingManager(getApplicationContext());
        // Queued only after every field has been copied in; finish follows at once, so delivery is
        // left to the queue rather than to this screen.
        reportQueuingManager.queueReport(this.incidentReport);

        // Finish the Activity.
        this.finish();
    }
}
