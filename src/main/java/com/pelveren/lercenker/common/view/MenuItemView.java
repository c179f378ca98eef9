/*
 * Builds a menu row from a layout with a title text on the left, a content text on the right and
 * an image beside it, configured from MenuItemView XML attributes. The two-argument constructor
 * inflates the layout, reads the styled attributes and applies them to the child views. The
 * setters then change the title, the content text and the right drawable afterwards.
 */
package com.pelveren.lercenker.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelveren.lercenker.R;
import com.pelveren.lercenker.common.util.UnitConverter;

public class MenuItemView extends RelativeLayout {

    public MenuItemView(Context context) {
        super(context);
    }

    private TextView mLeftTitleTv;
    private TextView mRightContentTv;
    private ImageView mRightContentImg;
    private String mTitleText;
    private float mTitleTextSize;
    private int mTitleTextColor;
    private float mTitleMarginLeft;

    private String mContentText;
    private float mContentTextSize;
    private int mContentTextColor;
    private float mContentMarginRight;

    private Drawable mContentDrawableRight;
    private boolean mContentDrawableImg;

    /**
     * Reads from the TextView rather than from mTitleText, so the result reflects later
     * setTitleText calls.
     */
    public String getTitleText() {
        return mLeftTitleTv.getText().toString();
    }

    /**
     * Sets the drawable at its intrinsic size on the right of the content text and clears any
     * left, top or bottom compound drawables.
     */
    public void setContentDrawableRight(Drawable drawable) {
        mRightContentTv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    public void setContentText(String text) {
        mRightContentTv.setText(text);
    }

    public MenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_menu_item, this, true);
        mLeftTitleTv = findViewById(R.id.menu_item_view_title);
        mRightContentTv = findViewById(R.id.menu_item_view_content);
        mRightContentImg = findViewById(R.id.menu_item_view_content_img);

        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.MenuItemView);

        mTitleText = styledAttributes.getString(R.styleable.MenuItemView_title_text);
        // The size is read in pixels with a 13 sp default and converted back to sp, because
        // setTextSize(float) takes sp units.
        mTitleTextSize = UnitConverter.px2sp(context, styledAttributes.getDimension(R.styleable.MenuItemView_title_text_size, UnitConverter.sp2px(context, 13)));
        mTitleTextColor = styledAttributes.getColor(R.styleable.MenuItemView_title_text_color, Color.WHITE);
        // Margins stay in pixels and default to 5 dp.
        mTitleMarginLeft = styledAttributes.getDimension(R.styleable.MenuItemView_title_left_margin, UnitConverter.dp2px(context, 5));

        mContentText = styledAttributes.getString(R.styleable.MenuItemView_content_text);
        mContentTextSize = UnitConverter.px2sp(context, styledAttributes.getDimension(R.styleable.MenuItemView_content_text_size, UnitConverter.sp2px(context, 13)));
        mContentTextColor = styledAttributes.getColor(R.styleable.MenuItemView_content_text_color, Color.WHITE);
        mContentMarginRight = styledAttributes.getDimension(R.styleable.MenuItemView_content_right_margin, UnitConverter.dp2px(context, 5));

        mContentDrawableRight = styledAttributes.getDrawable(R.styleable.MenuItemView_content_drawable_right);

        // The image is shown by default; false makes it INVISIBLE, so it still takes up its space
        // in the layout.
        mContentDrawableImg = styledAttributes.getBoolean(R.styleable.MenuItemView_content_drawable_img, true);
        if (!mContentDrawableImg) {
            mRightContentImg.setVisibility(INVISIBLE);
        }

        if (mTitleText != null) {
            mLeftTitleTv.setText(mTitleText);
        }
        // A negative size or margin from the attributes leaves the layout file's own value in
        // place.
        if (mTitleTextSize >= 0) {
            mLeftTitleTv.setTextSize(mTitleTextSize);
        }
        mLeftTitleTv.setTextColor(mTitleTextColor);
        if (mTitleMarginLeft >= 0) {
            // setLayoutParams is what requests a new layout with the changed margin.
            LayoutParams params = (LayoutParams) mLeftTitleTv.getLayoutParams();
            params.leftMargin = (int) mTitleMarginLeft;
            mLeftTitleTv.setLayoutParams(params);
        }


        if (mContentText != null) {
            mRightContentTv.setText(mContentText);
        }
        if (mContentTextSize >= 0) {
            mRightContentTv.setTextSize(mContentTextSize);
        }
        mRightContentTv.setTextColor(mContentTextColor);
        if (mContentMarginRight >= 0) {
            LayoutParams params = (LayoutParams) mRightContentTv.getLayoutParams();
            params.rightMargin = (int) mContentMarginRight;
            mRightContentTv.setLayoutParams(params);
        }

        // The attribute drawable replaces compound drawables in the same way as
        // setContentDrawableRight.
        if (mContentDrawableRight != null) {
            mRightContentTv.setCompoundDrawablesWithIntrinsicBounds(null, null, mContentDrawableRight, null);
        }
        // Recycled only after every attribute has been read, since the TypedArray cannot be used
        // after recycle.
        styledAttributes.recycle();
    }

    public void setContentDrawableRight(int resId) {
        // Loads the drawable through Resources and applies it like the Drawable overload.
        mRightContentTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(resId), null);
    }

    public void setContentText(int resId) {
        mRightContentTv.setText(resId);
    }

    public void setTitleText(String text) {
        mLeftTitleTv.setText(text);
    }

    public void setTitleText(int resId) {
        mLeftTitleTv.setText(resId);
    }
}
