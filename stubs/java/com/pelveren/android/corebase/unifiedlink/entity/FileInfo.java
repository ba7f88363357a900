package com.pelveren.android.corebase.unifiedlink.entity;

/**
 * Replacement for the maker's camera link library: one file on the camera. path is the device
 * path ("A:\Normal\x.mp4" on the eMMC, "B:\..." on the TF card), url a URL the app can open,
 * size the byte count as a decimal string, time "yyyy/MM/dd HH:mm:ss", attr the folder the
 * file is in ("Normal", "Event", "Photo").
 */
public class FileInfo {

    private final String name;
    private final String path;
    private final String url;
    private final String size;
    private final String time;
    private final String attr;

    public FileInfo(String name, String path, String url, String size, String time, String attr) {
        this.name = name;
        this.path = path;
        this.url = url;
        this.size = size;
        this.time = time;
        this.attr = attr;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }

    public String getSize() {
        return size;
    }

    public String getTime() {
        return time;
    }

    public String getAttr() {
        return attr;
    }
}
