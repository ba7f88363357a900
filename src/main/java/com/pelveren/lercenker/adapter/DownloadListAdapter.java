/*
 * Lists download tasks and runs them with at most three started at once, counting them in
 * currentRunning. addTasks gives each task an AdapterTaskListener, which looks up the task's row
 * on every event and refreshes it; on success, failure, a non-global pause or a flagged cancel it
 * calls scheduleNext to free a slot and start waiting tasks. pauseAll, resumeAll and cancelAll act
 * on every task, while the paused, autoResume and dirty flags carry state between the row buttons,
 * the callbacks and the empty listener. ListEmptyListener is told when the list empties, or when
 * every task has state 5.
 */
package com.pelveren.lercenker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.android.corebase.download.Task;
import com.pelveren.android.corebase.download.TaskListener;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.common.entity.DownloadTask;
import com.pelveren.lercenker.common.view.SquareProgressView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import unnamed.FileUtils;
import unnamed.ToastUtils;

public class DownloadListAdapter extends
        RecyclerView.Adapter<DownloadListAdapter.DownloadViewHolder> {
    /**
     * A Vector synchronizes each single list operation, since both the buttons and the task
     * callbacks change this list.
     */
    private List<DownloadTask> tasks = new Vector<>();
    private boolean paused = false;
    /**
     * When true, scheduleNext also restarts tasks in state 2, not only those in state 0;
     * toggleTask sets it on the first row press after pauseAll.
     */
    private boolean autoResume = false;
    /**
     * Set true by cancelAll, onFailure and onCancel, false by onSuccess, and passed on to onEmpty.
     */
    private boolean dirty = false;
    /**
     * Number of tasks this adapter has started and not yet seen stop; every start path checks it
     * against 3.
     */
    private int currentRunning = 0;
    private Context context;
    private ListEmptyListener listener;

    public interface ListEmptyListener {
        void onEmpty(boolean cancelAll);
    }

    public DownloadListAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public DownloadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.download_recycler_item, parent,
                false);
        return new DownloadViewHolder(view);
    }

    static
    class DownloadViewHolder extends RecyclerView.ViewHolder {
        SquareProgressView progressView;
        TextView nameView;
        TextView sizeView;
        Button toggleButton;
        Button cancelButton;

        DownloadViewHolder(@NonNull View itemView) {
            super(itemView);
            progressView = itemView.findViewById(R.id.progress_download);
            nameView = itemView.findViewById(R.id.tv_download_name);
            sizeView = itemView.findViewById(R.id.tv_download_size);
            toggleButton = itemView.findViewById(R.id.btn_download_ctrl);
            cancelButton = itemView.findViewById(R.id.btn_download_cancel);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull final DownloadViewHolder holder, final int position) {
        final Task task = tasks.get(position).getTask();
        String name = task.getTag();
        long current = task.getCurrent();

        holder.nameView.setText(name);
        // The text pairs the task's current amount with the entry's size string parsed by
        // Long.parseLong, so a non-numeric size throws here.
        holder.sizeView.setText(formatProgress(current,
                Long.parseLong(tasks.get(position).getSize())));

        if (0 != task.getTotal()) {
            // Multiplying before dividing keeps integer precision, e.g. 750 of 3000 gives 75000 /
            // 3000 = 25.
            long percent = ((task.getCurrent() * 100) / task.getTotal());
            holder.progressView.setPercent((int) percent);
        } else {
            holder.progressView.setPercent(0);
        }

        Bitmap bmp = null;
        String lowerCaseName = name.toLowerCase();
        // Names ending in jpg or png get the photo icon; every other name, whatever its case, gets
        // the video icon.
        if (lowerCaseName.endsWith("jpg") || lowerCaseName.endsWith("png")) {
            bmp = BitmapFactory.decodeResource(context.getResources(),
                    R.mipmap.ic_download_progress_photo);
        } else {
            bmp = BitmapFactory.decodeResource(context.getResources(),
                    R.mipmap.ic_download_progress_video);
        }

        if (null != bmp) {
            holder.progressView.setImageBitmap(bmp);
        }

        // States 0 and 2 show the start icon and state 1 the pause icon; state 5 shows the start
        // icon and also a toast each time the row is bound, and any other state keeps the button's
        // previous background.
        if (task.getState() == 0 || task.getState() == 2) {
            holder.toggleButton.setBackgroundResource(R.mipmap.ic_download_start);
        } else if (task.getState() == 1) {
            holder.toggleButton.setBackgroundResource(R.mipmap.ic_download_pause);
        } else if (task.getState() == 5) {
            ToastUtils.show(context.getString(R.string.download_error));
            holder.toggleButton.setBackgroundResource(R.mipmap.ic_download_start);
        }

        // Both click handlers capture the Task bound now, so a press acts on that task even if
        // rows have shifted since.
        holder.toggleButton.setOnClickListener((v) -> DownloadListAdapter.this.toggleTask(task, v));
        holder.cancelButton.setOnClickListener((v) -> DownloadListAdapter.cancelTask(task, v));
    }

    @Override
    public int getItemCount() {
        return tasks != null ? tasks.size() : 0;
    }

    public void setEmptyListener(ListEmptyListener listener) {
        this.listener = listener;
    }

    public void addTasks(List<DownloadTask> tasks) {
        if (tasks != null) {
            this.tasks.addAll(tasks);
            // The loop covers the whole list, so tasks added earlier also get a fresh listener and
            // lose any stored resumeNext flag.
            for (DownloadTask task : this.tasks) {
                task.getTask().setListener(new AdapterTaskListener(task));
            }
        }
    }

    public synchronized void resumeAll() {
        paused = false;

        for (DownloadTask task : tasks) {
            // The cap is tested first, so once three are counted no further start() calls are
            // made; a start() that returns false does not count.
            if (currentRunning < 3 && task.getTask().start()) {
                currentRunning++;
            }
        }
    }

    public synchronized void pauseAll() {
        paused = true;

        for (DownloadTask task : tasks) {
            task.getTask().pause();
        }

        currentRunning = 0;
    }

    public synchronized void cancelAll(boolean interrupt) {
        notifyDataSetChanged();
        dirty = true;

        // The original list is emptied before any cancel is issued, so a task's onCancel that runs
        // against the emptied list skips its removal branch.
        List<DownloadTask> tmp = new ArrayList<>(tasks);
        tasks.clear();

        for (Iterator<DownloadTask> it = tmp.iterator(); it.hasNext(); ) {
            it.next().getTask().cancel(interrupt);
            it.remove();
        }

        currentRunning = 0;
    }

    private synchronized void startTask(Task task) {
        if (currentRunning < 3 && task.start()) {
            currentRunning++;
        }
    }

    // starts waiting tasks, keeping at most 3 running at once
    private synchronized void scheduleNext() {
        if (notifyIfEmpty()) {
            return;
        }

        // A call here means one task stopped, so one slot is freed before refilling; the floor at
        // 0 covers a count already reset by pauseAll or cancelAll.
        currentRunning--;

        if (currentRunning < 0) {
            currentRunning = 0;
        }

        // E.g. with 1 running after the decrement and tasks in states 0, 1, 0, 0, the first and
        // third are started, the count reaches 3 and the fourth is left waiting.
        for (int i = 0; i < tasks.size() && currentRunning < 3; i++) {
            Task task = tasks.get(i).getTask();
            boolean resume = false;

            if (task.getState() == 0) {
                resume = true;
            } else if (autoResume && task.getState() == 2) {
                resume = true;
            }

            if (!resume) {
                continue;
            }

            if (task.start()) {
                currentRunning++;
            }
        }

        notifyDataSetChanged();
    }

    private synchronized boolean allTasksDone() {
        // An empty list counts as not done, so it never triggers the cancelAll below.
        if (null == tasks || tasks.isEmpty()) {
            return false;
        }

        for (DownloadTask task : tasks) {
            if (task.getTask().getState() != 5) {
                return false;
            }
        }

        return true;
    }

    private synchronized boolean notifyIfEmpty() {
        if (allTasksDone()) {
            // When every task has state 5, all are cancelled without interrupt, which empties the
            // list and sets dirty, so onEmpty then receives true.
            cancelAll(false);
        }

        boolean empty = tasks == null || tasks.isEmpty();
        if (empty && null != listener) {
            listener.onEmpty(dirty && empty);
        }

        return empty;
    }

    private void toggleTask(Task task, View v) {
        // The first row press after pauseAll lifts the global pause and turns on autoResume, so
        // later scheduleNext calls also restart tasks in state 2; any other press turns autoResume
        // off.
        if (paused) {
            paused = false;
            autoResume = true;
        } else {
            autoResume = false;
        }

        if (task.getState() == 0 || task.getState() == 2) {
            // startTask keeps the three-task cap, so a press while three are counted does nothing.
            startTask(task);
        } else if (task.getState() == 1) {
            task.pause();
        }
    }

    private static void cancelTask(Task task, View v) {
        // Waiting tasks are scheduled after this cancel only if the task was in state 1 or 4; the
        // flag is stored on its AdapterTaskListener and read in onCancel.
        boolean resume = (task.getState() == 1 || task.getState() == 4);

        if (null != task.getListener() && task.getListener() instanceof AdapterTaskListener) {
            ((AdapterTaskListener) task.getListener()).resumeNext(resume);
        }

        task.cancel(true);
    }

    private String formatProgress(long current, long total) {
        return FileUtils.formatSize(current) + "/" + FileUtils.formatSize(total);
    }

    private class AdapterTaskListener implements TaskListener {
        private DownloadTask task;
        private int index = 0;
        private boolean resumeNext = false;

        AdapterTaskListener(DownloadTask task) {
            this.task = task;
        }

        void clearReference() {
            this.task = null;
        }

        @Override
        public void onStart() {
            // The row index is looked up on every event because removals shift the positions of
            // later rows.
            index = tasks.indexOf(task);
            notifyItemChanged(index);
        }

        @Override
        public void onProgress(long current, long total) {
            index = tasks.indexOf(task);
            notifyItemChanged(index);
        }

        @Override
        public void onSuccess() {
            File file = new File(task.getTask().getTarget());

            // When the total equals 128 the downloaded file is deleted, with no rename and no
            // media scan.
            if (128 == task.getTask().getTotal()) {
                if (file.exists()) {
                    file.delete();
                }
            } else {
                // strip the "_tmp_<timestamp>" part from the downloaded file name
                String absolutePath = file.getAbsolutePath();
                int tmpStart = absolutePath.indexOf("_tmp_");
                // The cut spans "_tmp_" (5 characters) plus as many characters as the current
                // millisecond count has digits, e.g. 5 + 13 = 18 when that count has 13 digits.
                int tempIdEnd = tmpStart + 5 + String.valueOf(System.currentTimeMillis()).length();
                String tmp = absolutePath.substring(tmpStart, tempIdEnd);
                Logger.t("CamViewer").debug("substring: %s", tmp);
                String rePath = absolutePath.replace(tmp, "");
                File reFile = new File(rePath);

                boolean result = file.renameTo(reFile);
                Logger.t("CamViewer").debug("rename file: %s, rePath: %s", result, rePath);
                // The renamed file, not the temporary one, is handed to FileUtils.scanFile.
                FileUtils.scanFile(context, reFile);
            }

            index = tasks.indexOf(task);
            // Removing the row before scheduleNext lets notifyIfEmpty see an empty list after the
            // last success and report it with dirty false.
            tasks.remove(task);
            notifyItemRemoved(index);
            dirty = false;

            task = null;
            scheduleNext();
        }

        @Override
        public void onFailure(Throwable e) {
            index = tasks.indexOf(task);
            notifyItemChanged(index);
            dirty = true;
            scheduleNext();
        }

        @Override
        public void onCancel() {
            // If cancelAll has already emptied the list, no row is removed and nothing is
            // scheduled, but notifyIfEmpty below still runs.
            if (null != tasks && !tasks.isEmpty()) {
                index = tasks.indexOf(task);
                tasks.remove(task);

                // The removal is reported, and as it shifts the positions below it, every
                // remaining row is refreshed.
                notifyItemRemoved(index);
                notifyItemRangeChanged(0, tasks.size());
                dirty = true;

                if (resumeNext) {
                    scheduleNext();
                }
            }

            task = null;
            notifyIfEmpty();
        }

        @Override
        public void onPause() {
            index = tasks.indexOf(task);
            notifyItemChanged(index);

            // During pauseAll the paused flag stops each paused task from starting others; a pause
            // from a row button frees its slot so a waiting task can start.
            if (!paused) {
                scheduleNext();
            }
        }

        void resumeNext(boolean resume) {
            this.resumeNext = resume;
        }
    }
}
