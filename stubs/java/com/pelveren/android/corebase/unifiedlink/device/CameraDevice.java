package com.pelveren.android.corebase.unifiedlink.device;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelveren.android.base.gpsparser.GPSParser;
import com.pelveren.android.base.gpsparser.RMCInfo;
import com.pelveren.android.corebase.unifiedlink.entity.Command;
import com.pelveren.android.corebase.unifiedlink.entity.FileInfo;
import com.pelveren.android.corebase.unifiedlink.entity.Option;
import com.pelveren.android.corebase.unifiedlink.exception.UnifiedLinkException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.StorageSpaces;

/**
 * Stand-in for the Wi-Fi car camera itself (the device the camera link talks to), in-process.
 * It keeps the command table (code, options, active option), the work mode (0 photo, 1 video;
 * timed photo and time-lapse are 2001/1007 set above option 0), the recording state and time,
 * battery, card state, Wi-Fi name and passphrase, firmware version and storage figures.
 *
 * Its memory is the folder named by the Java system property {@code lercenker.camera.dir}:
 * <ul>
 * <li>with a sub-folder {@code emmc} or {@code tf}: a dual-memory camera, eMMC = dir/emmc (device
 * paths {@code A:\...}), TF card = dir/tf (device paths {@code B:\...}); the card counts as
 * inserted when dir/tf exists at connect;</li>
 * <li>otherwise: a single-memory camera whose card is dir itself (device paths {@code A:\...}).</li>
 * </ul>
 * Each memory holds the folders Normal (videos), Event (event videos) and Photo (photos), made at
 * connect; getDirList answers the folders of the current memory, FileInfo.attr is the folder name,
 * FileInfo.time "yyyy/MM/dd HH:mm:ss", FileInfo.url a file:// URL, file names
 * yyyyMMdd_HHmmss[_n].mp4 / .jpg. Recording and photos go to the eMMC on a dual-memory camera,
 * else to the card. A finished recording holds one GPS fix ($GPRMC and $GPGGA sentences, as
 * GPSParser reads them) per second. The live view is dir/live.mp4. Nominal sizes: eMMC 8 GiB, TF
 * 32 GiB (free = size - bytes used; none free = full, 403). No card: 402. No folder (property
 * unset or not a directory): connect fails with 100.
 * A test prepares it with {@code System.setProperty("lercenker.camera.dir", folder)} (and
 * mkdirs emmc/tf, puts files into e.g. tf/Normal) before the app connects; {@link #getInstance()}
 * then gives the device-side calls: insertCard, removeCard, switchMode.
 */
public class CameraDevice {

    public static final String PROPERTY_DIR = "lercenker.camera.dir";

    private static final String[] FOLDERS = {"Normal", "Event", "Photo"};

    private static final String PHOTO = "/9j/4AAQSkZJRgABAgAAAQABAAD/2wBDAAgGBgcGBQgHBwcJCQgKDBQNDAsLDBkSEw8UHRofHh0aHBwgJC4nICIsIxwcKDcpLDAxNDQ0Hyc5PTgyPC4zNDL/2wBDAQkJCQwLDBgNDRgyIRwhMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjL/wAARCAAYACADASIAAhEBAxEB/8QAHwAAAQUBAQEBAQEAAAAAAAAAAAECAwQFBgcICQoL/8QAtRAAAgEDAwIEAwUFBAQAAAF9AQIDAAQRBRIhMUEGE1FhByJxFDKBkaEII0KxwRVS0fAkM2JyggkKFhcYGRolJicoKSo0NTY3ODk6Q0RFRkdISUpTVFVWV1hZWmNkZWZnaGlqc3R1dnd4eXqDhIWGh4iJipKTlJWWl5iZmqKjpKWmp6ipqrKztLW2t7i5usLDxMXGx8jJytLT1NXW19jZ2uHi4+Tl5ufo6erx8vP09fb3+Pn6/8QAHwEAAwEBAQEBAQEBAQAAAAAAAAECAwQFBgcICQoL/8QAtREAAgECBAQDBAcFBAQAAQJ3AAECAxEEBSExBhJBUQdhcRMiMoEIFEKRobHBCSMzUvAVYnLRChYkNOEl8RcYGRomJygpKjU2Nzg5OkNERUZHSElKU1RVVldYWVpjZGVmZ2hpanN0dXZ3eHl6goOEhYaHiImKkpOUlZaXmJmaoqOkpaanqKmqsrO0tba3uLm6wsPExcbHyMnK0tPU1dbX2Nna4uPk5ebn6Onq8vP09fb3+Pn6/9oADAMBAAIRAxEAPwCnRUnlf7X6UeV/tfpXq/2tg/5/wf8AkfP2ZHRUnlf7X6UeV/tfpR/a2D/n/B/5BZktFFFfFmgUUUUAf//Z";

