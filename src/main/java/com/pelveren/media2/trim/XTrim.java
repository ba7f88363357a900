package com.pelveren.media2.trim;

import android.text.TextUtils;

import unnamed.FileUtils;

public class XTrim {


    /**
     * This is implemented in the native library "trim", which the static block loads.
     */
    public static native boolean native_trim(String srcPath, String dstPath,
                                             int fromMs, int toMs);

    /**
     * 对原文件进行裁剪，以毫秒为单位。
     *
     * @param srcPath 源路径
     * @param dstPath 目标路径
     * @param fromMs  起始时间
     * @param toMs    结束时间
     * @return true 成功
     */
    public static boolean trim(String srcPath, String dstPath, int fromMs, int toMs) {
        if (TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(dstPath)) {
            return false;
        }

        // AVI sources are refused before the file is checked.
        if (srcPath.toLowerCase().endsWith("avi")) {
            return false;
        }

        // Extensions are compared with their dot and ignoring case, so "a.MP4" and "b.mp4" match.
        // A path with no dot has no extension to compare.
        if (srcPath.lastIndexOf(".") < 0 || dstPath.lastIndexOf(".") < 0) {
            return false;
        }
        String srcType = srcPath.substring(srcPath.lastIndexOf("."));
        String dstType = dstPath.substring(dstPath.lastIndexOf("."));
        if (!srcType.toLowerCase().equals(dstType.toLowerCase())) {
            return false;
        }

        if (!FileUtils.isFileExists(srcPath)) {
            return false;
        }
        FileUtils.prepareFile(dstPath);
        return native_trim(srcPath, dstPath, fromMs, toMs);
    }


    static {
        // If loading fails, class initialization fails and neither trim method can be used.
        System.loadLibrary("trim");
    }

}
