/*
 * Covers the container's storage choice, its data source and the batch actions on selected files.
 * Each presenter action answers through one view callback: disks through showDisks and
 * onDiskChanged, delete through onFilesDeleted, copy through showCopyFiles and download through
 * showDownloadTasks.
 */
package unnamed;

import android.content.Context;

import com.pelveren.lercenker.common.entity.CopyFileInfo;
import com.pelveren.lercenker.common.entity.DownloadTask;
import com.pelveren.lercenker.common.entity.FileBusinessEntity;
import com.pelveren.lercenker.common.entity.FileMessage;

import java.util.List;
import java.util.Map;

/**
 * The file manager container: its tabs, storage switch and the operations on the selection.
 */
public interface FileManagerContract {

    interface View {
        /**
         * Keys are integers and values are names, in the map's own iteration order.
         */
        void showDisks(Map<Integer, String> disks);

        void onDiskChanged(boolean changed);

        void onFilesDeleted(boolean success);

        void showCopyFiles(List<CopyFileInfo> files);

        void showDownloadTasks(List<DownloadTask> tasks);

        void onFileMessage(FileMessage message);
    }

    interface Presenter {
        void switchDualMemory(Context context, String diskId);

        void setDataSource(int dataSource);

        void downloadFiles(List<FileBusinessEntity> files);

        /**
         * fileType and dataSource say which list the selection came from.
         */
        void deleteSelectedFiles(Context context, int fileType, int dataSource, List<FileBusinessEntity> files);

        void copyFiles(Context context, List<FileBusinessEntity> files);
    }
}
