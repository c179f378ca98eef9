package com.pelveren.lercenker.common.util;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * Text helpers.
 */
public class TextViewUtil {

    /**
     * Renders html and turns each of its links into a span that calls callback instead of opening
     * the link. The TextView needs LinkMovementMethod for the clicks.
     */
    public static CharSequence getClickableHtml(String html, ClickableCallback callback) {
        Spanned spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        SpannableStringBuilder builder = new SpannableStringBuilder(spanned);
        for (URLSpan span : builder.getSpans(0, builder.length(), URLSpan.class)) {
            int start = builder.getSpanStart(span);
            int end = builder.getSpanEnd(span);
            int flags = builder.getSpanFlags(span);
            builder.removeSpan(span);
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (callback != null) {
                        callback.callback();
                    }
                }
            }, start, end, flags);
        }
        return builder;
    }

    public interface ClickableCallback {
        void callback();
    }
}
