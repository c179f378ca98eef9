/*
 * Pairs a download Task with the OTA task type it belongs to. OtaNetTask adds one of these to the
 * manager's download list for each queued download, after checking the list for a task with the
 * same URL. Equality and hashing use both the task and the type.
 */
package com.pelveren.cloud.ota.entity;

import com.pelveren.android.corebase.download.Task;

import java.util.Objects;

public class OtaDownloadTask {
  private Task task;
  private int type;

  public OtaDownloadTask(Task task, int type) {
    this.task = task;
    this.type = type;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof OtaDownloadTask)) return false;
    OtaDownloadTask that = (OtaDownloadTask) o;
    // Compares the int type first and then the tasks with Objects.equals, so the result depends on
    // how Task defines equality.
    return getType() == that.getType() && Objects.equals(getTask(), that.getTask());
  }

  public Task getTask() {
    return task;
  }

  public int getType() {
    return type;
  }

  @Override
  public int hashCode() {
    return Objects.hash(getTask(), getType());
  }

  public void setTask(Task task) {
    this.task = task;
  }

  public void setType(int type) {
    this.type = type;
  }

  @Override
  public String toString() {
    return "OtaDownloadTask{" + "task=" + task + ", type=" + type + '}';
  }
}
