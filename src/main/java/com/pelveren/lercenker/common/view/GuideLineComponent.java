/*
 * Draws a guidance image at the bottom centre of its parent: a turn arrow while `position` lies
 * inside a turn's range, otherwise a speed image. `refreshGuide` chooses the bitmap, and
 * `drawGuide` paints whichever of `turnBitmap` or `speedBitmap` is set, with the turn winning.
 * `refresh` runs the full mode, where speed frames are stepped by an Rx timer whose interval
 * shrinks as speed rises. `prepare` runs the compact mode, where the frame is derived from
 * `frameIndex` relative to `lastSpeedStep`. The timer lives in `timerDisposable`, which `release`
 * disposes.
 */
package com.pelveren.lercenker.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.pelveren.android.base.gpsparser.RMCInfo;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.common.entity.TurnEntity;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * desc the gps guide lines view
 */
public class GuideLineComponent extends BaseSRComponent {

    /**
     * Both ratios multiply `parentWidth` in `layoutSelf`, so a 1000 px wide parent gives a 350 x
     * 160 px item.
     */
    private static final float WIDTH_RATIO = 0.35f;
    private static final float HEIGHT_RATIO = 0.16f;

    private Paint paint;
    private Bitmap speedBitmap;
    private Bitmap turnBitmap;
    private Rect turnSrcRect;
    private Rect turnDestRect;
    private Rect speedSrcRect;
    private Rect speedDestRect;

    /**
     * Value of `frameIndex` at which the compact speed sequence last restarted; subtracting it
     * from `frameIndex` gives the frame to show.
     */
    private int lastSpeedStep;

    /**
     * Current full-mode animation subscription; it is disposed before a new one starts and on
     * release.
     */
    private Disposable timerDisposable = null;
    /**
     * Flipped at each multiple of 8 of `frameIndex` in compact mode; while true the turn arrow is
     * hidden, which makes it blink.
     */
    private boolean blinkOn;
    /**
     * Frames of the moving-speed animation, shown by index; the array length of 8 bounds the frame
     * index and sets the animation's duration.
     */
    private int[] turnOnFrameIds = new int[]{
            R.mipmap.ic_turn_on_1,
            R.mipmap.ic_turn_on_2,
            R.mipmap.ic_turn_on_3,
            R.mipmap.ic_turn_on_4,
            R.mipmap.ic_turn_on_5,
            R.mipmap.ic_turn_on_6,
            R.mipmap.ic_turn_on_7,
            R.mipmap.ic_turn_on_8,
    };

    public GuideLineComponent(Context context) {
        super(context);
        initDrawObjects();
    }

    public GuideLineComponent(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initDrawObjects();
    }

    public GuideLineComponent(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDrawObjects();
    }

    /**
     * Returning false leaves every touch unconsumed, so it reaches views underneath.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    protected int getCheckedResId() {
        return 0;
    }

    @Override
    protected int getUncheckedResId() {
        return 0;
    }

    /**
     * Builds the compact-mode guide once the base preparation has run.
     */
    @Override
    protected void prepare() {
        super.prepare();
        refreshGuide(modeCompact);
    }

    /**
     * Without disposing, pending timer ticks would keep decoding frames and invalidating after
     * release.
     */
    @Override
    public void release() {
        super.release();
        if (timerDisposable != null) timerDisposable.dispose();
    }

    /**
     * Full mode draws at item size and compact mode at draw size; any other mode gives a 0 x 0
     * canvas, so nothing visible is drawn.
     */
    @Override
    protected void drawContent(Canvas canvas, int showMode) {
        int canvasWidth = modeFull == showMode ? itemWidth : (modeCompact == showMode ? drawWidth : 0);
        int canvasHeight = modeFull == showMode ? itemHeight : (modeCompact == showMode ? drawHeight : 0);
        drawGuide(canvasWidth, canvasHeight, canvas);
    }

