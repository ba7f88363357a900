/*
 * Static helpers that hold state shared by the file screens: which camera storage is active and
 * the camera's last file list, which buildThumbUrl searches. Tab maps come either from fixed
 * download folders (getDiskMap) or from the camera's folder names (toDiskMap), typed by the same
 * word matching that resolveFileType uses. Time texts are read with several patterns but written
 * in one, names yield times from their digits, and the rest works on phone files and the app
 * cache.
 */
package unnamed;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.text.TextUtils;

import com.pelveren.lercenker.common.entity.FileBusinessEntity;
import com.pelveren.lercenker.common.entity.FileBusinessEntity.DataSource;
import com.pelveren.lercenker.common.entity.FileBusinessEntity.FileType;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * File helpers shared by the file screens: the current camera storage, the cache of the camera's
 * file list, time and size texts, local paths of downloads, media scan and the app cache.
 * Days are "yyyy-MM-dd" and times "yyyy-MM-dd HH:mm:ss", so their string order is time order.
 */
public final class FileUtils {

    /** The camera storage in use: -1 none chosen yet, 0 eMMC, 1 TF card. */
    public static int currentDisk = -1;

    private static final String DAY_PATTERN = "yyyy-MM-dd";
    private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    /** The time texts read, the first one being what this class writes. */
    private static final String[] READ_PATTERNS = {TIME_PATTERN, "yyyy/MM/dd HH:mm:ss", "yyyyMMddHHmmss"};

    /**
     * The camera's last fetched file list, shared by every caller; null when nothing is cached or
     * after clearFileCache or reset.
     */
    private static List<FileBusinessEntity> cachedList;

    /**
     * Forgets both the cached list and the storage choice, so the next use starts as though no
     * storage had been picked.
     */
    public static void reset() {
        clearFileCache();
        currentDisk = -1;
    }

    // ---- the camera's file list ----

    public static List<FileBusinessEntity> getCachedList() {
        return cachedList;
    }

    public static void cacheFiles(List<FileBusinessEntity> files) {
        // Keeps the caller's list object itself, so later changes to it show in getCachedList and
        // buildThumbUrl.
        cachedList = files;
    }

    public static void clearFileCache() {
        cachedList = null;
    }

    /**
     * The tabs of a local source: file type to the folder it lists, in tab order.
     */
    public static Map<Integer, String> getDiskMap(int dataSource) {
        // LinkedHashMap keeps insertion order, which is the tab order: the processed source gets
        // only the cut tab, and every other source gets video, then photo.
        Map<Integer, String> map = new LinkedHashMap<>();
        if (dataSource == DataSource.LOCAL_PROCESSED) {
            map.put(FileType.CUT, DownloadPaths.secondaryVideoDownloadDir);
        } else {
            map.put(FileType.VIDEO, DownloadPaths.videoDownloadDir);
            map.put(FileType.PHOTO, DownloadPaths.photoDownloadDir);
        }
        return map;
    }

    /**
     * The tabs of the camera: each of its folders to a file type by the folder's name ("photo",
     * "event", "cut", else video), in folder order, each type once.
     */
    public static Map<Integer, String> toDiskMap(String[] deviceDirs) {
        Map<Integer, String> map = new LinkedHashMap<>();
        // A null folder array gives an empty map instead of failing.
        if (deviceDirs != null) {
            for (String dir : deviceDirs) {
                int type = typeOfWord(dir);
                // The first folder of each type wins. For folders Normal, Event, Photo, Normal2
                // the map is video to Normal, event to Event and photo to Photo, and Normal2 is
                // dropped.
                if (!map.containsKey(type)) {
                    map.put(type, dir);
                }
            }
        }
        return map;
    }

