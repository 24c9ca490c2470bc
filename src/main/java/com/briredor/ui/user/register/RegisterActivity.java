/*
 * Hosts the two sign-up forms in one container and swaps between them when either fragment posts a
 * switch event on EventBus. The phone form is added only on first creation; after a restore, the
 * fragment manager brings back whichever form was showing.
 */
package com.briredor.ui.user.register;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.briredor.R;
import com.briredor.event.MobileRegisterEvent;
import com.briredor.event.UserNameRegisterEvent;
import com.briredor.ui.BaseActivity;
import com.briredor.rx.NoOpObserver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.jakewharton.rxbinding2.support.v7.widget.RxToolbar;

public class RegisterActivity extends BaseActivity {

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        toolbar = findViewById(R.id.toolbar);

        // Toolbar navigation click closes the screen
        RxToolbar.navigationClicks(toolbar).subscribe(new NoOpObserver<Object>() {
            @Override
            public void onNext(Object value) {
                onResumeAgain();
                finish();
            }
        });

        // Skipped on restore so the restored fragment is not replaced by a fresh phone form.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_container, MobileRegisterFragment.postFirstLoad()).commitAllowingStateLoss();
        }
        // Registration here is paired with unregister in onDestroy, so both subscriber methods
        // below receive events for the activity's whole lifetime.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMobileRegisterEvent(MobileRegisterEvent event) {
        // commitNow applies the replacement synchronously, which is allowed because
        // ThreadMode.MAIN runs this handler on the main thread.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_container, MobileRegisterFragment.postFirstLoad()).commitNow();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserNameRegisterEvent(UserNameRegisterEvent event) {
        getSupportFragmentManager().beginTransaction().replace(R.id.content_container, UsernameRegisterFragment.postFirstLoad()).commitNow();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
