/*
 * Draws an acceleration gauge on screen or into a video frame. The icon bitmap fills a square at
 * the top of the component, a stroked arc centred on the component shows the current acceleration,
 * and its value is printed in the middle with two decimals. loadInfos turns the base class's RMC
 * list into one acceleration value per sample, and drawArc reads that list at the base class's
 * position. setInfos, loadInfos and setPosition must therefore all run before any draw. drawArc
 * also rewrites valueText, so drawValueText must run after it, which drawContent ensures.
 */
package com.pelveren.lercenker.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.pelveren.lercenker.R;

import java.util.List;

import unnamed.DensityUtil;
import unnamed.ImageResources;
import unnamed.InfoConverter;

public class AcceleratedComponent extends BaseSRComponent {

    /**
     * 组件边长相对父布局宽度的比例
     */
    private static final float HEIGHT_RATIO = 14f / 100;
    /**
     * Fixed view id applied in init; AltitudeComponent uses 2.
     */
    public static final int ID = 1;
    /**
     * One acceleration per sample, filled by loadInfos and indexed by position; null until
     * loadInfos runs.
     */
    private List<Float> accelerationValues;
    /**
     * Rewritten by drawArc on every draw, so "0.00" is only the value before the first arc is
     * computed.
     */
    private String valueText = "0.00";
    private Paint textPaint;
    private Rect textBounds;
    private Paint arcPaint;
    private RectF arcRect;
    /**
     * drawArc overwrites this with 270 before every arc draw, which is the top of the circle in
     * Android's clockwise-from-3-o'clock angles.
     */
    private float startAngle = 110f;
    private float sweepAngle;
    private Bitmap iconBitmap = null;
    private Paint bitmapPaint;
    private Rect srcRect;
    private Rect dstRect;

    public AcceleratedComponent(Context context) {
        super(context);
        init();
    }

