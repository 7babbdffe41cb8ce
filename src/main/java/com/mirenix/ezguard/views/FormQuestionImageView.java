/*
 * Lets the user attach up to four images to a form question, each shown in one of four fixed
 * thumbnail slots. initWithOptions must run first: it inflates the layout, registers the four
 * empty slots and wires the image button. That button disables itself, shows a loader and asks the
 * activity to start a selection for this view. addImage fills a free slot, and each slot's clear
 * button empties it again; both paths end in checkAttachmentsCount, which keeps hasImage, the
 * button and validation in step with attachedImages.
 */
package com.mirenix.ezguard.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Size;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.mirenix.ezguard.R;
import com.mirenix.ezguard.activities.FormSubmissionActivity;
import com.mirenix.ezguard.data.ReportFile;
import com.mirenix.ezguard.data.entities.ReportFormAnswer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormQuestionImageView extends FormQuestionView {

    private FormSubmissionActivity fSActivity;
    /**
     * Count of filled slots, kept between 0 and 4 by addImage and the clear buttons; it drives
     * hasImage and the button limit.
     */
    private int attachedImages = 0;
    private boolean hasImage = false;
    public LinearLayout imageBtn;

    /**
     * Track the dynamically created images.
     */
    private Map<Integer, ReportFile> mediaImageAttachmentViews = new HashMap<Integer, ReportFile>();

    public FormQuestionImageView(Context context) {
        super(context);
    }

    public FormQuestionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FormQuestionImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Put the image into the first free thumbnail slot.
     */
    public void addImage(Bitmap bitmap, final Uri uri) {
        // Restores the image button first, even when bitmap is null, so a cancelled selection does
        // not leave the loader showing; checkAttachmentsCount later disables it again if all four
        // slots are full.
        setImageClosed();
        if (bitmap == null) return;
        // Slots are found in HashMap iteration order, not by thumbnail number, and with all four
        // full the bitmap is dropped. Replacing an existing key's value is not a structural
        // change, so the put inside the loop is allowed.
        for (Map.Entry<Integer, ReportFile> entry : mediaImageAttachmentViews.entrySet()) {
            if (entry.getValue() != null) continue;
            // The stored ReportFile is capped at 1024 by 1024 and is what getAnswers submits.
            mediaImageAttachmentViews.put(entry.getKey(), new ReportFile(getContext())
                    .setMaximumDimensions(new Size(1024, 1024))
                    .setBitmapData(bitmap));
            final ConstraintLayout layout = findViewById(entry.getKey());
            final ImageView preview = layout.findViewWithTag("preview");
            preview.setImageBitmap(bitmap);
            preview.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "image/*");
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    fSActivity.startActivity(intent);
                }
            });
            // Re-registered each time the slot is filled; clearing hides the slot and resets it to
            // null so a later addImage can reuse it.
            layout.findViewWithTag("clearBtn").setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    layout.setVisibility(GONE);
                    mediaImageAttachmentViews.put(layout.getId(), null);
                    attachedImages--;
                    checkAttachmentsCount();
                }
            });
            layout.setVisibility(VISIBLE);
            attachedImages++;
            break;
        }
        checkAttachmentsCount();
    }

    /**
     * Runs after every add or clear. At 4 images the button is dimmed to 0.4 alpha and disabled;
     * going from 4 to 3 re-enables it at full alpha. Needs imageBtn set by initWithOptions.
     */
    public void checkAttachmentsCount() {
        hasImage = attachedImages > 0;
        imageBtn.setAlpha(attachedImages < 4 ? 1.0f : 0.4f);
        imageBtn.setEnabled(attachedImages < 4);
        findViewById(R.id.mediaThumbnails).setVisibility(hasImage ? VISIBLE : GONE);
        containerView.validate();
    }

    @Override
    public List<ReportFormAnswer> getAnswers() {
        List<ReportFormAnswer> output = new ArrayList<ReportFormAnswer>();
        if (isAnswered()) {
            List<ReportFile> data = new ArrayList<ReportFile>();
            for (Map.Entry<Integer, ReportFile> entry : mediaImageAttachmentViews.entrySet()) {
                if (entry.getValue() != null)
                    data.add(entry.getValue());
            }
            // All attached images go into one answer with only the file list set.
            output.add(new ReportFormAnswer(null, null, data, null));
        }
        return output;
    }

    public FormQuestionImageView initWithOptions(final FormSubmissionActivity activity) {
        inflate(getContext(), R.layout.form_question_image, FormQuestionImageView.this);
        fSActivity = activity;
        mediaImageAttachmentViews.put(R.id.imageThumbView1, null);
        mediaImageAttachmentViews.put(R.id.imageThumbView2, null);
        mediaImageAttachmentViews.put(R.id.imageThumbView3, null);
        mediaImageAttachmentViews.put(R.id.imageThumbView4, null);
        imageBtn = findViewById(R.id.imageBtn);
        findViewById(R.id.imageBtn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling at once stops a second tap from starting another selection while one
                // is pending; setImageClosed re-enables it.
                if (attachedImages != 4 && v.isEnabled()) {
                    v.setEnabled(false);
                    v.findViewById(R.id.imageBtnIcon).setVisibility(GONE);
                    v.findViewById(R.id.imageBtnLabel).setVisibility(GONE);
                    v.findViewById(R.id.btnLoader).setVisibility(VISIBLE);
                    activity.startImageTypeQuestionImageSelection(FormQuestionImageView.this);
                }
            }
        });
        return this;
    }

    @Override
    public Boolean isAnswered() {
        return hasImage;
    }

    /**
     * Restore the image button after a selection finished.
     */
    public void setImageClosed() {
        LinearLayout button = findViewById(R.id.imageBtn);
        button.setEnabled(true);
        button.findViewById(R.id.imageBtnIcon).setVisibility(VISIBLE);
        button.findViewById(R.id.imageBtnLabel).setVisibility(VISIBLE);
        button.findViewById(R.id.btnLoader).setVisibility(GONE);
    }
}
