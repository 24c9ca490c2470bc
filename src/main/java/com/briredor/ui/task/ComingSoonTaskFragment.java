/*
 * Task page built with list type 0; TaskListFragment sends that type to the task API and binds its
 * rows without status actions.
 */
package com.briredor.ui.task;

import android.os.Bundle;

/**
 * 即将上线的任务
 */
public class ComingSoonTaskFragment extends TaskListFragment {

    public static ComingSoonTaskFragment newInstance() {
        Bundle args = new Bundle();
        args.putInt(TASK_LIST_TYPE, 0);
        ComingSoonTaskFragment fragment = new ComingSoonTaskFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
