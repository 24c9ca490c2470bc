/*
 * Shows one Message passed in the launching Intent under the key "message". onCreate sets the
 * title and body text. The image is loaded only on the first resume, and only when the message has
 * a non-empty image value. The toolbar's navigation click calls onResumeAgain and then closes the
 * screen.
 */
package com.briredor.ui.message.detail;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jakewharton.rxbinding2.support.v7.widget.RxToolbar;
import com.briredor.R;
import com.briredor.rx.NoOpObserver;
import com.briredor.db.entity.Message;
import com.briredor.ui.BaseActivity;

public class MessageDetailActivity extends BaseActivity {
	
	private Toolbar toolbar;
	private TextView titleView;
	private TextView messageView;
	private ImageView imageView;
	private Message message;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a parcelable under "message", the activity finishes before inflating any layout,
		// so the view fields stay null.
		message = getIntent().getParcelableExtra("message");
		if (message == null) {
			finish();
			return;
		}
		setContentView(R.layout.activity_message_detail);
		toolbar = findViewById(R.id.toolbar);
		titleView = findViewById(R.id.title);
		messageView = findViewById(R.id.message);
		imageView = findViewById(R.id.image);
		RxToolbar.navigationClicks(toolbar).subscribe(new NoOpObserver<Object>() {
			
			@Override
			public void onNext(Object event) {
				onResumeAgain();
				MessageDetailActivity.this.finish();
			}
		});
		titleView.setText(message.getTitle());
		messageView.setText(message.getMessage());
	}

	@Override
	protected void onFirstResume() {
		super.onFirstResume();
		// The image view becomes visible only when there is an image value, and Glide shows the
		// placeholder drawable until the load completes.
		if (!TextUtils.isEmpty(message.getImage())) {
			imageView.setVisibility(View.VISIBLE);
			Glide.with(this)
					.asDrawable()
					.apply(RequestOptions.placeholderOf(R.drawable.ic_message_image_placeholder))
					.load(message.getImage())
					.into(imageView);
		}
	}
}
