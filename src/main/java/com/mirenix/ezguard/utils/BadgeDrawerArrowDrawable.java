/*
 * Draws the normal drawer arrow first and then, while enabled and given text, a red circle with
 * white bold text on top of it. Both setters redraw only when their value really changes.
 */
package com.mirenix.ezguard.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;

/**
 * Drawer toggle icon with a count badge in its top-right corner.
 */
public class BadgeDrawerArrowDrawable extends DrawerArrowDrawable {

    private final Paint backgroundPaint;
    private final Paint textPaint;
    private String text;
    private boolean enabled = true;

    public BadgeDrawerArrowDrawable(Context context) {
        super(context);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(Color.RED);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setFakeBoldText(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(UI.dpsToPixels(context, 9));
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // A null text hides the badge just as disabling does. An empty string still draws the
        // empty circle.
        if (!enabled || text == null) {
            return;
        }

        Rect bounds = getBounds();
        // The badge diameter is half the icon width. For bounds 48 wide, the radius is 12 and the
        // centre sits 12 in from the right and top edges, so the circle touches both edges.
        float radius = bounds.width() / 4f;
        float x = bounds.right - radius;
        float y = bounds.top + radius;
        canvas.drawCircle(x, y, radius, backgroundPaint);

        // Centres the text vertically on the circle.
        float textY = y - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, x, textY, textPaint);
    }

    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            invalidateSelf();
        }
    }

    public void setText(String text) {
        // Null-aware comparison: null to null counts as no change, while null to a string or back
        // counts as a change.
        if (text == null ? this.text != null : !text.equals(this.text)) {
            this.text = text;
            invalidateSelf();
        }
    }
}
