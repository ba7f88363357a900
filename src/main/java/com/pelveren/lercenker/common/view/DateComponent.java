/*
 * Draws one centred line for the first GPS record's timestamp: a localised date label in the
 * middle, the yyyy/MM/dd date to its left and the HH:mm time to its right. loadInfos caches the
 * first record, and drawContent picks the full or compact size and passes it to drawDateTime. The
 * view sizes itself from the parent width and consumes no touches.
 */
package com.pelveren.lercenker.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.pelveren.android.base.gpsparser.RMCInfo;
import com.pelveren.lercenker.R;

import java.util.List;

import unnamed.DensityUtil;
import unnamed.TimeUtil;

public class DateComponent extends BaseSRComponent {
    private static final float WIDTH_RATIO = 0.55f;
    private static final float TOP_RATIO = 0.15f;
    private static final float SMALL_TEXT_SIZE = 10f;
    private static final float DATE_TEXT_SIZE = 11f;
    private static final float TIME_TEXT_SIZE = 13f;
    private static final int TEXT_GAP = 28;
    private RMCInfo firstInfo = null;
    private Paint textPaint;
    private Rect textBounds;

    public DateComponent(Context context) {
        super(context);
        init();
    }

    public DateComponent(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DateComponent(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(getContext().getColor(R.color.sr_date));
        textPaint.setStyle(Paint.Style.FILL);
        textBounds = new Rect();
    }

    /**
     * firstInfo must be set by loadInfos before drawing, since it is dereferenced first. If firstPart
     * is null, nothing is drawn.
     */
    private void drawDateTime(int width, int height, Canvas canvas) {
        long time = TimeUtil.parseTime(firstInfo.getDateTime(), "yyyy/MM/dd HH:mm:ss");
        final String firstPart = TimeUtil.formatTime(time, "yyyy/MM/dd");
        if (firstPart == null) {
            return;
        }
        String secondPart = TimeUtil.formatDateLabel(time, getContext());
        String thirdPart = TimeUtil.formatTime(time, "HH:mm");

        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        // Text scales with the width against a 200 px reference: a width of 400 gives ratio 2, so
        // the label is 22 px, the date 20 px and the time 26 px, while TEXT_GAP stays 28 px
        // unscaled.
        float ratio = width * 1.0f / 200;
        textPaint.setTextSize(DATE_TEXT_SIZE * ratio);
        textPaint.getTextBounds(secondPart, 0, secondPart.length(), textBounds);
        int labelWidth = textBounds.right - textBounds.left;
        // Only the middle label is centred horizontally; the date ends TEXT_GAP before it and the
        // time starts TEXT_GAP after it. y is the text baseline, so the text sits just above the
        // vertical middle.
        float x = (width - labelWidth) / 2.0f;
        float y = height / 2;
        canvas.drawText(secondPart, x, y, textPaint);
        textPaint.setTextSize(SMALL_TEXT_SIZE * ratio);
        textPaint.getTextBounds(firstPart, 0, firstPart.length(), textBounds);
        int dateWidth = textBounds.right - textBounds.left;
        canvas.drawText(firstPart, x - dateWidth - TEXT_GAP, y, textPaint);
        textPaint.setTextSize(TIME_TEXT_SIZE * ratio);
        textPaint.getTextBounds(thirdPart, 0, thirdPart.length(), textBounds);
        canvas.drawText(thirdPart, x + labelWidth + TEXT_GAP, y, textPaint);
    }

    @Override
    public void loadInfos() {
        super.loadInfos();
        List<RMCInfo> infoList = getInfos();
        // Only the first entry is used. A null or empty list keeps the previous firstInfo.
        if (infoList != null && infoList.size() > 0) {
            firstInfo = infoList.get(0);
        }
    }

    @Override
    protected void drawContent(Canvas canvas, int type) {
        // Any type other than full or compact leaves both sizes at 0.
        int canvasWidth = 0, canvasHeight = 0;
        if (type == modeFull) {
            canvasWidth = itemWidth;
            canvasHeight = itemHeight;
        } else if (type == modeCompact) {
            canvasWidth = drawWidth;
            canvasHeight = drawHeight;
        }
        drawDateTime(canvasWidth, canvasHeight, canvas);
    }

    @Override
    protected void layoutSelf(int widthMeasureSpec, int heightMeasureSpec) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.topMargin = DensityUtil.dp2px(getContext(),4);
        // Both sides come from parentWidth: a 1000 px parent gives a 550 by 150 px item, centred
        // horizontally 4 dp below the top.
        itemWidth = (int) (parentWidth * WIDTH_RATIO);
        itemHeight = (int) (parentWidth * TOP_RATIO);
    }

    @Override
    protected int getCheckedResId() {
        // 0 is Android's null resource id, so no checked or unchecked image is named.
        return 0;
    }

    @Override
    protected int getUncheckedResId() {
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves every touch unconsumed, so the event goes on to the parent's
        // handling.
        return false;
    }
}
