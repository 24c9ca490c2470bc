/*
 * Binds each novice Task to one list row. The row shows the title, the subtitle, a reward prefixed
 * with "+", an icon chosen by exact title, and either an action button or a done mark depending on
 * status. convert passes every bind to bindTask.
 */
package com.briredor.ui.task.novice;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briredor.R;
import com.briredor.bean.Task;

class NoviceTaskAdapter extends BaseQuickAdapter<Task, BaseViewHolder> {

    @Override
    protected void convert(BaseViewHolder viewHolder, Task task) {
        bindTask(viewHolder, task);
    }

    NoviceTaskAdapter() {
        super(R.layout.adapter_novice_task_list_item);
    }

    protected void bindTask(BaseViewHolder viewHolder, Task task) {
        // The reward is written as "+" followed by the point value; for example, 50 shows as +50.
        viewHolder.setText(R.id.title, task.getTaskTitle())
                .setText(R.id.description, task.getTaskSubtitle())
                .setText(R.id.task_reward, "+" + task.getTaskPoint());

        // Six exact titles each get their own icon, and these are the titles
        // NoviceTaskActivity.routeTaskAction routes on. Any other title sets resource 0, which
        // clears an icon a recycled view may still hold.
        if (TextUtils.equals(task.getTaskTitle(), "首次完成修改头像")) {
            viewHolder.setImageResource(R.id.icon, R.drawable.ic_task_item_first_change_avatar);
        } else if (TextUtils.equals(task.getTaskTitle(), "首次完成修改昵称")) {
            viewHolder.setImageResource(R.id.icon, R.drawable.ic_task_item_first_change_nickname);
        } else if (TextUtils.equals(task.getTaskTitle(), "首次成功绑定手机")) {
            viewHolder.setImageResource(R.id.icon, R.drawable.ic_task_item_first_bind_phone);
        } else if (TextUtils.equals(task.getTaskTitle(), "首次实名认证通过")) {
            viewHolder.setImageResource(R.id.icon, R.drawable.ic_task_item_first_real_name_auth);
        } else if (TextUtils.equals(task.getTaskTitle(), "试玩一款游戏")) {
            viewHolder.setImageResource(R.id.icon, R.drawable.ic_task_item_first_try_game);
        } else if (TextUtils.equals(task.getTaskTitle(), "首次了解APP")) {
            viewHolder.setImageResource(R.id.icon, R.drawable.ic_task_item_understand_app);
        } else {
            viewHolder.setImageResource(R.id.icon, 0);
        }

        // -1: not yet received, 0: in progress, 1: reward can be claimed, 100: reward claimed
        switch (task.getTaskStatus()) {
            // Each listed status sets both visibilities because row views are recycled. The button
            // shows the label for its status and is registered with addOnClickListener, which lets
            // the child-click stream in NoviceTaskActivity receive its taps. Status 100 hides the
            // button and registers nothing.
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
