/*
 * Collects extra email recipients entered one at a time. Text from the input, submitted by the add
 * button or the keyboard's done action, is checked, appended to emailsList and shown as a
 * removable row. Each row's clear button removes the same address from both the list and the
 * layout. Child views are looked up in onFinishInflate, so adding depends on the view having been
 * inflated from a layout.
 */
package com.mirenix.ezguard.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirenix.ezguard.R;

import java.util.ArrayList;
import java.util.List;

public class FormAdditionalRecipsView extends LinearLayout {
    private EditTextListener emailInput;
    private LinearLayout emails;
    /**
     * Holds addresses in entry order, while the rows are shown newest first.
     */
    private List<String> emailsList = new ArrayList<>();

    public FormAdditionalRecipsView(Context context) {
        super(context);
        initializeViews();
    }

    public FormAdditionalRecipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeViews();
    }

    public FormAdditionalRecipsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeViews();
    }

    /**
     * Empty text is ignored without an error, while malformed or already listed addresses set an
     * error on the input and add nothing.
     */
    private void addEmail(String email){
        if(TextUtils.isEmpty(email)) return;
        if(!Patterns.EMAIL_ADDRESS.matcher(email).matches()){
            emailInput.setError(getContext().getString(R.string.invalid_email));
            return;
        }
        for(String e:emailsList) {
            if(e.equals(email)){
                emailInput.setError(getContext().getString(R.string.email_exists));
                return;
            }
        }
        final LinearLayout inflatedEmailViewItem = (LinearLayout) LinearLayout.inflate(getContext(),R.layout.form_additional_recips_item, null);
        LinearLayout.LayoutParams lyp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Gives each row a 5dp bottom gap, converted to pixels for the current screen density.
        lyp.setMargins(0,0,0,(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,5,getResources().getDisplayMetrics()));
        inflatedEmailViewItem.setLayoutParams(lyp);

        View clearBtnLayout = inflatedEmailViewItem.findViewById(R.id.clearEmail);
        clearBtnLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removing by value is unambiguous because duplicates are rejected above.
                emailsList.remove(email);
                emails.removeView(inflatedEmailViewItem);
            }
        });

        ((TextView)inflatedEmailViewItem.findViewById(R.id.email)).setText(email);

        emailsList.add(email);
        emails.addView(inflatedEmailViewItem,0);
        // Clearing the input also fires the text watcher, which disables the add button again.
        emailInput.setText(null);
        emailInput.requestFocus();
    }

    private void initializeViews() {
        LinearLayout.inflate(getContext(), R.layout.form_additional_recips, this);
    }

    /**
     * Returns the live list, so later edits in the view show through to callers.
     */
    public List<String> getEmailsList(){
        return this.emailsList;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        emails = (LinearLayout) findViewById(R.id.emails);
        emailInput = (EditTextListener) findViewById(R.id.emailInput);
        final Button addButton = (Button) findViewById(R.id.addBtn);

        emailInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    addEmail(textView.getText().toString());
                    // Consumes the done action so that the default editor handling is skipped.
                    return true;
                }
                return false;
            }
        });

        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                addEmail(emailInput.getText().toString());
            }
        });

        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The add button is enabled only while the input has text.
                addButton.setEnabled(!TextUtils.isEmpty(editable));
            }
        });
    }
}
