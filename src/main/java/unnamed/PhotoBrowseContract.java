/*
 * Declares the photo browser's two sides: the View is handed a FileDetail to show and, after a
 * deletion, its position and whether it worked; the Presenter takes the list and starting index
 * through loadFiles, reports the current file and index, steps, shares and deletes.
 */
package unnamed;

import android.app.Activity;

import com.pelveren.lercenker.common.entity.FileDetail;

import java.util.List;

/**
 * The full screen photo browser.
 */
public interface PhotoBrowseContract {

    interface View {
        void showFile(FileDetail fileDetail);

        void onFileDeleted(int position, boolean result);
    }

    interface Presenter {
        FileDetail getCurrentFile();

        int getCurrentIndex();

        void share(Activity activity, String eventId);

        boolean showNext();

        boolean showPrevious();

        void loadFiles(int index, List<FileDetail> files);

        void deletePhoto(Activity activity);
    }
}
