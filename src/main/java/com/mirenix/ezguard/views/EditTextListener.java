/*
 * Edit text that hands key events arriving before the input method to a pluggable listener, whose
 * return value decides whether the event is consumed.
 */
package com.mirenix.ezguard.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class EditTextListener extends AppCompatEditText {

    private KeyImeChange keyImeChangeListener;

    public EditTextListener(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Without a listener this returns false, leaving the event to normal handling.
        return keyImeChangeListener == null ? false : keyImeChangeListener.onKeyIme(keyCode, event);
    }
    public void setKeyImeChangeListener(KeyImeChange listener) {
        keyImeChangeListener = listener; }
    public interface KeyImeChange {
        public boolean onKeyIme(int keyCode, KeyEvent event); }
}
