package com.pelveren.cloud.ota.entity;

/**
 * The cloud's answer: {"code":200,"data":...}; other fields (msg) are ignored.
 */
public class Result<T> {
  private int code;
  private T data;

  public int getCode() {
    return code;
  }

  public T getData() {
    return data;
  }

  @Override
  public String toString() {
    return "Result{" + "code=" + code + ", data=" + data + '}';
  }
}
