/*
 * A horizontal row of TextView segments built from string resources. setSegments rebuilds the row,
 * and a click on a segment recolours every child so only that one shows the selected colours, then
 * tells the listener. The selection lives in the children's colours and selected flags, not in a
 * field, so setSelectedIndex must walk all the children.
 */
package com.pelveren.lercenker.common.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of text segments of which one is selected, like a two-way switch. A click selects the
 * segment and reports its index.
 */
public class SegmentView extends LinearLayout {

    public interface OnSegmentViewClickListener {
        void onSegmentViewClick(View view, int position);
    }

    private static final int COLOR_SELECTED = Color.parseColor("#FF34A853");
    private static final int COLOR_NORMAL = Color.WHITE;
    private static final int TEXT_SELECTED = Color.WHITE;
    private static final int TEXT_NORMAL = Color.parseColor("#FF333333");

    /**
     * Optional; a click still changes the selection when no listener is set.
     */
    private OnSegmentViewClickListener listener;

    public SegmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * One segment per title, with the text size in sp, and the segment at selected chosen.
     */
    public void setSegments(int[] titleResIds, int textSize, int selected) {
        // Old segments are removed first, so calling this again replaces the row instead of adding
        // to it.
        removeAllViews();
        // 8dp converted to pixels for this screen's density; the horizontal padding below is twice
        // the vertical.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());
        for (int i = 0; i < titleResIds.length; i++) {
            TextView segment = new TextView(getContext());
            segment.setText(titleResIds[i]);
            segment.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            segment.setGravity(Gravity.CENTER);
            segment.setPadding(padding * 2, padding, padding * 2, padding);
            // Copied to a final local so each click lambda keeps its own index.
            final int index = i;
            segment.setOnClickListener(v -> {
                setSelectedIndex(index);
                if (listener != null) {
                    // Reports the SegmentView itself, not the clicked TextView, and runs after the
                    // colours have changed.
                    listener.onSegmentViewClick(SegmentView.this, index);
                }
            });
            addView(segment, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        // An index outside the row, such as -1, leaves every segment unselected.
        setSelectedIndex(selected);
    }

    private void setSelectedIndex(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView segment = (TextView) getChildAt(i);
            // The selected flag also drives any state-based drawables or colours set on the
            // TextView.
            segment.setSelected(i == index);
            segment.setBackgroundColor(i == index ? COLOR_SELECTED : COLOR_NORMAL);
            segment.setTextColor(i == index ? TEXT_SELECTED : TEXT_NORMAL);
        }
    }

    public void setOnSegmentViewClickListener(OnSegmentViewClickListener listener) {
        this.listener = listener;
    }
}
