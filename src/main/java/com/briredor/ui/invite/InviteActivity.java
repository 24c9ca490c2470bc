/*
 * Shows the user's invite income and invite count and lets them share an invite link. The data is
 * fetched once, on the first resume: loadInviteData runs the request on the main thread, and
 * handleResult passes it through ResultDispatcher to showInvite or to an error toast. The invite
 * button builds a web link carrying the member id and opens a share panel limited to WeChat,
 * WeChat Moments, QQ and Qzone. onActivityResult hands results back to the share SDK so that its
 * callbacks can complete.
 */
package com.briredor.ui.invite;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.jakewharton.rxbinding2.support.v7.widget.RxToolbar;
import com.jakewharton.rxbinding2.view.RxView;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.briredor.R;
import com.briredor.api.ApiUrls;
import com.briredor.api.ResultCallback;
import com.briredor.api.ResultDispatcher;
import com.briredor.api.result.BaseResult;
import com.briredor.api.service.UserApi;
import com.briredor.app.UserManager;
import com.briredor.bean.InviteData;
import com.briredor.rx.NoOpObserver;
import com.briredor.ui.BaseActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import java.util.concurrent.TimeUnit;

public class InviteActivity extends BaseActivity {

  private Toolbar toolbar;
  private TextView incomeView;
  private TextView countView;
  private View inviteButton;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_invite);
    toolbar = (Toolbar)findViewById(R.id.toolbar);
    incomeView = (TextView)findViewById(R.id.invite_income);
    countView = (TextView)findViewById(R.id.invite_count);
    inviteButton = findViewById(R.id.invite);
    RxToolbar.navigationClicks(toolbar).subscribe(new NoOpObserver<Object>() {
      @Override public void onNext(Object item) {
        // Disposing first stops any later navigation clicks from reaching finish again.
        dispose();
        finish();
      }
    });
    // Only the first tap in any 500 ms window opens the share panel, so a double tap won't open it
    // twice.
    RxView.clicks(inviteButton).throttleFirst(500L, TimeUnit.MILLISECONDS).subscribe(new NoOpObserver<Object>() {
      @Override public void onNext(Object item) {
        share();
      }
    });
  }

  @Override protected void onFirstResume() {
    super.onFirstResume();
    loadInviteData();
  }

  private void loadInviteData() {
    // retry(2) resubscribes after an error up to two more times, so there are at most three
    // attempts before onError. observeOn moves the result to the main thread because it updates
    // views. bindUntilEvent ends the stream when the activity is destroyed, so no late result
    // touches dead views.
    UserApi.getInviteData()
        .retry(2L)
        .observeOn(AndroidSchedulers.mainThread())
        .compose(bindUntilEvent(ActivityEvent.DESTROY))
        .subscribe(new DisposableSubscriber<BaseResult<InviteData>>() {
          @Override public void onNext(BaseResult<InviteData> result) {
            handleResult(result);
          }

          @Override public void onError(Throwable e) {
            // Once retries run out the error is only printed, and both views keep whatever text
            // the layout gave them.
            e.printStackTrace();
          }

          @Override public void onComplete() {
          }
        });
  }

  private void handleResult(BaseResult<InviteData> result) {
    // ResultDispatcher decides whether the result counts as success or error. A success with null
    // data leaves the views unchanged, and an error shows the server message as a short toast.
    ResultDispatcher.dispatch(result, new ResultCallback<InviteData>() {
      @Override public void onSuccess(InviteData data) {
        if (data != null) {
          showInvite(data);
        }
      }

      @Override public void onError(int code, String msg) {
        showShortToast(msg);
      }
    });
  }

  private void showInvite(InviteData data) {
    incomeView.setText(data.getInviteIncome());
    countView.setText(data.getInviteCount());
  }

  private void share() {
    UMImage image =
        new UMImage(this, R.mipmap.ic_launcher);
    // When no one is logged in, the member_id parameter is sent with no value. Logged in as member
    // 42, the link becomes gameTopUrl + "?member_id=42&os_type=1".
    String memberId = "";
    if (UserManager.isLoggedIn()) {
      memberId = UserManager.getCurrentUser().getMemberId();
    }
    UMWeb web = new UMWeb(ApiUrls.gameTopUrl + "?member_id=" + memberId + "&os_type=1");
    web.setTitle(getString(R.string.share_invite_title));
    web.setDescription(getString(R.string.share_invite_description));
    web.setThumb(image);
    // Only a successful share gets a response, a success toast; start, error and cancel callbacks
    // are left empty.
    new ShareAction(this).withMedia(web)
        .setDisplayList(SHARE_MEDIA.WEIXIN,
            SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.QQ,
            SHARE_MEDIA.QZONE)
        .setCallback(new UMShareListener() {
          @Override public void onStart(SHARE_MEDIA share_media) {

          }

          @Override public void onResult(SHARE_MEDIA share_media) {
            showShortToast(R.string.share_success);
          }

          @Override public void onError(SHARE_MEDIA share_media, Throwable throwable) {

          }

          @Override public void onCancel(SHARE_MEDIA share_media) {

          }
        })
        .open();
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Results returned to this activity from the share targets reach the share SDK only through
    // this forwarding call.
    UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
  }
}
