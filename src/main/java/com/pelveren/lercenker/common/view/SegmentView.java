/*
 * Horizontal segmented selector whose items are string resource ids. contentView rebuilds the
 * children as one equal-width text view per item, selects at most the given initial index, and
 * gives the first, last and middle items different backgrounds. A click moves the selection to the
 * clicked child and reports the child's index through the listener. A click on the already
 * selected child does nothing.
 */
package com.pelveren.lercenker.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.pelveren.lercenker.R;

/**
 * 分段选择器
 */
public class SegmentView extends LinearLayoutCompat {

    public SegmentView(Context context) {
        super(context);
    }

    public SegmentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SegmentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private OnSegmentViewClickListener clickListener;
    private ColorStateList primary = getResources().getColorStateList(R.color.colorSegmentViewPrimary);
    private ColorStateList accent = getResources().getColorStateList(R.color.colorSegmentViewAccent);
    /**
     * -1 means nothing is selected; otherwise it is the child index that currently has the
     * selected state.
     */
    private int lastSelectedIndex = -1;

    /**
     * 添加内容显示的TextView
     *
     * @param items             文字数组
     * @param textSize          文字大小
     * @param initSelectedIndex 初始化选中项
     */
    @SuppressLint("ResourceType")
    public void contentView(final int[] items, int textSize, int initSelectedIndex) {
        //init
        removeAllViews();
        setBackgroundResource(R.drawable.shape_segmentview_bg);
        // An out-of-range initial index, for example 3 with three items, becomes -1 so no child
        // starts selected.
        if (initSelectedIndex < 0 || initSelectedIndex > items.length - 1) {
            initSelectedIndex = -1;
        }

        lastSelectedIndex = initSelectedIndex;
        for (int i = 0; i < items.length; i++) {
            final AppCompatTextView textView = new AppCompatTextView(getContext());
            textView.setTextColor(getResources().getColorStateList(R.drawable.selector_segmentview_child_textcolor));
            // Zero width with weight 1 splits the row equally among the items.
            LayoutParams layoutParams = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            textView.setLayoutParams(layoutParams);
            textView.setText(items[i]);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(5, 14, 5, 14);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            //first checked with it
            if (i == initSelectedIndex) {
                textView.setSelected(true);
            } else {
                textView.setSelected(false);
            }
            //background res
            if (i == 0) {
                // A single item gets only the start background because i == 0 is tested before the
                // last-index case.
                textView.setBackgroundResource(R.drawable.selector_segmentview_child_start);
            } else if (i == items.length - 1) {
                textView.setBackgroundResource(R.drawable.selector_segmentview_child_end);
            } else {
                textView.setBackgroundResource(R.drawable.selector_segmentview_child_normal);
            }
            //the child's id is its index
            textView.setId(i);
            addView(textView);
            //click listener
            textView.setOnClickListener(view -> {
                // Children are added in item order after removeAllViews, so the child index equals
                // the item index and also the id set above.
                int currentSelectedIndex = SegmentView.this.indexOfChild(view);
                if (lastSelectedIndex == currentSelectedIndex) {
                    return;
                }

                //cancel last checked
                if (lastSelectedIndex != -1) {
                    // The remembered index is used to unselect the old child, so children must not
                    // be added or removed outside contentView.
                    SegmentView.this.getChildAt(lastSelectedIndex).setSelected(false);
                }

                //check current
                lastSelectedIndex = currentSelectedIndex;
                view.setSelected(true);

                //callback
                if (null != clickListener) {
                    // Reports the clicked text view and its id, which equals its item index.
                    clickListener.onClick(textView, view.getId());
                }
            });
        }
        invalidate();
    }

    public void setSegmentText(CharSequence text, int id) {
    }


    /**
     * 选择监听器
     */
    public void setOnSegmentViewClickListener(OnSegmentViewClickListener clickListener) {
        // Only one listener is kept; a new one replaces the previous one.
        this.clickListener = clickListener;
    }

    /**
     * 选择监听器
     */
    public interface OnSegmentViewClickListener {
        void onClick(View view, int clickedId);
    }

}
