/*
 * A form question answered by drawing a signature on a pad. init, run from every constructor,
 * wraps the pad view and its clear button in an EZSignaturePad whose callback revalidates the
 * container. isAnswered asks the wrapper whether the pad holds a signature, and getAnswers exports
 * the drawing as an image file.
 */
package com.mirenix.ezguard.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Size;
import android.widget.ImageView;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.mirenix.ezguard.R;
import com.mirenix.ezguard.data.ReportFile;
import com.mirenix.ezguard.data.entities.ReportFormAnswer;

import java.util.ArrayList;
import java.util.List;

public class FormQuestionSignatureView extends FormQuestionView {

    private EZSignaturePad signaturePad;

    public FormQuestionSignatureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);init();
    }

    public FormQuestionSignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);init();
    }

    public FormQuestionSignatureView(Context context) {
        super(context);init();
    }

    @Override
    public List<ReportFormAnswer> getAnswers() {
        List<ReportFormAnswer> output = new ArrayList<ReportFormAnswer>();
        if (isAnswered()) {
            List<ReportFile> data = new ArrayList<ReportFile>();
            // The signature becomes one PNG ReportFile at quality 100, limited to 240 by 200, and
            // is the only file in the answer.
            data.add(new ReportFile(getContext())
                    .setFileExtension("png")
                    .setMaximumDimensions(new Size(240,200))
                    .setCompressionFormat(Bitmap.CompressFormat.PNG)
                    .setCompressionQuality(100)
                    .setBitmapData(signaturePad.getSignaturePadView().getSignatureBitmap())
            );
            output.add(new ReportFormAnswer(null, null, data, null));
        }
        return output;
    }

    public void init() {
        inflate(getContext(), R.layout.form_question_signature, FormQuestionSignatureView.this);
        final SignaturePad signaturePadView = findViewById(R.id.signature);
        final ImageView clearSignatureBtn = findViewById(R.id.clearSignatureBtn);
        signaturePad = new EZSignaturePad(getContext(), signaturePadView, clearSignatureBtn, null, false, new Runnable() {
            @Override
            public void run() {
                containerView.validate();
            }
        });
    }

    @Override
    public Boolean isAnswered() {
        // Delegates entirely to the wrapper; no signing state is kept here.
        return signaturePad.isSigned();
    }
}