    /**
     * Requires RelativeLayout params, since the cast would fail otherwise; the height is also
     * derived from the parent's width, keeping the aspect fixed.
     */
    @Override
    protected void layoutSelf(int widthMeasureSpec, int heightMeasureSpec) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        itemWidth = (int) (parentWidth * WIDTH_RATIO);
        itemHeight = (int) (parentWidth * HEIGHT_RATIO);
    }

    @Override
    public void refresh() {
        refreshGuide(modeFull);
    }

    /**
     * Zeroing makes the next compact refresh measure speed frames from `frameIndex` itself, and it
     * wraps to frame 0 once past the last frame.
     */
    @Override
    public void onResourcesChanged() {
        super.onResourcesChanged();
        lastSpeedStep = 0;
    }

    /**
     * A turn bitmap takes precedence; the speed image is drawn only when no turn is shown. Each
     * source rect spans the whole bitmap.
     */
    private void drawGuide(int canvasWidth, int canvasHeight, Canvas canvas) {
        if (turnBitmap != null) {
            turnSrcRect.left = 0;
            turnSrcRect.top = 0;
            turnSrcRect.right = turnBitmap.getWidth();
            turnSrcRect.bottom = turnBitmap.getHeight();

            // turn icon is a square of 32% of the width, centered horizontally
            double width = canvasWidth;
            // Example: a canvas 350 px wide gives size 112, so left is 119, right is 231 and
            // bottom is 112.
            double size = 0.32 * width;
            turnDestRect.left = (int) ((width - size) / 2.0);
            turnDestRect.top = 0;
            turnDestRect.right = (int) (turnDestRect.left + size);
            turnDestRect.bottom = (int) size;

            canvas.drawBitmap(turnBitmap, turnSrcRect, turnDestRect, paint);
        } else if (speedBitmap != null) {
            speedSrcRect.left = 0;
            speedSrcRect.top = 0;
            speedSrcRect.right = speedBitmap.getWidth();
            speedSrcRect.bottom = speedBitmap.getHeight();
            // The speed image is stretched over the whole canvas, unlike the square turn icon.
            speedDestRect.left = 0;
            speedDestRect.top = 0;
            speedDestRect.right = canvasWidth;
            speedDestRect.bottom = canvasHeight;
            canvas.drawBitmap(speedBitmap, speedSrcRect, speedDestRect, paint);
        }
    }

    private void refreshGuide(int showMode) {
        final RMCInfo info = getInfo();
        if (info == null) return;

        // Mode 0 means no turn. Range bounds are inclusive, and when ranges overlap the last
        // matching turn in the list wins.
        int mode = 0;
        final List<TurnEntity> list = getTurns();
        if (list != null && list.size() > 0) {
            for (final TurnEntity turn : list) {
                if (position >= turn.getStartPosition() && position <= turn.getEndPosition()) {
                    mode = turn.getTurnMode();
                }
            }
        }

        // Clearing `speedBitmap` keeps `drawGuide` from falling back to speed. Modes 1 to 6 map to
        // left, then right, at 45, 90 and 180 degrees; any other positive mode keeps the previous
        // `turnBitmap`.
        if (mode > 0) {
            speedBitmap = null;
            switch (mode) {
                case 1:
                    turnBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_turn_left_45);
                    break;
                case 2:
                    turnBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_turn_left_90);
                    break;
                case 3:
                    turnBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_turn_left_180);
                    break;
                case 4:
                    turnBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_turn_right_45);
                    break;
                case 5:
                    turnBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_turn_right_90);
                    break;
                case 6:
                    turnBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_turn_right_180);
                    break;
            }
            // Full mode blinks by position parity: an even position hides the arrow. Only this
            // branch invalidates.
            if (showMode == modeFull) {
                if (position % 2 == 0) {
                    turnBitmap = null;
                }
                invalidate();
            }
            // Tracking `frameIndex` during a turn makes the speed sequence start near frame 0 once
            // the turn ends.
            lastSpeedStep = frameIndex;
            if (showMode == modeCompact) {
                if (frameIndex % 8 == 0) {
                    blinkOn = !blinkOn;
                }
                if (blinkOn) {
                    turnBitmap = null;
                }
            }
        } else {
            turnBitmap = null;
            // Speed buckets: below 20 gives 130 ms, above 20 up to 40 gives 105, above 40 up to 60
            // gives 80, and above 60 gives 50. Exactly 20 matches no branch and keeps the default
            // of 130.
            if (info.getSpeed() > 0) {
                if (showMode == modeFull) {
                    //speed animation
                    int timeInterval = 130;
                    if (info.getSpeed() < 20) timeInterval = 130;
                    else if (info.getSpeed() > 20 && info.getSpeed() <= 40) timeInterval = 105;
                    else if (info.getSpeed() > 40 && info.getSpeed() <= 60) timeInterval = 80;
                    else if (info.getSpeed() > 60) timeInterval = 50;
                    // Each full refresh restarts the animation from frame 0.
                    startSpeedAnimation(timeInterval);
                } else if (showMode == modeCompact) {
                    // Example: with `lastSpeedStep` 10 and `frameIndex` 18 the result is 8, which
                    // exceeds 7, so the base moves to 18 and frame 0 is shown; frames cycle from 0
                    // to 7.
                    int currFrameIndex = frameIndex - lastSpeedStep;
                    if (currFrameIndex > turnOnFrameIds.length - 1) {
                        lastSpeedStep = frameIndex;
                        currFrameIndex = 0;
                    }
                    showSpeedFrame(currFrameIndex);
                }
            } else {
                // A speed that is not above zero shows the static image instead of the animation.
                speedBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_speed_0);
                invalidate();
            }
        }
    }

    /**
     * One set of rects and one paint is created here and reused on every draw.
     */
    private void initDrawObjects() {
        speedSrcRect = new Rect();
        speedDestRect = new Rect();
        turnSrcRect = new Rect();
        turnDestRect = new Rect();
        paint = new Paint();
        paint.setAntiAlias(true);
    }


    /**
     * `interval` emits 0, 1, 2, … every `timeInterval` ms and is observed on the main thread, so
     * bitmap changes and `invalidate` run on the UI thread. The `take` window of `timeInterval`
     * times 8 ms allows about eight ticks, for example 400 ms at 50 ms per tick.
     */
    private void startSpeedAnimation(int timeInterval) {
        if (timerDisposable != null) timerDisposable.dispose();
        timerDisposable = Flowable.interval(timeInterval, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .take(timeInterval * turnOnFrameIds.length, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        showSpeedFrame(Math.toIntExact(aLong));
                        invalidate();
                    }
                });
    }

    /**
     * Clamps only the upper end, so a late tick holds the last frame instead of indexing past the
     * array.
     */
    private void showSpeedFrame(int index) {
        if (index > turnOnFrameIds.length - 1) {
            index = turnOnFrameIds.length - 1;
        }
        speedBitmap = BitmapFactory.decodeResource(getResources(), turnOnFrameIds[index]);
    }
}
