package com.briredor.ui.task.understand;

import android.content.Intent;
import android.os.Bundle;

import com.briredor.R;
import com.briredor.api.ResultCallback;
import com.briredor.api.ResultDispatcher;
import com.briredor.api.result.BaseResult;
import com.briredor.api.service.TaskApi;
import com.briredor.event.TaskCompletedEvent;
import com.briredor.ui.web.WebActivity;
import com.briredor.ui.web.WebInfo;

import org.greenrobot.eventbus.c_2;

/**
 * Shows the bundled understand_app page in the web screen and reports the task as acknowledged on
 * first resume.
 */
public class UnderstandAppActivity extends WebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are put on the intent before super.onCreate, so they are already there when
        // WebActivity starts. setIntent keeps the changed intent for later getIntent calls.
        WebInfo webInfo = new WebInfo(getString(R.string.understand_app), "file:///android_asset/html/understand_app.html");
        Intent intent = getIntent();
        intent.putExtra("web_info", webInfo);
        intent.putExtra("show_menu", false);
        setIntent(intent);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onFirstResume() {
        super.onFirstResume();
        // The acknowledgement is sent from onFirstResume rather than from onCreate.
        copyUrl();
    }

    /**
     * The request is bound to DESTROY. A failure is only logged, so no TaskCompletedEvent is
     * posted and nothing is shown to the user.
     */
    private void copyUrl() {
        TaskApi.acknowledgeKnow()
                .a(a.a.a.b.a_2.a())
                .a(bindUntilEvent(com.c.a.a.a_2.DESTROY))
                .a(new a.a.k.a_2<BaseResult>() {
                    @Override
                    public void b_(BaseResult result) {
                        handleAcknowledgeResult(result);
                    }

                    @Override
                    public void a(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void h_() {
                    }
                });
    }

    /**
     * Only a dispatched success posts TaskCompletedEvent. An error puts the server message in the
     * title instead.
     */
    private void handleAcknowledgeResult(BaseResult result) {
        ResultDispatcher.dispatch(result, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                c_2.a().c(new TaskCompletedEvent());
            }

            @Override
            public void onError(int code, String message) {
                showTitle(message);
            }
        });
    }
}
