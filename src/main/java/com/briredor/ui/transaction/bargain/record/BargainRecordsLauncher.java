/*
 * Builds and fires the intent that opens the bargain records screen from either an activity or a
 * fragment, carrying the chosen records type as the "records_type" extra.
 */
package com.briredor.ui.transaction.bargain.record;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

public class BargainRecordsLauncher {

	private Builder builder;

	private BargainRecordsLauncher(Builder builder) {
		this.builder = builder;
	}

	public void launch() {
		// An activity given to the builder takes precedence; otherwise the fragment's context
		// creates the intent and the fragment starts it.
		if(builder.activity != null) {
			Intent intent = new Intent(builder.activity, BargainRecordsActivity.class);
			intent.putExtra("records_type", builder.recordsType);
			builder.activity.startActivity(intent);
		} else{
			Intent intent = new Intent(builder.fragment.getContext(), BargainRecordsActivity.class);
			intent.putExtra("records_type", builder.recordsType);
			builder.fragment.startActivity(intent);
		}
	}

	public static class Builder {

		Activity activity;
		Fragment fragment;
		/**
		 * Left unset it stays 0, which the records screen matches to neither of its tab cases.
		 */
		int recordsType;

		public Builder(Activity activity) {
			this.activity = activity;
		}

		public Builder(Fragment fragment) {
			this.fragment = fragment;
		}

		public Builder setRecordsType(int recordsType) {
			this.recordsType = recordsType;
			return this;
		}

		public BargainRecordsLauncher build() {
			return new BargainRecordsLauncher(this);
		}

	}
}
