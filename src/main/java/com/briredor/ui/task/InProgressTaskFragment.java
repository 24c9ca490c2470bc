/*
 * Task page built with list type 1; TaskListFragment sends that type to the task API and shows a
 * status-based action on each row.
 */
package com.briredor.ui.task;

import android.os.Bundle;

/**
 * 正在进行的任务
 */
public class InProgressTaskFragment extends TaskListFragment {

    public static InProgressTaskFragment newInstance() {
        Bundle args = new Bundle();
        args.putInt(TASK_LIST_TYPE, 1);
        InProgressTaskFragment fragment = new InProgressTaskFragment();
        fragment.setArguments(args);
        return fragment;
    }

}
