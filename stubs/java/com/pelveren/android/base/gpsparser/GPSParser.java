package com.pelveren.android.base.gpsparser;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Replacement for the maker's GPS track parser: reads the NMEA sentences a car camera stores in
 * its video files and gives one fix a second.
 * <p>
 * What it reads: every sentence "$ttRMC,..." and "$ttGGA,..." (tt any two capital letters, e.g.
 * GP, GN) found anywhere in the file's bytes, ended by CR or LF or by its "*hh" checksum; a
 * sentence with a checksum must match it, one without must end in CR or LF. An RMC sentence with
 * status A makes a fix: hhmmss[.sss] UTC time (field 1), latitude ddmm.mmmm N/S (3, 4), longitude
 * dddmm.mmmm E/W (5, 6), speed in knots (7, given in km/h), course in degrees (8, empty is 0) and
 * ddmmyy date (9). The altitude (field 9 of a GGA sentence) comes from the GGA sentence with the
 * same hhmmss, else 0. The first fix of each second counts; the list is in time order and empty
 * when the file has none or cannot be read. Mode 4 (ts) reads the sentences from the payloads of
 * the transport stream's packets, each packet id on its own (PES headers skipped); modes 0 (mp4)
 * and 2 (mov), and a ts file that is not a transport stream, are read as plain bytes.
 */
public class GPSParser {

    private static final int MODE_TS = 4;

    private static final int TS_PACKET = 188;
    private static final int MAX_SENTENCE = 128;

    public static void init(Context context) {
    }

    public static List<RMCInfo> parse(String path, int mode) {
        Track track = new Track();
        if (path != null) {
            File file = new File(path);
            try {
                if (mode == MODE_TS && isTransportStream(file)) {
                    readTransportStream(file, track);
                } else {
                    readPlain(file, track);
                }
            } catch (IOException e) {
                return new ArrayList<>();
            }
        }
        return track.fixes();
    }

