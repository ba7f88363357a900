/*
 * Draws a route map: a background bitmap, the whole GPS track projected into the item's square,
 * and a progress line with a ball at the current position. Every draw rebuilds the projected
 * coordinates from infos and the track path, then extends progressPath through addPoint with the
 * coordinate at position. progressPath persists between draws; onReset clears it.
 * onResourcesChanged sets pendingPoints so that the next full-mode draw replays all earlier points
 * to rebuild the line.
 */
package com.pelveren.lercenker.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.pelveren.android.base.gpsparser.RMCInfo;
import com.pelveren.android.base.logger.Logger;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.common.entity.Coord;
import com.pelveren.lercenker.common.entity.TrackGpsEntity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ImageResources;
import unnamed.DensityUtil;
import unnamed.ProjectionUtil;
import unnamed.TrackBuilder;

public class TrackComponent extends BaseSRComponent {
	private static final int PERCENT_SCALE = 100;
	private static final float TRACK_RATIO = 0.17F;
	public static final int STEP_COUNT = 5;

	private TrackGpsEntity gpsEntity = null;
    private Path trackPath;

    private Paint trackPaint = null;
    private Paint pointPaint = null;

    // 轨迹点
    private Path progressPath = null;
    private boolean pathStarted;
    private int pendingPoints;

    private Bitmap backgroundBitmap = null;

    // 坐标点的集合
    private List<Coord> coords = new ArrayList<>();

    public TrackComponent(Context context) {
        super(context);
        initPaints();
    }