    private static CameraDevice instance;

    private final Context context;

    private final Map<String, Command> table = new LinkedHashMap<>();

    private File root;
    /** [0] eMMC (null on a single-memory camera), [1] TF card. */
    private final File[] memories = new File[2];
    private final long[] capacities = {8L << 30, 32L << 30};
    private boolean dualMemory;
    private boolean cardInserted;
    private int currentDisk = 1;

    private int workMode = 1;
    private boolean recording;
    private long recordingStart;
    private int battery = 0;
    private String ssid = "LERCENKER_CAM";
    private String passphrase = "12345678";
    private long clockOffset;
    private boolean copying;

    public CameraDevice(Context context) {
        this.context = context.getApplicationContext();
        resetTable();
        instance = this;
    }

    /** The camera the link of this process talks to. */
    public static CameraDevice getInstance() {
        return instance;
    }

    // ---- link side ------------------------------------------------------------------------

    /** Looks up the camera folder and, on the first connect to it, lays out its memories. */
    public void connect() throws UnifiedLinkException {
        String dir = System.getProperty(PROPERTY_DIR);
        if (dir == null || !new File(dir).isDirectory()) {
            throw new UnifiedLinkException(100, "camera not found: no camera folder " + dir);
        }
        if (new File(dir).equals(root)) {
            return;
        }
        root = new File(dir);
        File emmc = new File(root, "emmc");
        File tf = new File(root, "tf");
        dualMemory = emmc.isDirectory() || tf.isDirectory();
        if (dualMemory) {
            memories[0] = emmc;
            memories[1] = tf;
            cardInserted = tf.isDirectory();
            currentDisk = 0;
        } else {
            memories[0] = null;
            memories[1] = root;
            cardInserted = true;
            currentDisk = 1;
        }
        for (int i = 0; i < 2; i++) {
            if (memoryPresent(i)) {
                makeFolders(memories[i]);
            }
        }
        File live = new File(root, "live.mp4");
        if (!live.exists()) {
            writeVideo(live, 5, now());
        }
    }

    public boolean isDualMemory() {
        return dualMemory;
    }

    public boolean isCopying() {
        return copying;
    }

    public List<Command> loadCommands() {
        List<Command> list = new ArrayList<>();
        for (Command command : table.values()) {
            list.add(command.copy());
        }
        return list;
    }

    /**
     * Makes the option sent as param the active one of code. Time-lapse (1007) is set only in
     * video mode and timed photo (2001) only in photo mode.
     */
    public void setCommand(int code, String param) throws UnifiedLinkException {
        Command command = table.get(String.valueOf(code));
        if (command == null) {
            throw new UnifiedLinkException(400, "no command " + code);
        }
        if ((code == 1007 && workMode != 1) || (code == 2001 && workMode != 0)) {
            throw new UnifiedLinkException(400, "command " + code + " is not set in work mode " + workMode);
        }
        int index = command.indexOfParam(param);
        if (index < 0) {
            throw new UnifiedLinkException(400, "command " + code + " has no option " + param);
        }
        command.setActive(index);
    }

