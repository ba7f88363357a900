/*
 * Projects latitude and longitude onto a flat plane in metres around an origin stored on the
 * TrackGpsEntity. init must run first: it writes the origin and the minimum extent on the entity,
 * and toX and toY measure every later fix against that origin.
 */
package unnamed;

import com.pelveren.lercenker.common.entity.TrackGpsEntity;

/**
 * Projects WGS-84 fixes onto a plane in metres around an origin fix (equirectangular, good for
 * the few kilometres of one video).
 */
public class ProjectionUtil {

    private static final double EARTH_RADIUS = 6371000.0;

    public static void init(TrackGpsEntity entity, double longitude, double latitude, double minExtent) {
        entity.originLongitude = longitude;
        entity.originLatitude = latitude;
        entity.minExtent = minExtent;
    }

    /** Metres east of the origin. */
    public static float toX(TrackGpsEntity entity, double longitude) {
        // Degrees of longitude shrink with the cosine of the origin's latitude; for example 0.001
        // degree at latitude 60 gives 0.001 × π/180 × 0.5 × 6371000 ≈ 55.6 m.
        return (float) (Math.toRadians(longitude - entity.originLongitude)
                * Math.cos(Math.toRadians(entity.originLatitude)) * EARTH_RADIUS);
    }

    /** Metres north of the origin. */
    public static float toY(TrackGpsEntity entity, double latitude) {
        // Northward distance is arc length on the sphere: 0.001 degree of latitude gives about
        // 111.2 m at any longitude.
        return (float) (Math.toRadians(latitude - entity.originLatitude) * EARTH_RADIUS);
    }
}
