/*
 * Splash screen that first makes sure the storage permissions are granted. After a short delay it
 * either shows a random cached ad with a three-second skip countdown, or moves on to the guide
 * (after a version upgrade) or the main screen. The permission check runs on the first resume, and
 * the answer comes back in onRequestPermissionsResult. If storage stays denied, a dialog offers to
 * exit or to open app settings. A Handler drives the flow: message 1 leaves the splash or shows
 * the ad, and message 2 ticks the countdown. Steps that arrive while the activity is paused are
 * saved in pendingLaunch or pendingSkip and replayed in onResumeAgain.
 */
package com.briredor.ui.launcher;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.jakewharton.rxbinding2.view.RxView;
import com.briredor.R;
import com.briredor.app.AdCache;
import com.briredor.app.AppContext;
import com.briredor.bean.AdImage;
import com.briredor.rx.NoOpObserver;
import com.briredor.config.SdkConfig;
import com.briredor.dialog.ConfirmDialog;
import com.briredor.ui.BaseActivity;
import com.briredor.ui.game.detail.GameDetailLauncher;
import com.briredor.ui.launcher.guide.GuideActivity;
import com.briredor.ui.main.MainActivity;
import com.briredor.ui.web.WebInfo;
import com.briredor.ui.web.WebLauncher;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LauncherActivity extends BaseActivity {

  private ImageView adImage;
  private Button skipButton;

  /**
   * requiredPermissions is filled in onCreate. missingPermissions is rebuilt from scratch on each
   * check.
   */
  private List<String> requiredPermissions = new ArrayList<>();
  private List<String> missingPermissions = new ArrayList<>();

  private boolean permissionsGranted;
  /**
   * Milliseconds left on the ad countdown. showAd sets it to 3000, and each message-2 tick takes
   * 1000 off.
   */
  private int countdownMillis;
  /**
   * The two dialog listeners are created once and cached, so a new dialog and one restored after
   * recreation get the same objects.
   */
  private ConfirmDialog.ConfirmListener positiveListener;
  private ConfirmDialog.CancelListener negativeListener;

  /**
   * Starts true and goes false in onPause. The Handler checks it so that nothing is launched while
   * the screen is in the background.
   */
  private boolean resumed = true;
  /**
   * Set when message 1 runs for real; any later message 1 is ignored.
   */
  private boolean launched;
  /**
   * Message 1 arrived while paused and waits for onResumeAgain.
   */
  private boolean pendingLaunch;
  /**
   * The countdown ended while paused, and the skip waits for onResumeAgain.
   */
  private boolean pendingSkip;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_launcher);
    adImage = (ImageView)findViewById(R.id.ad_image);
    skipButton = (Button)findViewById(R.id.skip);

    RxView.clicks(skipButton).throttleFirst(500L, TimeUnit.MILLISECONDS).subscribe(new NoOpObserver<Object>() {
      @Override public void onNext(Object item) {
        // Disposing after the first tap stops a second tap from calling launchNext again.
        dispose();
        launchNext(null);
      }
    });

    requiredPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
    requiredPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    requiredPermissions.add(Manifest.permission.READ_PHONE_STATE);

    // After recreation the FragmentManager restores the dialog, but not its listeners, because
    // they live in this activity's fields. They are attached again here, found by the same tag
    // used in showPermissionsDialog.
    if (savedInstanceState != null) {
      ConfirmDialog dialog =
          (ConfirmDialog) getSupportFragmentManager().findFragmentByTag("show_premissions_prompt_dialog");
      if (dialog != null) {
        dialog.setOkListener(getPositiveListener()).setCancelListener(getNegativeListener());
      }
    }
  }

  @Override protected void onFirstResume() {
    super.onFirstResume();
    requestPermissions();
  }

  /**
   * A deferred step is replayed only after permissions are granted, and pendingLaunch wins over
   * pendingSkip, so at most one runs per resume.
   */
  @Override protected void onResumeAgain() {
    super.onResumeAgain();
    resumed = true;
    if (permissionsGranted) {
      if (pendingLaunch) {
        pendingLaunch = false;
        // Sent with no delay, because the launch delay already passed while the activity was
        // paused.
        handler.sendEmptyMessage(1);
      } else if (pendingSkip) {
        pendingSkip = false;
        launchNext(null);
      }
    }
  }

  @Override protected void onPause() {
    super.onPause();
    resumed = false;
  }

  /**
   * Collects every required permission that isn't granted yet. If none are missing, message 1 is
   * scheduled; otherwise the system is asked, using request code 110, which
   * onRequestPermissionsResult matches.
   */
  private void requestPermissions() {
    missingPermissions.clear();
    for (String permission : requiredPermissions) {
      int check = ActivityCompat.checkSelfPermission(this, permission);
      if (check != PackageManager.PERMISSION_GRANTED) {
        missingPermissions.add(permission);
      }
    }
    if (missingPermissions.isEmpty()) {
      permissionsGranted = true;
      pendingLaunch = false;
      // Waits 1500 ms when AppContext.takeFirstRun() is true and 500 ms otherwise.
      int delay = AppContext.takeFirstRun() ? 1500 : 500;
      handler.sendEmptyMessageDelayed(1, delay);
    } else {
      ActivityCompat.requestPermissions(this,
          missingPermissions.toArray(new String[missingPermissions.size()]),
          110);
    }
  }

  // what 1: leave the launcher (or show the ad), what 2: ad countdown tick
  @SuppressLint("HandlerLeak")
  private Handler handler = new Handler() {
    @Override public void handleMessage(Message msg) {
      switch (msg.what) {
        case 1: {
          // Message 1 can be sent more than once, for example from the permission result and again
          // from onResumeAgain. Only the first one that runs while resumed gets past this check.
          if (launched) {
            return;
          }
          // launched stays false on this path, so the launch that onResumeAgain resends can still
          // go through.
          if (!resumed) {
            pendingLaunch = true;
            return;
          }

          launched = true;
          boolean showAd = false;
          // An ad is tried only when there is no version upgrade, the ad status is 1, a cached ad
          // is picked, and showAd accepts it. Any failure among these goes straight to launchNext.
          if (!AppContext.isVersionUpgraded()) {
            int adType = AdCache.getAdStatus();
            if (adType == 1) {
              AdImage adImage = AdCache.pickRandomAd();
              if (adImage != null) {
                showAd = showAd(adImage);
              }
            }
          }
          if (!showAd) {
            launchNext(null);
          }
        }
        break;

        case 2: {
          // Example: showAd sets 3000 ms, and the first tick, 300 ms later, shows 3 and leaves
          // 2000. The next ticks, one second apart, show 2 and then 1. The fourth tick finds 0
          // seconds and ends the countdown, about 3.3 s after the ad appears.
          int seconds = countdownMillis / 1000;
          if (seconds > 0) {
            countdownMillis -= 1000;
            skipButton.setText(getString(R.string.launcher_skip_text_format, seconds));
            handler.sendEmptyMessageDelayed(2, 1000);
          } else {
            // Clearing the click listener removes the one RxView set on the skip button, so taps
            // on it no longer call launchNext.
            skipButton.setOnClickListener(null);
            skipButton.setText(R.string.skip);

            // If paused, the skip is remembered, and onResumeAgain calls launchNext.
            if (!resumed) {
              pendingSkip = true;
              return;
            }
            launchNext(null);
          }
        }
      }
    }
  };

  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (110 == requestCode) {
      missingPermissions.clear();
      // The missing list is rebuilt from this result, pairing permissions[i] with
      // grantResults[i]. An empty result, as from a cancelled request, is checked again here.
      if (grantResults.length == 0) {
        for (String permission : requiredPermissions) {
          if (ActivityCompat.checkSelfPermission(this, permission)
              != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(permission);
          }
        }
      }
      // Only a denied result is added to missingPermissions, using the permission name at the same
      // index.
      for (int i = 0; i < grantResults.length; ++i) {
        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
          missingPermissions.add(permissions[i]);
        }
      }
      // phone state is not required to continue
      for (int i = missingPermissions.size() - 1; i >= 0; i--) {
        if (TextUtils.equals(missingPermissions.get(i), Manifest.permission.READ_PHONE_STATE)) {
          missingPermissions.remove(i);
        }
      }
      // When nothing required is missing, this follows the same path as requestPermissions: it
      // marks the permissions as granted and schedules message 1.
      if (missingPermissions.isEmpty()) {
        permissionsGranted = true;
        pendingLaunch = false;
        int delay = AppContext.takeFirstRun() ? 1500 : 500;
        handler.sendEmptyMessageDelayed(1, delay);
      } else {
        showPermissionsDialog();
      }
    }
  }

  /**
   * Builds the message from a prompt containing the app label. Only a missing
   * READ_EXTERNAL_STORAGE appends the storage text, so a missing WRITE_EXTERNAL_STORAGE adds
   * nothing. With both missing, the text is added once.
   */
  private void showPermissionsDialog() {
    CharSequence appLabel = AppContext.getAppLabel();
    String premissionPrompt = getString(R.string.permissions_prompt_message_format, appLabel);
    StringBuilder contentBuilder = new StringBuilder(premissionPrompt);
    for (String permission : missingPermissions) {
      switch (permission) {
        case Manifest.permission.READ_EXTERNAL_STORAGE:
          contentBuilder.append(getString(R.string.storage_permission));
          break;
      }
    }

    // The dialog can't be cancelled, so the user has to choose. The confirm listener opens app
    // settings, and the cancel listener finishes the launcher.
    ConfirmDialog dialog = ConfirmDialog.newInstance(getString(R.string.permissions),
        contentBuilder.toString(),
        Gravity.START,
        getString(R.string.exit),
        getString(R.string.goto_set)).setDialogCancelable(false)
        .setOkListener(getPositiveListener())
        .setCancelListener(getNegativeListener());
    getSupportFragmentManager().beginTransaction().add(dialog, "show_premissions_prompt_dialog").commit();
  }

  private ConfirmDialog.ConfirmListener getPositiveListener() {
    if (positiveListener == null) {
      positiveListener = new ConfirmDialog.ConfirmListener() {
        @Override public void onConfirm() {
          openAppSettings();
        }
      };
    }
    return positiveListener;
  }

  private ConfirmDialog.CancelListener getNegativeListener() {
    if (negativeListener == null) {
      negativeListener = new ConfirmDialog.CancelListener() {
        @Override public void onCancel() {
          LauncherActivity.this.finish();
        }
      };
    }
    return negativeListener;
  }

  /**
   * Opens this app's system details page and closes the launcher, so the app must be started again
   * after the permissions change.
   */
  private void openAppSettings() {
    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    intent.setData(Uri.parse("package:" + getPackageName()));
    startActivity(intent);
    finish();
  }

  /**
   * SdkConfig.init runs on every exit path. After a version upgrade the guide opens and any ad is
   * ignored. Otherwise the main screen opens first, so an ad target started after it sits on top
   * of it. Ad type 1 opens a game detail screen and type 2 opens a web page, each only when its id
   * or URL is non-empty; other types open nothing extra.
   */
  private void launchNext(AdImage adImage) {
    SdkConfig.init();
    if (AppContext.isVersionUpgraded()) {
      openActivity(GuideActivity.class);
    } else {
      openActivity(MainActivity.class);
      if (adImage != null) {
        switch (adImage.getType()) {
          case 1:
            if (!TextUtils.isEmpty(adImage.getGameId())) {
              GameDetailLauncher starter =
                  new GameDetailLauncher.Builder(this).withGameId(adImage.getGameId()).build();
              starter.launch();
            }
            break;

          case 2:
            if (!TextUtils.isEmpty(adImage.getTargetUrl())) {
              WebLauncher starter = new WebLauncher.Builder(this).setWebInfo(new WebInfo(null, adImage.getTargetUrl())).build();
              starter.launch();
            }
            break;
        }
      }
    }
    finish();
  }

  /**
   * Without an image URL this returns false, and the caller launches right away. Otherwise, taps
   * on the ad pass the ad on for types 1 and 2 only, the image loads with a 300 ms cross-fade, the
   * skip button appears, and the first countdown tick is sent after 300 ms.
   */
  private boolean showAd(AdImage adImage) {
    if (TextUtils.isEmpty(adImage.getImageUrl())) {
      return false;
    }
    RxView.clicks(this.adImage).throttleFirst(500L, TimeUnit.MILLISECONDS).subscribe(new NoOpObserver<Object>() {
      @Override public void onNext(Object item) {
        switch (adImage.getType()) {
          case 1:
          case 2:
            launchNext(adImage);
            break;
        }
      }
    });
    RequestManager requestManager = Glide.with(this);
    RequestBuilder<Drawable> requestBuilder = requestManager.asDrawable();
    requestBuilder.load(adImage.getImageUrl())
        .transition(DrawableTransitionOptions.withCrossFade(300))
        .into(this.adImage);
    countdownMillis = 3000;
    skipButton.setVisibility(View.VISIBLE);
    handler.sendEmptyMessageDelayed(2, 300);
    return true;
  }

  @Override protected void onDestroy() {
    // Dropping every pending message stops a delayed launch or countdown tick from running after
    // the activity is destroyed.
    handler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }

  /**
   * Back is swallowed, so the splash can only be left through the launch flow or the permission
   * dialog.
   */
  @Override
  public void onBackPressed() {
  }
}