    public int getWorkMode() {
        return workMode;
    }

    public void setWorkMode(String mode) throws UnifiedLinkException {
        int value = parseInt(mode);
        if (value < 0 || value > 2) {
            throw new UnifiedLinkException(400, "no work mode " + mode);
        }
        if (recording && value != workMode) {
            throw new UnifiedLinkException(409, "recording");
        }
        workMode = value;
    }

    public boolean isRecording() {
        return recording;
    }

    /** "1" starts a recording (video mode only), anything else stops it and saves the video. */
    public void setRecordingState(String state) throws UnifiedLinkException {
        if ("1".equals(state)) {
            if (recording) {
                return;
            }
            if (workMode != 1) {
                throw new UnifiedLinkException(409, "not in video mode");
            }
            checkWritable(recordingDisk());
            recording = true;
            recordingStart = SystemClock.elapsedRealtime();
        } else if (recording) {
            stopRecording(true);
        }
    }

    public int getRecordingTime() {
        return recording ? (int) ((SystemClock.elapsedRealtime() - recordingStart) / 1000) : 0;
    }

    public void takePic() throws UnifiedLinkException {
        if (workMode != 0) {
            throw new UnifiedLinkException(409, "not in photo mode");
        }
        savePhoto();
    }

    public void takePicDuringRecording() throws UnifiedLinkException {
        if (!recording) {
            throw new UnifiedLinkException(409, "not recording");
        }
        savePhoto();
    }

    /** The live view of each top-level work mode. */
    public Map<Integer, String> getLiveStreamUrls() {
        Map<Integer, String> urls = new LinkedHashMap<>();
        String url = "file://" + new File(root, "live.mp4").getAbsolutePath();
        urls.put(0, url);
        urls.put(1, url);
        return urls;
    }

    /** 0 ok, 1 no card, 2 full. */
    public int getExternalCardState() {
        if (!cardInserted) {
            return 1;
        }
        return freeBytes(1) <= 0 ? 2 : 0;
    }

    public int getBattery() {
        return battery;
    }

    /** yyyyMMddHHmmss in the phone's time zone. */
    public void setDateAndTime(Long dateAndTime) throws UnifiedLinkException {
        try {
            Date date = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(String.valueOf(dateAndTime));
            clockOffset = date.getTime() - System.currentTimeMillis();
        } catch (Exception e) {
            throw new UnifiedLinkException(400, "bad date " + dateAndTime);
        }
    }

    public String getVersion() {
        return "LK-DV1.2.0";
    }

    public String getWiFiSSID() {
        return ssid;
    }

    public void setWiFiSSID(String ssid) {
        this.ssid = ssid;
    }

    public String getWiFiPassphrase() {
        return passphrase;
    }

    public void setWiFiPassphrase(String passphrase) {
        this.passphrase = passphrase;
    }

    /** Factory settings: the default options, work mode video, the default Wi-Fi. */
    public void reset() {
        resetTable();
        workMode = 1;
        ssid = "LERCENKER_CAM";
        passphrase = "12345678";
    }

    /** Empties memory "0" (eMMC) or "1" (TF card). */
    public void formatMemoryCard(String index) throws UnifiedLinkException {
        int disk = disk(index);
        if (recording) {
            throw new UnifiedLinkException(409, "recording");
        }
        File memory = memory(disk);
        File[] children = memory.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        makeFolders(memory);
    }

    public StorageSpaces getStorageSpaces(String index) throws UnifiedLinkException {
        int disk = disk(index);
        memory(disk);
        return new StorageSpaces(capacities[disk], freeBytes(disk));
    }

    public void setDiskChange(String index) throws UnifiedLinkException {
        int disk = disk(index);
        memory(disk);
        currentDisk = disk;
    }

