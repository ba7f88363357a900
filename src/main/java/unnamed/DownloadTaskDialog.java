/*
 * Hands its task list to a DownloadListAdapter on show and starts every task there. The adapter
 * runs the downloads and calls onEmpty once its list has emptied, which closes the dialog.
 * setListener and setTasks must come before show.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelveren.lercenker.R;
import com.pelveren.lercenker.adapter.DownloadListAdapter;
import com.pelveren.lercenker.common.entity.DownloadTask;

import java.util.List;

/**
 * Runs download tasks in a list with per-row progress, pause, resume and cancel, plus pause all /
 * resume all and cancel all. When the list has emptied it closes and tells its listener: false
 * when every download finished, true when one was cancelled or failed.
 */
public class DownloadTaskDialog extends Dialog implements DownloadListAdapter.ListEmptyListener {

    /**
     * canceled is the flag that onEmpty received from the adapter.
     */
    public interface Listener {
        void onDownloadStateChanged(boolean canceled);
    }

    private final DownloadListAdapter adapter;
    private Listener listener;
    private List<DownloadTask> tasks;
    /**
     * The state of the shared pause button; it starts false because show resumes every task.
     */
    private boolean paused = false;

    public DownloadTaskDialog(Context context) {
        super(context);
        // Must come before setContentView, because a window feature cannot be requested once
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_download_task);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adapter = new DownloadListAdapter(context);
        // The dialog hears when the adapter's list empties, and that closes it.
        adapter.setEmptyListener(this);
        RecyclerView list = findViewById(R.id.recycler_download_task);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        Button pauseButton = findViewById(R.id.btn_download_task_pause_all);
        pauseButton.setOnClickListener(v -> {
            // One button does both jobs, and its label names the action the next tap will take.
            paused = !paused;
            if (paused) {
                adapter.pauseAll();
            } else {
                adapter.resumeAll();
            }
            pauseButton.setText(paused ? R.string.download_resume_all : R.string.download_pause_all);
        });
        // Cancels every task in the adapter; the dialog closes through onEmpty once the list is
        // empty.
        findViewById(R.id.btn_download_task_cancel_all).setOnClickListener(v -> adapter.cancelAll(true));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The tasks start when the dialog is shown.
     */
    public void setTasks(List<DownloadTask> tasks) {
        this.tasks = tasks;
    }

    @Override
    public void show() {
        // Tasks reach the adapter here, not in setTasks. The field is cleared so that a second
        // show does not add the same list again.
        adapter.addTasks(tasks);
        tasks = null;
        adapter.notifyDataSetChanged();
        // resumeAll is what starts the tasks that were just added.
        adapter.resumeAll();
        super.show();
    }

    @Override
    public void onEmpty(boolean cancelAll) {
        // Each cancelled task reports the empty list again; only the first report closes.
        if (!isShowing()) {
            return;
        }
        // dismiss runs before the listener is called, so isShowing is already false for any later
        // empty report.
        dismiss();
        if (listener != null) {
            listener.onDownloadStateChanged(cancelAll);
        }
    }
}
