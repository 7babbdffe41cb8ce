/*
 * Wraps a SignaturePad with a clear button and a required marker, and tracks whether the pad holds
 * a signature. Listener callbacks keep the signed flag, the clear button's visibility and an
 * optional change callback in step. validate marks an unsigned required pad with a warning
 * background.
 */
package com.mirenix.ezguard.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.mirenix.ezguard.R;

public class EZSignaturePad {
    private Context context;
    private SignaturePad signaturePadView;
    private Boolean signed = false;
    private Boolean required;

    public EZSignaturePad(Context context, SignaturePad signaturePadView, ImageView clearSignatureView, ImageView requiredView, Boolean required, final Runnable onChange){
        this.context = context;
        this.signaturePadView = signaturePadView;
        this.required = required;

        // required is unboxed here, so it must not be null.
        if(required){
            requiredView.setVisibility(View.VISIBLE);
        }

        clearSignatureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signaturePadView.clear();
            }
        });

        this.signaturePadView.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {

            }

            @Override
            public void onSigned(){
                clearSignatureView.setVisibility(View.VISIBLE);
                // Restores the normal background, undoing the required highlight that validate may
                // have set.
                signaturePadView.setBackground(context.getDrawable(R.drawable.signature_pad));
                signed = true;
                if(onChange != null) onChange.run();
            }

            @Override
            public void onClear() {
                clearSignatureView.setVisibility(View.INVISIBLE);
                signed = false;
                if(onChange != null) onChange.run();
            }
        });

        // Raises the clear button above the pad so that it stays clickable where the two overlap.
        this.signaturePadView.setZ(1f);
        clearSignatureView.setZ(2f);
    }

    public SignaturePad getSignaturePadView() {
        return signaturePadView;
    }

    public Boolean isSigned(){
        return signed;
    }

    /**
     * Returns true for an optional pad or once the pad is signed; otherwise it shows the required
     * background until the next signature.
     */
    public Boolean validate(){
        if (required && !signed){
            signaturePadView.setBackground(context.getDrawable(R.drawable.signature_pad_required));
            return false;
        }
        return true;
    }


}
