/*
 * Reports a failed Link call as a checked exception holding an int code and a message; the int
 * constructor builds the message from the code, and the String constructor pairs the message with
 * LinkCode's undefined code.
 */
package com.pelveren.lercenker.excption;

import com.pelveren.open.link.LinkCode;

/**
 * A failed Link call: the LinkCode error code, or a stream error's message (code LINK_ERR_UNDEFINE).
 */
public class LinkSdkException extends Exception {

    private final int code;
    private final String msg;

    public LinkSdkException(int code) {
        super("link sdk error " + code);
        this.code = code;
        this.msg = "link sdk error " + code;
    }

    public LinkSdkException(String message) {
        super(message);
        this.code = LinkCode.ErrorCode.LINK_ERR_UNDEFINE;
        this.msg = message;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "LinkSdkException{code=" + code + ", msg='" + msg + "'}";
    }
}
