/*
 * Shows a bitmap dimmed until progress starts, then reveals its original colors as a clockwise
 * wedge from the top inside a ring, and at 100 plays a growing colored circle before showing the
 * plain image. recalculateLayout derives the geometry, the stretched copy and the shaders from the
 * measured size, so nothing usable exists until the view has both a size and a source bitmap;
 * onSizeChanged and setImageBitmap rerun it. onDraw picks its branch from percent and the state
 * field, and the pulse branches keep scheduling their own redraws with postInvalidateDelayed until
 * the circle covers the view.
 */
package com.pelveren.lercenker.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.pelveren.lercenker.R;

/**
 *
 * 绘制进度的图片控件，可以显示圆形的进度，还可以读取图片的原色绘制
 *
 */
public class SquareProgressView extends View {
    // Resource
    private int animRadius;
    /**
     * Pulse length in milliseconds, split into 25 ms steps when radiusStep is derived; defaults to
     * 800.
     */
    private float duration;
    private Bitmap sourceBitmap;// 原始Bitmap
    private int strokeWidth;// 绘制圆环时的宽度

    // Drawing
    private float centerX;
    private float centerY;
    /**
     * animRadius is set back to this value when the pulse ends.
     */
    private int innerRadius;// 内进度圆的半径
    private Paint progressPaint;
    private Paint ringPaint;
    private Paint pulsePaint;
    private Paint plainPaint;
    private Paint imagePaint;
    private Bitmap scaledBitmap;// 拉伸到全图的位图，对于要绘制的灰图只需转换一次
    private RectF arcRect;

    // State
    private float maxRadius;
    /**
     * Growth of animRadius per pulse frame; recalculateLayout shows a worked value.
     */
    private float radiusStep;
    /**
     * Values 1 to 99 draw a wedge and 0 draws only the dimmed image; 100 starts the pulse only if
     * a wedge was drawn before, since drawing one moves state from 2 to 0.
     */
    private int percent;

    // 等待开始为2，绘制进度中为0，完成后的扩散动画中为1
    private int state;

    public SquareProgressView(Context context) {
        this(context, null);
    }

