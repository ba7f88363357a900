/*
 * Lets the user pick a sub-range of [absoluteMinValue, absoluteMaxValue] by dragging two thumbs
 * along a horizontal bar. Each thumb has two fractions: a pixel fraction (normalizedMinValue,
 * normalizedMaxValue) that onDraw turns into x positions, and a time fraction that
 * getSelectedMinValue and getSelectedMaxValue turn into values. onTouchEvent picks a thumb with
 * getPressedThumb, and trackTouch feeds the touch x to pixelToNormalized. That method clamps the x
 * so at least minShootTime stays between the thumbs, writes the time fraction as a side effect and
 * returns the pixel fraction for the setters. The listener hears each change together with the
 * limitReached flag from the last conversion.
 */
package com.pelveren.lercenker.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;

import com.pelveren.lercenker.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import unnamed.DensityUtil;

public class RangeSeekBarView extends View {

    /**
     * Sentinel for activePointerId when no pointer is tracked; it is also the field's starting
     * value.
     */
    public static final int INVALID_POINTER_ID = 255;

    public static final int GREEN_MASK = 0x00ff00;

    /**
     * 滑动块
     */
    private Bitmap pressedThumbBitmap, minThumbBitmap, maxThumbBitmap;
    private Paint bitmapPaint;

    /**
     * 滑动进度条
     */
    private Paint positionPaint;
    private final Paint shadowPaint = new Paint();

    public static final int DEFAULT_EDGE_DP = 8;
    /**
     * Top y, in pixels, of the thumb bitmaps and of the upper position strip; the three-argument
     * constructor sets it to 10 dp.
     */
    private int bitmapTopOffset;
    private int edgePadding;

    private int positionColor;
    private int shadowColor;

    public RangeSeekBarView(Context context) {
        this(context, null);
    }

    /**
     * Thumb chosen on ACTION_DOWN and cleared on ACTION_UP; trackTouch moves only this thumb, and
     * while it is null touches move neither thumb.
     */
    private Thumb pressedThumb = null;
    private boolean notifyWhileDragging = false;
    private OnRangeSeekBarChangeListener listener;

    private double absoluteMinValue;//最小滑动时间
    private double absoluteMaxValue;//最大滑动时间
    /**
     * Minimum pixel gap between the thumbs, recomputed from minShootTime on each pixelToNormalized
     * call.
     */
    private double minShootWidth = 1;

    //Converted pixel position
    private double normalizedMinValue = 0d;
    /**
     * Both pixel fractions stay in [0, 1] with min <= max, as kept by the two setNormalized
     * setters.
     */
    private double normalizedMaxValue = 1d;

    //Converted time position
    private double normalizedMinValueTime = 0d;
    /**
     * Time fractions are written only by pixelToNormalized and state restore, and read by the
     * getSelected methods; they can differ from the pixel fractions because they divide by the
     * width less two thumbs.
     */
    private double normalizedMaxValueTime = 1d;

    private int activePointerId = INVALID_POINTER_ID;

    /**
     * Shortest allowed selection, in the same units as the absolute values; it sets the pixel gap
     * in pixelToNormalized and turns touch off when absoluteMaxValue does not exceed it.
     */
    private long minShootTime = 3000;
    private final float offset = 0;

    private long rangeStartSeconds = 0L;
    private long rangeEndSeconds = 0L;

    private boolean isDragging;

    private final Paint leftTextPaint = new Paint();
    private final Paint rightTextPaint = new Paint();

    /**
     * Set from outside with setTouchDown; while true, onTouchEvent hands every event to View.
     */
    private boolean touchDown;

    private float verticalOffset = 0;
    private float lastTouchX;
    private int thumbWidth;
    /**
     * Platform touch slop in pixels, loaded in initResources.
     */
    private int touchSlop;

    private float halfThumbWidth;
    /**
     * True when the last pixelToNormalized call had to stop the thumb at the gap limit; passed on
     * to the listener.
     */
    private boolean limitReached;
    private int textColor;