    public AcceleratedComponent(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AcceleratedComponent(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setId(ID);
        // The icon depends on the current language; onResourcesChanged later swaps in the bitmap
        // from getAcceleratedFrameIcon.
        iconBitmap = BitmapFactory.decodeResource(getResources(), ImageResources.getAcceleratedIcon(getLanguage()));
        initTextPaint();
        arcPaint = new Paint();
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        srcRect = new Rect();
        dstRect = new Rect();
        arcRect = new RectF();
        textBounds = new Rect();
        arcPaint.setAntiAlias(true);
        arcPaint.setStrokeJoin(Paint.Join.ROUND);
        arcPaint.setStrokeCap(Paint.Cap.BUTT);
        arcPaint.setStyle(Paint.Style.STROKE);
        // drawArc replaces this width with one scaled to the component size before every draw.
        arcPaint.setStrokeWidth(15.0f);
    }

    // 尺寸计算的参考基数
    private static final int REFERENCE_SIZE = 50;

    /**
     * Scales the whole bitmap into a componentWidth-sided square at the top-left; componentHeight
     * is not used, so a non-square component still gets a square icon.
     */
    private void drawIcon(Canvas canvas, int componentWidth, int componentHeight) {
        // 绘制ICON
        srcRect.left = 0;
        srcRect.top = 0;
        srcRect.right = iconBitmap.getWidth();
        srcRect.bottom = iconBitmap.getHeight();
        // 图标按正方形绘制
        dstRect.left = 0;
        dstRect.top = 0;
        dstRect.right = componentWidth;
        dstRect.bottom = componentWidth;
        canvas.drawBitmap(iconBitmap, srcRect, dstRect, bitmapPaint);
    }

    private void drawArc(Canvas canvas, int componentWidth, int componentHeight) {
        // 绘制圆弧
        float arcWidth = (float) (componentWidth * 0.62);
        float arcHeight = (float) (componentHeight * 0.62);
        arcRect.left = (componentWidth - arcWidth) / 2;
        arcRect.top = (componentHeight - arcHeight) / 2;
        arcRect.right = arcRect.left + arcWidth;
        arcRect.bottom = arcRect.top + arcHeight;
        // 3 px of stroke per 50 px of width, e.g. 6 px for a 100 px component.
        float arcStrokeWidth = 1.0f * componentWidth / REFERENCE_SIZE * 3;
        arcPaint.setStrokeWidth(arcStrokeWidth);
        // loadInfos must have run after setInfos, and `position` must be a valid index into
        // accelerationValues.
        float acceleration = accelerationValues.get(position);
        // Rotating the gradient by 270 degrees around (w/2, w/2) moves its 0 stop to the top,
        // where the arc starts, so the colour ramps along the arc from its start; that pivot
        // matches the arc centre only when the component is square.
        Matrix matrix = new Matrix();
        float startAngle = 270;
        matrix.setRotate(startAngle, componentWidth / 2, componentWidth / 2);
        // First colour at the start, middle colour at 37% of the full circle (about 133 degrees),
        // last colour at 360.
        float[] positions = new float[]{0, 0.37f, 1};
        this.startAngle = startAngle;
        valueText = String.format("%.2f", acceleration);
        // 148 degrees per unit, e.g. 0.5 sweeps 74 degrees clockwise and -0.5 sweeps 74
        // degrees counter-clockwise, and 0 draws no arc. The value is not clamped, so any
        // magnitude of about 2.43 or more gives a full ring.
        sweepAngle = acceleration * 148;
        // At zero no shader is set, so the paint keeps whichever shader an earlier draw left.
        if (acceleration != 0) {
            // Positive values ramp from sr_yellow through sr_mine_a to sr_red; negative values use
            // sr_blue, sr_mine_b and sr_cyan.
            if (sweepAngle > 0) {
                int[] colors = new int[]{
                        getContext().getColor(R.color.sr_yellow),
                        getContext().getColor(R.color.sr_mine_a),
                        getContext().getColor(R.color.sr_red)
                };
                Shader shader = new SweepGradient(componentWidth / 2, componentWidth / 2, colors, positions);
                shader.setLocalMatrix(matrix);
                arcPaint.setShader(shader);
            } else {
                int[] colors = new int[]{
                        getContext().getColor(R.color.sr_blue),
                        getContext().getColor(R.color.sr_mine_b),
                        getContext().getColor(R.color.sr_cyan)
                };
                Shader shader = new SweepGradient(componentWidth / 2, componentWidth / 2, colors, positions);
                shader.setLocalMatrix(matrix);
                arcPaint.setShader(shader);
            }
        }
        // A positive sweepAngle runs clockwise and a negative one counter-clockwise; useCenter
        // false gives an open stroked arc, not a wedge.
        canvas.drawArc(
                arcRect,
                this.startAngle,
                sweepAngle,
                false,
                arcPaint
        );
    }

    private void drawValueText(Canvas canvas, int componentWidth, int componentHeight) {
        // 绘制中间文字
        float textSize = 1.0f * componentWidth / REFERENCE_SIZE * 7;
        textPaint.setTextSize(textSize);
        textPaint.getTextBounds(valueText, 0, valueText.length(), textBounds);
        int textLeft = componentWidth / 2 - (textBounds.right - textBounds.left) / 2;
        int textTop = componentHeight / 2;
        canvas.drawText(valueText, textLeft, textTop, textPaint);
    }

    private void initTextPaint() {
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setFakeBoldText(true);
        textPaint.setColor(0xffffffff);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    @Override
    public void loadInfos() {
        super.loadInfos();
        // Must run after setInfos; the converted list replaces any earlier one.
        accelerationValues = InfoConverter.toAccelerationValues(getInfos());
    }

    @Override
    public void release() {
        super.release();
        // onDraw stops reaching drawContent once the base class's released flag is set, which
        // keeps it away from these nulled fields.
        srcRect = null;
        dstRect = null;
        textBounds = null;
        if (null != iconBitmap) {
            if (!iconBitmap.isRecycled()) {
                iconBitmap.recycle();
            }
            iconBitmap = null;
        }
    }

    @Override
    protected void drawContent(Canvas canvas, int currentMode) {
        // Full mode uses the on-screen item size, and compact mode (drawOnFrame) uses the
        // video-space draw size. Any other mode leaves both sizes at zero.
        int componentWidth = 0;
        int componentHeight = 0;
        if (currentMode == modeFull) {
            componentWidth = itemWidth;
            componentHeight = itemHeight;
        } else if (currentMode == modeCompact) {
            componentWidth = drawWidth;
            componentHeight = drawHeight;
        }
        drawIcon(canvas, componentWidth, componentHeight);
        drawArc(canvas, componentWidth, componentHeight);
        drawValueText(canvas, componentWidth, componentHeight);
    }

    @Override
    protected void layoutSelf(int widthMeasureSpec, int heightMeasureSpec) {
        // The cast requires a RelativeLayout parent and throws ClassCastException otherwise.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.bottomMargin = DensityUtil.dp2px(getContext(), 10.0f);
        params.rightMargin = DensityUtil.dp2px(getContext(), 5.0f);
        // With a known screen width the left margin is 65% of it, e.g. 702 px on a 1080 px screen.
        // Otherwise the margin is derived from the parent width and the current draw width.
        if (screenWidth > 0) {
            // 以屏幕宽度为基数计算左边距
            params.leftMargin = (int) (screenWidth * 0.65);
        } else {
            params.leftMargin = parentWidth - DensityUtil.dp2px(getContext(), 110.0f) - drawWidth - DensityUtil.dp2px(getContext(), 20.0f);
        }

        // A square with sides of 14% of the parent width, e.g. 151 px for a 1080 px parent,
        // truncated from 151.2.
        itemWidth = itemHeight = (int) (parentWidth * HEIGHT_RATIO);
    }

    @Override
    protected int getUncheckedResId() {
        return R.mipmap.ic_aspeed_unchecked;
    }

    @Override
    protected int getCheckedResId() {
        return R.mipmap.ic_aspeed_checked;
    }

    @Override
    public void refresh() {
        // 更新当前的显示
        invalidate();
    }

    @Override
    public void onResourcesChanged() {
        super.onResourcesChanged();
        // Runs after the base call has recomputed the video-space layout, and replaces the icon
        // with the bitmap chosen by getAcceleratedFrameIcon.
        iconBitmap = BitmapFactory.decodeResource(getResources(), ImageResources.getAcceleratedFrameIcon(getLanguage()));
    }
}