    private static void readPlain(File file, Track track) throws IOException {
        Scanner scanner = new Scanner(track);
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[256 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                scanner.feed(buffer, 0, n);
            }
        }
    }

    private static boolean isTransportStream(File file) throws IOException {
        if (file.length() < TS_PACKET * 2) {
            return false;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] head = new byte[TS_PACKET + 1];
            int read = 0;
            while (read < head.length) {
                int n = in.read(head, read, head.length - read);
                if (n == -1) {
                    return false;
                }
                read += n;
            }
            return head[0] == 0x47 && head[TS_PACKET] == 0x47;
        }
    }

    private static void readTransportStream(File file, Track track) throws IOException {
        Map<Integer, Scanner> scanners = new HashMap<>();
        try (InputStream in = new FileInputStream(file)) {
            byte[] packet = new byte[TS_PACKET];
            while (true) {
                int read = 0;
                while (read < TS_PACKET) {
                    int n = in.read(packet, read, TS_PACKET - read);
                    if (n == -1) {
                        return;
                    }
                    read += n;
                }
                if (packet[0] != 0x47) {
                    return;
                }
                boolean unitStart = (packet[1] & 0x40) != 0;
                int pid = ((packet[1] & 0x1f) << 8) | (packet[2] & 0xff);
                int adaptation = (packet[3] >> 4) & 0x3;
                int offset = 4;
                if (adaptation == 2 || adaptation == 0) {
                    continue;
                }
                if (adaptation == 3) {
                    offset += 1 + (packet[4] & 0xff);
                }
                if (unitStart && offset + 6 <= TS_PACKET && packet[offset] == 0
                        && packet[offset + 1] == 0 && packet[offset + 2] == 1) {
                    int streamId = packet[offset + 3] & 0xff;
                    boolean shortHeader = streamId == 0xbc || streamId == 0xbe || streamId == 0xbf
                            || streamId == 0xf0 || streamId == 0xf1 || streamId == 0xf2
                            || streamId == 0xf8 || streamId == 0xff;
                    if (shortHeader) {
                        offset += 6;
                    } else if (offset + 9 <= TS_PACKET) {
                        offset += 9 + (packet[offset + 8] & 0xff);
                    }
                }
                if (offset >= TS_PACKET) {
                    continue;
                }
                Scanner scanner = scanners.get(pid);
                if (scanner == null) {
                    scanner = new Scanner(track);
                    scanners.put(pid, scanner);
                }
                scanner.feed(packet, offset, TS_PACKET - offset);
            }
        }
    }

    /** Cuts NMEA sentences out of a byte stream. */
    private static final class Scanner {
        private final Track track;
        private final StringBuilder sentence = new StringBuilder();
        private boolean inSentence;
        private int checksumChars = -1;

        Scanner(Track track) {
            this.track = track;
        }

        void feed(byte[] bytes, int offset, int length) {
            for (int i = offset; i < offset + length; i++) {
                feed(bytes[i]);
            }
        }

        private void feed(byte b) {
            if (b == '$') {
                sentence.setLength(0);
                sentence.append('$');
                inSentence = true;
                checksumChars = -1;
                return;
            }
            if (!inSentence) {
                return;
            }
            if (b == '\r' || b == '\n') {
                end(true);
            } else if (b < 0x20 || b > 0x7e || sentence.length() >= MAX_SENTENCE) {
                end(false);
            } else {
                sentence.append((char) b);
                if (b == '*') {
                    checksumChars = 0;
                } else if (checksumChars >= 0 && ++checksumChars == 2) {
                    end(false);
                }
            }
        }

        private void end(boolean lineEnd) {
            inSentence = false;
            String text = sentence.toString();
            int star = text.indexOf('*');
            if (star >= 0) {
                if (text.length() != star + 3) {
                    return;
                }
                int sum = 0;
                for (int i = 1; i < star; i++) {
                    sum ^= text.charAt(i);
                }
                try {
                    if (Integer.parseInt(text.substring(star + 1), 16) != sum) {
                        return;
                    }
                } catch (NumberFormatException e) {
                    return;
                }
                track.add(text.substring(1, star));
            } else if (lineEnd) {
                track.add(text.substring(1));
            }
        }
    }

    /** The fixes and altitudes read so far, keyed by second. */
    private static final class Track {
        /** "yyyy/MM/dd HH:mm:ss" -> {lat, lng, speed km/h, course}. */
        private final TreeMap<String, double[]> fixes = new TreeMap<>();
        /** "hhmmss" -> altitude in metres. */
        private final Map<String, Float> altitudes = new HashMap<>();

        void add(String body) {
            String[] f = body.split(",", -1);
            if (f[0].length() != 5 || !Character.isUpperCase(f[0].charAt(0))
                    || !Character.isUpperCase(f[0].charAt(1))) {
                return;
            }
            try {
                if (f[0].endsWith("RMC") && f.length >= 10 && "A".equals(f[2])) {
                    String time = f[1];
                    String date = f[9];
                    if (time.length() < 6 || date.length() != 6) {
                        return;
                    }
                    double[] fix = {
                            coordinate(f[3], f[4], "S"),
                            coordinate(f[5], f[6], "W"),
                            Double.parseDouble(f[7]) * 1.852,
                            f[8].isEmpty() ? 0 : Double.parseDouble(f[8])};
                    String dateTime = String.format(Locale.US, "20%s/%s/%s %s:%s:%s",
                            date.substring(4, 6), date.substring(2, 4), date.substring(0, 2),
                            time.substring(0, 2), time.substring(2, 4), time.substring(4, 6));
                    if (!fixes.containsKey(dateTime)) {
                        fixes.put(dateTime, fix);
                    }
                } else if (f[0].endsWith("GGA") && f.length >= 10 && f[1].length() >= 6
                        && !f[9].isEmpty()) {
                    String second = f[1].substring(0, 6);
                    if (!altitudes.containsKey(second)) {
                        altitudes.put(second, Float.parseFloat(f[9]));
                    }
                }
            } catch (NumberFormatException e) {
                // not a sentence this parser can read
            }
        }

        private static double coordinate(String value, String hemisphere, String negative) {
            double raw = Double.parseDouble(value);
            int degrees = (int) (raw / 100);
            double result = degrees + (raw - degrees * 100) / 60.0;
            return negative.equals(hemisphere) ? -result : result;
        }

        List<RMCInfo> fixes() {
            List<RMCInfo> list = new ArrayList<>();
            for (Map.Entry<String, double[]> entry : fixes.entrySet()) {
                String dateTime = entry.getKey();
                double[] fix = entry.getValue();
                String second = dateTime.substring(11).replace(":", "");
                Float altitude = altitudes.get(second);
                list.add(new RMCInfo(fix[0], fix[1], (float) fix[2], (float) fix[3],
                        altitude != null ? altitude : 0f, dateTime));
            }
            return list;
        }
    }
}
