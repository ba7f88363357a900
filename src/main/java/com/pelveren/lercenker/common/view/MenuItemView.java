/*
 * A menu row with a title on one side and content text on the other, styled from XML attributes
 * with defaults of 13 sp white text and 5 dp margins. Public setters change the texts and the
 * content's right drawable later. The one-argument constructor passes null attributes, so only the
 * defaults apply.
 */
package com.pelveren.lercenker.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelveren.lercenker.R;

import unnamed.DensityUtil;

/**
 * desc menu item view
 */
public class MenuItemView extends RelativeLayout {

    private TextView titleView;
    private TextView contentView;

    private Drawable contentDrawable;
    private String titleString;
    private float titleTextSize;
    private int titleTextColor;
    private float titleMarginLeft;
    private String contentString;
    private float contentTextSize;
    private int contentTextColor;
    private float contentMarginRight;

    public MenuItemView(Context context) {
        this(context, null);
    }

    public MenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching to this view makes the inflated title and content children, so `findViewById`
        // finds them and their params are RelativeLayout params, as the margin casts require.
        LayoutInflater.from(context).inflate(R.layout.view_menu_item, this, true);
        titleView = findViewById(R.id.menu_item_view_title);
        contentView = findViewById(R.id.menu_item_view_content);
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MenuItemView);

        titleString = typedArray.getString(R.styleable.MenuItemView_miv_titleText);
        // Read in px with a default of 13 sp in px, then converted back to sp for
        // `setTextSize(float)`.
        titleTextSize = DensityUtil.px2sp(context, typedArray.getDimension(R.styleable.MenuItemView_miv_titleTextSize, DensityUtil.sp2px(context, 13)));
        titleTextColor = typedArray.getColor(R.styleable.MenuItemView_miv_titleTextColor, Color.WHITE);
        titleMarginLeft = typedArray.getDimension(R.styleable.MenuItemView_miv_titleMarginLeft, DensityUtil.dp2px(context, 5));
        contentString = typedArray.getString(R.styleable.MenuItemView_miv_contentText);
        contentTextSize = DensityUtil.px2sp(context, typedArray.getDimension(R.styleable.MenuItemView_miv_contentTextSize, DensityUtil.sp2px(context, 13)));
        contentTextColor = typedArray.getColor(R.styleable.MenuItemView_miv_contentTextColor, Color.WHITE);
        contentMarginRight = typedArray.getDimension(R.styleable.MenuItemView_miv_contentMarginRight, DensityUtil.dp2px(context, 5));
        contentDrawable = typedArray.getDrawable(R.styleable.MenuItemView_miv_contentDrawable);

        if (titleString != null) titleView.setText(titleString);
        if (titleTextSize >= 0) titleView.setTextSize(titleTextSize);
        titleView.setTextColor(titleTextColor);
        if (titleMarginLeft >= 0) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            layoutParams.leftMargin = (int) titleMarginLeft;
            titleView.setLayoutParams(layoutParams);
        }
        if (contentString != null) contentView.setText(contentString);
        if (contentTextSize >= 0) contentView.setTextSize(contentTextSize);
        contentView.setTextColor(contentTextColor);
        if (contentMarginRight >= 0) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
            layoutParams.rightMargin = (int) contentMarginRight;
            contentView.setLayoutParams(layoutParams);
        }
        // Places the drawable to the right of the content text with its intrinsic bounds.
        if (contentDrawable != null)
            contentView.setCompoundDrawablesWithIntrinsicBounds(null, null, contentDrawable, null);
        typedArray.recycle();
    }

    public void setTitleText(int textId) {
        titleView.setText(textId);
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    /**
     * Returns whatever text is now shown, whether it came from the attribute or a setter.
     */
    public String getTitleText() {
        return titleView.getText().toString();
    }

    public void setContentText(int textId) {
        contentView.setText(textId);
    }

    public void setContentText(String text) {
        contentView.setText(text);
    }

    /**
     * Loads the resource and sets it as the only compound drawable, clearing any on the other
     * sides.
     */
    public void setContentDrawableRight(int drawableId) {
        contentView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(drawableId), null);
    }

    /**
     * Passing null removes the right drawable, since all other sides are set to null too.
     */
    public void setContentDrawableRight(Drawable drawable) {
        contentView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }
}
