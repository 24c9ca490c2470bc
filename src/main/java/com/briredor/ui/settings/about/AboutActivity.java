/*
 * Screen that shows the app's version name and version code taken from AppContext, with the
 * toolbar's navigation icon closing it.
 */
package com.briredor.ui.settings.about;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.jakewharton.rxbinding2.support.v7.widget.RxToolbar;
import com.briredor.R;
import com.briredor.app.AppContext;
import com.briredor.rx.NoOpObserver;
import com.briredor.ui.BaseActivity;

public class AboutActivity extends BaseActivity {

    private Toolbar toolbar;
    private TextView versionText;
    private TextView versionCodeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        toolbar = this.findViewById(R.id.toolbar);
        versionText = this.findViewById(R.id.version);
        versionCodeText = this.findViewById(R.id.version_code);

        RxToolbar.navigationClicks(toolbar)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object obj) {
                        onResumeAgain();
                        finish();
                    }
                });

        versionText.setText(AppContext.getVersionName());
        // The code is turned into a String first because TextView.setText with an int would look
        // it up as a string resource id.
        versionCodeText.setText(String.valueOf(AppContext.getVersionCode()));
    }
}
