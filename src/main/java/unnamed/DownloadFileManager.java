/*
 * A process-wide singleton that builds and organises the lists of recorded photo, video and cut
 * files shown to the user. loadLocalFiles scans the local folders on a background thread, and
 * convertFileInfos turns device-side FileInfo entries into the same FileBusinessEntity type.
 * filterByType then rebuilds the shared groupedFiles map (day, then file type, then files) and
 * flattens it into a list of day headers, each followed by its files. buildDownloadTasks creates
 * XDownload tasks that write to "_tmp_" names, and groupFiles deletes any such leftover files it
 * meets. deleteFiles hands local paths to FileOpener.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.android.corebase.download.Task;
import com.pelveren.android.corebase.download.XDownload;
import com.pelveren.android.corebase.unifiedlink.entity.FileInfo;
import com.pelveren.android.corebase.unifiedlink.exception.UnifiedLinkException;
import com.pelveren.lercenker.common.entity.DownloadTask;
import com.pelveren.lercenker.common.entity.FileBusinessEntity;
import com.pelveren.lercenker.common.entity.FileBusinessEntity.DataSource;
import com.pelveren.lercenker.common.entity.FileBusinessEntity.DisplayType;
import com.pelveren.lercenker.common.entity.FileBusinessEntity.FileType;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DownloadFileManager {

    /**
     * Volatile so that the double-checked locking in getInstance never publishes a half-built
     * instance.
     */
    private static volatile DownloadFileManager instance;

    /**
     * Maps day to (file type to files), with days in reverse string order. It is rebuilt from
     * scratch on every filterByType call, so it only reflects the list passed in most recently.
     */
    private Map<String, Map<Integer, List<FileBusinessEntity>>> groupedFiles = new TreeMap<>((day1, day2) -> day2.compareTo(day1));

    private DownloadFileManager() {
    }

    public static DownloadFileManager getInstance() {
        if (instance == null) {
            synchronized (DownloadFileManager.class) {
                if (instance == null) {
                    instance = new DownloadFileManager();
                }
            }
        }
        return instance;
    }

    /**
     * Newest first: the arguments are swapped, so a later time string sorts ahead.
     */
    private static int compareByTimeDesc(FileBusinessEntity f1, FileBusinessEntity f2) {
        return f2.getTime().compareTo(f1.getTime());
    }

    /**
     * Only the three known subfolders are read; any other entry is skipped. Inside them, names
     * containing "hwbk" and hidden dot-files are dropped. If listFiles returns null (not a
     * directory, or unreadable), the result is an empty list rather than an error.
     */
    private static List<FileBusinessEntity> scanLocalFiles(String localFilePath) throws Exception {
        List<FileBusinessEntity> localFileList = new ArrayList<>();
        File[] dirs = new File(localFilePath).listFiles();
        if (dirs != null && dirs.length != 0) {
            for (File file : dirs) {
                int dataSource;
                int fileType;
                if ("RoadViewer_Photo".equals(file.getName())) {
                    dataSource = DataSource.LOCAL_NORMAL;
                    fileType = FileType.PHOTO;
                } else if ("RoadViewer_Video".equals(file.getName())) {
                    dataSource = DataSource.LOCAL_NORMAL;
                    fileType = FileType.VIDEO;
                } else {
                    if (!"RoadViewer_Cut".equals(file.getName())) {
                        continue;
                    }

                    dataSource = DataSource.LOCAL_PROCESSED;
                    fileType = FileType.CUT;
                }

                File[] subFiles = file.listFiles();
                if (subFiles != null && subFiles.length != 0) {
                    for (File subFile : subFiles) {
                        if (!subFile.getName().contains("hwbk") && !subFile.getName().startsWith(".")) {
                            FileBusinessEntity fileBusinessEntity = new FileBusinessEntity(dataSource, DisplayType.DATA);
                            fileBusinessEntity.setFileType(fileType);
                            fileBusinessEntity.setName(subFile.getName());
                            fileBusinessEntity.setSize(String.valueOf(subFile.length()));
                            // The date is derived from the formatted time string, not from the raw
                            // timestamp, so both always agree.
                            fileBusinessEntity.setTime(FileUtils.formatTime(subFile.lastModified()));
                            fileBusinessEntity.setDate(FileUtils.formatDate(fileBusinessEntity.getTime()));
                            fileBusinessEntity.setUrl(subFile.getPath());
                            localFileList.add(fileBusinessEntity);
                        }
                    }
                }
            }
        }
        return localFileList;
    }

    /**
     * Runs when the subscription is disposed, and turns cancellation into an onError carrying a
     * UnifiedLinkException with code 101.
     */
    private static void notifyCancelled(DisposableObserver<List<FileBusinessEntity>> observer) throws Exception {
        if (observer != null) {
            observer.onError(new UnifiedLinkException(101));
        }
    }

    private static int compareIntegersDesc(Integer i1, Integer i2) {
        return i2 - i1;
    }

    /**
     * Both paths are made canonical first, so "." and ".." segments and links are resolved before
     * the prefix test. The separator is appended so that a sibling such as "/data/photos2/x" does
     * not count as inside "/data/photos".
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Files with an empty date are left out. Files whose name contains "_tmp_" are never grouped;
     * their local copy is deleted instead. Each type map orders types in descending integer order.
     */
    private void groupFiles(List<FileBusinessEntity> files) {
        groupedFiles.clear();
        if (files == null || files.isEmpty()) {
            return;
        }

        for (FileBusinessEntity file : files) {
            String day = file.getDate();
            if (TextUtils.isEmpty(day)) {
                continue;
            }

            // unfinished downloads are deleted instead of being grouped
            if (file.getName().contains("_tmp_")) {
                String downloadTmpFilePath = FileUtils.getLocalPath(file);
                Logger.t("RoadViewer").log("download tmp file path: %s", downloadTmpFilePath);
                if (!TextUtils.isEmpty(downloadTmpFilePath) && new File(downloadTmpFilePath).exists()) {
                    boolean deleteDownloadTmpFileSuccess = new File(downloadTmpFilePath).delete();
                    Logger.t("RoadViewer").log("delete download tmp file: %s", deleteDownloadTmpFileSuccess);
                }
                continue;
            }

            // Either appends to the existing (day, type) list or creates the missing list or day
            // entry.
            if (groupedFiles.containsKey(day)) {
                Map<Integer, List<FileBusinessEntity>> typeMap = groupedFiles.get(day);
                if (typeMap == null) {
                    continue;
                }

                if (typeMap.containsKey(file.getFileType())) {
                    typeMap.get(file.getFileType()).add(file);
                } else {
                    List<FileBusinessEntity> sameTypeFiles = new ArrayList<>();
                    sameTypeFiles.add(file);
                    typeMap.put(file.getFileType(), sameTypeFiles);
                }
            } else {
                List<FileBusinessEntity> sameTypeFiles = new ArrayList<>();
                Map<Integer, List<FileBusinessEntity>> typeMap = new TreeMap<>((type1, type2) -> compareIntegersDesc(type1, type2));
                sameTypeFiles.add(file);
                typeMap.put(file.getFileType(), sameTypeFiles);
                groupedFiles.put(day, typeMap);
            }
        }
    }

    /**
     * All files must have expectedFileType. One null or mismatched file deletes nothing. The
     * context must be an Activity.
     */
    public void deleteFiles(Context context, int expectedFileType, List<FileBusinessEntity> files) {
        if (files == null || files.isEmpty()) {
            return;
        }
        // Paths are filled in the same order as files. The early return on a bad entry means
        // FileOpener is never called with a partly filled array.
        int length = files.size();
        String[] paths = new String[length];
        for (int i = 0; i < length; ++i) {
            FileBusinessEntity file = files.get(i);
            if (file != null && file.getFileType() == expectedFileType) {
                paths[i] = FileUtils.getLocalPath(file);
            } else {
                return;
            }
        }
        FileOpener.deleteFiles((Activity) context, paths);
    }

    /**
     * PHOTO uses photoDownloadDir and every other type uses videoDownloadDir.
     */
    public List<DownloadTask> buildDownloadTasks(List<FileBusinessEntity> files) {
        List<DownloadTask> tasks = new ArrayList<>();
        for (FileBusinessEntity file : files) {
            if (file == null) {
                continue;
            }
            String sourceFilePath;
            String destFilePath;
            if (file.getFileType() != FileType.PHOTO) {
                sourceFilePath = DownloadPaths.videoDownloadDir + File.separator + file.getName();
                // The download goes to a temporary name. For example, "a.mp4" at millis 123
                // becomes "a_tmp_123.mp4", which groupFiles later recognises and deletes if it is
                // still lying around.
                destFilePath = DownloadPaths.videoDownloadDir + File.separator + file.getName().replace(".", "_tmp_" + System.currentTimeMillis() + ".");
            } else {
                sourceFilePath = DownloadPaths.photoDownloadDir + File.separator + file.getName();
                destFilePath = DownloadPaths.photoDownloadDir + File.separator + file.getName().replace(".", "_tmp_" + System.currentTimeMillis() + ".");
            }

            String baseDir = file.getFileType() != FileType.PHOTO ? DownloadPaths.videoDownloadDir : DownloadPaths.photoDownloadDir;
            // Both the final and the temporary path must resolve inside the base directory;
            // otherwise the file is silently skipped.
            if (!isInsideDir(baseDir, sourceFilePath) || !isInsideDir(baseDir, destFilePath)) {
                continue;
            }

            if (new File(sourceFilePath).exists()) {
                continue;
            }
            Task task = XDownload.getInstance().buildTask(file.getName(), file.getUrl(), destFilePath, null);
            // buildTask may return null, in which case no task is added for that file.
            if (task != null) {
                tasks.add(new DownloadTask(task, file.getSize()));
            }
        }
        return tasks;
    }

    /**
     * Integer.MAX_VALUE acts as "all types". Days are emitted newest first, each as a HEADER
     * entity keyed by the day, followed by that day's matching files. Types appear in descending
     * order, and files within a type are newest first. For example, a single photo and video on
     * one day with MAX_VALUE give [header, files of the higher type, files of the lower type].
     */
    public List<FileBusinessEntity> filterByType(int fileType, List<FileBusinessEntity> allFiles) {
        groupFiles(allFiles);
        List<FileBusinessEntity> results = new ArrayList<>();
        for (Map.Entry<String, Map<Integer, List<FileBusinessEntity>>> entry : groupedFiles.entrySet()) {
            if (fileType == Integer.MAX_VALUE || entry.getValue().containsKey(fileType)) {
                results.add(new FileBusinessEntity(DisplayType.HEADER, entry.getKey()));
                for (Map.Entry<Integer, List<FileBusinessEntity>> fileTypeEntry : entry.getValue().entrySet()) {
                    if (fileType != Integer.MAX_VALUE && fileTypeEntry.getKey() != fileType) {
                        continue;
                    }
                    List<FileBusinessEntity> splitFiles = fileTypeEntry.getValue();
                    // Sorts the list held inside groupedFiles in place, so the map itself ends up
                    // time-ordered too.
                    Collections.sort(splitFiles, (o1, o2) -> DownloadFileManager.compareByTimeDesc(o1, o2));
                    results.addAll(splitFiles);
                }
            }
        }
        return results;
    }

    /**
     * The scan runs on the io scheduler and the result is delivered on the Android main thread.
     * onTerminateDetach drops upstream references once the stream ends. Disposing the subscription
     * routes through notifyCancelled, so the observer sees an error instead of a silent stop.
     */
    public void loadLocalFiles(String localFilePath, DisposableObserver<List<FileBusinessEntity>> observer) {
        Observable.just(localFilePath)
                .onTerminateDetach()
                .map(filePath -> scanLocalFiles(filePath))
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> notifyCancelled(observer))
                .subscribe(observer);
    }

    /**
     * Returns null, not an empty list, for null or empty input. Entries with an empty or
     * non-positive size are logged and skipped. A size that is not a number makes Long.parseLong
     * throw out of this method.
     */
    public List<FileBusinessEntity> convertFileInfos(List<FileInfo> fileInfos) {
        if (fileInfos == null || fileInfos.isEmpty()) {
            return null;
        }
        List<FileBusinessEntity> localFiles = new ArrayList<>();
        for (FileInfo fileInfo : fileInfos) {
            String size = fileInfo.getSize();
            String name = fileInfo.getName();

            if (TextUtils.isEmpty(size) || Long.parseLong(size) <= 0) {
                Logger.t("RoadViewer").log("file %s size is 0 kb", name);
                continue;
            }

            FileBusinessEntity localFile = new FileBusinessEntity(DataSource.DEVICE, DisplayType.DATA);
            localFile.setName(name);
            localFile.setFPath(fileInfo.getPath());
            localFile.setUrl(fileInfo.getUrl());
            localFile.setSize(size);
            localFile.setTime(fileInfo.getTime());
            localFile.setAttr(fileInfo.getAttr());
            localFile.setFileType(FileUtils.resolveFileType(fileInfo.getName(), fileInfo.getAttr()));
            // If the device time string cannot be formatted, the date is taken from the file name
            // instead.
            try {
                localFile.setDate(FileUtils.formatDate(fileInfo.getTime()));
            } catch (Exception e) {
                localFile.setDate(FileUtils.parseDateFromName(fileInfo.getName()));
            }

            localFiles.add(localFile);
        }
        return localFiles;
    }
}
