package com.mirenix.ezguard;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

/** The user's taps on list rows, for the jobs that start from Home's drawer. */
public abstract class DrawerTestBase extends AppTestBase {

    /**
     * The user taps the row that shows the text: a list's row goes to the list (only if the list
     * lets that row be tapped), any other row to its nearest ancestor that takes taps.
     */
    protected void tapRow(String text) {
        View v = find(host.current().getWindow().getDecorView(), text);
        if (v == null) throw new IllegalStateException("no row \"" + text + "\" on " + host.show());
        for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent(); // a ListView or ExpandableListView
                int position = list.getPositionForView(v);
                if (((android.widget.ListAdapter) list.getAdapter()).isEnabled(position)) list.performItemClick(v, position, list.getItemIdAtPosition(position));
                break;
            }
            if (v.hasOnClickListeners()) {
                v.performClick();
                break;
            }
        }
        host.settle();
    }

    protected static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()).trim())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }
}
