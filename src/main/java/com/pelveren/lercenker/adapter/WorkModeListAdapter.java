/*
 * Turns a list of WorkMode entries into rows that each show an icon and a label, chosen from the
 * entry's mode code. The list is supplied through the constructor or setWorkModes, and a null list
 * counts as zero rows. A tap on a row goes to an optional OnWorkModeClickListener with the row
 * position and its WorkMode.
 */
package com.pelveren.lercenker.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelveren.android.corebase.unifiedlink.entity.WorkMode;
import com.pelveren.lercenker.R;

import java.util.List;

public class WorkModeListAdapter extends RecyclerView.Adapter<WorkModeListAdapter.WorkModeViewHolder> {

    /**
     * Held as given, with no copy; may be null until set.
     */
    private List<WorkMode> workModes;

    /**
     * May stay null, in which case taps are ignored.
     */
    private OnWorkModeClickListener onItemClickListener;

    public WorkModeListAdapter() {}

    public WorkModeListAdapter(List<WorkMode> workModes) {
        this.workModes = workModes;
    }

    public List<WorkMode> getWorkModes() {
        return workModes;
    }

    @Override
    public void onBindViewHolder(@NonNull WorkModeViewHolder holder, final int position) {
        // Only mode codes 0, 1, 3 and 4 have their own icon and text; any other code, 2 included,
        // falls to the default launcher icon and the unknown label.
        switch (workModes.get(position).getMode()) {
            case 0:
                holder.imageView.setImageResource(R.mipmap.ic_preview_workmode_photo);
                holder.nameView.setText(R.string.unifiedlink_command_group_photo);
                break;
            case 1:
                holder.imageView.setImageResource(R.mipmap.ic_preview_workmode_rec);
                holder.nameView.setText(R.string.unifiedlink_command_group_video);
                break;
            case 3:
                holder.imageView.setImageResource(R.mipmap.ic_preview_workmode_timed_capture);
                holder.nameView.setText(R.string.unifiedlink_command_timed_photo);
                break;
            case 4:
                holder.imageView.setImageResource(R.mipmap.ic_preview_workmode_lapse_rec);
                holder.nameView.setText(R.string.unifiedlink_command_lapse_rec);
                break;
            default:
                holder.imageView.setImageResource(R.mipmap.ic_launcher);
                holder.nameView.setText(R.string.unknown);
        }
        // The listener field is read when the tap happens, so a listener set after binding still
        // gets the tap; the position reported is the one this row was bound with.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onWorkModeClick(position, workModes.get(position));
                }
            }
        });
    }

    @NonNull
    @Override
    public WorkModeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_preview_workmode_, parent, false);
        return new WorkModeViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list gives 0 rows rather than a NullPointerException, so the no-argument
        // constructor is usable before setWorkModes.
        return workModes == null ? 0 : workModes.size();
    }

    public void setOnItemClickListener(OnWorkModeClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setWorkModes(List<WorkMode> workModes) {
        this.workModes = workModes;
    }

    class WorkModeViewHolder extends RecyclerView.ViewHolder {

        LinearLayout container;
        ImageView imageView;
        TextView nameView;

        WorkModeViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.preview_workmode_item_container);
            imageView = itemView.findViewById(R.id.preview_workmode_item_image);
            nameView = itemView.findViewById(R.id.preview_workmode_item_name);
        }
    }

    /**
     * Callback for row taps, given the bound position and the WorkMode at that position.
     */
    public interface OnWorkModeClickListener {

        void onWorkModeClick(int position, WorkMode workMode);
    }
}
