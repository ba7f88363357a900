/*
 * Keeps a parent scroll container from taking gestures meant for this list. On each down event it
 * blocks the parent from intercepting and records the start point. On each move it compares the
 * total travel from that point: horizontal drags are released to the parent, and vertical drags
 * are kept only while the list can still scroll that way. Up and cancel always restore
 * interception, and every event is then handled normally by RecyclerView.
 */
package com.pelveren.lercenker.common.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 解决recyclerview与父视图的滑动冲突
 */
public class CustomRecyclerView extends RecyclerView {
    private int startX = 0;
    private int startY = 0;

    public CustomRecyclerView(@NonNull Context context) {
        super(context);
    }

    public CustomRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Walks children from last to first, so views drawn on top are checked first, and skips hidden
     * ones. It returns true at the first shown view under the point whose tag string equals tag,
     * recursing into view groups that contain the point. The point must be in the same global
     * coordinates that getGlobalVisibleRect reports, not local to this view.
     */
    private boolean containsTaggedChild(ViewGroup rootView, String tag, int touchX, int touchY) {
        boolean bInclude = false;

        int count = rootView.getChildCount();
        for (int i = count - 1; i >= 0; i--) {
            View child = rootView.getChildAt(i);
            if (!child.isShown()) {
                continue;
            }

            boolean bPointIn = isPointInView(touchX, touchY, child);
            if (bPointIn) {
                if (child.getTag() != null && tag.equals(child.getTag().toString())) {
                    bInclude = true;
                    break;
                }
            }

            if ((child instanceof ViewGroup) && bPointIn) {
                ViewGroup parent = (ViewGroup) child;
                bInclude = containsTaggedChild(parent, tag, touchX, touchY);
                if (bInclude) {
                    break;
                }
            }
        }

        return bInclude;
    }

    private boolean isPointInView(int touchX, int touchY, View view) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);

        return rect.contains(touchX, touchY);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
    	        /*
                通知父视图不拦截点击事件
                 */
                startX = (int) ev.getX();
                startY = (int) ev.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                int endX = (int) ev.getX();
                int endY = (int) ev.getY();
                int disX = Math.abs(endX - startX);
                int disY = Math.abs(endY - startY);
                if (disX > disY) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }else {
                    //判断上下滑动的边界
                    boolean b = canScrollVertically(startY-endY);
                    //在ACTION_UP或ACTION_CANCEL的时候进行还原

                    getParent().requestDisallowInterceptTouchEvent(b);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
