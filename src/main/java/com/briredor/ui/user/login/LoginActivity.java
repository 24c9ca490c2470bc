/*
 * Hosts the login fragments in R.id.content_container and switches them on EventBus events.
 * AccountLoginEvent brings back the account form, SmsLoginEvent shows the SMS form, and IdEvent,
 * posted after a successful login, closes the activity. The "account" extra set by LoginNavigator
 * is kept in a field and passed to each new account form. Registration with EventBus lasts from
 * onCreate to onDestroy.
 */
package com.briredor.ui.user.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.briredor.R;
import com.briredor.rx.NoOpObserver;
import com.briredor.event.AccountLoginEvent;
import com.briredor.event.IdEvent;
import com.briredor.event.SmsLoginEvent;
import com.briredor.ui.BaseActivity;

import org.greenrobot.eventbus.ThreadMode;
import com.jakewharton.rxbinding2.support.v7.widget.RxToolbar;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LoginActivity extends BaseActivity {
    private Toolbar toolbar;

    private String account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The prefill account comes from the launching intent and may be null.
        account = getIntent().getStringExtra("account");

        toolbar = findViewById(R.id.toolbar);

        RxToolbar.navigationClicks(toolbar)
            .subscribe(new NoOpObserver<Object>() {
                @Override
                public void onNext(Object value) {
                    onResumeAgain();
                    finish();
                }
            });


        // On recreation the fragment manager restores the previous fragment, so a fragment is
        // added only on first creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_container, AccountLoginFragment.newInstance(account))
                .commitAllowingStateLoss();
        }

        EventBus.getDefault().register(this);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest launch. A new account form with the
        // new account then replaces the current fragment.
        setIntent(intent);

        account = intent.getStringExtra("account");

        getSupportFragmentManager().beginTransaction()
            .replace(R.id.content_container, AccountLoginFragment.newInstance(account))
            .commitAllowingStateLoss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountLoginEvent(AccountLoginEvent event) {
        // Uses the account from the latest intent, so returning from SMS login keeps the prefill.
        getSupportFragmentManager().beginTransaction()
            .replace(R.id.content_container, AccountLoginFragment.newInstance(account))
            .commit();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSMSLoginEvent(SmsLoginEvent event) {
        // The SMS form comes from SmsLoginFragment.postFirstLoad().
        getSupportFragmentManager().beginTransaction()
            .replace(R.id.content_container, SmsLoginFragment.postFirstLoad())
            .commit();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccessEvent(IdEvent event) {
        // The password carried by IdEvent is not read here; its arrival alone closes the screen.
        finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
