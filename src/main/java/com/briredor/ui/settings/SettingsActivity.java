package com.briredor.ui.settings;

import a.a.n;
import a.a.o;
import a.a.p;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;

import com.briredor.R;
import com.briredor.app.CacheUtils;
import com.briredor.rx.NoOpObserver;
import com.briredor.ui.BaseActivity;
import com.briredor.ui.customservice.CustomServiceCenterActivity;
import com.briredor.ui.settings.about.AboutActivity;
import com.briredor.ui.settings.message.MessageSettingsActivity;
import com.briredor.widget.InfoButton;

import java.util.concurrent.TimeUnit;

/**
 * Settings screen. The clear-cache row shows the cache size in MB, loaded when the screen opens
 * and read again after clearing.
 */
public class SettingsActivity extends BaseActivity {

    private Toolbar toolbar;
    private InfoButton messageSettingsButton;
    private InfoButton clearCacheButton;
    private InfoButton feedbackButton;
    private InfoButton aboutButton;

    /**
     * Cache size in MB. It stays -1 until the first load delivers, so clearCache does nothing
     * before then.
     */
    private float cacheSize = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        toolbar = this.findViewById(R.id.toolbar);
        messageSettingsButton = findViewById(R.id.message_settings);
        clearCacheButton = findViewById(R.id.clear_cache);
        feedbackButton = findViewById(R.id.feedback);
        aboutButton = findViewById(R.id.about);

        com.a.a.b.a.a.a_2.b(toolbar)
                .c(new NoOpObserver<Object>() {
                    @Override
                    public void a_(Object obj) {
                        onResumeAgain();
                        finish();
                    }
                });

        com.a.a.c.a_2.a(messageSettingsButton)
                .a(500, TimeUnit.MILLISECONDS)
                .c(new NoOpObserver<Object>() {
                    @Override
                    public void a_(Object obj) {
                        openMessageSettings();
                    }
                });

        com.a.a.c.a_2.a(clearCacheButton)
                .a(500, TimeUnit.MILLISECONDS)
                .c(new NoOpObserver<Object>() {
                    @Override
                    public void a_(Object obj) {
                        clearCache();
                    }
                });

        com.a.a.c.a_2.a(feedbackButton)
                .a(500, TimeUnit.MILLISECONDS)
                .c(new NoOpObserver<Object>() {
                    @Override
                    public void a_(Object obj) {
                        openFeedback();
                    }
                });

        com.a.a.c.a_2.a(aboutButton)
                .a(500, TimeUnit.MILLISECONDS)
                .c(new NoOpObserver<Object>() {
                    @Override
                    public void a_(Object obj) {
                        openAbout();
                    }
                });

        // Runs last, after clearCacheButton is bound, because the result is written into that
        // button.
        loadCacheSize();
    }

    private void openMessageSettings() {
        openActivity(MessageSettingsActivity.class);
    }

    private void openFeedback() {
        openActivity(CustomServiceCenterActivity.class);
    }

    private void openAbout() {
        openActivity(AboutActivity.class);
    }

    private void loadCacheSize() {
        n.a(new p<Long>() {
            @Override
            public void a(o<Long> emitter) throws Exception {
                // Either the size or the exception goes to the emitter, and c() is called
                // afterwards in both cases.
                try {
                    emitter.a(CacheUtils.getCacheSize());
                } catch (Exception e) {
                    emitter.a(e);
                }
                emitter.c();
            }
        })
        .b(a.a.i.a_2.b())
        .a(a.a.a.b.a_2.a())
        .c(new a.a.f.a_2<Long>() {

            @Override
            public void j_() {}

            @Override
            public void a_(Long size) {
                showCacheSize(size);
            }

            @Override
            public void a(Throwable e) {
                e.printStackTrace();
            }

            private void showCacheSize(Long size) {
                // The 1F makes the division floating point. For example, 1572864 bytes gives 1.5,
                // where long division would give 1.
                cacheSize = size * 1F / 1024 / 1024;

                String cacheSizeFormat = getString(R.string.cache_size_format, cacheSize);
                // The formatted string is parsed as HTML, so markup in the format resource styles
                // the number.
                clearCacheButton.setInfo(Html.fromHtml(cacheSizeFormat));
            }
        });
    }

    private void clearCache() {
        // Skips when the size is still unknown (-1) or already zero, so no waiting dialog appears
        // for nothing.
        if (cacheSize <= 0) {
            return;
        }

        showWaiting(R.string.clearing_cache);

        n.a(new p<Long>() {
            @Override
            public void a(o<Long> emitter) throws Exception {
                try {
                    CacheUtils.clearCache();
                    // Reads the size again after clearing, so the row shows what actually remains
                    // rather than assuming zero.
                    emitter.a(CacheUtils.getCacheSize());
                } catch (Exception e) {
                    emitter.a(e);
                }
                emitter.c();
            }
        })
        .b(a.a.i.a_2.b())
        .a(a.a.a.b.a_2.a())
        .c(new a.a.f.a_2<Long>() {

            @Override
            public void j_() {}

            @Override
            public void a_(Long size) {
                showCacheSize(size);
            }

            @Override
            public void a(Throwable e) {
                // The waiting dialog is dismissed on both the error path and the success path.
                // Only success shows the toast.
                dismissWaiting();

                e.printStackTrace();
            }

            private void showCacheSize(Long size) {
                dismissWaiting();

                cacheSize = size * 1F / 1024 / 1024;

                String cacheSizeFormat = getString(R.string.cache_size_format, cacheSize);
                clearCacheButton.setInfo(Html.fromHtml(cacheSizeFormat));

                showShortToast(R.string.cache_cleared);
            }
        });
    }
}
