/*
 * Shows a static notice screen whose only behavior is on the toolbar's navigation button: each
 * click calls onResumeAgain and then finishes the activity, returning to whatever screen opened
 * it.
 */
package com.briredor.ui.transaction.notice;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.jakewharton.rxbinding2.support.v7.widget.RxToolbar;
import com.briredor.R;
import com.briredor.rx.NoOpObserver;
import com.briredor.ui.BaseActivity;

public class TransactionNoticeActivity extends BaseActivity {

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_transaction_notice);

        toolbar = findViewById(R.id.toolbar);

        RxToolbar.navigationClicks(toolbar)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object value) {
                        onResumeAgain();
                        finish();
                    }
                });
    }

}
