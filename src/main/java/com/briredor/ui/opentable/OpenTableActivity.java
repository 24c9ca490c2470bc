package com.briredor.ui.opentable;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.a.a.b.a.a.a_2;
import com.briredor.R;
import com.briredor.rx.NoOpObserver;
import com.briredor.ui.BaseActivity;

/**
 * Hosts the open-table layout. The observer on the toolbar calls onResumeAgain first and then
 * finishes the activity.
 */
public class OpenTableActivity extends BaseActivity {
	
	private Toolbar toolbar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_table);
		toolbar = findViewById(R.id.toolbar);
		a_2.b(toolbar).c(new NoOpObserver<Object>() {
			
			@Override
			public void a_(Object event) {
				onResumeAgain();
				OpenTableActivity.this.finish();
			}
		});
	}
}
