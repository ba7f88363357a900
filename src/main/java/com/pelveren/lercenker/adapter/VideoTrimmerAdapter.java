/*
 * Shows a horizontal strip of video thumbnails, one bitmap per item, added one at a time through
 * addBitmap. Each thumbnail view is sized in its view holder to a sixtieth of the screen width.
 * recycleBitmaps frees every held bitmap and empties the list, which leaves the adapter with no
 * items.
 */
package com.pelveren.lercenker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelveren.lercenker.R;

import java.util.ArrayList;
import java.util.List;

public class VideoTrimmerAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;

    /**
     * Positions in this list are the adapter positions, so item n shows the n-th bitmap added.
     */
    private List<Bitmap> bitmaps = new ArrayList<>();

    public VideoTrimmerAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void addBitmap(Bitmap bitmap) {
        bitmaps.add(bitmap);
    }

    /**
     * Recycles each bitmap that is not null and not already recycled, then clears the list so
     * getItemCount returns 0; bitmaps must not be bound to a view after this call.
     */
    public void recycleBitmaps() {
        for (Bitmap bitmap : bitmaps) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        bitmaps.clear();
    }

    @Override
    public int getItemCount() {
        return bitmaps.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ThumbViewHolder)holder).thumbView.setImageBitmap(bitmaps.get(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The context is passed on so the holder can read the display width when it sizes the
        // image.
        return new ThumbViewHolder(context, inflater.inflate(R.layout.item_video_trim_thumb, parent, false));
    }

    static class ThumbViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbView;

        ThumbViewHolder(Context context, @NonNull View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.video_trim_thumb_item_image);
            // The cast assumes the image's parent in the item layout is a LinearLayout; any other
            // parent throws ClassCastException here.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) thumbView.getLayoutParams();
            // Integer division of the screen width, e.g. a 1080 px wide display gives 18 px per
            // thumbnail.
            params.width = context.getResources().getDisplayMetrics().widthPixels / 60;
            thumbView.setLayoutParams(params);
        }
    }
}
