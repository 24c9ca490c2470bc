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
import org.greenrobot.eventbus.c_2;
import org.greenrobot.eventbus.m;

/**
 * Shows account or SMS login in one container and closes once an IdEvent arrives. An IdEvent is
 * posted after a successful login.
 */
public class LoginActivity extends BaseActivity {
    private Toolbar toolbar;

    private String account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        account = getIntent().getStringExtra("account");

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        com.a.a.b.a.a.a_2.b(toolbar)
            .c(new NoOpObserver<Object>() {
                @Override
                public void a_(Object value) {
                    onResumeAgain();
                    finish();
                }
            });


        // The fragment is added only on first creation. After recreation the fragment manager
        // already holds the restored one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().a()
                .b(R.id.content_container, AccountLoginFragment.newInstance(account))
                .e();
        }

        // Paired with the matching call in onDestroy. The handlers below only run between the two
        // calls.
        c_2.a().a(this);
    }


    /**
     * A new intent brings a new "account" extra. setIntent keeps getIntent() consistent with the
     * fragment built from that extra.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        account = intent.getStringExtra("account");

        getSupportFragmentManager().a()
            .b(R.id.content_container, AccountLoginFragment.newInstance(account))
            .e();
    }

    /**
     * The account fragment is rebuilt from the account in the latest intent, not from whatever was
     * typed before switching.
     */
    @m(a = ThreadMode.MAIN)
    public void onAccountLoginEvent(AccountLoginEvent event) {
        getSupportFragmentManager().a()
            .b(R.id.content_container, AccountLoginFragment.newInstance(account))
            .d();
    }

    @m(a = ThreadMode.MAIN)
    public void onSMSLoginEvent(SmsLoginEvent event) {
        getSupportFragmentManager().a()
            .b(R.id.content_container, SmsLoginFragment.newInstance())
            .d();
    }

    @m(a = ThreadMode.MAIN)
    public void onLoginSuccessEvent(IdEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        c_2.a().b(this);
        super.onDestroy();
    }
}
