/*
 * Fixed folder paths, worked out once when the class loads from the shared Movies and Pictures
 * directories; each kind of file has its own folder one level below.
 */
package unnamed;

import android.os.Environment;

import java.io.File;

/**
 * Where the app keeps what it downloads and makes: videos under INTERNAL_PATH, photos under
 * EXTERNAL_PATH, one sub-folder per kind. The album lists these folders.
 */
public final class DownloadPaths {

    /**
     * The shared Movies directory; both the downloaded video folder and the cut video folder sit
     * under it.
     */
    public static final String INTERNAL_PATH =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getPath();
    /**
     * The shared Pictures directory; only the photo folder sits under it.
     */
    public static final String EXTERNAL_PATH =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();

    /** Videos downloaded from the camera. */
    public static final String videoDownloadDir = INTERNAL_PATH + File.separator + "RoadViewer_Video";
    /** Photos downloaded from the camera. */
    public static final String photoDownloadDir = EXTERNAL_PATH + File.separator + "RoadViewer_Photo";
    /** Cut (trimmed) videos. */
    public static final String secondaryVideoDownloadDir = INTERNAL_PATH + File.separator + "RoadViewer_Cut";
}
