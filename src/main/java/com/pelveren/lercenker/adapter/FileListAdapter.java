/*
 * Shows a date-grouped file list where header rows and data rows come from one list, told apart by
 * each entity's display type, with a single empty row when there are no data rows.
 * refreshDataPositions, run by setData and after deletions, drops headers with nothing below them
 * and records where the data rows are; that record drives the empty state and the all-selected
 * check. In select mode a click toggles a per-position checked state and a parallel list of
 * selected entities; otherwise it goes to FileItemClickListener. Deletions remove entities from
 * both the list and FileUtils' cached list, then reset the selection.
 */
package com.pelveren.lercenker.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.common.entity.FileBusinessEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.FileUtils;
import unnamed.ToastUtils;

public class FileListAdapter extends RecyclerView.Adapter {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_DATA = 1;
    public static final int TYPE_EMPTY = 2;

    private List<FileBusinessEntity> dataList = new ArrayList<>();
    /**
     * Keyed by adapter position rather than by entity, so it is cleared whenever deletions shift
     * positions.
     */
    private Map<Integer, Boolean> checkedStates = new HashMap<>();
    /**
     * Selected entities in click order; deleteSelected removes exactly these.
     */
    private List<FileBusinessEntity> selectedItems = new ArrayList<>();
    /**
     * Holds the positions of data rows only, rebuilt by refreshDataPositions. Its size is the
     * number of selectable rows.
     */
    private List<Integer> dataPositions = new ArrayList<>();
    private Context context;
    private boolean selectMode = false;
    private SelectionChangeListener selectionListener = null;
    private FileItemClickListener itemClickListener;

    public interface SelectionChangeListener {
        void onSelectionChanged(boolean status);
    }

