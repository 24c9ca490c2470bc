/*
 * Binds one Task per row: its title, HTML-formatted reward, deadline and icon. For list type 1 it
 * also shows either an action button or a done mark, chosen by task status. Action buttons are
 * registered as child-click targets, so the hosting list receives their taps.
 */
package com.briredor.ui.task;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briredor.R;
import com.briredor.bean.Task;

class TaskListAdapter extends BaseQuickAdapter<Task, BaseViewHolder> {

    private int taskType;
    private RequestBuilder<Drawable> iconRequestBuilder;

    TaskListAdapter(int taskType, RequestManager requestManager) {
        super(R.layout.adapter_task_center_task_list_item);
        this.taskType = taskType;
        // Built once from the caller's RequestManager and reused for every row's icon, so the
        // loads follow that manager's lifecycle.
        iconRequestBuilder = requestManager.asDrawable();
    }

    @Override
    protected void convert(BaseViewHolder helper, Task item) {
        Context context = helper.itemView.getContext();
        // The reward text is built from the task points and rendered through Html.fromHtml, so
        // markup in the format string becomes styled text.
        helper.setText(R.id.title, item.getTaskTitle())
                .setText(R.id.task_reward, Html.fromHtml(context.getString(R.string.task_list_subtitle_format, item.getTaskPoint())))
                .setText(R.id.deadline, item.getEndTime());

        switch (taskType) {
            // default falls through into case 0, so any type other than 1 leaves the action and
            // done views as the layout defines them.
            default:
            case 0: {
                break;
            }
            case 1: {
                // Status -1, 0 and 1 show the action button with the receive, in-progress or
                // reward text, and 100 hides it and shows the done mark. Any other status sets
                // nothing, so the row keeps whatever the recycled holder last showed.
                switch (item.getTaskStatus()) {
                    case -1: {
                        helper.setVisible(R.id.done, false)
                                .setVisible(R.id.task_action, true)
                                .setText(R.id.task_action, R.string.receive_task)
                                .addOnClickListener(R.id.task_action);
                        break;
                    }
                    case 0: {
                        helper.setVisible(R.id.done, false)
                                .setVisible(R.id.task_action, true)
                                .setText(R.id.task_action, R.string.in_progress)
                                .addOnClickListener(R.id.task_action);
                        break;
                    }
                    case 1: {
                        helper.setVisible(R.id.done, false)
                                .setVisible(R.id.task_action, true)
                                .setText(R.id.task_action, R.string.receive_reward)
                                .addOnClickListener(R.id.task_action);
                        break;
                    }
                    case 100: {
                        helper.setVisible(R.id.done, true)
                                .setVisible(R.id.task_action, false);
                        break;
                    }
                }
                break;
            }
        }

        iconRequestBuilder.load(item.getTaskIcon())
                .into((ImageView) helper.getView(R.id.icon));
    }
}