    public enum Thumb {
        MIN, MAX
    }

    public RangeSeekBarView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSeekBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        positionColor = this.getContext().getResources().getColor(R.color.range_seek_bar_position);
        textColor = Color.WHITE;
        shadowColor = this.getContext().getResources().getColor(R.color.range_seek_bar_shadow);
    }

    /**
     * Initializes the widget.
     *
     * @param context      Context, must not be null.
     * @param minValue     The minimum value selectable by the user.
     * @param maxValue     The maximum value selectable by the user.
     */
    public RangeSeekBarView(
            final Context context,
            long minValue,
            long maxValue
    ) {
        // This is the constructor that stores the absolute range, sets the pixel offsets and loads
        // bitmaps and paints through initResources, which onDraw and the touch code use.
        super(context);
        positionColor = this.getContext().getResources().getColor(R.color.range_seek_bar_position);
        textColor = Color.WHITE;
        shadowColor = this.getContext().getResources().getColor(R.color.range_seek_bar_shadow);
        this.absoluteMinValue = minValue;
        this.absoluteMaxValue = maxValue;
        edgePadding = DensityUtil.dp2px(getContext(), DEFAULT_EDGE_DP);
        bitmapTopOffset = DensityUtil.dp2px(getContext(), 10);
        setFocusable(true);
        setFocusableInTouchMode(true);
        initResources();
    }


    public boolean isNotifyWhileDragging() {
        return notifyWhileDragging;
    }
    /**
     * Returns the currently selected max value.
     *
     * @return The currently selected max value.
     */
    public long getSelectedMaxValue() {
        // Converts the time fraction, not the pixel fraction, so the value matches where
        // pixelToNormalized placed the thumb within the width less two thumbs.
        return normalizedToValueTime(normalizedMaxValueTime);
    }

    /**
     * Returns the currently selected min value.
     *
     * @return The currently selected min value.
     */
    public long getSelectedMinValue() {
        return normalizedToValueTime(normalizedMinValueTime);
    }

    void startDragging() {
        isDragging = true;
    }

    void stopDragging() {
        isDragging = false;
    }

    /**
     * Stores both ends as whole seconds by integer division, so 2500 becomes 2.
     */
    public void setTimeRange(long start,long end) {
        this.rangeStartSeconds = start/1000;
        this.rangeEndSeconds = end/1000;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // Right end of the right shadow: the view width less the right padding.
        final float paddingRight = getWidth() - getPaddingRight();
        final float selectedMinValue = normalizedToValue(normalizedMinValue);
        final float selectedMaxValue = normalizedToValue(normalizedMaxValue);
        //画阴影
        Rect leftRect = new Rect(0, getHeight(), (int) selectedMinValue, 0);
        Rect rightRect = new Rect((int) selectedMaxValue, getHeight(), (int) paddingRight, 0);
        canvas.drawRect(leftRect, shadowPaint);
        canvas.drawRect(rightRect, shadowPaint);

        // Two strips 2 dp tall join the thumbs across the selection, one at bitmapTopOffset plus
        // verticalOffset and one along the bottom edge.
        canvas.drawRect(selectedMinValue, verticalOffset + bitmapTopOffset, selectedMaxValue, verticalOffset + DensityUtil.dp2px(getContext(), 2f) + bitmapTopOffset, positionPaint);
        canvas.drawRect(selectedMinValue, getHeight() - DensityUtil.dp2px(getContext(), 2f), selectedMaxValue, getHeight(), positionPaint);

        // Pressed is always false here, so pressedThumbBitmap is never chosen; the min bitmap
        // starts at its x and the max bitmap ends at its x, so both sit inside the selection.
        drawThumb(normalizedToValue(normalizedMinValue), false, canvas, true);
        drawThumb(normalizedToValue(normalizedMaxValue), false, canvas, false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width = widthSize;
        int height = heightSize;
        // Any EXACTLY or AT_MOST spec uses the given size; only UNSPECIFIED falls back to 300 by
        // 120 pixels.
        if (widthMode == MeasureSpec.UNSPECIFIED){
            width = 300;//DEFAULT_WIDTH_SIZE
        }
        if (heightMode == MeasureSpec.UNSPECIFIED){
            height = 120;//DEFAULT_HEIGHT_SIZE
        }
        setMeasuredDimension(width, height);

    }

    @Override
    protected void onRestoreInstanceState(Parcelable parcel) {
        // The cast expects the Bundle built by onSaveInstanceState below.
        final Bundle bundle = (Bundle) parcel;
        super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
        normalizedMinValue = bundle.getDouble("MIN");
        normalizedMaxValue = bundle.getDouble("MAX");
        // Restoring the time fractions as well keeps getSelectedMinValue and getSelectedMaxValue
        // matching the thumbs after recreation.
        normalizedMinValueTime = bundle.getDouble("MIN_TIME");
        normalizedMaxValueTime = bundle.getDouble("MAX_TIME");
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("SUPER", super.onSaveInstanceState());
        bundle.putDouble("MIN", normalizedMinValue);
        bundle.putDouble("MAX", normalizedMaxValue);
        bundle.putDouble("MIN_TIME", normalizedMinValueTime);
        bundle.putDouble("MAX_TIME", normalizedMaxValueTime);
        return bundle;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (touchDown) {
            return super.onTouchEvent(ev);
        }

        // Only single-pointer events reach the switch below.
        if (ev.getPointerCount() > 1) {
            return super.onTouchEvent(ev);
        }

        if (!isEnabled())
            return false;

        // With the default minShootTime of 3000, an absoluteMaxValue of 3000 or less leaves the
        // bar untouchable.
        if (absoluteMaxValue <= minShootTime) {
            return super.onTouchEvent(ev);
        }

        int pointerIndex;
        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Remember where the motion event started
                activePointerId = ev.getPointerId(ev.getPointerCount() - 1);
                pointerIndex = ev.findPointerIndex(activePointerId);
                lastTouchX = ev.getX(pointerIndex);
                // A touch farther than about one thumb width from both thumbs is left to View and
                // moves nothing.
                if ((pressedThumb = getPressedThumb(lastTouchX)) == null) {
                    return super.onTouchEvent(ev);
                }
                setPressed(true);
                startDragging();
                trackTouch(ev);
                // Stops a scrolling parent from taking over the gesture while a thumb is dragged.
                disallowParentIntercept();
                if (listener != null) {
                    listener.onValuesChanged(
                            RangeSeekBarView.this,
                            getSelectedMinValue(),
                            getSelectedMaxValue(),
                            MotionEvent.ACTION_DOWN,
                            limitReached,
                            pressedThumb
                    );
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != null) {
                    if (isDragging) {
                        trackTouch(ev);
                    } else {
                        // Scroll to follow the motion event
                        pointerIndex = ev.findPointerIndex(activePointerId);
                        final float x = ev.getX(pointerIndex);
                        if (Math.abs(x - lastTouchX) > touchSlop) {
                            setPressed(true);
                            invalidate();
                            startDragging();
                            trackTouch(ev);
                            disallowParentIntercept();
                        }
                    }
                    // MOVE notifies only when notifyWhileDragging is set; DOWN and UP notify
                    // whenever a listener exists.
                    if (notifyWhileDragging && listener != null) {
                        listener.onValuesChanged(
                                RangeSeekBarView.this,
                                getSelectedMinValue(),
                                getSelectedMaxValue(),
                                MotionEvent.ACTION_MOVE,
                                limitReached,
                                pressedThumb
                        );
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isDragging) {
                    trackTouch(ev);
                    stopDragging();
                    setPressed(false);
                } else {
                    // Touch up when we never crossed the touch slop
                    // threshold
                    // should be interpreted as a tap-seek to that location.
                    startDragging();
                    trackTouch(ev);
                    stopDragging();
                }
                invalidate();
                if (listener != null) {
                    listener.onValuesChanged(
                            RangeSeekBarView.this,
                            getSelectedMinValue(),
                            getSelectedMaxValue(),
                            MotionEvent.ACTION_UP,
                            limitReached,
                            pressedThumb
                    );
                }
                // Cleared only after the listener call, so the callback still sees which thumb was
                // released.
                pressedThumb = null;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                final int index = ev.getPointerCount() - 1;
                lastTouchX = ev.getX(index);
                activePointerId = ev.getPointerId(index);
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(ev);
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (isDragging) {
                    stopDragging();
                    setPressed(false);
                }
                invalidate();
                break;
        }
        return true;
    }

    private void onPointerUp(MotionEvent ev) {
        // Pulls the index of the pointer that went up out of the action bits.
        final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            lastTouchX = ev.getX(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
        }
    }

    /**
     * Moves the pressed thumb to the active pointer's x; pixelToNormalized applies the gap limits
     * and the setters keep min <= max.
     */
    private void trackTouch(MotionEvent event) {
        final int pointerCount = event.getPointerCount();
        if (pointerCount > 1) {
            return;
        }
        final int pointerIndex = event.findPointerIndex(activePointerId);

        final float x;
        // findPointerIndex returns -1 when the active id is absent, and getX rejects that with an
        // exception; the event is then dropped.
        try {
            x = event.getX(pointerIndex);
        } catch (Exception e) {
            return;
        }

        if (Thumb.MIN.equals(pressedThumb)) {
            setNormalizedMinValue(pixelToNormalized(x,0));
        } else if (Thumb.MAX.equals(pressedThumb)) {
            setNormalizedMaxValue(pixelToNormalized(x,1));
        }
    }

    public void setMinShootTime(long minShootTime) {
        this.minShootTime = minShootTime;
    }
    /**
     * Sets normalized max value to value so that 0 <= normalized_max_value <=
     * 1. The View will get invalidated when calling this method.
     *
     * @param value The new normalized max value to set.
     */
    public void setNormalizedMaxValue(double value) {
        // Raised to at least the min fraction so the thumbs never cross: with min 0.4, a value of
        // 0.3 becomes 0.4.
        normalizedMaxValue = Math.max(0d, Math.min(1d, Math.max(value, normalizedMinValue)));
        invalidate();
    }

    /**
     * Sets normalized min value to value so that 0 <= normalized_min_value <=
     * 1. The View will get invalidated when calling this method.
     *
     * @param value The new normalized min value to set.
     */
    public void setNormalizedMinValue(double value) {
        // Lowered to at most the max fraction: with max 0.6, a value of 0.7 becomes 0.6.
        normalizedMinValue = Math.max(0d, Math.min(1d, Math.min(value, normalizedMaxValue)));
        invalidate();
    }

    /**
     * Sets whether the listener is notified while dragging.
     *
     * @param flag True to notify while dragging.
     */
    public void setNotifyWhileDragging(boolean flag) {
        this.notifyWhileDragging = flag;
    }

    /**
     * Sets listener to listen for changes in selected value.
     *
     * @param listener The Listener to observe the changes.
     */
    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the currently selected maximum value. The View will get invalidated
     * when calling this method.
     *
     * @param value The Maximum value to set.
     */
    public void setSelectedMaxValue(long value) {
        // A zero-width range pins the max thumb to the right end; otherwise the value maps to its
        // fraction of the range. Only the pixel fraction changes here, and the time fraction read
        // by getSelectedMaxValue is left as it was.
        if (0 == (absoluteMaxValue - absoluteMinValue)) {
            setNormalizedMaxValue(1d);
        } else {
            setNormalizedMaxValue(valueTimeToNormalized(value));
        }
    }

    /**
     * Sets the currently selected minimum value. The View will get invalidated
     * when calling this method.
     *
     * @param value The minimum value to set.
     */
    public void setSelectedMinValue(long value) {
        // Same mapping as setSelectedMaxValue, pinning to the left end for a zero-width range;
        // again only the pixel fraction changes.
        if (0 == (absoluteMaxValue - absoluteMinValue)) {
            setNormalizedMinValue(0d);
        } else {
            setNormalizedMinValue(valueTimeToNormalized(value));
        }
    }

    /**
     * Initializes the slider view.
     */
    private void initResources() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // The handle image is scaled to 11 by 55 dp, and the one scaled bitmap serves both thumbs
        // and the pressed state.
        Bitmap rawBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_videotrim_thumb_handle);
        int bWidth = rawBitmap.getWidth();
        int bHeight = rawBitmap.getHeight();
        int rawWidth = DensityUtil.dp2px(getContext(), 11);
        int rawHeight = DensityUtil.dp2px(getContext(), 55);
        // 创建操作图片用的Matrix对象
        Matrix matrix = new Matrix();
        // 计算缩放比例
        float sx = rawWidth * 1.0f / bWidth;
        float sy = rawHeight * 1.0f / bHeight;
        // 设置缩放比例
        matrix.postScale(sx, sy);
        // 建立新的bitmap，其内容是对原bitmap的缩放后的图
        rawBitmap = Bitmap.createBitmap(rawBitmap, 0, 0, bWidth, bHeight, matrix, true);
        minThumbBitmap = rawBitmap;
        maxThumbBitmap = rawBitmap;
        pressedThumbBitmap = rawBitmap;
        thumbWidth = rawWidth;
        // Integer division comes first, so a 31-pixel thumb gives 15.
        halfThumbWidth = thumbWidth / 2;
        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(shadowColor);
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        positionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        positionPaint.setStyle(Paint.Style.FILL);
        positionPaint.setColor(positionColor);
        // Both text paints end up in textColor, because the later setColor replaces the ARGB
        // colour; they differ only in alignment.
        leftTextPaint.setStrokeWidth(3f);
        leftTextPaint.setARGB(255, 0x33, 0x33, 0x33);
        leftTextPaint.setTextSize(28);
        leftTextPaint.setAntiAlias(true);
        leftTextPaint.setColor(textColor);
        leftTextPaint.setTextAlign(Paint.Align.LEFT);
        rightTextPaint.setStrokeWidth(3f);
        rightTextPaint.setARGB(255, 0x33, 0x33, 0x33);
        rightTextPaint.setTextSize(28);
        rightTextPaint.setAntiAlias(true);
        rightTextPaint.setColor(textColor);
        rightTextPaint.setTextAlign(Paint.Align.RIGHT);
    }

    private void disallowParentIntercept() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void drawThumb(
            float screenCoord,
            boolean pressed,
            Canvas canvas,
            boolean isLeft
    ) {
        canvas.drawBitmap(pressed ? pressedThumbBitmap : isLeft ? minThumbBitmap : maxThumbBitmap, screenCoord - (isLeft ? 0 : thumbWidth), bitmapTopOffset, bitmapPaint);
    }

    /**
     * Decides which (if any) thumb is touched by the given x-coordinate.
     *
     * @param touchX The x-coordinate of a touch event in screen space.
     * @return The pressed thumb or null if none has been touched.
     */
    private Thumb getPressedThumb(
            float touchX
    ) {
        // Scale 2 makes the hit zone halfThumbWidth * 2 pixels on each side of each thumb's x.
        final boolean pressedMin = isNear(touchX, normalizedMinValue, 2);
        final boolean pressedMax = isNear(touchX, normalizedMaxValue, 2);
        Thumb pressedThumb = null;

        // When both thumbs are in reach, a touch in the right half of the view picks MIN and a
        // touch in the left half picks MAX.
        if (pressedMin && pressedMax) {
            float center = touchX / getWidth();
            pressedThumb = center > 0.5f ? Thumb.MIN : Thumb.MAX;
        } else if (pressedMin) {
            pressedThumb = Thumb.MIN;
        } else if (pressedMax) {
            pressedThumb = Thumb.MAX;
        }
        return pressedThumb;
    }

    private boolean isNear(
            float touchX,
            double normalizedThumbValue,
            double scale
    ) {
        return Math.abs(touchX - normalizedToValue(normalizedThumbValue)) <= halfThumbWidth * scale;
    }

    private boolean isNearOffset(
            float touchX,
            double normalizedThumbValue,
            double scale
    ) {
        // Measures from the min thumb's x plus one thumb width, which is the right edge of the min
        // bitmap as drawThumb places it.
        return Math.abs(touchX - normalizedToValue(normalizedThumbValue) - thumbWidth) <= halfThumbWidth * scale;
    }

    private int getValueLength() {
        // Width left for thumb travel once two thumb widths are taken out; pixelToNormalized uses
        // it for both limits.
        return this.getWidth() - 2 * thumbWidth;
    }

    /**
     * Converts a normalized value to a pixel position. normalized_min and
     * normalized_max is constrained to a 0 - 1 range.
     *
     * @param value The normalized value.
     * @return The converted pixel position.
     */
    private float normalizedToValue(
            double value
    ) {
        // Example: width 1000 with no padding turns 0.25 into x 250.
        return (float) (getPaddingLeft() + value * (getWidth() - getPaddingLeft() - getPaddingRight()));
    }

    /**
     * Converts a normalized value to a time position.
     * normalized_min and normalized_max is constrained to a 0 - 1 range.
     *
     * @param value The normalized value.
     * @return The converted time position.
     */
    private long normalizedToValueTime(
            double value
    ) {
        // The cast truncates toward zero: a range of 0 to 60000 and a fraction of 0.6873 give
        // 41238.
        return (long) (absoluteMinValue + (absoluteMaxValue - absoluteMinValue) * value);
    }

    /**
     * Converts the given screen pixel to normalized
     *
     * @param screenCoord The x-coordinatec in screen space,such as x or
     *                    mX.
     * @return pixelToNormalized The normalized value.
     */
    private double pixelToNormalized(
            float screenCoord,
            int pressedThumb
    ) {
        int width = getWidth();
        // Before layout the width is 0; the method returns 0 without dividing by it and leaves
        // limitReached as it was.
        if (width <= 0) {
            return 0d;
        }
        limitReached = false;
        double targetX = screenCoord;
        float minX = normalizedToValue(normalizedMinValue);
        float maxX = normalizedToValue(normalizedMaxValue);
        // Subtracting doubles makes this a double division: minShootTime 3000 over a range of
        // 30000, with width 1000 and thumbWidth 30, gives 0.1 * 940 = 94 pixels.
        double exactMinShootWidth = minShootTime / (absoluteMaxValue - absoluteMinValue) * (this.getWidth() - thumbWidth * 2);
        // Rounded to four decimals; US symbols keep the decimal separator a dot, so parseDouble
        // accepts the text under any default locale.
        minShootWidth = Double.parseDouble(new DecimalFormat("0.0000", DecimalFormatSymbols.getInstance(Locale.US)).format(exactMinShootWidth));
        // 0 is the min thumb and 1 the max thumb, as trackTouch passes them.
        if (pressedThumb == 0) {
            // A touch within a quarter thumb width of the min bitmap's right edge leaves the value
            // where it is.
            if (isNearOffset(screenCoord, normalizedMinValue, 0.5d)) {
                return normalizedMinValue;
            }
            double leftWidth = getWidth() - maxX >= 0 ? getWidth() - maxX : 0;
            // Furthest x the min thumb may reach, which works out to maxX - 2 * thumbWidth -
            // minShootWidth: with width 1000, thumbWidth 30, maxX 800 and a gap of 94 it is 646.
            double tmpTouchX = getValueLength() - (leftWidth + minShootWidth);
            if (targetX > minX) {
                double dX = targetX - minX;
                dX += minX;
                targetX = dX;
            } else if (targetX <= minX) {
                double dX = minX - targetX;
                targetX = minX - dX;
            }
            // Past the limit the thumb stays at tmpTouchX
            double touchX = tmpTouchX;
            if (targetX > tmpTouchX) {
                limitReached = true;
            } else {
                touchX = targetX;
            }
            final double screenMin = 0;
            final double screenMax = this.getWidth();

            // thumbWidth * 2 / 3 is integer arithmetic; with thumbWidth 30, a touch left of 20
            // pixels snaps to 0.
            if (touchX < thumbWidth * 2 / 3) {
                touchX = screenMin;
            }

            // The time fraction divides by the width less two thumbs, while the returned pixel
            // fraction divides by the full width: touchX 646 gives about 0.687 and 0.646.
            normalizedMinValueTime = Math.min(1, Math.max(0, (touchX - screenMin)
                    / (screenMax - thumbWidth * 2 - screenMin)));

            final double part = (touchX - screenMin) / (getWidth() - screenMin);
            return Math.min(1, Math.max(0, part));
        } else {

            // The same quarter-width dead zone, measured around the max thumb's own x.
            if (isNear(screenCoord, normalizedMaxValue, 0.5d)) {
                return normalizedMaxValue;
            }
            // Largest width allowed to the right of the max thumb, width - 2 * thumbWidth - minX -
            // minShootWidth: 746 with width 1000, thumbWidth 30, minX 100 and a gap of 94.
            double tmpTouchX = getValueLength() - (minX + minShootWidth);
            if (targetX > maxX) {
                double dX = targetX - maxX;
                dX += maxX;
                targetX = dX;
            } else if (targetX <= maxX) {
                double dX = maxX - targetX;
                targetX = maxX - dX;
            }
            double remainWidth = getWidth() - targetX;
            // Example: a touch at 200 leaves 800, which is more than 746, so the thumb stops at
            // 254 and limitReached is set.
            if (remainWidth > tmpTouchX) {
                limitReached = true;
                targetX = getWidth() - tmpTouchX;
                remainWidth = tmpTouchX;
            }

            final double screenMin = 0;
            final double screenMax = this.getWidth();

            // Within thumbWidth * 2 / 3 of the right edge, the thumb snaps to the full width.
            if (remainWidth < thumbWidth * 2 / 3) {
                targetX = getWidth();
                remainWidth = 0;
            }
            // For the stop at 254 this gives 1 - 746 / 940, about 0.206, while the returned pixel
            // fraction is 0.254.
            normalizedMaxValueTime = Math.min(1, Math.max(0, 1 - (remainWidth - screenMin)
                    / (screenMax - thumbWidth * 2 - screenMin)));
            final double part = (targetX - screenMin) / (getWidth() - screenMin);
            return Math.min(1, Math.max(0, part));
        }
    }

    /**
     * Converts value in ms to normalized
     *
     * @param value The value in ms.
     * @return The converted normalized value.
     */
    private double valueTimeToNormalized(
            long value
    ) {
        if (0 == absoluteMaxValue - absoluteMinValue) {
            // prevent division by zero, simply return 0.
            return 0d;
        }

        // A long minus a double divides in double: 15000 in a range of 0 to 60000 gives 0.25.
        // Values outside the range give fractions outside [0, 1], which the setters then clamp.
        return (value - absoluteMinValue) / (absoluteMaxValue - absoluteMinValue);
    }

    /**
     * Receives the current selected values, the MotionEvent action that caused the call, whether
     * the last move hit the gap limit, and the pressed thumb.
     */
    public interface OnRangeSeekBarChangeListener {
        void onValuesChanged(
                RangeSeekBarView bar,
                long minValue,
                long maxValue,
                int action,
                boolean limitReached,
                Thumb pressedThumb
        );
    }

    public void setTouchDown(boolean touchDown) {
        this.touchDown = touchDown;
    }
}
