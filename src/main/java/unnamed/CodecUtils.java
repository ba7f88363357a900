/*
 * Answers which video codecs the device's MediaCodec provides. getMimeType maps a demuxer codec
 * name to a MIME type, and isCodecSupported uses it to scan the full codec list for a decoder or
 * an encoder of that type. isAvailable only checks that the list is not empty.
 */
package unnamed;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

/**
 * Which video codecs this device's MediaCodec has.
 */
public class CodecUtils {

    /** Whether the device lists any MediaCodec at all. */
    public static boolean isAvailable() {
        try {
            // Any runtime error while listing codecs counts as having none.
            return new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos().length > 0;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Whether a decoder (encoder false) or encoder of the demuxer's codec name exists. */
    public static boolean isCodecSupported(String codecName, boolean encoder) {
        // Unknown names fail here, before the codec list is built.
        String mimeType = getMimeType(codecName);
        if (mimeType.isEmpty()) {
            return false;
        }
        // The list is rebuilt on every call and includes all codecs; only entries of the requested
        // direction are checked.
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
            if (info.isEncoder() != encoder) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                // Matching ignores case, so "VIDEO/AVC" and "video/avc" are the same type.
                if (type.equalsIgnoreCase(mimeType)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The MediaCodec MIME type of a demuxer codec name ("h264" -> "video/avc"); "" when unknown. */
    public static String getMimeType(String codecName) {
        if (codecName == null) {
            return "";
        }
        // The name is lowercased first, so "H264" and "AVC" both give "video/avc"; hevc and h265
        // are aliases of each other.
        switch (codecName.toLowerCase()) {
            case "h264":
            case "avc":
                return "video/avc";
            case "hevc":
            case "h265":
                return "video/hevc";
            case "mpeg4":
                return "video/mp4v-es";
            case "h263":
                return "video/3gpp";
            case "vp8":
                return "video/x-vnd.on2.vp8";
            case "vp9":
                return "video/x-vnd.on2.vp9";
            default:
                return "";
        }
    }
}
