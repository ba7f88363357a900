/*
 * Lays out a RecyclerView as a centred carousel driven by one scroll offset: item i sits at
 * i*interval - offset from the centre, where interval is itemSize plus itemSpace. onLayoutChildren
 * measures the first item once to learn itemSize, applies any pending scrollToPosition, clamps the
 * offset, and then fill rebuilds every visible child from scratch. Scrolling only changes the
 * offset and calls fill again. CenterSnapHelper reads getCurrentPosition and getOffsetToPosition
 * to settle on an item.
 */
package com.pelveren.lercenker.common.util;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A carousel: items of one size in a row (orientation as in RecyclerView: 0 horizontal, 1
 * vertical), itemSpace apart, the current one at the centre and the others smaller the farther
 * they are from it. Scrolling by the user can be turned off.
 */
public class ScaleLayoutManager extends RecyclerView.LayoutManager implements RecyclerView.SmoothScroller.ScrollVectorProvider {

    /**
     * Scale of an item one interval or more from the centre; closer items grow linearly up to 1.
     */
    private static final float MIN_SCALE = 0.8f;

    private final int itemSpace;
    private final int orientation;
    private boolean scrollEnabled = true;
    /**
     * Measured once from item 0 and never re-measured, so every item is placed as if it were that
     * size; 0 until the first layout that has items.
     */
    private int itemSize;
    // Distance scrolled from item 0 at the centre, in px.
    private int offset;
    /**
     * Position from scrollToPosition waiting for the next layout; -1 means none.
     */
    private int pendingPosition = -1;

    public ScaleLayoutManager(Context context, int itemSpace, int orientation) {
        this.itemSpace = itemSpace;
        this.orientation = orientation;
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    /**
     * The adapter position of the item nearest the centre.
     */
    public int getCurrentPosition() {
        // Guards the division below; interval() is 0 only when both itemSize and itemSpace are 0.
        if (getItemCount() == 0 || interval() == 0) {
            return 0;
        }
        // Rounds to the nearest item: with interval 300 and offset 440, 440/300 = 1.47 rounds to
        // 1, while offset 460 gives 1.53, which rounds to 2.
        return Math.max(0, Math.min(getItemCount() - 1, Math.round((float) offset / interval())));
    }

    /**
     * The scroll distance that brings the item at position to the centre.
     */
    public int getOffsetToPosition(int position) {
        // For example, position 4 with interval 300 and offset 900 gives 300, so the item is one
        // interval ahead.
        return position * interval() - offset;
    }

    public int getOrientation() {
        return orientation;
    }

    private int interval() {
        return itemSize + itemSpace;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            offset = 0;
            return;
        }
        // Only the first item is measured, and it is recycled straight away because fill adds the
        // views again.
        if (itemSize == 0) {
            View first = recycler.getViewForPosition(0);
            measureChildWithMargins(first, 0, 0);
            itemSize = orientation == RecyclerView.VERTICAL ? getDecoratedMeasuredHeight(first) : getDecoratedMeasuredWidth(first);
            recycler.recycleView(first);
        }
        if (pendingPosition >= 0) {
            // The position becomes an offset only here, after itemSize is known, which is why
            // scrollToPosition defers to layout.
            offset = pendingPosition * interval();
            pendingPosition = -1;
        }
        // Keeps the offset between item 0 and the last item at the centre, also after items are
        // removed.
        offset = Math.max(0, Math.min(offset, (state.getItemCount() - 1) * interval()));
        fill(recycler);
    }

    private void fill(RecyclerView.Recycler recycler) {
        // All children are scrapped and re-added on every pass, so position and scale are
        // recomputed for each item.
        detachAndScrapAttachedViews(recycler);
        int length = orientation == RecyclerView.VERTICAL ? getHeight() : getWidth();
        for (int i = 0; i < getItemCount(); i++) {
            int distance = i * interval() - offset;
            // Skips items whose nearest edge lies beyond half the view length; for example, length
            // 1080, itemSize 400 and distance 800 give 800-200 = 600 > 540, so the item is
            // skipped.
            if (Math.abs(distance) - itemSize / 2 > length / 2) {
                continue;
            }
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int width = getDecoratedMeasuredWidth(view);
            int height = getDecoratedMeasuredHeight(view);
            if (orientation == RecyclerView.VERTICAL) {
                int top = getHeight() / 2 + distance - height / 2;
                int left = (getWidth() - width) / 2;
                layoutDecoratedWithMargins(view, left, top, left + width, top + height);
            } else {
                // The item's centre sits at the view centre plus distance, and it is centred on
                // the cross axis.
                int left = getWidth() / 2 + distance - width / 2;
                int top = (getHeight() - height) / 2;
                layoutDecoratedWithMargins(view, left, top, left + width, top + height);
            }
            // Scale falls linearly with distance: half an interval away gives 1 - 0.5*0.2 = 0.9,
            // and one interval or more gives 0.8.
            float scale = 1 - Math.min(1f, Math.abs(distance) / (float) interval()) * (1 - MIN_SCALE);
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
        recycler.clear();
    }

    @Override
    public boolean canScrollHorizontally() {
        // With scrolling off, the RecyclerView takes no drags or flings on either axis.
        return scrollEnabled && orientation == RecyclerView.HORIZONTAL;
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && orientation == RecyclerView.VERTICAL;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dx, recycler);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dy, recycler);
    }

    private int scrollBy(int delta, RecyclerView.Recycler recycler) {
        if (getItemCount() == 0) {
            return 0;
        }
        // The new offset is clamped to [0, (count-1)*interval], and consumed is what actually
        // moved. For example, offset 100 with delta -300 stops at 0 and returns -100, which tells
        // RecyclerView the end was reached.
        int target = Math.max(0, Math.min(offset + delta, (getItemCount() - 1) * interval()));
        int consumed = target - offset;
        offset = target;
        fill(recycler);
        return consumed;
    }

    @Override
    public void scrollToPosition(int position) {
        // Out-of-range positions are ignored rather than clamped.
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        pendingPosition = position;
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext());
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        // Only the sign is used: -1 or +1 toward the target along the scroll axis, and 0 when the
        // target is already centred.
        float direction = Math.signum(getOffsetToPosition(targetPosition));
        return orientation == RecyclerView.VERTICAL ? new PointF(0, direction) : new PointF(direction, 0);
    }
}
