/*
 * Draws a steering wheel bitmap over a background and rotates it to follow the turn records whose
 * start and end positions bracket the current position. updateTurns finds each active turn and
 * splits its span in half. In the first half it moves the wheel toward the turn angle; in the
 * second half it uses the mirrored turn type to bring the wheel back to zero. In full mode each
 * update starts a short RxJava timer that steps the angle about ten times on the main thread and
 * redraws, while in compact mode one step is applied at once. loadInfos must run before any
 * update, since it caches the turn list, and release stops a running timer.
 */
package com.pelveren.lercenker.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.pelveren.lercenker.R;
import com.pelveren.lercenker.common.entity.TurnEntity;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.ImageResources;
import unnamed.DensityUtil;

public class SteeringComponent extends BaseSRComponent {
	private static final float IMAGE_RATIO = 0.14F;
    private final int maxPercent = 100;
    // 每秒转向步数（与100ms定时器一致）
    private final int stepsPerSecond = 10;
    private Bitmap turnBitmap = null;
    private Rect srcRect = null;
    private Paint paint = null;
    private Bitmap wheelBitmap = null;
    private Rect wheelSrcRect = null;
    // 正代表右
    private float angle = 0;
    // 保存转向数据
    private List<TurnEntity> savedTurns = null;
    // 定时器
    private Disposable subscription = null;

    public SteeringComponent(Context context) {
        super(context);
        init();
    }

    public SteeringComponent(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SteeringComponent(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        turnBitmap = BitmapFactory.decodeResource(getResources(), ImageResources.steeringResId(getLanguage()));
        wheelBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_steering);

        paint = new Paint();
        paint.setAntiAlias(true);

        srcRect = new Rect();
        srcRect.top = 0;
        srcRect.left = 0;
        srcRect.right = turnBitmap.getWidth();
        srcRect.bottom = turnBitmap.getHeight();
    }

    /**
     * Swaps a left turn with the right turn of the same size (1 with 4, 2 with 5, 3 with 6); any
     * other value maps to 0, which applyTurn ignores.
     */
    private int flipTurnType(int oldType) {
        // 对称相反的转向
        int newType = 0;
        switch (oldType) {
            case 1:
                newType = 4;
                break;
            case 2:
                newType = 5;
                break;
            case 3:
                newType = 6;
                break;
            case 4:
                newType = 1;
                break;
            case 5:
                newType = 2;
                break;
            case 6:
                newType = 3;
                break;
            default:
                break;
        }
        return newType;
    }

    /**
     * Phase 1 moves the wheel toward the turn angle, and phase 2 moves it back toward zero.
     */
    private void applyTurn(int turnType, int t, int phase) {
        // 1~3 为左转 45/90/180 度，4~6 为右转 45/90/180 度
        switch (turnType) {
            case 1:
                rotateLeft(t, 45, phase);
                break;
            case 2:
                rotateLeft(t, 90, phase);
                break;
            case 3:
                rotateLeft(t, 180, phase);
                break;

            case 4:
                rotateRight(t, 45, phase);
                break;
            case 5:
                rotateRight(t, 90, phase);
                break;
            case 6:
                rotateRight(t, 180, phase);
                break;
            default:
                break;
        }
    }

    private void updateTurns(int mode) {
        // Until loadInfos has cached the turns, updates do nothing.
        if (savedTurns == null) {
            return;
        }
        // In compact mode every matching record steps the angle; in full mode each one replaces
        // the previous timer, so with overlapping spans only the last record's timer keeps
        // running.
        for (TurnEntity turnEntity : savedTurns) {
            // Span length in positions: a turn from 10 to 14 gives 4.
            int seconds = turnEntity.getEndPosition() - turnEntity.getStartPosition();
            int turnType = turnEntity.getTurnMode();
            if (position >= turnEntity.getStartPosition() && position <= turnEntity.getEndPosition()) {
                // The first half covers positions from start to start + seconds/2 - 1, so for
                // 10..14 that is 10 and 11, and 12 to 14 fall in the second half; a span shorter
                // than two positions has no first half.
                if (position <= turnEntity.getStartPosition() + seconds / 2 - 1) {
                    // 转向开始的一半时间
                    if (mode == modeFull) {
                        scheduleTurn(turnType, seconds / 2, 1);
                    } else if (mode == modeCompact) {
                        applyTurn(turnType, seconds / 2, 1);
                    }

                } else {
                    // 转向结束的一半时间
                    if (mode == modeFull) {
                        // The second half uses the mirrored type with phase 2, so after a left
                        // turn the wheel returns to zero by rotating right.
                        scheduleTurn(flipTurnType(turnType), seconds / 2, 2);
                    } else {
                        applyTurn(flipTurnType(turnType), seconds / 2, 2);
                    }
                }
            }
        }
    }