    /** The folders of the current memory. */
    public String[] getDirList() throws UnifiedLinkException {
        File memory = memory(currentDisk);
        List<String> dirs = new ArrayList<>();
        for (String name : FOLDERS) {
            if (new File(memory, name).isDirectory()) {
                dirs.add(name);
            }
        }
        return dirs.toArray(new String[0]);
    }

    /** The files in the given folders of the current memory; no folder named: all of them. */
    public List<FileInfo> getFileListByDir(String[] dirs) throws UnifiedLinkException {
        File memory = memory(currentDisk);
        String[] names = dirs == null || dirs.length == 0 ? getDirList() : dirs;
        List<FileInfo> infos = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
        for (String dir : names) {
            File[] files = new File(memory, dir).listFiles(File::isFile);
            if (files == null) {
                continue;
            }
            Arrays.sort(files, (a, b) -> b.getName().compareTo(a.getName()));
            for (File file : files) {
                infos.add(new FileInfo(file.getName(),
                        drive(currentDisk) + dir + "\\" + file.getName(),
                        "file://" + file.getAbsolutePath(),
                        String.valueOf(file.length()),
                        format.format(new Date(file.lastModified())),
                        dir));
            }
        }
        return infos;
    }

    /** Deletes the files at these device paths; error 412 at the first one that is not there. */
    public boolean deleteFiles(List<String> paths) throws UnifiedLinkException {
        for (String path : paths) {
            File file = file(path);
            if (!file.isFile() || !file.delete()) {
                throw new UnifiedLinkException(412, "no file " + path);
            }
        }
        return true;
    }

    /**
     * The GPS fixes recorded in a video, read as GPSParser reads them, as XML: a LIST with a
     * Version and one RMCInfo element per fix, each a $GPRMC sentence.
     */
    public String getOnlineOriginalRMCInfo(String path) throws UnifiedLinkException {
        File file = file(path);
        if (!file.isFile()) {
            throw new UnifiedLinkException(412, "no file " + path);
        }
        String name = file.getName().toLowerCase(Locale.US);
        int mode = name.endsWith(".ts") ? 4 : name.endsWith(".mov") ? 2 : 0;
        StringBuilder xml = new StringBuilder("<LIST><Version>1.0</Version>");
        for (RMCInfo fix : GPSParser.parse(file.getAbsolutePath(), mode)) {
            String at = fix.getDateTime();
            String time = at.substring(11, 13) + at.substring(14, 16) + at.substring(17, 19) + ".000";
            String date = at.substring(8, 10) + at.substring(5, 7) + at.substring(2, 4);
            xml.append("<RMCInfo>")
                    .append(rmc(time, date, fix.getLatitude(), fix.getLongitude(), fix.getSpeed() / 1.852, fix.getAngle()))
                    .append("</RMCInfo>");
        }
        return xml.append("</LIST>").toString();
    }

    /** The local file behind a device path ("A:\Normal\x.mp4", or "Normal/x.mp4" on the eMMC). */
    private File file(String path) throws UnifiedLinkException {
        int disk = path.startsWith("B:") ? 1 : 0;
        if (!dualMemory) {
            disk = 1;
        }
        String relative = path.replace("A:\\", "").replace("B:\\", "").replace('\\', '/');
        return new File(memory(disk), relative);
    }