    public interface FileItemClickListener {
        void onItemClick(int position, FileBusinessEntity item);
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_filelist_headeritem_title);
        }
    }

    static class FileDataViewHolder extends RecyclerView.ViewHolder {
        CardView container;
        AppCompatImageView thumbView;
        AppCompatImageView typeView;
        AppCompatCheckBox checkBox;
        AppCompatTextView timeView;
        AppCompatTextView sizeView;
        AppCompatImageView downloadedView;

        FileDataViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.cardview_filelist_dataitem_container);
            thumbView = itemView.findViewById(R.id.iv_filelist_dataitem_thumb);
            typeView = itemView.findViewById(R.id.iv_filelist_dataitem_type);
            checkBox = itemView.findViewById(R.id.cb_filelist_dataitem_check);
            timeView = itemView.findViewById(R.id.tv_filelist_dataitem_time);
            sizeView = itemView.findViewById(R.id.tv_filelist_dataitem_size);
            downloadedView = itemView.findViewById(R.id.iv_downloaded);
        }
    }

    static class EmptyViewHolder extends RecyclerView.ViewHolder {

        EmptyViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public FileListAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view = null;

        if (viewType == TYPE_HEADER) {
            view = LayoutInflater.from(context).inflate(R.layout.file_recycler_item_header, parent,
                    false);
            holder = new HeaderViewHolder(view);
        } else if (viewType == TYPE_DATA) {
            view = LayoutInflater.from(context).inflate(R.layout.file_recycler_item_data, parent,
                    false);
            holder = new FileDataViewHolder(view);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.file_recycler_item_empty, parent,
                    false);
            holder = new EmptyViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Header rows show the entity's date; an empty row has nothing to bind.
        if (getItemViewType(position) == TYPE_HEADER) {
            ((HeaderViewHolder) viewHolder).titleView.setText(dataList.get(position).getDate());
        } else if (getItemViewType(position) == TYPE_DATA) {
            FileDataViewHolder holder = ((FileDataViewHolder) viewHolder);
            FileBusinessEntity entity = dataList.get(position);
            String url = null;

            // VIDEO sets the video icon and then reaches the default break; a type not listed
            // keeps whatever icon the holder had.
            switch (entity.getFileType()) {
                case FileBusinessEntity.FileType.PHOTO:
                    holder.typeView.setImageResource(R.mipmap.ic_file_type_photo);
                    break;

                case FileBusinessEntity.FileType.EVIDEO:
                case FileBusinessEntity.FileType.CUT:
                    holder.typeView.setImageResource(R.mipmap.ic_file_type_video);
                    break;
                case FileBusinessEntity.FileType.VIDEO:
                    holder.typeView.setImageResource(R.mipmap.ic_file_type_video);
                default:
                    break;
            }

            if (!TextUtils.isEmpty(entity.getTime())) {
                holder.timeView.setText(FileUtils.formatTime(entity.getTime()));
            } else {
                holder.timeView.setText("");
            }
            if (!TextUtils.isEmpty(entity.getSize())) {
                // The size string is parsed as a long before formatting, and a blank size hides
                // the view instead.
                String fileSize = FileUtils.formatSize(Long.parseLong(entity.getSize()));
                holder.sizeView.setVisibility(View.VISIBLE);
                holder.sizeView.setText(fileSize);
            } else {
                holder.sizeView.setVisibility(View.GONE);
            }

            // data source 2: file lives on the device, thumbnail is fetched remotely
            if (entity.getDataSource() == FileBusinessEntity.DataSource.DEVICE) {
                url = FileUtils.buildThumbUrl(entity.getFPath());
                String filePath = FileUtils.getLocalPath(entity);
                File file = new File(filePath);
                if (file.exists()) {
                    holder.downloadedView.setVisibility(View.VISIBLE);
                } else {
                    holder.downloadedView.setVisibility(View.GONE);
                }
            } else {
                url = "file://" + FileUtils.getLocalPath(entity);
            }

            if (!TextUtils.isEmpty(url)) {
                // The same placeholder image is shown while loading and on failure.
                Glide.with(context)
                        .load(url)
                        .placeholder(R.mipmap.img_file_list_placeholder)
                        .error(R.mipmap.img_file_list_placeholder)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.thumbView);
            }

            if (selectMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
                // A position never toggled counts as unchecked.
                holder.checkBox.setChecked(checkedStates.get(position) != null ?
                        checkedStates.get(position) : false);

            } else {
                holder.checkBox.setVisibility(View.GONE);
                holder.checkBox.setChecked(false);
                // Binding any data row outside select mode wipes the whole selection, so leaving
                // select mode, which redraws every row, clears it.
                selectedItems.clear();
                checkedStates.clear();
            }

            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectMode) {

                        // A missing entry becomes true, so the first click on a row checks it.
                        checkedStates.put(position, checkedStates.get(position) == null ||
                                !checkedStates.get(position));
                        holder.checkBox.setChecked(checkedStates.get(position));

                        if (checkedStates.get(position)) {
                            selectedItems.add(entity);
                        } else {
                            selectedItems.remove(entity);
                        }

                        // All-selected is judged by count, e.g. with 5 data rows the listener gets
                        // true only once 5 entities are in the selected list.
                        if (selectedItems.size() != dataPositions.size()) {
                            if (selectionListener != null) {
                                selectionListener.onSelectionChanged(false);
                            }
                        } else {
                            if (selectionListener != null) {
                                selectionListener.onSelectionChanged(true);
                            }
                        }

                    } else {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(position, entity);
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Empty headers are removed before positions are recorded, so no data positions means an
        // empty list, shown as the single empty row.
        if (dataPositions == null || dataPositions.size() == 0) {
            return TYPE_EMPTY;
        }
        return dataList.get(position).getDisplayType();
    }

    @Override
    public int getItemCount() {
        // An empty or null list still yields one row, the empty placeholder.
        return dataList == null || dataList.size() == 0 ? 1 : dataList.size();
    }

    public void setData(List<FileBusinessEntity> list) {
        if (dataList != null) {
            dataList.clear();
            dataList = null;
        }
        // The caller's list is kept itself, not copied, and refreshDataPositions edits it by
        // removing empty headers; no change notification is sent here.
        dataList = list;
        refreshDataPositions(list);
    }

    public List<FileBusinessEntity> getDataList() {
        return dataList;
    }

    public void setAllSelected(boolean status) {
        applySelection(status);
    }

    private void applySelection(boolean status) {
        selectedItems.clear();
        checkedStates.clear();

        // Only data positions are marked, so headers are never checked; with false both lists end
        // up empty.
        for (Integer index : dataPositions) {
            checkedStates.put(index, status);

            if (status) {
                selectedItems.add(dataList.get(index));
            } else {
                selectedItems.remove(dataList.get(index));
            }
        }

        notifyDataSetChanged();
    }

    public List<FileBusinessEntity> getSelectedItems() {
        return selectedItems;
    }

    public boolean canSelect() {
        // Always false, whatever the mode or data.
        return false;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public void setSelectMode(boolean mode) {
        updateSelectMode(mode);
    }

    private void updateSelectMode(boolean mode) {
        // Setting the current mode again causes no redraw.
        if (mode == selectMode) {
            return;
        }

        this.selectMode = mode;
        notifyDataSetChanged();
    }

    public void setSelectionListener(SelectionChangeListener listener) {
        this.selectionListener = listener;
    }

    public void setItemClickListener(FileItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void deleteItem(int index) {
        List<FileBusinessEntity> cache = FileUtils.getCachedList();

        if (cache != null) {
            // The entity is removed from the cached list too, matched by equality.
            cache.remove(dataList.get(index));
        }

        dataList.remove(dataList.get(index));
        this.refreshDataPositions(this.dataList);
        this.selectedItems.clear();
        this.checkedStates.clear();
        notifyDataSetChanged();
    }

    public void deleteItems(boolean status) {
        deleteSelected(status);
    }

    private void deleteSelected(boolean success) {
        // With nothing selected the call returns without any toast, whatever the success flag.
        if (selectedItems.size() == 0) {
            return;
        }

        if (success) {
            for (int i = 0; i < selectedItems.size(); i++) {
                dataList.remove(selectedItems.get(i));
                List<FileBusinessEntity> cache = FileUtils.getCachedList();
                if (cache != null) {
                    cache.remove(selectedItems.get(i));
                }
            }

            this.refreshDataPositions(this.dataList);
            this.selectedItems.clear();
            this.checkedStates.clear();
            notifyDataSetChanged();

            ToastUtils.show(context.getString(R.string.delete_completed));
        } else {
            ToastUtils.show(context.getString(R.string.delete_failed));
        }
    }

    // drops headers that have no data item below them
    private void removeEmptyHeaders(List<FileBusinessEntity> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getDisplayType() == TYPE_HEADER) {
                // A header is dropped when it is last or followed by another header, and i steps
                // back so the row moved into its place is checked; e.g. H1, D, H2, H3, D becomes
                // H1, D, H3, D.
                if ((i + 1) == list.size() || list.get(i + 1).getDisplayType() == TYPE_HEADER) {
                    list.remove(list.get(i));
                    i--;
                }
            }
        }
    }

    private void refreshDataPositions(List<FileBusinessEntity> list) {
        this.removeEmptyHeaders(list);

        this.dataPositions.clear();
        // Positions are recorded after header removal, so they index the list as it now stands.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getDisplayType() == TYPE_DATA) {
                this.dataPositions.add(i);
            }
        }
    }
}
