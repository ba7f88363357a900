/*
 * Base view for overlay widgets that are drawn live on screen and also painted into video frames.
 * On screen, onMeasure reads the parent's width and lets the subclass's layoutSelf set margins and
 * itemWidth/itemHeight. onDraw then calls drawContent in full mode until release. For a frame,
 * computeLayout maps the view's on-screen position and size into video pixels, and drawOnFrame
 * renders drawContent in compact mode into an offscreen bitmap of that size and scales it into
 * that rectangle. Touch dragging moves the view by rewriting its RelativeLayout margins, and it
 * stops onMeasure's automatic layout from then on.
 */
package com.pelveren.lercenker.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.pelveren.android.base.gpsparser.RMCInfo;
import com.pelveren.android.base.logger.Logger;
import com.pelveren.lercenker.common.entity.TurnEntity;

import java.util.List;

import unnamed.LanguageManager;

public abstract class BaseSRComponent extends View {
    protected int parentWidth;
    protected int parentHeight;
    protected int videoW;
    protected int videoH;
    protected int screenWidth;
    protected int screenHeight;
    /**
     * On-screen size in pixels, set by subclasses in layoutSelf and used as the measured size.
     */
    protected int itemWidth;
    protected int itemHeight;
    public int defaultMargin = 10;
    /**
     * Parent size divided by video size, computed in computeLayout.
     */
    protected float scaleX;
    protected float scaleY;
    /**
     * Video-space size used for the offscreen bitmap in drawOnFrame; starts at 120x120 and is
     * replaced by computeLayout or resetSize.
     */
    public int drawWidth;
    public int drawHeight;
    /**
     * Set by the first touch event and never cleared here; from then on onMeasure skips
     * layoutSelf, so the dragged margins survive.
     */
    protected boolean dragged;
    protected boolean released;
    /**
     * Index into infos of the sample being drawn.
     */
    protected int position;
    protected int frameIndex;
    /**
     * The component's bounds in video coordinates, from computeLayout.
     */
    protected int drawLeft;
    protected int drawTop;
    protected int drawRight;
    protected int drawBottom;
    protected List<RMCInfo> infos;
    protected List<TurnEntity> turns;
    private RMCInfo info;
    private boolean show;
    /**
     * Values passed to drawContent: full for on-screen drawing, compact for frame drawing.
     */
    protected int modeFull = 1;
    protected int modeCompact = 2;
    protected ImageView checkedImg;
    private int lastTouchX;
    private int lastTouchY;

    public BaseSRComponent(Context context) {
        super(context);
        init();
    }

