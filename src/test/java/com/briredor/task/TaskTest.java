package com.briredor.task;

import android.app.Activity;
import android.support.design.widget.TabLayout;

import com.briredor.AppTest;
import com.briredor.R;
import com.briredor.ui.main.MainActivity;

/** The task screens' tests: each starts where the user does, at the main screen's "mine" tab. */
abstract class TaskTest extends AppTest {

    protected Activity openTaskCenter() throws Exception {
        MainActivity main = start(MainActivity.class);
        ((TabLayout) main.findViewById(R.id.bottom_tab_layout)).getTabAt(4).select();
        idle();
        click(main.findViewById(R.id.task_center));
        return startNext(main);
    }
}
