/*
 * Binds each daily Task to one list row. The row shows the title, the subtitle, a reward prefixed
 * with "+", an icon chosen by exact title, and either an action button or a done mark depending on
 * status. BaseQuickAdapter calls convert for each row it binds, and convert passes the work to
 * bindTask.
 */
package com.briredor.ui.task.everyday;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briredor.R;
import com.briredor.bean.Task;

class EverydayTaskAdapter extends BaseQuickAdapter<Task, BaseViewHolder> {

    @Override
    protected void convert(BaseViewHolder viewHolder, Task task) {
        bindTask(viewHolder, task);
    }

    EverydayTaskAdapter() {
        super(R.layout.adapter_everyday_task_list_item);
    }

    protected void bindTask(BaseViewHolder viewHolder, Task task) {
        // The reward is written as "+" followed by the point value; for example, 20 shows as +20.
        viewHolder.setText(R.id.title, task.getTaskTitle())
                .setText(R.id.description, task.getTaskSubtitle())
                .setText(R.id.task_reward, "+" + task.getTaskPoint());

        // Titles are compared exactly. Any other title sets resource 0, which clears an icon left
        // over in a recycled view.
        if (TextUtils.equals(task.getTaskTitle(), "分享")) {
            viewHolder.setImageResource(R.id.icon, R.drawable.ic_task_item_share);
        } else if (TextUtils.equals(task.getTaskTitle(), "充值")) {
            viewHolder.setImageResource(R.id.icon, R.drawable.ic_task_item_recharge);
        } else if (TextUtils.equals(task.getTaskTitle(), "邀请")) {
            viewHolder.setImageResource(R.id.icon, R.drawable.ic_task_item_invite);
        }else {
            viewHolder.setImageResource(R.id.icon, 0);
        }

        // -1: not yet received, 0: in progress, 1: reward can be claimed, 100: reward claimed
        switch (task.getTaskStatus()) {
            // Each listed status sets the visibility of both the done mark and the button, because
            // a recycled view keeps whatever the previous row set. Only a visible button gets
            // addOnClickListener, so rows with status 100 send no child clicks.
            case -1:
                viewHolder.setVisible(R.id.done, false)
                        .setVisible(R.id.task_action, true)
                        .setText(R.id.task_action, R.string.receive_task)
                        .addOnClickListener(R.id.task_action);
                break;
            case 0:
                viewHolder.setVisible(R.id.done, false)
                        .setVisible(R.id.task_action, true)
                        .setText(R.id.task_action, R.string.in_progress)
                        .addOnClickListener(R.id.task_action);
                break;
            case 1:
                viewHolder.setVisible(R.id.done, false)
                        .setVisible(R.id.task_action, true)
                        .setText(R.id.task_action, R.string.receive_reward)
                        .addOnClickListener(R.id.task_action);
                break;
            case 100:
                viewHolder.setVisible(R.id.done, true)
                        .setVisible(R.id.task_action, false);
                break;
        }
    }

}
