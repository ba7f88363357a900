/*
 * A radio button that can paint a small filled red dot over its normal drawing while tipOn is set.
 * The dot's radius, offsets and color come from TipStyle, which is computed once from the screen
 * density when the button is built.
 */
package com.pelveren.lercenker.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.pelveren.lercenker.R;

public class TipRadioButton extends AppCompatRadioButton {

    private TipStyle style;
    private boolean tipOn = false;

    public TipRadioButton(Context context) {
        super(context);
        initTip();
    }

    public TipRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTip();
    }

    public TipRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTip();
    }

    private void initTip() {
        style = new TipStyle();
    }

    public boolean isTipOn() {
        return tipOn;
    }

    public void setTipOn(boolean tipOn) {
        this.tipOn = tipOn;
        // Redraws so the dot appears or disappears right away.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tipOn) {
            int w = getWidth();
            // By default the dot sits in the top-right corner, inset by the offset plus the
            // radius: at density 2 the radius is 10 and the offset 6, so a 200 px wide button puts
            // the center at (184, 16).
            float x = w - style.offsetX - style.radius;
            float y = style.offsetY + style.radius;

            // Index 1 is the top compound drawable; when it has a width, the dot moves just right
            // of it, so a 48 px icon on that button gives x = 100 + 24 + 10 = 134.
            Drawable drawable = getCompoundDrawables()[1];
            if (drawable != null) {
                int iw = drawable.getIntrinsicWidth();
                if (iw > 0) {
                    x = getWidth() / 2 + iw / 2 + style.radius;
                }
            }

            Paint p = getPaint();
            // The text paint is borrowed, so its color is restored after the dot is drawn.
            int orgColor = p.getColor();
            p.setColor(style.color);
            p.setStyle(Paint.Style.FILL);
            canvas.drawCircle(x, y, style.radius, p);
            p.setColor(orgColor);
        }
    }

    private class TipStyle {
        int radius;
        int offsetY;
        int offsetX;
        int color;

        TipStyle() {
            float density = getContext().getResources().getDisplayMetrics().density;
            radius = (int) (5.0f * density);
            offsetX = offsetY = (int) (density * 3.0f);
            color = getContext().getResources().getColor(R.color.red);
        }
    }
}
