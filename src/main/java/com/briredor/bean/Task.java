/*
 * A Gson-mapped task row: each annotated name ties a field to its JSON key, and the getters expose
 * every value read-only except the status.
 */
package com.briredor.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 任务 (taskStatus -1 未领取, 0 进行中, 1 可领奖励, 100 已领取)
 */

public class Task {

    @SerializedName("task_id")
    private String taskId;
    @SerializedName("task_title")
    private String taskTitle;
    @SerializedName("task_subtitle")
    private String taskSubtitle;
    @SerializedName("task_point")
    private int taskPoint;
    @SerializedName("end_time")
    private String endTime;
    @SerializedName("task_icon")
    private String taskIcon;
    /**
     * Status is the only field with a setter, so it alone can change after Gson fills the object;
     * every other field keeps its parsed value.
     */
    @SerializedName("is_status")
    private int taskStatus;

    public String getTaskId() {
        return taskId;
    }

    public String getTaskTitle() {
        return taskTitle;
    }

    public String getTaskSubtitle() {
        return taskSubtitle;
    }

    public int getTaskPoint() {
        return taskPoint;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getTaskIcon() {
        return taskIcon;
    }

    public int getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(int taskStatus) {
        this.taskStatus = taskStatus;
    }
}
