/*
 * A collapsible section: a header row is built from XML attributes and added as the first child.
 * Clicking the header toggles `expanded` and requests layout. `onMeasure` and `onLayout` then
 * stack the children from top to bottom, counting and placing only the header while collapsed, and
 * switch the indicator drawable. Only the attribute constructor builds the header.
 */
package com.pelveren.lercenker.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelveren.lercenker.R;

import unnamed.DensityUtil;

/**
 * desc menu expanded layout view
 */
public class MenuExpandLayout extends LinearLayout implements View.OnClickListener {

    private View headerView;
    private TextView titleView;
    private ImageView indicatorView;

    private String titleText;
    private float titleTextSize;
    private int titleColor;
    private float titleMarginLeft;
    private Drawable startDrawable;
    private float drawablePadding;
    private Drawable collapsedDrawable;
    private Drawable expandedDrawable;
    private float indicatorMarginRight;

    /**
     * Starts expanded, so every child is shown and the expanded indicator is used at first.
     */
    private boolean expanded = true;

    public MenuExpandLayout(Context context) {
        super(context);
    }

    public MenuExpandLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The header is inflated unattached and added in this constructor, before any XML children
        // are added, so it ends up at index 0, which measure, layout and the indicator logic rely
        // on.
        headerView = LayoutInflater.from(context).inflate(R.layout.view_menu_expand_layout, this, false);
        titleView = headerView.findViewById(R.id.menu_expand_layout_title);
        indicatorView = headerView.findViewById(R.id.menu_expand_layout_indicator);

        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MenuExpandLayout);
        titleText = typedArray.getString(R.styleable.MenuExpandLayout_mel_headerTitleText);
        // The size is read in px with a default of 16 sp converted to px, then converted back to
        // sp because `TextView.setTextSize(float)` takes sp.
        titleTextSize = DensityUtil.px2sp(context, typedArray.getDimension(R.styleable.MenuExpandLayout_mel_headerTitleTextSize, DensityUtil.sp2px(context, 16)));
        titleColor = typedArray.getColor(R.styleable.MenuExpandLayout_mel_headerTitleTextColor, Color.WHITE);
        titleMarginLeft = typedArray.getDimension(R.styleable.MenuExpandLayout_mel_headerTitleMarginLeft, DensityUtil.dp2px(context, 5));
        startDrawable = typedArray.getDrawable(R.styleable.MenuExpandLayout_mel_headerDrawable);
        drawablePadding = typedArray.getDimension(R.styleable.MenuExpandLayout_mel_headerDrawablePadding, DensityUtil.dp2px(context, 5));
        collapsedDrawable = typedArray.getDrawable(R.styleable.MenuExpandLayout_mel_indicatorCollapsedDrawable);
        expandedDrawable = typedArray.getDrawable(R.styleable.MenuExpandLayout_mel_indicatorExpandedDrawable);
        indicatorMarginRight = typedArray.getDimension(R.styleable.MenuExpandLayout_mel_indicatorMarginRight, DensityUtil.dp2px(context, 5));

        if (titleText != null) titleView.setText(titleText);
        if (titleTextSize >= 0) titleView.setTextSize(titleTextSize);
        titleView.setTextColor(titleColor);
        if (titleMarginLeft >= 0) {
            // The margins assume the header layout gives its title and indicator RelativeLayout
            // params.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            layoutParams.leftMargin = (int) titleMarginLeft;
            titleView.setLayoutParams(layoutParams);
        }
        if (startDrawable != null)
            titleView.setCompoundDrawablesWithIntrinsicBounds(startDrawable, null, null, null);
        if (drawablePadding >= 0) titleView.setCompoundDrawablePadding((int) drawablePadding);
        // With `expanded` initially true, only the expanded drawable can be applied here.
        if (collapsedDrawable != null && !expanded) indicatorView.setImageDrawable(collapsedDrawable);
        else if (expandedDrawable != null && expanded) indicatorView.setImageDrawable(expandedDrawable);
        if (indicatorMarginRight >= 0) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) indicatorView.getLayoutParams();
            layoutParams.rightMargin = (int) indicatorMarginRight;
            indicatorView.setLayoutParams(layoutParams);
        }
        // Recycled only after every attribute has been read.
        typedArray.recycle();
        headerView.setClickable(true);
        headerView.setFocusable(true);
        addView(headerView);
        headerView.setOnClickListener(this);
    }

    /**
     * Only flips state; `requestLayout` triggers `onMeasure` and `onLayout`, which hide or show
     * the children below the header.
     */
    @Override
    public void onClick(View v) {
        if (expanded) {
            expanded = false;
        } else {
            expanded = true;
        }
        requestLayout();
    }

    /**
     * `super.onMeasure` runs first, then its size is replaced: width becomes the spec size and
     * height the sum of the visible children that are shown. Example: a 48 px header and two 40 px
     * children give 128 expanded and 48 collapsed; hidden or gone children count as 0.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        MeasureSpec.getSize(heightMeasureSpec);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (expanded || i == 0) {
                if (view.getVisibility() == View.VISIBLE) {
                    measureChild(view, widthMeasureSpec, heightMeasureSpec);
                    height += view.getMeasuredHeight();
                }
            }
        }
        setMeasuredDimension(widthSize, height);
    }

    /**
     * After the LinearLayout pass, each shown visible child is re-placed at left 0, stacked under
     * the previous one.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int top = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (expanded || i == 0) {
                int right = view.getMeasuredWidth();
                int bottom = top + view.getMeasuredHeight();
                // The indicator is swapped while laying out the header, so it follows each toggle.
                if (i == 0) {
                    if (expanded) {
                        if (expandedDrawable != null)
                            indicatorView.setImageDrawable(expandedDrawable);
                    } else {
                        if (collapsedDrawable != null)
                            indicatorView.setImageDrawable(collapsedDrawable);
                    }
                }
                if (view.getVisibility() == View.VISIBLE) {
                    view.layout(0, top, right, bottom);
                    top += view.getMeasuredHeight();
                }
            }
        }
    }
}
