package com.briredor.ui.customservice;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.briredor.R;
import com.briredor.rx.NoOpObserver;
import com.briredor.ui.BaseActivity;

/**
 * Hosts the customer service screen in a single container.
 */
public class CustomServiceCenterActivity extends BaseActivity {
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_service_center);
        toolbar = findViewById(R.id.toolbar);

        // Each value this observer receives finishes the activity.
        com.a.a.b.a.a.a_2.b(toolbar).c(new NoOpObserver<Object>() {
            @Override
            public void a_(Object o) {
                b();
                finish();
            }
        });

        // Skipped when the activity is recreated, so the container keeps its restored content
        // instead of getting a second CustomServiceFragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().a()
                    .b(R.id.customer_service_center_container, CustomServiceFragment.postFirstLoad())
                    .e();
        }
    }
}
