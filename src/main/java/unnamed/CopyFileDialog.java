/*
 * A dialog that lists files to copy and drives the copy through CopyFileAdapter. setFileList fills
 * the list; show() displays the dialog and starts the copy. When the adapter reports that the run
 * has ended, the completion is moved to the main thread, where the dialog dismisses itself and
 * calls the confirm listener. release stops the shared CopyManager and removes pending completions
 * for a screen that is going away.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.Window;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelveren.lercenker.R;
import com.pelveren.lercenker.adapter.CopyFileAdapter;
import com.pelveren.lercenker.common.entity.CopyFileInfo;

import java.util.List;

/**
 * Copies files on the camera from its eMMC to its TF card, one after another, showing each one's
 * progress. When the run ends it closes and calls its confirm listener on the main thread.
 */
public class CopyFileDialog extends Dialog {

    public interface ConfirmListener {
        void onConfirm();
    }

    private final CopyFileAdapter adapter;
    /**
     * Used to move the adapter's completion onto the main thread; release clears it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ConfirmListener confirmListener;

    public CopyFileDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_copy_file);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adapter = new CopyFileAdapter(context);
        // The adapter ends the run on a timer thread.
        adapter.setListener(() -> handler.post(this::onCopyComplete));
        RecyclerView list = findViewById(R.id.recycler_copy_file);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
    }

    public void setConfirmListener(ConfirmListener listener) {
        this.confirmListener = listener;
    }

    public void setFileList(List<CopyFileInfo> files) {
        adapter.setData(files);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void show() {
        super.show();
        // Copying begins only once the dialog is shown, so setFileList should come before show.
        adapter.startCopy();
    }

    /**
     * Stops the copy and drops the callbacks, for a screen that goes away.
     */
    public void release() {
        // Pending completions are removed, so the confirm listener will not fire after release;
        // the dialog itself is not dismissed here.
        handler.removeCallbacksAndMessages(null);
        CopyManager.getInstance().pause();
        CopyManager.getInstance().setListener(null);
    }

    private void onCopyComplete() {
        // A dialog that was already closed is not dismissed again, but the listener is still
        // called.
        if (isShowing()) {
            dismiss();
        }
        if (confirmListener != null) {
            confirmListener.onConfirm();
        }
    }
}
