/*
 * Builds and fires the Intent that opens WebActivity from either an activity or a fragment. A
 * Builder records the caller kind in type, along with the WebInfo and the menu flag, and build
 * wraps it. launch then puts the web_info and show_menu extras and starts the activity through the
 * recorded caller.
 */
package com.briredor.ui.web;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

public class WebLauncher {

  private Builder builder;

  private WebLauncher(Builder builder) {
    this.builder = builder;
  }

  public void launch() {
    // type is set only by the two Builder constructors, so it is 1 or 2. With no WebInfo set, the
    // extra is null and WebActivity finishes at once.
    switch (builder.type) {
      case 1: {
        Intent intent = new Intent(builder.activity, WebActivity.class);
        intent.putExtra("web_info", builder.webInfo);
        intent.putExtra("show_menu", builder.showMenu);
        builder.activity.startActivity(intent);
      }
      break;
      case 2: {
        // The fragment's context supplies the Intent's package, so the fragment needs a context
        // when launch runs.
        Intent intent = new Intent(builder.fragment.getContext(), WebActivity.class);
        intent.putExtra("web_info", builder.webInfo);
        intent.putExtra("show_menu", builder.showMenu);
        builder.fragment.startActivity(intent);
      }
      break;
    }
  }

  public static class Builder {
    // 1 launches from an activity, 2 from a fragment
    int type;
    Fragment fragment;
    Activity activity;
    WebInfo webInfo;
    /**
     * Defaults to true, matching WebActivity's own default when show_menu is missing.
     */
    boolean showMenu = true;

    public Builder(Activity activity) {
      type = 1;
      this.activity = activity;
    }

    public Builder(Fragment fragment) {
      type = 2;
      this.fragment = fragment;
    }

    public Builder setWebInfo(WebInfo webInfo) {
      this.webInfo = webInfo;
      return this;
    }

    public Builder setShowMenu(boolean showMenu) {
      this.showMenu = showMenu;
      return this;
    }

    public WebLauncher build() {
      return new WebLauncher(this);
    }
  }

}
