/*
 * Binds experience rows in one of two layouts chosen by each item's type, which the activity sets.
 * Title rows also show a day-and-month header built from addTime. Both kinds show the image in the
 * icon view and the experience title as content.
 */
package com.briredor.ui.user.experience;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briredor.R;
import com.briredor.util.DateUtils;

class MyExperienceAdapter extends BaseMultiItemQuickAdapter<MyExperienceItem, BaseViewHolder> {

    /**
     * A drawable request built once from the RequestManager and reused to load every row's icon.
     */
    private RequestBuilder<Drawable> requestManager;

    static final int TYPE_WITH_TITLE = 1;
    static final int TYPE_WITHOUT_TITLE = 2;

    MyExperienceAdapter(RequestManager requestManager) {
        // The adapter starts with no data. Rows arrive through setNewData and addData from the
        // activity.
        super(null);
        addItemType(TYPE_WITH_TITLE, R.layout.adapter_my_experience_list_with_title_item);
        addItemType(TYPE_WITHOUT_TITLE, R.layout.adapter_my_experience_list_without_title_item);
        this.requestManager = requestManager.asDrawable();
    }

    @Override
    protected void convert(BaseViewHolder helper, MyExperienceItem item) {
        bindExperience(helper, item);
    }

    protected void bindExperience(BaseViewHolder helper, MyExperienceItem experience) {
        if (helper.getItemViewType() == TYPE_WITH_TITLE) {
            // addTime is parsed with the full timestamp pattern and formatted as "dd MM月".
            // Characters 0–1 are the day, and from index 3 on is the month with its suffix. For
            // example, day 05 of month 03 gives "05 03月", which yields day "05" and month "03月".
            // The month becomes "3月" below, while the day keeps its leading zero.
            String dateFormat = DateUtils.format2("dd MM月",
                    DateUtils.parse("yyyy-MM-dd HH:mm:ss", experience.getAddTime()));
            String date = dateFormat.substring(0, 2);
            String month = dateFormat.substring(3);
            if (month.startsWith("0")) {
                month = month.substring(1);
            }
            // Day and month fill the two placeholders of the string resource. Html.fromHtml then
            // renders any markup the resource carries.
            dateFormat = helper.itemView.getContext().getString(R.string.my_experience_item_title_date_format, date, month);
            helper.setText(R.id.date, Html.fromHtml(dateFormat));
        }
        requestManager.load(experience.getImage())
                .into((ImageView) helper.getView(R.id.icon));
        helper.setText(R.id.content, experience.getExperienceTitle());
    }
}
