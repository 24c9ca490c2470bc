/*
 * Screen that hosts the customer service fragment in a container and closes itself when the
 * toolbar's navigation icon is tapped.
 */
package com.briredor.ui.customservice;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.jakewharton.rxbinding2.support.v7.widget.RxToolbar;
import com.briredor.R;
import com.briredor.rx.NoOpObserver;
import com.briredor.ui.BaseActivity;

public class CustomServiceCenterActivity extends BaseActivity {
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_service_center);
        toolbar = findViewById(R.id.toolbar);

        // The first navigation click disposes this observer and then finishes the activity.
        RxToolbar.navigationClicks(toolbar).subscribe(new NoOpObserver<Object>() {
            @Override
            public void onNext(Object o) {
                dispose();
                finish();
            }
        });

        // After recreation the fragment manager restores the fragment it already holds, so adding
        // it only on a fresh start avoids a second copy. commitAllowingStateLoss lets the commit
        // run even after state was saved, and in that case the commit may be lost.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.customer_service_center_container, CustomServiceFragment.postFirstLoad())
                    .commitAllowingStateLoss();
        }
    }
}
