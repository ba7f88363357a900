/*
 * Snaps a RecyclerView driven by ScaleLayoutManager. It asks the manager which item is current and
 * how far that item is from the centre, and a fling steps one position. Every method casts the
 * layout manager, so it only works with a ScaleLayoutManager attached.
 */
package com.pelveren.lercenker.common.util;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

/**
 * Brings the item nearest the centre of a {@link ScaleLayoutManager} to the centre when
 * scrolling stops; a fling moves one item on.
 */
public class CenterSnapHelper extends SnapHelper {

    @Nullable
    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        ScaleLayoutManager manager = (ScaleLayoutManager) layoutManager;
        // getOffsetToPosition returns position times interval minus offset, so the value is
        // positive when the item lies ahead of the centre.
        int distance = manager.getOffsetToPosition(manager.getPosition(targetView));
        // The distance goes on the scroll axis only; the other axis stays 0.
        return manager.getOrientation() == RecyclerView.VERTICAL ? new int[]{0, distance} : new int[]{distance, 0};
    }

    @Nullable
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        return layoutManager.findViewByPosition(((ScaleLayoutManager) layoutManager).getCurrentPosition());
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        ScaleLayoutManager manager = (ScaleLayoutManager) layoutManager;
        int velocity = manager.getOrientation() == RecyclerView.VERTICAL ? velocityY : velocityX;
        // signum turns any fling speed into -1, 0 or +1, so a fling moves at most one item; for
        // example, current 3 with velocityX -2400 targets 2.
        int target = manager.getCurrentPosition() + (int) Math.signum(velocity);
        // Clamped to [0, itemCount-1]; with no items this gives max(0, -1) = 0.
        return Math.max(0, Math.min(manager.getItemCount() - 1, target));
    }
}
