/*
 * Displays its drawable through an image matrix made of two parts: baseMatrix fits the drawable's
 * intrinsic size, centred in the view, and zoomMatrix carries the user's pinch and pan on top of
 * it. Every change goes through applyMatrix. It combines the two matrices, shifts the zoom so the
 * image stays in bounds, and updates the edge flags that callers read to decide whether a
 * horizontal swipe belongs to the image. The base is rebuilt when the drawable or the size
 * changes, but the zoom is kept until resetZoom.
 */
package com.pelveren.lercenker.common.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that fits its picture and lets it be zoomed with two fingers (1x to 4x) and
 * panned with one while zoomed.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MAX_SCALE = 4f;

    /**
     * True while the zoomed image still reaches past the view's left (right) side, so a swipe in
     * that direction pans the image instead of changing the photo. Both are false when not zoomed.
     */
    public boolean atLeftEdge = false;
    public boolean atRightEdge = false;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    /**
     * Current zoom relative to the fitted image, kept within [1, MAX_SCALE] by onScale.
     */
    private float scale = 1f;
    private float lastX;
    private float lastY;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps each step so scale stays in [1, 4]: at scale 3 a pinch factor of 2 is cut
                // to 4/3, and at scale 1 any shrinking factor is raised to 1.
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                scale *= factor;
                // Scaling about the fingers' focus point keeps the spot under the fingers still.
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    public void resetZoom() {
        scale = 1f;
        zoomMatrix.reset();
        applyMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The super constructor may set a drawable before the matrices exist.
        if (baseMatrix != null) {
            fitImage();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size change refits the base but keeps the zoom, and applyMatrix then re-clamps it to
        // the new bounds.
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so a pinch is tracked while this method handles
        // panning.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Pans only while zoomed, with one finger and no pinch in progress; at scale 1 the
                // image cannot move.
                if (scale > 1f && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    zoomMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    applyMatrix();
                }
                // Updated on every move, so the next move pans only by the new distance.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays down goes on panning from where it is.
                int up = event.getActionIndex();
                // With two fingers this picks index 1 if finger 0 lifted and 0 otherwise; with
                // more fingers it picks one of those still down.
                lastX = event.getX(up == 0 ? 1 : 0);
                lastY = event.getY(up == 0 ? 1 : 0);
                break;
            default:
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view after ACTION_DOWN.
        return true;
    }

    private void fitImage() {
        Drawable drawable = getDrawable();
        baseMatrix.reset();
        // With no drawable, a drawable without a positive intrinsic size, or a view not yet laid
        // out, the base stays the identity.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && getWidth() > 0 && getHeight() > 0) {
            // CENTER scales uniformly so the whole image fits inside the view, then centres it.
            baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    /**
     * Keeps the zoomed image covering the view where it is larger than the view, centred where it
     * is smaller, and updates the edge flags.
     */
    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        Drawable drawable = getDrawable();
        if (drawable != null) {
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // Maps the drawable's bounds to where they would be drawn now.
            drawMatrix.mapRect(rect);
            float dx = clampShift(rect.left, rect.right, getWidth());
            float dy = clampShift(rect.top, rect.bottom, getHeight());
            // The correction also goes into zoomMatrix, so the next gesture starts from the
            // clamped position.
            zoomMatrix.postTranslate(dx, dy);
            drawMatrix.postTranslate(dx, dy);
            // The 0.5px slack keeps rounding from reporting an edge that is flush with the view.
            atLeftEdge = scale > 1f && rect.left + dx < -0.5f;
            atRightEdge = scale > 1f && rect.right + dx > getWidth() + 0.5f;
        }
        setImageMatrix(drawMatrix);
    }

    private static float clampShift(float start, float end, int size) {
        // A span no longer than size is centred; for example, start 100, end 300 and size 1000
        // give 400 - 100 = 300.
        if (end - start <= size) {
            return (size - (end - start)) / 2f - start;
        }
        // A larger span is pulled back so no gap shows at either end: a gap on the left shifts the
        // image left by that gap, and a gap on the right shifts it right.
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }
}
