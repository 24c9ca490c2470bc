/*
 * Binds each stored account string to one popup row and makes the row's delete button a
 * child-click target for AccountLoginFragment. An empty string is the placeholder row, and its
 * delete button is hidden.
 */
package com.briredor.ui.user.login;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briredor.R;

/**
 * A account history adapter use for history popup at account login view.
 */
class AccountHistoryAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    AccountHistoryAdapter() {
        super(R.layout.adapter_account_history_list_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        bindAccount(helper, item);
    }

    /**
     * addOnClickListener sends taps on the delete button to the adapter's child-click stream,
     * which the fragment uses to remove that account.
     */
    protected void bindAccount(BaseViewHolder helper, String account) {
        helper
            .setText(R.id.account, account)
            .setVisible(R.id.delete, !TextUtils.isEmpty(account))
            .addOnClickListener(R.id.delete);
    }
}
