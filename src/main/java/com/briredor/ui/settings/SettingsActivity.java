/*
 * Settings screen that routes four throttled buttons either to sub-screens or to a cache clear,
 * and shows the current cache size on the clear-cache button. The size is read off the main thread
 * when the screen is created and read again after each clear. Results come back on the main
 * thread, where the cacheSize field and the button's info text are updated. Both background tasks
 * are held in one CompositeDisposable that onDestroy clears.
 */
package com.briredor.ui.settings;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;

import com.jakewharton.rxbinding2.support.v7.widget.RxToolbar;
import com.jakewharton.rxbinding2.view.RxView;
import com.briredor.R;
import com.briredor.app.CacheUtils;
import com.briredor.rx.NoOpObserver;
import com.briredor.ui.BaseActivity;
import com.briredor.ui.customservice.CustomServiceCenterActivity;
import com.briredor.ui.settings.about.AboutActivity;
import com.briredor.ui.settings.message.MessageSettingsActivity;
import com.briredor.widget.InfoButton;

import java.util.concurrent.TimeUnit;

public class SettingsActivity extends BaseActivity {

    private Toolbar toolbar;
    private InfoButton messageSettingsButton;
    private InfoButton clearCacheButton;
    private InfoButton feedbackButton;
    private InfoButton aboutButton;

    /**
     * Cache size as last shown, in the units produced by showCacheSize. It stays -1 until the
     * first load succeeds, and clearCache does nothing while it is zero or below.
     */
    private float cacheSize = -1;

    /**
     * Holds the two background cache tasks so onDestroy can drop them together; the click
     * subscriptions are not added here.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        toolbar = this.findViewById(R.id.toolbar);
        messageSettingsButton = findViewById(R.id.message_settings);
        clearCacheButton = findViewById(R.id.clear_cache);
        feedbackButton = findViewById(R.id.feedback);
        aboutButton = findViewById(R.id.about);

        RxToolbar.navigationClicks(toolbar)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object obj) {
                        onResumeAgain();
                        finish();
                    }
                });

        // throttleFirst passes only the first click in each 500 ms window, so a quick double tap
        // opens the message settings once. The same throttle guards the other three buttons.
        RxView.clicks(messageSettingsButton)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object obj) {
                        openMessageSettings();
                    }
                });

        RxView.clicks(clearCacheButton)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object obj) {
                        clearCache();
                    }
                });

        RxView.clicks(feedbackButton)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object obj) {
                        openFeedback();
                    }
                });

        RxView.clicks(aboutButton)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object obj) {
                        openAbout();
                    }
                });

        // Started last, after clearCacheButton is bound, because the result callback writes into
        // that button.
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

    /**
     * Reads the cache size on an io thread and delivers it on the main thread. On failure the
     * stack trace is printed and the button keeps whatever info it had.
     */
    private void loadCacheSize() {
        disposables.add(Observable.create(new ObservableOnSubscribe<Long>() {
            @Override
            public void subscribe(ObservableEmitter<Long> emitter) throws Exception {
                // Either the size or the exception goes to the emitter, and onComplete() is called
                // afterwards in both cases.
                try {
                    emitter.onNext(CacheUtils.getCacheSize());
                } catch (Exception e) {
                    emitter.onError(e);
                }
                emitter.onComplete();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeWith(new DisposableObserver<Long>() {

            @Override
            public void onComplete() {}

            @Override
            public void onNext(Long size) {
                showCacheSize(size);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            private void showCacheSize(Long size) {
                // Divides the Long by 1024 twice as a float, so 5242880 becomes 5.0 and 524288
                // becomes 0.5. A size of 0 gives 0.0, which later makes clearCache return early.
                cacheSize = size * 1F / 1024 / 1024;

                // The float is passed as the format argument, and the formatted string is parsed
                // as HTML before it becomes the button's info text.
                String cacheSizeFormat = getString(R.string.cache_size_format, cacheSize);
                clearCacheButton.setInfo(Html.fromHtml(cacheSizeFormat));
            }
        }));
    }

    /**
     * Runs only once a positive size has been shown. This also covers the window before the first
     * load finishes, because cacheSize is -1 until then.
     */
    private void clearCache() {
        if (cacheSize <= 0) {
            return;
        }

        // The waiting indicator is dismissed on both outcomes: in showCacheSize on success and in
        // onError on failure.
        showWaiting(R.string.clearing_cache);

        disposables.add(Observable.create(new ObservableOnSubscribe<Long>() {
            @Override
            public void subscribe(ObservableEmitter<Long> emitter) throws Exception {
                try {
                    // Clearing and re-measuring happen in the same background task, so the size
                    // shown afterwards is the one measured after the clear.
                    CacheUtils.clearCache();
                    emitter.onNext(CacheUtils.getCacheSize());
                } catch (Exception e) {
                    emitter.onError(e);
                }
                emitter.onComplete();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeWith(new DisposableObserver<Long>() {

            @Override
            public void onComplete() {}

            @Override
            public void onNext(Long size) {
                showCacheSize(size);
            }

            @Override
            public void onError(Throwable e) {
                dismissWaiting();

                e.printStackTrace();
            }

            private void showCacheSize(Long size) {
                dismissWaiting();

                cacheSize = size * 1F / 1024 / 1024;

                String cacheSizeFormat = getString(R.string.cache_size_format, cacheSize);
                clearCacheButton.setInfo(Html.fromHtml(cacheSizeFormat));

                // The toast appears only on the success path.
                showShortToast(R.string.cache_cleared);
            }
        }));
    }

    @Override
    protected void onDestroy() {
        // Clearing disposes any cache task still running, so its callbacks won't touch this
        // activity's views after destruction.
        disposables.clear();
        super.onDestroy();
    }
}
