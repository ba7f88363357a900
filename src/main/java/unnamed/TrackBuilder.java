/*
 * Projects every fix with ProjectionUtil and tracks the bounding box, then scales all points by
 * one factor so that the longer side of the box, or the entity's minimum extent if that is larger,
 * spans boxPx. ProjectionUtil.init must have set the origin on the entity first.
 */
package unnamed;

import com.pelveren.android.base.gpsparser.RMCInfo;
import com.pelveren.lercenker.common.entity.Coord;
import com.pelveren.lercenker.common.entity.TrackGpsEntity;

import java.util.List;

/**
 * Fits a GPS track into a square of pixels for the track mini-map.
 */
public class TrackBuilder {

    /**
     * Adds one Coord per fix to out, in fix order: x grows eastwards, y northwards, both from 0 to
     * boxPx, keeping the track's proportions. A track smaller than the entity's minimum extent is
     * drawn at that extent.
     */
    public static void fillPoints(TrackGpsEntity entity, List<RMCInfo> infos, int boxPx, List<Coord> out) {
        if (infos == null || infos.isEmpty()) {
            return;
        }
        float[] xs = new float[infos.size()];
        float[] ys = new float[infos.size()];
        // The maxima start at -Float.MAX_VALUE, not Float.MIN_VALUE, which is the smallest
        // positive float.
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int i = 0; i < infos.size(); i++) {
            xs[i] = ProjectionUtil.toX(entity, infos.get(i).getLongitude());
            ys[i] = ProjectionUtil.toY(entity, infos.get(i).getLatitude());
            minX = Math.min(minX, xs[i]);
            maxX = Math.max(maxX, xs[i]);
            minY = Math.min(minY, ys[i]);
            maxY = Math.max(maxY, ys[i]);
        }
        // For example, a 500 m by 200 m track with minExtent 100 and boxPx 200 gives scale 0.4, so
        // x runs 0..200 and y 0..80.
        double extent = Math.max(Math.max(maxX - minX, maxY - minY), entity.minExtent);
        // With a single fix and minExtent 0 the extent is 0, and the scale falls to 0, so every
        // point lands at (0, 0) instead of dividing by zero.
        float scale = extent > 0 ? (float) (boxPx / extent) : 0f;
        for (int i = 0; i < xs.length; i++) {
            // Subtracting the minima puts the south-west corner of the box at the origin.
            out.add(new Coord((xs[i] - minX) * scale, (ys[i] - minY) * scale));
        }
    }
}
