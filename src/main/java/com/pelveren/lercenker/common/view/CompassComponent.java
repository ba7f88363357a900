/*
 * Draws a compass overlay whose dial turns with the heading from getInfo. updateRotation divides
 * the change between that heading and baseAngle by defaultMargin. In full mode, called from
 * refresh, the step is applied in timed ticks by an Rx interval; in compact mode, called from
 * prepare, it is added once per prepared frame. drawContent paints the fixed pointer image, then
 * the preview image rotated by the accumulated rotation about the area's centre.
 * onResourcesChanged zeroes the angle state, and release frees the bitmaps, paints and rects and
 * disposes the timer.
 */
package com.pelveren.lercenker.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.pelveren.android.base.gpsparser.RMCInfo;
import com.pelveren.android.base.logger.Logger;
import com.pelveren.lercenker.R;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;

import unnamed.DensityUtil;

public class CompassComponent extends BaseSRComponent {
    public static final int COMPASS_ID = 3;
    private static final float SIZE_RATIO = 0.14f;
    private final int maxAngle = 100;
    private int baseAngle;//初始角度,根据这个计算每一帧角度的差值
    private int angle;//新的角度,根据这个计算帧差
    private int rotation;//每次刷新都需要无限累加angle到rotation
    private Bitmap previewBitmap = null;
    private Bitmap pointerBitmap = null;
    private Paint bitmapPaint;
    private Paint textPaint;
    private Rect tempRect;
    private Rect srcRect;
    private Rect dstRect;
    private Disposable subscription = null;
    private int lastOffset;
    private Handler handler;

    public CompassComponent(Context context) {
        super(context);
        init();
    }

    public CompassComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CompassComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        Logger.t("RoadTrip").print("init");
        setId(COMPASS_ID);
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);

        previewBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_compass_preview);
        pointerBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_compass_pointer_sr);

        tempRect = new Rect();
        srcRect = new Rect();
        dstRect = new Rect();
    }

    private void updateRotation(int type) {
        RMCInfo info = getInfo();
        if (info != null) {
            angle = (int)info.getAngle();
            int diff = angle - baseAngle;
            // The step is truncated by integer division: with a margin of 10, a heading change
            // from 0 to 95 gives a diff of 9 per step.
            diff /= defaultMargin;
            if (type == modeFull) {
                animateRotation(diff);
                baseAngle = angle;
            } else if (type == modeCompact) {
                if (lastOffset != position) {
                    lastOffset = position;
                }
                rotation += diff;
                // baseAngle only moves when frameIndex + 1 is a multiple of defaultMargin, e.g.
                // frames 9, 19 and 29 for a margin of 10. The same diff is therefore added on each
                // frame of that group, and the group adds about the whole change.
                if ((frameIndex + 1) % defaultMargin == 0) {
                    baseAngle = angle;
                }
            }
        }
    }

    /**
     * Adds diff on each 100 ms tick, observed on the main thread so invalidate runs on the UI
     * thread, and completes after one second, about ten steps in all. release disposes the
     * subscription kept here.
     */
    private void animateRotation(int diff) {
        subscription = Flowable.interval(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .take(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        rotation += diff;
                        invalidate();
                    }
                });
    }

    @Override
    protected int getCheckedResId() {
        return R.mipmap.ic_compass_checked;
    }

    @Override
    protected int getUncheckedResId() {
        return R.mipmap.ic_compass_unchecked;
    }

    @Override
    protected void prepare() {
        super.prepare();
        updateRotation(modeCompact);
    }

    @Override
    public void release() {
        super.release();
        if (previewBitmap != null && !previewBitmap.isRecycled()) {
            previewBitmap.recycle();
        }
        previewBitmap = null;
        if (pointerBitmap != null && !pointerBitmap.isRecycled()) {
            pointerBitmap.recycle();
        }
        pointerBitmap = null;
        // With these nulled, drawContent must not run again, as it uses the rects and bitmaps
        // without checks.
        bitmapPaint = null;
        textPaint = null;
        tempRect = null;
        srcRect = null;
        dstRect = null;
        if (subscription != null) {
            subscription.dispose();
        }
    }

    @Override
    protected void drawContent(Canvas canvas, int type) {
        // Both sizes stay 0 for any type other than full or compact.
        int destWidth = 0;
        int destHeight = 0;
        if (type == modeFull) {
            destWidth = itemWidth;
            destHeight = itemHeight;
        } else if (type == modeCompact) {
            destWidth = drawWidth;
            destHeight = drawHeight;
        }
        srcRect.left = 0;
        srcRect.top = 0;
        srcRect.right = pointerBitmap.getWidth();
        srcRect.bottom = pointerBitmap.getHeight();
        dstRect.left = 0;
        dstRect.top = 0;
        dstRect.right = destWidth;
        dstRect.bottom = destHeight;
        // The pointer image is stretched over the whole area and never rotated; only the preview
        // drawn after save turns.
        canvas.drawBitmap(pointerBitmap, srcRect, dstRect, bitmapPaint);
        canvas.save();
        // The origin moves to the middle of the area and is rotated by rotation degrees. It is
        // then shifted back by half the height on both axes before the preview is drawn into the
        // same dstRect.
        canvas.translate(destWidth / 2, destHeight / 2);
        canvas.rotate(rotation);
        canvas.translate(-destHeight / 2, -destHeight / 2);
        srcRect.left = 0;
        srcRect.top = 0;
        srcRect.right = previewBitmap.getWidth();
        srcRect.bottom = previewBitmap.getHeight();
        canvas.drawBitmap(previewBitmap, srcRect, dstRect, bitmapPaint);
        canvas.restore();
    }

    @Override
    protected void layoutSelf(int widthMeasureSpec, int heightMeasureSpec) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        // Pins the compass to the parent's top-right corner with 10 dp margins; the square side is
        // parentWidth times SIZE_RATIO, e.g. 1000 px gives 140 px.
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.rightMargin = DensityUtil.dp2px(getContext(),10);
        params.topMargin = DensityUtil.dp2px(getContext(),10);
        itemWidth = itemHeight = (int) (parentWidth * SIZE_RATIO);
    }

    @Override
    public void refresh() {
        updateRotation(modeFull);
    }

    @Override
    public void onResourcesChanged() {
        super.onResourcesChanged();
        // Swaps in another preview image and zeroes the angle state, so the next difference is
        // measured from 0 and the dial starts unrotated.
        previewBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_compass_sr);
        angle = 0;
        baseAngle = 0;
        rotation = 0;
    }
}
