/*
 * Shows a list of files being copied one after another, each row with a name, a progress bar and a
 * percent, and drives the copy through the CopyManager singleton, whose callbacks this adapter
 * receives. setData fills the list, and startCopy registers the adapter as the manager's listener
 * and starts the entry at mCurrentTask. Each onCopyProgress call stores the percent on that entry
 * and redraws its row; reaching 100 queues the next entry's URL. After the last file, or on any
 * copy error, the completion listener is told.
 */
package com.pelveren.lercenker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.common.entity.CopyFileInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.CopyManager;
import unnamed.ToastUtils;

public class CopyFileAdapter extends RecyclerView.Adapter<CopyFileAdapter.CopyFileViewHolder>
        implements CopyManager.Listener {
    private List<CopyFileInfo> mListData = new ArrayList<>();
    private Context mContext;
    /**
     * Cursor into mListData for the file being copied; only onCopyProgress moves it, only forward,
     * and setData does not reset it.
     */
    private int mCurrentTask = 0;

    private CopyCompleteListener mListener;

    public interface CopyCompleteListener {
        void onComplete();
    }

    public CopyFileAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public CopyFileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_copy_item,
                parent, false);
        return new CopyFileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CopyFileViewHolder holder, int position) {
        CopyFileInfo info = mListData.get(position);
        // The stored percent feeds both the bar and the text, e.g. a schedule of 42 shows "42%".
        int schedule = info.getSchedule();

        holder.nameView.setText(info.getName());
        holder.progressView.setProgress(schedule);
        holder.currentView.setText(schedule + "%");
    }

    class CopyFileViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private ProgressBar progressView;
        private TextView currentView;

        CopyFileViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.file_name);
            currentView = itemView.findViewById(R.id.down_current);
            progressView = itemView.findViewById(R.id.down_progress);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so a holder is only reused for
        // the same position.
        return position;
    }

    @Override
    public int getItemCount() {
        if (mListData != null) {
            return mListData.size();
        } else {
            return 0;
        }
    }

    public void setListener(CopyCompleteListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onCopyError(int error) {
        // Each known code maps to its own toast text and any other code shows nothing; in every
        // case the completion listener is then called, so an error ends the copy for the caller.
        switch (error) {
            case 412:
                ToastUtils.show(mContext.getString(R.string.file_copy_error_no_file));
                break;
            case 404:
                ToastUtils.show(mContext.getString(R.string.file_copy_error_write_fail));
                break;
            case 403:
                ToastUtils.show(mContext.getString(R.string.tip_tf_card_full));
                break;
            case 406:
                ToastUtils.show(mContext.getString(R.string.tip_tf_card_none));
                break;
            default:
                break;
        }

        if (mListener != null) {
            mListener.onComplete();
        }
    }

    @Override
    public void onCopyProgress(int percent) {
        // The percent is stored on the entry at the cursor, so each progress callback is taken to
        // belong to the file started last.
        mListData.get(mCurrentTask).setSchedule(percent);
        notifyItemChanged(mCurrentTask);

        if (percent == 100) {
            // move on to the next file, or report completion after the last one
            if (mCurrentTask < mListData.size() - 1) {
                // The pre-increment moves the cursor before its URL is read, e.g. from 0 to 1 when
                // the first of three files reaches 100.
                CopyManager.getInstance().copyFile(mListData.get(++mCurrentTask).getUrl());
            } else {
                if (mListener != null) {
                    // Completion is delayed 500 ms and runs on the Timer's own thread, not the
                    // main thread; the timer then ends its thread.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            mListener.onComplete();
                            // After the last file the cursor still points at it, so the log names
                            // that file.
                            Logger.t("CamViewer").debug("copy complete: %s",
                                    mListData.get(mCurrentTask).getName());
                            timer.cancel();
                        }
                    }, 500);
                }
            }

        }
    }

    public void pauseCopy() {
        CopyManager.getInstance().pause();
    }

    public void resumeCopy() {
        CopyManager.getInstance().resume();
    }

    public void setData(List<CopyFileInfo> copyData) {
        // The list is cleared in place rather than replaced, and the given items are copied into
        // it; the copy cursor is left as it was.
        if (mListData != null && mListData.size() != 0) {
            mListData.clear();
        }

        mListData.addAll(copyData);
        Logger.t("CamViewer").debug("setData copy mListData: %s", mListData.toString());
    }

    public void startCopy() {
        // With an empty list nothing starts and no listener is registered, so no completion
        // callback arrives either.
        if (mListData != null && mListData.size() > 0) {
            CopyManager manager = CopyManager.getInstance();
            manager.setListener(this);
            manager.copyFile(mListData.get(mCurrentTask).getUrl());
            manager.start();
        }
    }
}
