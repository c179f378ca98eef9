package com.pelveren.lercenker.common.entity;

import android.text.style.ClickableSpan;

/**
 * One piece of the policy dialog text; a piece with a span is a link.
 */
public class MessageContent {
    private final String content;
    private final ClickableSpan clickableSpan;

    public MessageContent(String content, ClickableSpan clickableSpan) {
        this.content = content;
        this.clickableSpan = clickableSpan;
    }

    public String getContent() {
        return content;
    }

    public ClickableSpan getClickableSpan() {
        return clickableSpan;
    }
}
