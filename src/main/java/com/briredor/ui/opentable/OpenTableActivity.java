/*
 * Inflates the activity_open_table layout and wires the toolbar navigation click to call
 * onResumeAgain and then finish the activity; the code does nothing else.
 */
package com.briredor.ui.opentable;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.jakewharton.rxbinding2.support.v7.widget.RxToolbar;
import com.briredor.R;
import com.briredor.rx.NoOpObserver;
import com.briredor.ui.BaseActivity;

public class OpenTableActivity extends BaseActivity {
	
	private Toolbar toolbar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_table);
		toolbar = findViewById(R.id.toolbar);
		RxToolbar.navigationClicks(toolbar).subscribe(new NoOpObserver<Object>() {
			
			@Override
			public void onNext(Object event) {
				onResumeAgain();
				OpenTableActivity.this.finish();
			}
		});
	}
}
