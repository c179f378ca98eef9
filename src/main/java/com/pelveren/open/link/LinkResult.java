package com.pelveren.open.link;

/**
 * Result of a Link call: a LinkCode error code (0 = success) and its payload.
 * The native side builds it with the no-arg constructor and setters, or (code, data).
 */
public class LinkResult<T> {
    private int code;
    private T data;

    public LinkResult() {
    }

    public LinkResult(int code, T data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "LinkResult{code=" + code + ", data=" + data + '}';
    }
}