    /**
     * 1 for a photo by its extension; else the camera's attribute: "event" 2, "cut" 3, other 0.
     */
    public static int resolveFileType(String name, String attr) {
        // A null name counts as empty, so it never matches a photo extension and the type falls to
        // the attribute.
        String lower = name == null ? "" : name.toLowerCase(Locale.US);
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png") || lower.endsWith(".bmp")) {
            return FileType.PHOTO;
        }
        int type = typeOfWord(attr);
        // A file without a photo extension is never typed photo: an attribute containing photo
        // maps to video, so a.MP4 with attribute photo gives video.
        return type == FileType.PHOTO ? FileType.VIDEO : type;
    }

    private static int typeOfWord(String word) {
        String lower = word == null ? "" : word.toLowerCase(Locale.US);
        // The checks run photo, then event, then cut, so a word holding both photo and cut counts
        // as photo; null or no match gives video.
        if (lower.contains("photo")) {
            return FileType.PHOTO;
        } else if (lower.contains("event")) {
            return FileType.EVIDEO;
        } else if (lower.contains("cut")) {
            return FileType.CUT;
        }
        return FileType.VIDEO;
    }

    /**
     * The URL to show a camera file's picture from: the file's own URL on the camera, found in
     * the cached file list; the path itself when the file is not listed.
     */
    public static String buildThumbUrl(String devicePath) {
        // Read once into a local, so a clearFileCache during the loop cannot swap the list out
        // from under it.
        List<FileBusinessEntity> files = cachedList;
        if (files != null && devicePath != null) {
            for (FileBusinessEntity file : files) {
                // Linear search by device path; the first entry with an equal path wins.
                if (devicePath.equals(file.getFPath())) {
                    return file.getUrl();
                }
            }
        }
        return devicePath;
    }

    /**
     * A local file's path; for a camera file, where its download is kept (as buildDownloadTasks
     * puts it: photos in the photo folder, every video in the video folder).
     */
    public static String getLocalPath(FileBusinessEntity file) {
        // A file from any non-camera source is already on the phone, so its URL is its local path.
        if (file.getDataSource() != DataSource.DEVICE) {
            return file.getUrl();
        }
        String dir;
        // Only photo goes to the photo folder; event, cut and plain video all fall through to the
        // video folder.
        switch (file.getFileType()) {
            case FileType.PHOTO:
                dir = DownloadPaths.photoDownloadDir;
                break;
            default:
                dir = DownloadPaths.videoDownloadDir;
                break;
        }
        return dir + File.separator + file.getName();
    }

    // ---- time and size texts ----

    public static String formatTime(long millis) {
        // A new SimpleDateFormat on each call, because the class keeps parse state and cannot be
        // shared between threads; the phone's default time zone applies.
        return new SimpleDateFormat(TIME_PATTERN, Locale.US).format(new Date(millis));
    }

    /**
     * The clock time "HH:mm:ss" of a time text; the text itself when it is no time.
     */
    public static String formatTime(String time) {
        Date date = parse(time);
        // Null or unreadable text comes back unchanged, so callers can show it as it is.
        return date == null ? time : new SimpleDateFormat("HH:mm:ss", Locale.US).format(date);
    }

    public static String formatDate(long millis) {
        return new SimpleDateFormat(DAY_PATTERN, Locale.US).format(new Date(millis));
    }

    /**
     * The day of a time text; IllegalArgumentException when the text is no time.
     */
    public static String formatDate(String time) {
        Date date = parse(time);
        if (date == null) {
            // Unlike formatTime(String), unreadable text is an error here, so callers must pass a
            // valid time.
            throw new IllegalArgumentException("not a time: " + time);
        }
        return new SimpleDateFormat(DAY_PATTERN, Locale.US).format(date);
    }

    /**
     * The day from the first 8 digits of a name such as 2024_0105_120000.MP4; null when there are
     * fewer.
     */
    public static String parseDateFromName(String name) {
        String digits = OptionValueParser.extractDigits(name);
        // Needs the year (digits 0 to 3), month (4 to 5) and day (6 to 7); anything shorter is not
        // a date.
        if (digits.length() < 8) {
            return null;
        }
        return digits.substring(0, 4) + "-" + digits.substring(4, 6) + "-" + digits.substring(6, 8);
    }

    /**
     * The time from the first 14 digits of a name; the name itself when there are fewer.
     */
    public static String getTimeFromFileName(String name) {
        String digits = OptionValueParser.extractDigits(name);
        // A name with 8 to 13 digits has a day but no full time, and it too comes back unchanged.
        if (digits.length() < 14) {
            return name;
        }
        // Digits 8 to 13 become hours, minutes and seconds after the day part.
        return parseDateFromName(digits) + " " + digits.substring(8, 10) + ":" + digits.substring(10, 12)
                + ":" + digits.substring(12, 14);
    }

    private static Date parse(String time) {
        if (time == null) {
            return null;
        }
        for (String pattern : READ_PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling
            // them over, so the next pattern gets its try.
            format.setLenient(false);
            try {
                // The first pattern that parses wins; leading and trailing blanks are removed
                // first.
                return format.parse(time.trim());
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }

    /**
     * "512 B", "1.5 KB", "12.3 MB", "1.2 GB".
     */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        // Example: 1536 bytes gives 1.5, which is under 1024, so the result is 1.5 KB; 3 GB is
        // divided twice and gives 3.0 GB.
        double value = bytes / 1024.0;
        int unit = 0;
        // The unit index stops at TB, so larger sizes stay in TB with a value of 1024 or more.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    // ---- files on the phone ----

    public static boolean isFileExists(String path) {
        // False for null, an empty path, a missing path or a folder.
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    /** Makes the file's folder and removes an old file of that name, so it can be written anew. */
    public static void prepareFile(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        // Creates every missing parent folder, so writing to the path does not fail for want of a
        // directory.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (file.exists()) {
            file.delete();
        }
    }

    public static void createDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Deletes the file and has the media store drop it.
     */
    public static void deleteFile(Context context, File file) {
        file.delete();
        scanFile(context, file);
    }

    /**
     * Has the media store read the file again (or drop it when it is gone).
     */
    public static void scanFile(Context context, File file) {
        // No callback is given, so callers are not told when the scan has finished.
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{file.getPath()}, null, null);
    }

    // ---- the app cache ----

    public static String getCacheSize(Context context) {
        // getExternalCacheDir can be null when external storage is unavailable; sizeOf counts null
        // as 0.
        long size = sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir());
        return formatSize(size);
    }

    public static Boolean clearCache(Context context) {
        // The compound &= always evaluates its right side, so the external cache is cleared even
        // after the internal one failed; the result is true only when both succeed.
        boolean cleared = deleteContents(context.getCacheDir());
        cleared &= deleteContents(context.getExternalCacheDir());
        return cleared;
    }

    /**
     * A recursive sum of file lengths; a missing file or a folder that cannot be listed adds 0.
     */
    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /**
     * Empties the folder but keeps the folder itself; null counts as done.
     */
    private static boolean deleteContents(File dir) {
        if (dir == null) {
            return true;
        }
        boolean deleted = true;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // A folder is emptied first because File.delete fails on a folder that is not
                // empty.
                if (child.isDirectory()) {
                    deleted &= deleteContents(child);
                }
                // &= carries on after a failure, so every child is tried, and one failure makes
                // the whole result false.
                deleted &= child.delete();
            }
        }
        return deleted;
    }
}
