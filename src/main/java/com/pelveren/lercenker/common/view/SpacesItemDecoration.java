/*
 * Adds horizontal padding only at the ends of a RecyclerView row. Item 0 gets space on its left.
 * When the count fixed at construction exceeds 60, the item at index count - 1 gets space on its
 * right. All other items get none, and top and bottom are left untouched.
 */
package com.pelveren.lercenker.common.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * @描述： RecyclerView 横向 分割线
 */

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private int space;
    private int count;

    public SpacesItemDecoration(int space, int count) {
        this.space = space;
        this.count = count;
    }

    @Override
    public void getItemOffsets(Rect outRect, @NonNull View view, RecyclerView parent, @NonNull RecyclerView.State state) {
        int itemPosition = parent.getChildAdapterPosition(view);
        if (itemPosition == 0) {
            outRect.left = space;
            outRect.right = 0;
        } else {
            if (count > 60 && itemPosition == count - 1) {
                outRect.left = 0;
                outRect.right = space;
            } else {
                outRect.left = 0;
                outRect.right = 0;
            }
        }
    }
}
