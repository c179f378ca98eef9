/*
 * Shows a confirm dialog whose message is built from text pieces, some of which can be tapped.
 * setTextView joins the non-empty pieces into one spanned text, attaching each piece's
 * ClickableSpan over its own range, and shows it in a padded TextView. A CusClickableSpan reports
 * its stored string to one static listener shared by every PolicyDialog, so setting it on one
 * dialog replaces it for all, and release clears it.
 */
package com.pelveren.lercenker.common.dialog;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelveren.lercenker.R;
import com.pelveren.lercenker.common.entity.MessageContent;
import com.pelveren.lercenker.common.util.UnitConverter;

import java.util.List;

/**
 * 设置部分文字高亮的消息对话框
 */

public class PolicyDialog extends ConfirmDialog{



    // 设置文本显示及内容
    public void setTextView(@NonNull Context context, List<MessageContent> list){
        TextView textView = new TextView(context);
        textView.setText(setMessageContent(list));
        textView.setPadding(UnitConverter.dp2px(context,18),UnitConverter.dp2px(context,18),UnitConverter.dp2px(context,18),UnitConverter.dp2px(context,18));
        // 必须加点击事件
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        setView(textView);
    }

    public PolicyDialog(@NonNull Context context) {
        super(context);
        // These only relabel the buttons ConfirmDialog set up and keep its click routing.
        setButton(BUTTON_POSITIVE, context.getString(R.string.home_confirm_dialog_button_positive), this);
        setButton(BUTTON_NEGATIVE, context.getString(R.string.home_confirm_dialog_button_negative), this);
    }

    private CharSequence setMessageContent(List<MessageContent> list){
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (MessageContent content : list){
            if(!TextUtils.isEmpty(content.getContent())){
                // Example: pieces "Read the " and "policy" with a span on the second give that
                // span the range 9 to 15. Empty pieces add no text, and their spans are dropped.
                int start = builder.length();
                builder.append(content.getContent());
                ClickableSpan cs = content.getClickableSpan();
                if(cs != null){
                    // SPAN_INCLUSIVE_EXCLUSIVE means text inserted at the start of the range joins
                    // the span, while text inserted at its end does not.
                    builder.setSpan(cs, start, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return builder;
    }

    // 高亮部分文字所需的点击事件
    public static class CusClickableSpan extends ClickableSpan {

        public CusClickableSpan(String string){
            clickString = string;
        }

        private String clickString;
        @Override
        public void onClick(View widget) {

            if(onSpanClickListener != null){
                onSpanClickListener.onClick(clickString);
            }

        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
        }
    }

    public void release(){
        if(onSpanClickListener != null){
            onSpanClickListener = null;
        }
    }

    /**
     * Static, so a span can reach it without holding the dialog; it lasts until release or the
     * next setter call.
     */
    private static onSpanClickListener onSpanClickListener;

    public void setOnSpanClickListener(PolicyDialog.onSpanClickListener onSpanClickListener){
        PolicyDialog.onSpanClickListener = onSpanClickListener;
    }

    public interface onSpanClickListener {
        void onClick(String string);
    }
}
