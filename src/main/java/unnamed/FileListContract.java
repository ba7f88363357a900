/*
 * The view receives the loaded files and file messages; the presenter loads one list for a data
 * source and type.
 */
package unnamed;

import android.content.Context;

import com.pelveren.lercenker.common.entity.FileBusinessEntity;
import com.pelveren.lercenker.common.entity.FileMessage;

import java.util.List;

/**
 * One list of files for a (dataSource, fileType) pair.
 */
public interface FileListContract {

    interface View {
        void showFiles(List<FileBusinessEntity> files);

        /**
         * Receives file-list messages so the list can update without reloading.
         */
        void onFileMessage(FileMessage message);
    }

    interface Presenter {
        void loadFileListWithContext(Context context, int dataSource, int mediaType);
    }
}