    private void scheduleTurn(final int turnType, final int t, final int phase) {
        // 10 steps per second
        int timerInterval = 100;
        // Disposing the old timer first keeps only one timer running, so refreshes in quick
        // succession do not stack rotation steps.
        if (subscription != null) {
            subscription.dispose();
        }
        // Ticks every 100 ms and stops after one second, about ten ticks to match stepsPerSecond;
        // each tick runs on the main thread, where invalidate may be called.
        subscription = Flowable.interval(timerInterval, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .take(1L, TimeUnit.SECONDS)
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        applyTurn(turnType, t, phase);
                        invalidate();
                    }
                });
    }

    private void rotateLeft(int t, int targetAngle, int phase) {
        // step spreads the turn angle over t seconds at stepsPerSecond, and each call moves twice
        // that: a 90 degree turn with t = 2 gives a step of 4.5, a move of 9 per call, and -90
        // after ten calls.
        float step = targetAngle / (float) (t * stepsPerSecond);

        if (phase == 1) {
            // The wheel moves left until its magnitude reaches the target and may pass it by less
            // than one move; the next call clamps it to exactly minus the target.
            if (Math.abs(angle) < targetAngle) {
                angle -= step * 2;
            } else {
                angle = 0 - targetAngle;
            }
        } else if (phase == 2) {
            // Phase 2 here undoes a right turn: a positive angle steps down, and once it is no
            // longer positive it is set to 0.
            if (angle > 0) {
                angle -= step * 2;
            } else {
                angle = 0;
            }

        }
    }

    private void rotateRight(int t, int targetAngle, int phase) {
        float step = targetAngle / (float) (t * stepsPerSecond);

        if (phase == 1) {
            if (Math.abs(angle) < targetAngle) {
                // 转向的第一个过程
                angle += step * 2;
            } else {
                angle = targetAngle;
            }
        } else if (phase == 2) {
            // Phase 2 here undoes a left turn: a negative angle steps up, and once it is no longer
            // negative it is set to 0.
            if (angle < 0) {
                // 转向的第二个过程
                angle += step * 2;
            } else {
                angle = 0;
            }
        }
    }

    @Override
    protected int getUncheckedResId() {
        return R.mipmap.ic_turn_unchecked;
    }

    @Override
    protected int getCheckedResId() {
        return R.mipmap.ic_turn_checked;
    }

    @Override
    protected void prepare() {
        super.prepare();
        // Steps the wheel once for the current position, without a timer.
        updateTurns(modeCompact);
    }

    @Override
    public void loadInfos() {
        super.loadInfos();
        // Caches the turns that updateTurns reads.
        savedTurns = getTurns();
    }

    @Override
    public void release() {
        super.release();
        // Stops a pending timer so that no further rotations or redraws are posted.
        if (subscription != null) {
            subscription.dispose();
        }
    }

    @Override
    protected void drawContent(Canvas canvas, int drawMode) {
        // Modes other than full and compact leave w and h at 0, so both draw rectangles are empty.
        int w = 0;
        int h = 0;
        if (drawMode == modeFull) {
            w = itemWidth;
            h = itemHeight;
        } else if (drawMode == modeCompact) {
            w = drawWidth;
            h = drawHeight;
        }
        Rect dstRect = new Rect(0, 0, w, h);
        // The background is stretched over the whole w by h area.
        canvas.drawBitmap(turnBitmap, srcRect, dstRect, paint);

        canvas.save();
        // let wheelBitmap rotate from the middle
        {
            // Moving the origin to the center before rotating makes the rotation pivot there; the
            // translate back uses h on both axes, so the wheel is centered on the pivot only when
            // w equals h, as layoutSelf makes the full-mode item.
            canvas.translate(w / 2, h / 2);
            canvas.rotate(angle);
            canvas.translate(-h / 2, -h / 2);
            // steering drawing
            wheelSrcRect = new Rect();
            wheelSrcRect.top = 0;
            wheelSrcRect.left = 0;
            wheelSrcRect.right = wheelBitmap.getWidth();
            wheelSrcRect.bottom = wheelBitmap.getHeight();
            // The wheel is drawn into the same w by h rectangle as the background.
            canvas.drawBitmap(wheelBitmap, wheelSrcRect, dstRect, paint);
        }
        canvas.restore();
    }

    @Override
    protected void layoutSelf(int widthMeasureSpec, int heightMeasureSpec) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
        // Pinned to the parent's bottom with a 10 dp gap and a left margin of a fifth of the
        // screen width; the item is a square of 14% of the parent width, for example 140 px for a
        // 1000 px parent.
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.bottomMargin = DensityUtil.dp2px(getContext(), 10.0F);
        lp.leftMargin = (int) (screenWidth * 0.2);
        itemHeight = itemWidth = (int) (parentWidth * IMAGE_RATIO);
    }

    @Override
    public void refresh() {
        // Starts the timed rotation for the current position, and invalidate draws the current
        // angle at once.
        updateTurns(modeFull);
        invalidate();
    }

    @Override
    public void onResourcesChanged() {
        super.onResourcesChanged();
        // Centers the wheel and moves back to position 0, so turns are looked up from the start
        // again.
        this.angle = 0;
        position = 0;
    }
}
