/*
 * Builds the Intent that opens MessageDetailActivity. A Builder collects the calling Activity and
 * an optional Message, and build wraps it. launch puts the message under the "message" extra,
 * which is the key the activity reads back.
 */
package com.briredor.ui.message.detail;

import android.app.Activity;
import android.content.Intent;

import com.briredor.db.entity.Message;

public class MessageDetailLauncher {
	
	private Builder launcher;
	
	private MessageDetailLauncher(Builder builder) {
		this.launcher = builder;
	}
	
	public void launch() {
		Intent intent = new Intent(launcher.activity, MessageDetailActivity.class);
		intent.putExtra("message", launcher.message);
		launcher.activity.startActivity(intent);
	}
	
	public static class Builder {
		
		Activity activity;
		Message message;
		
		public Builder(Activity activity) {
			this.activity = activity;
		}
		
		public Builder setMessage(Message message) {
			this.message = message;
			return this;
		}
		
		public MessageDetailLauncher build() {
			return new MessageDetailLauncher(this);
		}
	}
}
