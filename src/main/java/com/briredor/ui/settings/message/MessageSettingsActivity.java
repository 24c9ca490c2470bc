/*
 * Screen with a single switch that mirrors and changes whether push messages are received. The
 * switch is first set from PushManager.isPushReceiving, and only later user toggles are written
 * back through PushManager.setPushEnabled.
 */
package com.briredor.ui.settings.message;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.jakewharton.rxbinding2.support.v7.widget.RxToolbar;
import com.jakewharton.rxbinding2.widget.RxCompoundButton;
import com.kyleduo.switchbutton.SwitchButton;
import com.briredor.R;
import com.briredor.app.PushManager;
import com.briredor.rx.NoOpObserver;
import com.briredor.ui.BaseActivity;

public class MessageSettingsActivity extends BaseActivity {

    private Toolbar toolbar;
    private SwitchButton pushSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_message_settings);

        toolbar = this.findViewById(R.id.toolbar);
        pushSwitch = this.findViewById(R.id.receive_push_message_switch);

        RxToolbar.navigationClicks(toolbar)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object obj) {
                        onResumeAgain();
                        finish();
                    }
                });

        // Set before the change stream is subscribed, so this initial state is never echoed back
        // to PushManager.
        pushSwitch.setCheckedImmediately(PushManager.isPushReceiving());

        RxCompoundButton.checkedChanges(pushSwitch)
                .skipInitialValue()
                .subscribe(new NoOpObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean checked) {
                        onPushSwitched(checked);
                    }
                });
    }

    private void onPushSwitched(boolean checked) {
        PushManager.setPushEnabled(checked);
    }
}
