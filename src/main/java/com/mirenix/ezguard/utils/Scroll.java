/*
 * Scrolls a container so a target view or adapter position comes into sight. The work is posted to
 * a Handler on the calling thread, so it runs after the current message. When the visible flag
 * captured at posting is false, the call does nothing.
 */
package com.mirenix.ezguard.utils;

import android.os.Handler;
import android.view.View;
import android.view.ViewParent;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

public class Scroll {
    public static void focusOnView(Boolean visible, final ScrollView mScrollView, final View view){
        (new Handler()).post(new Runnable() {
            @Override
            public void run() {
                if (!visible) {
                    return;
                }
                // For example, a view at screen y 900 inside a scroll view at 200 with scrollY 300
                // gives a scroll target of 1000.
                int[] position = new int[2];
                view.getLocationOnScreen(position);
                int[] scrollPosition = new int[2];
                mScrollView.getLocationOnScreen(scrollPosition);
                // The view's Y offset within the scroll view's content is used as the scroll target.
                mScrollView.smoothScrollTo(0, position[1] - scrollPosition[1] + mScrollView.getScrollY());
                ViewParent parent = view.getParent();
                parent.requestChildFocus(view, view);
            }
        });
    }

    public static void focusOnRecyclerView(Boolean visible, final  RecyclerView recyclerView, final Integer position){
        (new Handler()).post(new Runnable() {
            @Override
            public void run() {
                if(!visible){
                    return;
                }
                recyclerView.smoothScrollToPosition(position);
            }
        });
    }
}