    public BaseSRComponent(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseSRComponent(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private Paint createPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        return paint;
    }

    /**
     * 坐标定位
     */
    private void computeLayout() {
        // videoW, videoH and parentHeight must be set first. With a zero video size the ratio is
        // infinite, drawWidth becomes 0, and Bitmap.createBitmap in drawOnFrame throws.
        scaleX = 1.0f * parentWidth / videoW;
        scaleY = 1.0f * parentHeight / videoH;
        // left
        drawLeft = (int) (getLeft() / scaleX);
        // top
        drawTop = (int) (getTop() / scaleY);
        // right
        drawRight = (int) (drawLeft + itemWidth / scaleX);
        // Square items use scaleX for their height too, so they stay square in the video even when
        // the two ratios differ.
        if (itemWidth == itemHeight) // 正方形组件按横向比例缩放
        {
            drawBottom = (int) (drawTop + itemHeight / scaleX);
        } else {
            drawBottom = (int) (drawTop + itemHeight / scaleY);
        }
        drawWidth = drawRight - drawLeft;
        drawHeight = drawBottom - drawTop;
    }

    /**
     * 将组件位图缩放绘制到计算好的区域
     */
    private void drawScaledBitmap(Canvas canvas, Bitmap bitmap) {
        // Allocates a new Rect pair and Paint on each call and stretches the bitmap into the
        // video-space rectangle.
        if (null != canvas && null != bitmap) {
            Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            Rect dst = new Rect(drawLeft, drawTop, drawRight, drawBottom);
            canvas.drawBitmap(bitmap, src, dst, createPaint());
        }
    }

    private void init() {
        Logger.t("TrackOverlay").verbose("init");
        // Default frame size until computeLayout or resetSize sets a real one.
        drawWidth = drawHeight = 120;
        getScreen();
    }

    /**
     * 获取屏幕的尺寸
     */
    private void getScreen() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    public void loadInfos() {
        // EMPTY
    }

    public void release() {
        released = true;
    }

    protected abstract void drawContent(Canvas canvas, int currentMode);

    protected void prepare() {
    }

    protected void onReset() {
    }

    /**
     * prepare gives subclasses a hook before each frame. The temporary bitmap takes drawWidth and
     * drawHeight, which must both be positive.
     */
    public void drawOnFrame(Canvas canvas) {
        prepare();
        Bitmap bitmap = Bitmap.createBitmap(drawWidth, drawHeight, Bitmap.Config.ARGB_8888);
        Canvas tmp = new Canvas(bitmap);
        drawContent(tmp, modeCompact);
        drawScaledBitmap(canvas, bitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Once released, onDraw no longer reaches drawContent, which keeps it away from the fields
        // subclasses null or recycle in release.
        if (released) return;
        drawContent(canvas, modeFull);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // After a drag, layoutSelf is skipped so it cannot overwrite the dragged margins, and the
        // measured size comes from super.onMeasure alone.
        if (dragged) return;
        ViewGroup parent = (ViewGroup) getParent();
        // Before attachment there is no parent, so super's default measurement stands;
        // parentHeight is not read here and comes only from setParentHeight.
        if (null != parent) {
            parentWidth = parent.getWidth();
            layoutSelf(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(this.itemWidth, this.itemHeight);
        }
    }

    protected abstract void layoutSelf(int widthMeasureSpec, int heightMeasureSpec);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch, even one without movement, marks the view as dragged.
        dragged = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = (int) event.getRawX();
                lastTouchY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // 2. 计算当前数据相对上次数据的差值
                int dx = (int) (event.getRawX() - lastTouchX);
                int dy = (int) (event.getRawY() - lastTouchY);
                // 3. 获取当前组件的margin参数
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();
                // 4. 计算组件当前的位置
                //    margins超出边界时设定为最大值
                int left = getLeft() + dx;
                int top = getTop() + dy;
                int right = parentWidth - left - getWidth();
                int bottom = parentHeight - top - getHeight();
                if (left < 0) {
                    right = parentWidth - getWidth();
                    left = 0;
                }
                if (top < 0) {
                    bottom = parentHeight - getHeight();
                    top = 0;
                }
                if (right < 0) {
                    left = parentWidth - getWidth();
                    right = 0;
                }
                if (bottom < 0) {
                    top = parentHeight - getHeight();
                    bottom = 0;
                }
                // 当前组件的margins参数
                params.leftMargin = left;
                params.topMargin = top;
                params.rightMargin = right;
                params.bottomMargin = bottom;
                // 5. 由于在layoutSelf中存在更新的现象，所以在此处将布局方式还原
                params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                params.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                // 6. 重置当前组件的位置
                this.setLayoutParams(params);
                // 7. 记录组件位置
                lastTouchX = (int) event.getRawX();
                lastTouchY = (int) event.getRawY();
                // 8. 重绘
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        // Always consumes the event, so the whole gesture stays with this view.
        return true;
    }

    protected abstract int getUncheckedResId();

    protected abstract int getCheckedResId();

    public int getFrameIndex() {
        return frameIndex;
    }

    public void setFrameIndex(int frameIndex) {
        this.frameIndex = frameIndex;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public List<RMCInfo> getInfos() {
        return infos;
    }

    public void setInfos(List<RMCInfo> infos) {
        this.infos = infos;
    }

    public void refresh() {
    }

    public RMCInfo getInfo() {
        return info;
    }

    public void setInfo(RMCInfo info) {
        this.info = info;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        // The flag is stored even when no checkbox image is attached; the image is only updated
        // when one exists.
        this.show = show;
        if (null == checkedImg) {
            return;
        }
        if (show) {
            checkedImg.setImageResource(getCheckedResId());
        } else {
            checkedImg.setImageResource(getUncheckedResId());
        }
    }

    public ImageView getCheckedImg() {
        return checkedImg;
    }

    public void setCheckedImg(ImageView checkedImg) {
        this.checkedImg = checkedImg;
    }

    public void resetSize() {
        // Makes frame drawing use the on-screen size directly, then lets the subclass react
        // through onReset.
        drawWidth = itemWidth;
        drawHeight = itemHeight;
        onReset();
    }

    protected int getLanguage() {
        return LanguageManager.getInstance().getLanguage();
    }

    public void onResourcesChanged() {
        // Recomputes video-space geometry from the current on-screen position; subclasses call
        // this before reloading their icons.
        computeLayout();
    }

    public int getVideoW() {
        return videoW;
    }

    public void setVideoW(int videoW) {
        this.videoW = videoW;
    }

    public int getVideoH() {
        return videoH;
    }

    public void setVideoH(int videoH) {
        this.videoH = videoH;
    }

    public List<TurnEntity> getTurns() {
        return turns;
    }

    public void setTurns(List<TurnEntity> turns) {
        this.turns = turns;
    }

    public int getParentHeight() {
        return parentHeight;
    }

    public void setParentHeight(int parentHeight) {
        // Used by computeLayout for scaleY and by the drag clamping; onMeasure sets only
        // parentWidth.
        this.parentHeight = parentHeight;
    }
}