    /**
     * Copies an eMMC file (path relative to the memory, "Normal/x.mp4") to the same folder of the
     * TF card, reporting the percentage done after each block.
     */
    public void copyToCard(String path, Progress progress) throws UnifiedLinkException {
        if (!cardInserted) {
            throw new UnifiedLinkException(406, "no TF card");
        }
        File source = new File(memory(0), path);
        if (!source.isFile()) {
            throw new UnifiedLinkException(412, "no file " + path);
        }
        if (freeBytes(1) < source.length()) {
            throw new UnifiedLinkException(403, "TF card full");
        }
        File target = new File(memories[1], path);
        copying = true;
        try (InputStream in = new FileInputStream(source)) {
            target.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[64 * 1024];
                long done = 0;
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    progress.onProgress((int) (done * 100 / Math.max(1, source.length())));
                }
                if (done == 0) {
                    progress.onProgress(100);
                }
            }
            target.setLastModified(source.lastModified());
        } catch (IOException e) {
            throw new UnifiedLinkException(404, "write failed: " + e.getMessage());
        } finally {
            copying = false;
        }
    }

    public interface Progress {
        void onProgress(int percent);
    }

    // ---- device side (the camera's own buttons and slots) ----------------------------------

    /** The card goes in: dir/tf on a dual-memory camera. Sends 11. */
    public void insertCard() {
        cardInserted = true;
        makeFolders(memories[1]);
        notifyApp(11);
    }

    /** The card comes out (its folder stays on disk, unseen). A recording stops. Sends 12. */
    public void removeCard() {
        if (recording) {
            stopRecording(recordingDisk() != 1);
        }
        cardInserted = false;
        if (currentDisk == 1 && dualMemory) {
            currentDisk = 0;
        }
        notifyApp(12);
    }

    /** The camera's mode button: 1 video (sends 15) or 0 photo (sends 16). */
    public void switchMode(int mode) {
        workMode = mode;
        notifyApp(mode == 1 ? 15 : 16);
    }

    private void notifyApp(int code) {
        Intent intent = new Intent("unifiedlink_action_device_notification");
        intent.putExtra("unifiedlink_extra_notification_code", code);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    // ---- inside ----------------------------------------------------------------------------

    private int recordingDisk() {
        return dualMemory ? 0 : 1;
    }

    private void stopRecording(boolean save) {
        recording = false;
        int seconds = Math.max(1, (int) ((SystemClock.elapsedRealtime() - recordingStart) / 1000));
        if (save && memoryPresent(recordingDisk())) {
            long end = now();
            File file = newFile(recordingDisk(), "Normal", ".mp4", end);
            writeVideo(file, seconds, end - seconds * 1000L);
            file.setLastModified(end);
        }
    }

    private void savePhoto() throws UnifiedLinkException {
        int disk = recordingDisk();
        checkWritable(disk);
        long time = now();
        File file = newFile(disk, "Photo", ".jpg", time);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(Base64.decode(PHOTO, Base64.DEFAULT));
        } catch (IOException e) {
            throw new UnifiedLinkException(404, "write failed: " + e.getMessage());
        }
        file.setLastModified(time);
    }

    private void checkWritable(int disk) throws UnifiedLinkException {
        memory(disk);
        if (freeBytes(disk) <= 0) {
            throw new UnifiedLinkException(403, "storage full");
        }
    }

    private File newFile(int disk, String folder, String extension, long time) {
        File dir = new File(memories[disk], folder);
        dir.mkdirs();
        String base = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(time));
        File file = new File(dir, base + extension);
        for (int n = 1; file.exists(); n++) {
            file = new File(dir, base + "_" + n + extension);
        }
        return file;
    }

    /**
     * A small video file: an MP4 file-type box, then one GPS fix per second as $GPRMC and $GPGGA
     * sentences (a track heading north-east at about 36 km/h, climbing), then an empty media box.
     */
    static void writeVideo(File file, int seconds, long start) {
        StringBuilder gps = new StringBuilder();
        SimpleDateFormat time = new SimpleDateFormat("HHmmss.SSS", Locale.US);
        SimpleDateFormat date = new SimpleDateFormat("ddMMyy", Locale.US);
        time.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        date.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        for (int i = 0; i < seconds; i++) {
            Date at = new Date(start + i * 1000L);
            double lat = 31.2304 + i * 0.0000636;
            double lng = 121.4737 + i * 0.0000744;
            gps.append(rmc(time.format(at), date.format(at), lat, lng, 19.4, 45.0)).append("\r\n");
            gps.append(gga(time.format(at), lat, lng, 12.0 + i * 0.5)).append("\r\n");
        }
        byte[] text = gps.toString().getBytes();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(box("ftyp", "isom\0\0\2\0isomiso2mp41".getBytes()));
            out.write(box("free", text));
            out.write(box("mdat", new byte[0]));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** One $GPRMC sentence with its checksum. */
    static String rmc(String time, String date, double lat, double lng, double knots, double angle) {
        return sentence(String.format(Locale.US, "GPRMC,%s,A,%s,%s,%s,%s,%.1f,%.1f,%s,,,A",
                time, degreesMinutes(Math.abs(lat), 2), lat < 0 ? "S" : "N",
                degreesMinutes(Math.abs(lng), 3), lng < 0 ? "W" : "E", knots, angle, date));
    }

    /** One $GPGGA sentence (fix quality 1, 8 satellites) with its checksum. */
    static String gga(String time, double lat, double lng, double altitude) {
        return sentence(String.format(Locale.US, "GPGGA,%s,%s,%s,%s,%s,1,08,0.9,%.1f,M,0.0,M,,",
                time, degreesMinutes(Math.abs(lat), 2), lat < 0 ? "S" : "N",
                degreesMinutes(Math.abs(lng), 3), lng < 0 ? "W" : "E", altitude));
    }

    private static String sentence(String body) {
        int sum = 0;
        for (char c : body.toCharArray()) {
            sum ^= c;
        }
        return String.format(Locale.US, "$%s*%02X", body, sum);
    }

    private static String degreesMinutes(double value, int digits) {
        int degrees = (int) value;
        double minutes = (value - degrees) * 60;
        return String.format(Locale.US, "%0" + digits + "d%07.4f", degrees, minutes);
    }

    private static byte[] box(String type, byte[] payload) {
        int size = 8 + payload.length;
        byte[] box = new byte[size];
        box[0] = (byte) (size >>> 24);
        box[1] = (byte) (size >>> 16);
        box[2] = (byte) (size >>> 8);
        box[3] = (byte) size;
        System.arraycopy(type.getBytes(), 0, box, 4, 4);
        System.arraycopy(payload, 0, box, 8, payload.length);
        return box;
    }

    private long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    private boolean memoryPresent(int disk) {
        return memories[disk] != null && (disk == 0 || cardInserted);
    }

    /** The folder of memory disk, or 402 when there is no such memory (no card). */
    private File memory(int disk) throws UnifiedLinkException {
        if (!memoryPresent(disk)) {
            throw new UnifiedLinkException(402, disk == 1 ? "no card" : "no eMMC");
        }
        return memories[disk];
    }

    private int disk(String index) throws UnifiedLinkException {
        if ("0".equals(index)) {
            return 0;
        } else if ("1".equals(index)) {
            return 1;
        }
        throw new UnifiedLinkException(400, "no memory " + index);
    }

    private String drive(int disk) {
        return dualMemory && disk == 1 ? "B:\\" : "A:\\";
    }

    private long freeBytes(int disk) {
        return capacities[disk] - size(memories[disk]);
    }

    private static long size(File file) {
        if (file == null) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long sum = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                if (!child.getName().equals("live.mp4")) {
                    sum += size(child);
                }
            }
        }
        return sum;
    }

    private static void makeFolders(File memory) {
        for (String name : FOLDERS) {
            new File(memory, name).mkdirs();
        }
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    private static int parseInt(String value) throws UnifiedLinkException {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new UnifiedLinkException(400, "not a number: " + value);
        }
    }

    private void resetTable() {
        table.clear();
        add(1000, 2, "4K30|4K|30fps", "1440P30|1440P|30fps", "1080P60|1080P|60fps", "1080P30|1080P|30fps", "720P60|720P|60fps");
        add(1001, 2, "OFF|Off", "1MIN|1 min", "3MIN|3 min", "5MIN|5 min");
        add(1003, 0, "OFF|Off", "ON|On");
        add(1004, 1, "OFF|Off", "ON|On");
        add(1005, 1, "OFF|Off", "ON|On");
        add(1006, 0, "FRONT|Front", "REAR|Rear", "PIP|Picture in picture");
        add(1007, 0, "OFF|Off", "1SEC|1 s", "2SEC|2 s", "5SEC|5 s", "10SEC|10 s");
        add(1008, 0, "1FPS|1 fps", "2FPS|2 fps", "5FPS|5 fps");
        add(1009, 0, "OFF|Off", "12H|12 h", "24H|24 h", "48H|48 h");
        add(1010, 1, "OFF|Off", "ON|On");
        add(1011, 0, "H264|H.264", "H265|H.265");
        add(1012, 0, "OFF|Off", "ON|On");
        add(1013, 0, "OFF|Off", "ON|On");
        add(1014, 0, "OFF|Off", "ON|On");
        add(1015, 0, "50HZ|50 Hz", "60HZ|60 Hz");
        add(2000, 0, "12M|12M|4032x3024", "8M|8M|3264x2448", "5M|5M|2592x1944", "2M|2M|1920x1080");
        add(2001, 0, "Single|Single", "3SEC|3 s", "5SEC|5 s", "10SEC|10 s");
        add(2002, 0, "OFF|Off", "BURST3|3 shots", "BURST5|5 shots");
        add(2003, 0, "FINE|Fine", "NORMAL|Normal", "ECONOMY|Economy");
        add(2004, 0, "COLOR|Colour", "BW|Black and white", "SEPIA|Sepia");
        add(3000, 2, "-2.0|-2.0", "-1.0|-1.0", "0.0|0.0", "+1.0|+1.0", "+2.0|+2.0");
        add(3001, 0, "AUTO|Auto", "DAYLIGHT|Daylight", "CLOUDY|Cloudy", "TUNGSTEN|Tungsten", "FLUORESCENT|Fluorescent");
        add(3002, 1, "STRONG|Strong", "NORMAL|Normal", "SOFT|Soft");
        add(3003, 0, "AUTO|Auto", "100|100", "200|200", "400|400", "800|800");
        add(4000, 1, "NTSC|NTSC", "PAL|PAL");
        add(4001, 0, "EN|English", "ZH_CN|Simplified Chinese", "ZH_TW|Traditional Chinese");
        add(4002, 0, "OFF|Off", "1MIN|1 min", "3MIN|3 min", "5MIN|5 min");
        add(4003, 0, "OFF|Off", "ON|On");
        add(4004, 2, "OFF|Off", "LOW|Low", "MEDIUM|Medium", "HIGH|High");
        add(4005, 2, "OFF|Off", "LOW|Low", "MEDIUM|Medium", "HIGH|High");
        add(4006, 1, "LOW|Low", "MEDIUM|Medium", "HIGH|High");
        add(4007, 1, "OFF|Off", "ON|On");
        add(4008, 1, "OFF|Off", "ON|On");
        add(4009, 0, "MSC|Mass storage", "PCCAM|PC camera");
        add(4010, 0, "OFF|Off", "1MIN|1 min", "3MIN|3 min");
        add(4034, 0, "OFF|Off", "ON|On");
    }

    /** Options as "value|display[|extra]"; each option's param is its index. */
    private void add(int code, int active, String... options) {
        List<Option> list = new ArrayList<>();
        for (int i = 0; i < options.length; i++) {
            String[] parts = options[i].split("\\|");
            list.add(new Option(parts[0], String.valueOf(i), parts[1], parts.length > 2 ? parts[2] : null));
        }
        table.put(String.valueOf(code), new Command(String.valueOf(code), list, active));
    }
}
