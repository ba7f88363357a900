/*
 * convert hands each sentence to parse, which strips the leading '$' and the checksum, splits on
 * commas and checks the field count, sentence type, status and the time and date lengths before
 * reading any field. A sentence that fails a check or a number parse gives null and is skipped.
 * degrees turns the ddmm.mmmm latitude and longitude fields into decimal degrees.
 */
package unnamed;

import com.pelveren.lercenker.common.entity.OnlineOriginalRMCInfo;
import com.pelveren.lercenker.common.entity.OnlineRMCInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Turns the camera's online track (one NMEA RMC sentence per RMCInfo element,
 * "$GPRMC,hhmmss.sss,A,ddmm.mmmm,N,dddmm.mmmm,E,knots,course,ddmmyy,...*hh") into OnlineRMCInfo
 * fixes: the raw fields as sent, plus the decimal WGS-84 Latitude and Longitude (south and west
 * negative) and the speed in km/h. Only valid fixes (status A) are kept, in the order sent.
 */
public class RMCInfoConverter {

    /**
     * Null when there is no info or it holds no RMCInfo list.
     */
    public static List<OnlineRMCInfo> convert(OnlineOriginalRMCInfo info) {
        if (info == null || info.getRmcInfos() == null) {
            return null;
        }
        // A present list with no valid sentence gives an empty list, not null.
        List<OnlineRMCInfo> result = new ArrayList<>();
        for (String sentence : info.getRmcInfos()) {
            OnlineRMCInfo fix = parse(sentence);
            if (fix != null) {
                result.add(fix);
            }
        }
        return result;
    }

    private static OnlineRMCInfo parse(String sentence) {
        if (sentence == null) {
            return null;
        }
        String body = sentence.trim();
        // The leading '$' is optional.
        if (body.startsWith("$")) {
            body = body.substring(1);
        }
        int star = body.indexOf('*');
        // The checksum after '*' is cut off before splitting so it does not end up in the last
        // field.
        if (star >= 0) {
            body = body.substring(0, star);
        }
        // The -1 limit keeps trailing empty fields, so field indexes stay fixed when later fields
        // are blank.
        String[] f = body.split(",", -1);
        // f[0] only has to end in RMC, so any talker prefix such as GP or GN passes; the time
        // needs at least hhmmss and the date exactly ddmmyy.
        if (f.length < 10 || !f[0].endsWith("RMC") || !"A".equals(f[2])
                || f[1].length() < 6 || f[9].length() != 6) {
            return null;
        }
        try {
            OnlineRMCInfo fix = new OnlineRMCInfo();
            fix.setHour(Integer.parseInt(f[1].substring(0, 2)));
            fix.setMinute(Integer.parseInt(f[1].substring(2, 4)));
            fix.setSecond(Integer.parseInt(f[1].substring(4, 6)));
            fix.setDay(Integer.parseInt(f[9].substring(0, 2)));
            fix.setMonth(Integer.parseInt(f[9].substring(2, 4)));
            // Two-digit years are read as 2000 to 2099.
            fix.setYear(2000 + Integer.parseInt(f[9].substring(4, 6)));
            fix.setStatus(f[2]);
            fix.setLat(f[3]);
            fix.setNSInd(f[4]);
            fix.setLog(f[5]);
            fix.setEWInd(f[6]);
            // An empty latitude or longitude field makes parseDouble throw NumberFormatException,
            // which drops the whole sentence.
            fix.setLatitude(degrees(f[3], "S".equals(f[4])));
            fix.setLongitude(degrees(f[5], "W".equals(f[6])));
            // Knots to km/h: 10 knots becomes 18.52. An empty speed or course field reads as 0.
            fix.setSpeed(f[7].isEmpty() ? 0 : (float) (Float.parseFloat(f[7]) * 1.852));
            fix.setAngle(f[8].isEmpty() ? 0 : Float.parseFloat(f[8]));
            // Everything after the date field is kept, joined with commas as it was sent; with
            // exactly ten fields it is empty.
            fix.setReservd(f.length > 10 ? String.join(",", Arrays.copyOfRange(f, 10, f.length)) : "");
            return fix;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** "ddmm.mmmm" / "dddmm.mmmm" to decimal degrees. */
    private static double degrees(String value, boolean negative) {
        double raw = Double.parseDouble(value);
        // The integer part of raw / 100 is the degrees and the rest is minutes: "4807.038" gives
        // whole 48 and 48 + 7.038 / 60 ≈ 48.1173.
        int whole = (int) (raw / 100);
        double result = whole + (raw - whole * 100) / 60.0;
        return negative ? -result : result;
    }
}
