/*
 * Draws a speed gauge overlay: a dial bitmap chosen by language, the current record's speed as
 * centered text, a gradient arc that grows with speed, and a pointer bitmap rotated to the arc's
 * end. BaseSRComponent supplies the sizes, the mode and the current record. layoutSelf sizes the
 * gauge as a square from the parent width and pins it to the bottom-right corner, while prepare
 * and onReset recompute the arc bounds for the compact and full sizes. refresh only invalidates
 * the view, so all drawing happens in drawContent.
 */
package com.pelveren.lercenker.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.pelveren.android.base.gpsparser.RMCInfo;
import com.pelveren.android.base.logger.Logger;
import com.pelveren.lercenker.R;

import unnamed.DensityUtil;
import unnamed.ImageResources;

public class SpeedComponent extends BaseSRComponent {
    /**
     * The gauge side as a fraction of the parent width: a 1920-pixel parent gives a 326-pixel
     * square.
     */
    private static final float RADIUS_RATIO = 0.17f;
    /**
     * The width at which the text size is 50. Text scales linearly with width, so 150 px gives 25.
     */
    private final int referenceSize = 300;
    private Bitmap background = null;
    private Bitmap pointer = null;
    private Rect srcRect;
    private Rect dstRect;
    private Paint textPaint;
    private float textY;
    private float textX;
    private Paint bitmapPaint;
    private RectF arcRect;
    private Paint arcPaint;
    public static final int ID = 4;
    /**
     * Keeps the last drawn value, so a frame without a record redraws the previous speed.
     */
    private int speed;
    private Rect textBounds;

    public SpeedComponent(Context context) {
        super(context);
        init();
    }