    public TrackComponent(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public TrackComponent(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void buildTrack(int w, int h) {
        coords.clear();
        // The stroke is 4% of the width, for example 8 px for a 200 px item.
        trackPaint.setStrokeWidth((w * 1.0f / PERCENT_SCALE) * 4);

        gpsEntity = new TrackGpsEntity();
        // The first fix seeds the projection, so infos must hold at least one entry.
        RMCInfo firstInfo = infos.get(0);
        Logger.t("TripViewer").log("RMCInfo size = %s", infos.size());
        ProjectionUtil.init(gpsEntity, firstInfo.getLongitude(), firstInfo.getLatitude(), 10.0);
        // Points are fitted to 80% of the width less 10 px, which is 150 px for a 200 px item,
        // leaving room for the offset that buildTrackPath adds.
        TrackBuilder.fillPoints(gpsEntity, infos, (int) ((w * 0.80) - 10.0), coords);
    }

    private void initPaints() {
        setId(5);
        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeJoin(Paint.Join.ROUND);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);

        progressPath = new Path();

        pointPaint = new Paint();
        pointPaint.setStyle(Paint.Style.FILL);
        pointPaint.setAntiAlias(true);
        pointPaint.setColor(getContext().getColor(R.color.sr_ball));

        backgroundBitmap = BitmapFactory.decodeResource(getResources(), ImageResources.trackResId(getLanguage()));
    }

    /**
     * Index 0 restarts the path at that point, and later indexes extend it only after a start has
     * been seen, so after onReset nothing is added until index 0 arrives; negative indexes are
     * ignored.
     */
    private void addPoint(int index, float x, float y) {
        if (progressPath == null) return;
        if (index >= 0) {
            if (index == 0) {
                progressPath.reset();
                progressPath.moveTo(x, y);
                pathStarted = true;
            } else if (pathStarted){
                progressPath.lineTo(x, y);
            }
        }
    }

    private void buildTrackPath(int w, int h) {
        if (trackPath != null) {
            trackPath.reset();
            trackPath = null;
        }
        trackPath = new Path();

        for (int i = 0; i < coords.size(); i++) {
            Coord p = coords.get(i);
            if (i == 0) {
                // Each point is shifted by 10% of (w - 10) and its y is mirrored around 0.8w: for
                // w = 200 the shift is 19, so (50, 30) lands at (69, 149).
                trackPath.moveTo((float) (p.x + (w - 2 * 5) * 0.1), (float) (Math.abs(p.y - w * 0.80) + (w - 2 * 5) * 0.1));
            } else {
                trackPath.lineTo((float) (p.x + (w - 2 * 5) * 0.1), (float) (Math.abs(p.y - w * 0.80) + (w - 2 * 5) * 0.1));
            }
        }
    }

    @Override
    public void release() {
        super.release();
        // trackPath is made on the first draw; a track never drawn has none.
        if (trackPath != null) {
            trackPath.close();
        }
        coords.clear();
    }

    @Override
    protected void drawContent(Canvas canvas, int drawMode) {
        int w = 0;
        int h = 0;
        if (drawMode == modeFull) {
            w = itemWidth;
            h = itemHeight;
        } else if (drawMode == modeCompact) {
            w = drawWidth;
            h = drawHeight;
        }
        // The drawing area is a w by w square, whatever h is.
        Rect dst = new Rect(0, 0, w, w);

        // 画背景
        canvas.drawBitmap(backgroundBitmap, new Rect(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight()), dst, pointPaint);
        // 画轨迹
        // 这是路线
        buildTrack(w, h);
        // The coordinates and the path are rebuilt on every draw, so they follow the size of
        // whichever mode is drawing.
        buildTrackPath(w, h);
        trackPaint.setColor(getContext().getColor(R.color.sr_track));
        canvas.drawPath(trackPath, trackPaint);

        if (getInfo() != null) {
            // will fill path
            if (drawMode == modeFull && pendingPoints > 0) {
                // Replays points 0 to pendingPoints - 1, and index 0 resets the path first, so the
                // line is rebuilt up to the remembered position; clearing pendingPoints afterwards
                // limits this to one draw.
                for (int i = 0; i < pendingPoints; i++) {
                    trackPaint.setColor(getContext().getColor(R.color.sr_trank_p));
                    addPoint(i, coords.get(i).x + (float)((w - 2 * 5) * 0.1), (float)(Math.abs(coords.get(i).y - w * 0.80) + (w - 2 * 5) * 0.1));
                }
                pendingPoints = 0;
            }

            trackPaint.setColor(getContext().getColor(R.color.sr_trank_p));
            // position indexes coords, so it must be below the number of projected points.
            float px = coords.get(position).x + (float)((w - 2 * 5) * 0.1);
            float py = (float)(Math.abs(coords.get(position).y - w * 0.80) + (w - 2 * 5) * 0.1);
            // Adding the current point on each draw extends the progress line as position
            // advances; repeated draws at the same position add the same point again.
            addPoint(position, px, py);
            canvas.drawPath(progressPath, trackPaint);
            // The ball's radius equals the stroke width, 4% of w.
            canvas.drawCircle(px, py,
                    (w * 1.0f / PERCENT_SCALE) * 4, pointPaint);
        }
    }

    @Override
    protected void layoutSelf(int widthMeasureSpec, int heightMeasureSpec) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
        // Pinned to the parent's bottom-left corner with 10 dp margins, as a square of 17% of the
        // parent width.
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.bottomMargin = DensityUtil.dp2px(getContext(), 10.0F);
        lp.leftMargin = DensityUtil.dp2px(getContext(), 10.0F);
        itemHeight = itemWidth = (int) (parentWidth * TRACK_RATIO);
    }

    @Override
    protected void onReset() {
        super.onReset();
        if (progressPath != null) {
            progressPath.reset();
        }

        // With pathStarted false, addPoint skips lineTo calls until index 0 starts a new path.
        pathStarted = false;
    }

    @Override
    public void refresh() {
        // Only redraws; drawContent reads the current position itself.
        invalidate();
    }

    @Override
    public void onResourcesChanged() {
        super.onResourcesChanged();
        // Loads the language-specific background variant that is used after resources change.
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), ImageResources.trackRefreshResId(getLanguage()));
        // remember last position
        pendingPoints = position;
    }

    @Override
    protected int getUncheckedResId() {
        return R.mipmap.ic_track_unchecked;
    }

    @Override
    protected int getCheckedResId() {
        return R.mipmap.ic_track_checked;
    }
}
