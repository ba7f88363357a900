/*
 * Shows the current sample's altitude as a label over an icon background. drawContent stretches
 * the whole icon to the component's width and height. drawAltitude then reads the altitude from
 * the base class's infos at position, clamps it to ±9999 and prints it with two decimals and an
 * "M" suffix, centred horizontally at 30% of the height. setInfos and setPosition must be set
 * before any draw.
 */
package com.pelveren.lercenker.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.pelveren.lercenker.R;

import unnamed.DensityUtil;
import unnamed.ImageResources;

public class AltitudeComponent extends BaseSRComponent {

    private static final float HEIGHT_RATIO = 14f / 100;
    public static final int ID = 2;
    /**
     * Text sizes scale per 50 px of component width.
     */
    private static final int REFERENCE_SIZE = 50;

    public AltitudeComponent(Context context) {
        super(context);
        init();
    }

    public AltitudeComponent(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AltitudeComponent(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private Bitmap iconBitmap = null;
    private Paint bitmapPaint;
    private Paint textPaint;
    private Paint fillPaint;
    private Rect textBounds;
    private Rect srcRect = null;
    private Rect dstRect = null;

    private void init() {
        setId(ID);
        // The icon depends on the current language; onResourcesChanged replaces it with the bitmap
        // from getAltitudeFrameIcon.
        iconBitmap = BitmapFactory.decodeResource(getResources(), ImageResources.getAltitudeIcon(getLanguage()));
        srcRect = new Rect();
        dstRect = new Rect();
        textBounds = new Rect();
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        fillPaint = new Paint();
        fillPaint.setColor(0xffffffff);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setFakeBoldText(true);
        textPaint.setColor(0xffffffff);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    private void drawAltitude(Canvas canvas, int componentWidth, int componentHeight) {
        // 5 px of text per 50 px of width, e.g. 10 px for a 100 px component.
        int textSize = 5;
        textPaint.setTextSize(1.0f * componentWidth / REFERENCE_SIZE * textSize);
        float altitude = infos.get(position).getAltitude();
        // Keeps the integer part to at most four digits: 12345.6 prints as "9999.00M" and -12345.6
        // as "-9999.00M"; 0 goes through the max branch and stays 0.
        altitude = altitude > 0 ? Math.min(altitude, 9999) : Math.max(altitude, -9999);
        String message = String.format("%.2f%s", altitude, "M");
        textPaint.getTextBounds(message, 0, message.length(), textBounds);
        // Centres the label from its measured width; textY is the baseline.
        float textX = componentWidth / 2.0f - (textBounds.right - textBounds.left) / 2.0f;
        float textY = componentHeight * 0.3f;
        canvas.drawText(message, textX, textY, textPaint);
    }

    @Override
    public void release() {
        super.release();
        dstRect = null;
        srcRect = null;
        // Recycles the icon only if it isn't already recycled, and keeps the reference. onDraw
        // skips drawContent once the base class has marked the view released.
        if (null != iconBitmap && !iconBitmap.isRecycled()) {
            iconBitmap.recycle();
        }
    }

    @Override
    protected void drawContent(Canvas canvas, int currentMode) {
        int componentWidth = 0;
        int componentHeight = 0;
        // Full mode uses the on-screen item size, and compact mode the video-space draw size; any
        // other mode leaves both at zero.
        if (currentMode == modeFull) {
            componentWidth = itemWidth;
            componentHeight = itemHeight;
        } else if (currentMode == modeCompact) {
            componentWidth = drawWidth;
            componentHeight = drawHeight;
        }
        // 绘制ICON
        srcRect.left = 0;
        srcRect.top = 0;
        srcRect.right = iconBitmap.getWidth();
        srcRect.bottom = iconBitmap.getHeight();
        // Unlike the acceleration icon, this bitmap is stretched to the full width and height, so
        // a non-square size distorts it.
        dstRect.left = 0;
        dstRect.top = 0;
        dstRect.right = componentWidth;
        dstRect.bottom = componentHeight;
        canvas.drawBitmap(iconBitmap, srcRect, dstRect, bitmapPaint);
        // 绘制海拔文字
        drawAltitude(canvas, componentWidth, componentHeight);
    }

    @Override
    protected void layoutSelf(int widthMeasureSpec, int heightMeasureSpec) {
        // The cast requires a RelativeLayout parent. No alignment rules are added, so the margins
        // place the view from the top-left.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        params.leftMargin = DensityUtil.dp2px(getContext(), 10.0f);
        params.topMargin = DensityUtil.dp2px(getContext(), 6);
        // 尺寸以父布局宽度为基准
        itemWidth = itemHeight = (int) (parentWidth * HEIGHT_RATIO);
        onSizeChanged();
    }

    // 尺寸变化时的回调，目前无需处理
    private void onSizeChanged() {
    }

    @Override
    protected int getUncheckedResId() {
        return R.mipmap.ic_atitude_unchecked;
    }

    @Override
    protected int getCheckedResId() {
        return R.mipmap.ic_atitude_checked;
    }

    @Override
    protected void onReset() {
        // Reached from resetSize after the draw size has been set to the item size.
        super.onReset();
        onSizeChanged();
    }

    @Override
    public void refresh() {
        // 更新当前的显示
        invalidate();
    }

    @Override
    public void onResourcesChanged() {
        super.onResourcesChanged();
        // Runs after the base call has recomputed the video-space layout.
        iconBitmap = BitmapFactory.decodeResource(getResources(), ImageResources.getAltitudeFrameIcon(getLanguage()));
        onSizeChanged();
    }
}
