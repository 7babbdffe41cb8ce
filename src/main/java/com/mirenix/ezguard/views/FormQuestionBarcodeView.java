/*
 * Form question whose answer is one scanned barcode string. initWithOptions must run first: it
 * inflates the layout that setValue later fills. It also wires a scan button that launches the
 * ZXing scanner through the hosting activity, and a clear button. setValue updates the display,
 * stores the value and asks the container to validate again.
 */
package com.mirenix.ezguard.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.mirenix.ezguard.R;
import com.mirenix.ezguard.activities.BarcodeScannerActivity;
import com.mirenix.ezguard.activities.FormSubmissionActivity;
import com.mirenix.ezguard.data.entities.ReportFormAnswer;
import com.mirenix.ezguard.utils.FlashlightProvider;

import java.util.ArrayList;
import java.util.List;

public class FormQuestionBarcodeView extends FormQuestionView{

    private String barcodeValue = null;

    public FormQuestionBarcodeView(Context context) {
        super(context);
    }

    public FormQuestionBarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FormQuestionBarcodeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Always returns exactly one answer, which carries the barcode value even when that value is
     * null.
     */
    @Override
    public List<ReportFormAnswer> getAnswers(){
        List<ReportFormAnswer> answers = new ArrayList<>();
        answers.add(new ReportFormAnswer(null,barcodeValue,null,null));
        return answers;
    }

    @Override
    public Boolean isAnswered(){
        return barcodeValue != null;
    }

    public FormQuestionBarcodeView initWithOptions(final FormSubmissionActivity activity){
        RelativeLayout.inflate(getContext(), R.layout.form_question_barcode, this);

        final FormQuestionBarcodeView barcodeView = this;
        findViewById(R.id.scanButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores this view in the activity's barcodeScanView field before the scan starts.
                activity.barcodeScanView = barcodeView;
                IntentIntegrator integrator = new IntentIntegrator(activity);
                integrator.setPrompt(getContext().getString(R.string.barcode_scan_preview_desc));
                integrator.setBeepEnabled(true);
                integrator.setOrientationLocked(true);
                integrator.setCaptureActivity(BarcodeScannerActivity.class);
                integrator.setBarcodeImageEnabled(false);
                // Passes the current FlashlightProvider.isOn state to the capture activity as the
                // "torchOn" extra. Below API 23 the flashlight is also switched off before
                // scanning starts.
                integrator.addExtra("torchOn", FlashlightProvider.isOn);
                if(Build.VERSION.SDK_INT < 23) FlashlightProvider.turnFlashlightOff(getContext());
                integrator.initiateScan();
            }
        });

        findViewById(R.id.clearValue).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                barcodeView.setValue(null);
            }
        });

        return this;
    }

    public void setValue(String value){
        TextView displayValue = (TextView)findViewById(R.id.barcodeValue);
        displayValue.setText(value != null ? value : getContext().getString(R.string.no_barcode_scanned));
        // The clear button is shown only when a value is present, and null displays the no-barcode
        // text instead.
        findViewById(R.id.clearValue).setVisibility(value != null ? VISIBLE : GONE);

        // The field is updated before containerView.validate is called, so the new value is
        // already in place when validation runs.
        this.barcodeValue = value;
        this.containerView.validate();
    }
}