    private void init() {
        Logger.t("RoadView").log("init");

        setId(ID);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);

        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setColor(getContext().getColor(R.color.sr_aspeed_l));
        arcPaint.setStrokeJoin(Paint.Join.ROUND);
        arcPaint.setStrokeCap(Paint.Cap.BUTT);
        arcPaint.setStyle(Paint.Style.STROKE);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);

        background = BitmapFactory.decodeResource(getResources(), ImageResources.getSpeedBackground(getLanguage()));
        pointer = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_speed_pointer_sr);

        textBounds = new Rect();
        srcRect = new Rect();
        dstRect = new Rect();
        arcRect = new RectF();
    }

    @Override
    protected int getCheckedResId() {
        return R.mipmap.ic_speed_checked;
    }

    @Override
    protected int getUncheckedResId() {
        return R.mipmap.ic_speed_unchecked;
    }

    /**
     * Insets the arc to 95% of the box, centered; a 200 by 200 box gives 5 to 195 on both axes.
     * The 2.5% margin exceeds half of the stroke width, which is 4% of the width.
     */
    private void updateArcRect(int width, int height) {
        float arcWidth = (float) (width * 0.95);
        float arcHeight = (float) (height * 0.95);
        float arcX = (width - arcWidth) / 2f;
        float arcY = (height - arcHeight) / 2f;
        arcRect.left = arcX;
        arcRect.top = arcY;
        arcRect.right = arcX + arcWidth;
        arcRect.bottom = arcY + arcHeight;
    }

    @Override
    protected void prepare() {
        super.prepare();
        updateArcRect(drawWidth, drawHeight);
    }

    /**
     * Recycles both bitmaps and nulls the rects, so drawContent must not run after release.
     */
    @Override
    public void release() {
        super.release();
        srcRect = null;
        dstRect = null;
        textBounds = null;
        if (background != null) {
            if (!background.isRecycled()) {
                background.recycle();
            }
            background = null;
        }
        if (pointer != null) {
            if (!pointer.isRecycled()) {
                pointer.recycle();
            }
            pointer = null;
        }
    }

    /**
     * Full mode draws at the layout size and compact mode at the draw size; any other mode leaves
     * both at 0.
     */
    @Override
    protected void drawContent(Canvas canvas, int mode) {
        int width = 0;
        int height = 0;
        if (mode == modeFull) {
            width = itemWidth;
            height = itemHeight;
        } else if (mode == modeCompact) {
            width = drawWidth;
            height = drawHeight;
        }
        srcRect.left = 0;
        srcRect.top = 0;
        srcRect.right = background.getWidth();
        srcRect.bottom = background.getHeight();
        dstRect.left = 0;
        dstRect.top = 0;
        dstRect.right = width;
        dstRect.bottom = height;
        canvas.drawBitmap(background, srcRect, dstRect, bitmapPaint);
        textPaint.setTextSize((width * 1.0f) / referenceSize * 50);

        RMCInfo info = getInfo();
        if (info != null) {
            speed = (int) info.getSpeed();
        }

        // Clamps to 0 to 240, the range the 270-degree arc covers: 300 draws as 240 and -5 draws
        // as 0.
        speed = speed > 0 ? Math.min(speed, 240) : Math.max(speed, 0);
        String speedStr = String.valueOf(speed);
        textPaint.getTextBounds(speedStr, 0, speedStr.length(), textBounds);
        int centerX = width / 2;
        // Centers the text using its bounds' right edge as its width and puts the baseline just
        // above 87% of the height.
        textX = centerX - textBounds.right * 1.0f / 2;
        textY = height * 0.87f - textBounds.bottom - 2;
        canvas.drawText(speedStr, textX, textY, textPaint);

        arcPaint.setStrokeWidth(width / 200f * 8f);
        Matrix sweepMatrix = new Matrix();
        // Rotating the gradient by 135 degrees makes its first color start where the arc starts.
        // Both center coordinates use centerX, which matches the box center only when width equals
        // height.
        sweepMatrix.setRotate(135, centerX, centerX);
        int[] colors = {
                getContext().getColor(R.color.sr_yellow),
                getContext().getColor(R.color.sr_mine_a),
                getContext().getColor(R.color.sr_red)
        };
        float[] positions = {
                0,
                0.37f,
                1
        };
        SweepGradient sweepGradient = new SweepGradient(centerX, centerX, colors, positions);
        sweepGradient.setLocalMatrix(sweepMatrix);
        arcPaint.setShader(sweepGradient);
        // Maps 0 to 240 onto 0 to 270 degrees, so speed 120 sweeps 135 degrees.
        float sweepAngle = 270f * speed / 240f;
        canvas.drawArc(arcRect, 135, sweepAngle, false, arcPaint);

        canvas.save();
        // Rotates the pointer about the box center by 225 degrees plus the sweep, so each unit of
        // speed adds 1.125 degrees. It is drawn into the same destination rectangle as the dial.
        canvas.translate(centerX, height / 2);
        canvas.rotate(180);
        canvas.rotate(sweepAngle + 45);
        canvas.translate(-width / 2, -height / 2);
        srcRect.left = 0;
        srcRect.top = 0;
        srcRect.right = pointer.getWidth();
        srcRect.bottom = pointer.getHeight();
        canvas.drawBitmap(pointer, srcRect, dstRect, bitmapPaint);
        canvas.restore();
    }

    public SpeedComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SpeedComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void layoutSelf(int widthMeasureSpec, int heightMeasureSpec) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.bottomMargin = DensityUtil.dp2px(getContext(), 10);
        params.rightMargin = DensityUtil.dp2px(getContext(), 10);

        // The gauge is square, so width and height are equal and the arc is recomputed for the
        // full size.
        int itemSize = (int) (parentWidth * RADIUS_RATIO);
        itemHeight = itemSize;
        itemWidth = itemSize;
        updateArcRect(itemSize, itemSize);
    }

    @Override
    protected void onReset() {
        super.onReset();
        updateArcRect(itemWidth, itemHeight);
    }

    @Override
    public void refresh() {
        invalidate();
    }
}
