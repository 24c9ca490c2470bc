/*
 * Shows a bundled HTML page about the app in the shared web screen and, on its first resume, sends
 * an acknowledgement request to the server. onCreate puts the page details on the launching intent
 * before the base class is created. onFirstResume then starts the request, and the result goes
 * through ResultDispatcher. A success is announced to other components through an EventBus event.
 */
package com.briredor.ui.task.understand;

import android.content.Intent;
import android.os.Bundle;

import com.briredor.R;
import com.briredor.api.ResultCallback;
import com.briredor.api.ResultDispatcher;
import com.briredor.api.result.BaseResult;
import com.briredor.api.service.TaskApi;
import com.briredor.event.UnderstandAppEvent;
import com.briredor.ui.web.WebActivity;
import com.briredor.ui.web.WebInfo;

import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import org.greenrobot.eventbus.EventBus;

public class UnderstandAppActivity extends WebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The page is a local asset, so its content does not depend on the network; only the
        // acknowledgement request does.
        WebInfo webInfo = new WebInfo(getString(R.string.understand_app), "file:///android_asset/html/understand_app.html");
        Intent intent = getIntent();
        intent.putExtra("web_info", webInfo);
        intent.putExtra("show_menu", false);
        // The extras are written to the activity's own intent before super.onCreate runs, so
        // anything the base class reads from getIntent during creation already sees this page and
        // the hidden menu.
        setIntent(intent);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onFirstResume() {
        super.onFirstResume();
        // Runs after the base class's first-resume work, and only on the first resume, so the
        // acknowledgement is sent once per activity instance.
        copyUrl();
    }

    /**
     * The request is bound to DESTROY. A failure is only logged, so no UnderstandAppEvent is
     * posted and nothing is shown to the user.
     */
    private void copyUrl() {
        // The response is moved to the main thread because the error branch of
        // handleAcknowledgeResult changes the title.
        TaskApi.acknowledgeKnow()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new DisposableSubscriber<BaseResult>() {
                    @Override
                    public void onNext(BaseResult result) {
                        handleAcknowledgeResult(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Only a dispatched success posts UnderstandAppEvent. An error puts the server message in the
     * title instead.
     */
    private void handleAcknowledgeResult(BaseResult result) {
        ResultDispatcher.dispatch(result, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                EventBus.getDefault().post(new UnderstandAppEvent());
            }

            @Override
            public void onError(int code, String message) {
                showTitle(message);
            }
        });
    }
}