    public SquareProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ColorMatrix cm = new ColorMatrix();
        // Scales each RGB channel to 0.382 of its value and keeps alpha, so imagePaint draws a
        // darkened copy as the background that is not yet revealed.
        cm.setScale(0.382f, 0.382f, 0.382f, 1);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);

        imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        imagePaint.setColorFilter(filter);
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pulsePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        plainPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        state = 2;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SquareProgressView);
        try {
            Drawable drawable = a.getDrawable(R.styleable.SquareProgressView_spv_src);
            // -1 marks the value as unset; recalculateLayout then uses a quarter of the width.
            animRadius = a.getDimensionPixelSize(R.styleable.SquareProgressView_spv_animRadius, -1);
            duration = a.getFloat(R.styleable.SquareProgressView_spv_duration, 800f);
            // -1 marks the value as unset; recalculateLayout then uses a thirty-sixth of the
            // width, for example 10 px on a 360 px view.
            strokeWidth = a.getDimensionPixelSize(R.styleable.SquareProgressView_spv_borderWidth, -1);

            // Only a BitmapDrawable source is taken; any other drawable leaves sourceBitmap null,
            // and onDraw then draws nothing until setImageBitmap supplies one.
            if (drawable instanceof BitmapDrawable) {
                sourceBitmap = ((BitmapDrawable) drawable).getBitmap();
                // During construction the view has no measured size yet, so this call returns
                // early; onSizeChanged repeats it once a size is known.
                recalculateLayout();
            }

        } finally {
            // Recycling in finally releases the TypedArray even if reading an attribute throws.
            a.recycle();
        }
    }

    private void recalculateLayout() {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Returns early while the view is unmeasured, because the stretched copy and the geometry
        // need positive sizes.
        if (width == 0 || height == 0 || width <= 0 || height <= 0) {
            return;
        }
        if (this.animRadius < 0) {
            this.animRadius = width / 4;
            this.innerRadius = this.animRadius;
        } else {
            this.innerRadius = this.animRadius;
        }

        centerX = width / 2.0f;
        centerY = height / 2.0f;
        // Stretched to the exact view size, ignoring aspect ratio, and drawn at the origin as the
        // dimmed background.
        scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, width, height, true);

        // The rectf to draw on
        arcRect = new RectF(
                width / 2 - this.animRadius,
                height / 2 - this.animRadius,
                width / 2 + this.animRadius,
                height / 2 + this.animRadius);

        ringPaint.setStyle(Paint.Style.STROKE);
        if (strokeWidth < 0) {
            strokeWidth = width / 36;
        }
        ringPaint.setStrokeWidth(strokeWidth);

        float totalRaius = (float) Math.sqrt(width * width + height * height);

        // Half the diagonal, so a circle of this radius around the center reaches every corner: a
        // 400x300 view has a 500 px diagonal and a maxRadius of 250.
        maxRadius = totalRaius / 2;

        float repeatTime = duration / 25f;
        // With the default 800 ms there are 32 steps; on that 400x300 view animRadius defaults to
        // 100, which gives (250 - 100) / 32 = 4.6875 px per frame.
        radiusStep = (maxRadius - this.animRadius) / repeatTime;

        // 由于宽高不一样，拉伸时会没有缩放居中，需要矩阵围绕中心点缩放
        Matrix shaderMatrix = new Matrix();

        RectF src = new RectF(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        RectF dst = new RectF(0, 0, getWidth(), getHeight());
        // CENTER keeps the bitmap's aspect ratio and centers it in the view, so the colored shader
        // image can sit differently from the stretched grey copy.
        shaderMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);

        // CLAMP repeats the edge pixels outside the fitted image area.
        BitmapShader shader = new BitmapShader(sourceBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(shaderMatrix);

        // All three paints share one shader, so the wedge, the ring and the pulse circle each show
        // the original colored pixels under their shape.
        progressPaint.setShader(shader);
        ringPaint.setShader(shader);
        pulsePaint.setShader(shader);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (sourceBitmap == null) {
            return;
        }

        if (percent == 0) {
            // 绘制初始灰色图
            int cc = canvas.save();
            canvas.drawBitmap(scaledBitmap, 0, 0, imagePaint);
            canvas.restoreToCount(cc);
        } else if (percent < 100) {
            // 绘制达到百分比的扇形区域

            // 绘制一层黑灰色的遮罩
            int cc = canvas.save();
            canvas.drawBitmap(scaledBitmap, 0, 0, imagePaint);
            canvas.drawCircle(centerX, centerY, innerRadius, ringPaint);
            // Maps percent to degrees: 25 gives a 90 degree wedge starting at -90, which is the
            // top of the circle.
            float sweep = (float) (percent / 100.0 * 360);
            canvas.drawArc(arcRect, -90f, sweep, true, progressPaint);
            // Entering progress arms the pulse, because only state 0 lets percent 100 start it.
            if (state == 2) {
                state = 0;
            }
            canvas.restoreToCount(cc);

        } else if (percent == 100 && state == 0) {
            int cc = canvas.save();
            // 以扩散的彩色圆逐步恢复原图
            canvas.drawBitmap(scaledBitmap, 0, 0, imagePaint);
            canvas.drawCircle(centerX, centerY, animRadius, pulsePaint);
            animRadius += radiusStep;
            state = 1;

            // The first pulse frame waits 100 ms; later frames wait 25 ms.
            postInvalidateDelayed(100);
            canvas.restoreToCount(cc);
        } else if (state == 1) {
            int cc = canvas.save();
            // 以扩散的彩色圆逐步恢复原图
            canvas.drawBitmap(scaledBitmap, 0, 0, imagePaint);
            canvas.drawCircle(centerX, centerY, animRadius, pulsePaint);
            animRadius += radiusStep;

            // Once the circle reaches the corners, the state returns to waiting and the radius is
            // restored, so the next progress run starts from the inner size; no further frame is
            // posted.
            if (animRadius >= maxRadius) {
                state = 2;
                animRadius = innerRadius;
            } else {
                postInvalidateDelayed(25);
            }
            canvas.restoreToCount(cc);
        } else {
            int cc = canvas.save();
            // 恢复彩色图
            canvas.drawBitmap(scaledBitmap, 0, 0, plainPaint);
            canvas.restoreToCount(cc);
        }


    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size makes the stretched copy and the geometry out of date; rebuilding them needs
        // a source bitmap.
        if (w != oldw || h != oldh) {
            if (scaledBitmap != null) {
                scaledBitmap = null;
            }
            if (sourceBitmap != null) {
                recalculateLayout();
            }
        }
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
        // Geometry is built only if the view already has a size; this call does not request a
        // redraw itself.
        recalculateLayout();
    }

    public void setPercent(int percent) {
        this.percent = percent;
        // postInvalidate may be called from a thread other than the UI thread; the redraw picks
        // its branch from the new value.
        postInvalidate();
    }
}
