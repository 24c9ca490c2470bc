/*
 * Shows one game's detail screen in one of two modes, taken from the detail_type extra: download
 * mode (1) or subscribe mode (2). The game comes either as a GameInfo in the intent or as an id
 * that is fetched later. onCreate checks the extras and restores saved state. bindGameInfo then
 * fills the header, tag list, three tab fragments and the action button, either at once or after
 * loadGameInfo succeeds. In download mode, a DownloadManager callback writes downloadState, which
 * drives both the button's look and what a tap does. In subscribe mode, the button sends an
 * appointment request and refreshes the shown count. EventBus registration lasts from the end of
 * onCreate to onDestroy.
 */
package com.briredor.ui.game.detail;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.jakewharton.rxbinding2.support.v7.widget.RxToolbar;
import com.jakewharton.rxbinding2.view.RxView;
import com.makeramen.roundedimageview.RoundedImageView;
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
import com.briredor.api.service.GameApi;
import com.briredor.api.service.HomeApi;
import com.briredor.app.UserManager;
import com.briredor.bean.GameInfo;
import com.briredor.bean.SubscribeNewGame;
import com.briredor.rx.NoOpObserver;
import com.briredor.download.DownloadDisposable;
import com.briredor.download.DownloadManager;
import com.briredor.download.DownloadTask;
import com.briredor.download.ProgressCallback;
import com.briredor.event.NameEvent;
import com.briredor.event.SubscribeNewGameEvent;
import com.briredor.event.TextEvent;
import com.briredor.ui.BaseActivity;
import com.briredor.ui.GameTagAdapter;
import com.briredor.ui.TabPagerAdapter;
import com.briredor.ui.game.detail.halloffame.HallOfFameFragment;
import com.briredor.ui.game.detail.summary.GameSummaryFragment;
import com.briredor.ui.game.detail.transaction.TransactionFragment;
import com.briredor.ui.user.login.LoginActivity;
import com.briredor.util.DensityUtils;
import com.briredor.widget.DownloadProgressButton;
import com.briredor.widget.SpacingItemDecoration;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subscribers.DisposableSubscriber;
import jp.wasabeef.glide.transformations.BlurTransformation;

public class GameDetailActivity extends BaseActivity {
    private ImageView backdropView;
    private Toolbar toolbar;
    private RoundedImageView iconView; // 游戏图标
    private TextView nameView; // 游戏名称
    private TextView firstTimeView; // 是否首次上架
    private TextView typeNameView; // 游戏分类名称
    private TextView contentView; // 游戏描述
    private RecyclerView tagListView; // 游戏标签列表
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private DownloadProgressButton downloadButton; // 下载按钮

    /**
     * Null until loaded when the screen is opened by id. The click handlers that dereference it
     * are attached inside bindGameInfo, so they exist only once it is set; onAppUninstalledEvent
     * checks it itself.
     */
    private GameInfo gameInfo;
    private String gameId;
    /**
     * 0 means the extra was missing and makes onCreate finish the activity; 1 selects download
     * mode and 2 subscribe mode.
     */
    private int detailType;

    /**
     * Each tab fragment is either taken back from the fragment manager after recreation or created
     * the first time bindGameInfo runs.
     */
    private GameSummaryFragment summaryFragment;
    private HallOfFameFragment hallOfFameFragment;
    private TransactionFragment transactionFragment;

    /**
     * Built from gameInfo in startDownload and rebuilt when the matching app is uninstalled.
     */
    private DownloadTask downloadTask;
    /**
     * Disposed to stop progress callbacks, both on destroy and before a replacement download is
     * created.
     */
    private DownloadDisposable downloadHandle;
    /**
     * Last state code reported by the download callback. It is read by both updateDownloadProgress
     * and handleDownloadAction, so the button label and the tap action stay in step.
     */
    private int downloadState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        detailType = getIntent().getIntExtra("detail_type", 0);
        gameInfo = getIntent().getParcelableExtra("game_info");
        gameId = getIntent().getStringExtra("game_id");
        // Closes at once when no mode was given, or when there is neither a game object nor an id
        // to load. For example, a GameDetailLauncher built without withGameInfo or withGameId
        // leaves detail_type at 0.
        if (detailType == 0 || (gameInfo == null && TextUtils.isEmpty(gameId))) {
            finish();
            return;
        }
        setContentView(R.layout.activity_game_detail);
        backdropView = findViewById(R.id.backdrop);
        toolbar = findViewById(R.id.toolbar);
        iconView = findViewById(R.id.icon);
        nameView = findViewById(R.id.name);
        firstTimeView = findViewById(R.id.today_first_time);
        typeNameView = findViewById(R.id.type_name);
        contentView = findViewById(R.id.content);
        tagListView = findViewById(R.id.tag_list);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.viewpager);
        downloadButton = findViewById(R.id.download);
        // The navigation icon calls onResumeAgain before finishing.
        RxToolbar.navigationClicks(toolbar).subscribe(new NoOpObserver<Object>() {
            @Override
            public void onNext(Object o) {
                onResumeAgain();
                finish();
            }
        });

        if (savedInstanceState != null) {
            // Only an id-based launch needs the saved copy. A launch with a GameInfo reads it
            // again from the intent extras, which survive recreation.
            if (!TextUtils.isEmpty(gameId)) {
                gameInfo = savedInstanceState.getParcelable("game_info");
            }

            // After recreation the fragment manager brings back the tab fragments itself. Keeping
            // those instances lets bindGameInfo skip creating second copies of the same tabs.
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    if (fragment instanceof GameSummaryFragment) {
                        summaryFragment = (GameSummaryFragment) fragment;
                    } else if (fragment instanceof HallOfFameFragment) {
                        hallOfFameFragment = (HallOfFameFragment) fragment;
                    } else if (fragment instanceof TransactionFragment) {
                        transactionFragment = (TransactionFragment) fragment;
                    }
                }
            }
        }
        // When opened by id on a fresh start, gameInfo is still null here, and binding waits for
        // loadGameInfo.
        if (gameInfo != null) {
            bindGameInfo(gameInfo);
        }
        // Registered only after the early-finish check, so an activity that closes for bad extras
        // never subscribes.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate: an id-based launch keeps its fetched info, so
        // rotation does not fetch it again.
        if (!TextUtils.isEmpty(gameId)) {
            outState.putParcelable("game_info", gameInfo);
        }
    }

    @Override
    protected void onFirstResume() {
        super.onFirstResume();
        // No request is made when the info came from the intent or from saved state.
        if (!TextUtils.isEmpty(gameId) && gameInfo == null) {
            loadGameInfo();
        }
    }

    private void loadGameInfo() {
        // The result is delivered on the main thread and dropped once the activity is destroyed. A
        // network failure only shows a toast, and the screen stays unbound.
        GameApi.getGameDetail(gameId)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new DisposableSubscriber<BaseResult<GameInfo>>() {
                    @Override
                    public void onNext(BaseResult<GameInfo> result) {
                        showGameResult(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        showShortToast(R.string.load_failed);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void showGameResult(BaseResult<GameInfo> result) {
        // ResultDispatcher chooses between the success and error paths. A successful result with a
        // null payload stores null and leaves the views unbound.
        ResultDispatcher.dispatch(result, new ResultCallback<GameInfo>() {
            @Override
            public void onSuccess(GameInfo data) {
                gameInfo = data;
                if (gameInfo != null) {
                    bindGameInfo(gameInfo);
                }
            }

            @Override
            public void onError(int code, String message) {
                showShortToast(message);
            }
        });
    }

    private void bindGameInfo(final GameInfo gameInfo) {
        // Title and share menu are set here rather than in onCreate, so an id-based launch shows
        // them only after loading.
        toolbar.setTitle(gameInfo.getGameName());
        toolbar.inflateMenu(R.menu.menu_game_detail);
        // The backdrop shows the game's advertising image blurred; the icon is loaded unchanged
        // into the rounded view.
        Glide.with(this)
                .asBitmap()
                .load(gameInfo.getGameAdvImage())
                .apply(RequestOptions.bitmapTransform(new BlurTransformation()))
                .into(backdropView);
        Glide.with(this)
                .asDrawable()
                .load(gameInfo.getIconUrl())
                .into(iconView);
        nameView.setText(gameInfo.getGameName());
        // The first-listing label is shown only when isFirst equals 1.
        firstTimeView.setVisibility(gameInfo.getIsFirst() == 1 ? View.VISIBLE : View.GONE);
        typeNameView.setText(gameInfo.getTypeName());
        if (detailType == 1) {
            // Download mode fills the format with three values: the APK size (or "0" when it is
            // empty), the description, and the shortened download count from formatDownloadCount.
            contentView.setText(getString(R.string.game_detail_content_format,
                    TextUtils.isEmpty(gameInfo.getApkSize()) ? "0" : gameInfo.getApkSize(),
                    gameInfo.getAppContent(), formatDownloadCount(gameInfo.getDownloadCount())));
        } else if (detailType == 2) {
            bindSubscribeContent();
        }
        // Tags flow across lines through FlexboxLayoutManager, with 5 dp of spacing applied on two
        // sides of each tag.
        tagListView.addItemDecoration(new SpacingItemDecoration(0,
                0, DensityUtils.dipToPx(5.0F), DensityUtils.dipToPx(5.0F)));
        tagListView.setLayoutManager(new FlexboxLayoutManager(this));
        tagListView.setAdapter(new GameTagAdapter(gameInfo.getTags()));
        // A tap within 500 ms of the previous one is dropped, so a double tap opens only one share
        // panel.
        RxToolbar.itemClicks(toolbar).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new NoOpObserver<MenuItem>() {
            @Override
            public void onNext(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.share) {
                    shareGame();
                }
            }
        });

        // Reuses restored fragments; new ones receive the current gameInfo field.
        if (summaryFragment == null) {
            summaryFragment = GameSummaryFragment.newInstance(this.gameInfo);
        }
        if (hallOfFameFragment == null) {
            hallOfFameFragment = HallOfFameFragment.newInstance(this.gameInfo);
        }
        if (transactionFragment == null) {
            // The transaction tab is keyed by id and prefers the launch id over the one inside the
            // info.
            transactionFragment = TransactionFragment.newInstance(TextUtils.isEmpty(gameId) ? this.gameInfo.getGameId() : gameId);
        }
        List<TabPagerAdapter.Tab> tabs = new ArrayList<>();
        tabs.add(new TabPagerAdapter.Tab(getString(R.string.summary), summaryFragment));
        tabs.add(new TabPagerAdapter.Tab(getString(R.string.hall_of_fame), hallOfFameFragment));
        tabs.add(new TabPagerAdapter.Tab(getString(R.string.transaction), transactionFragment));
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), tabs);
        // A limit equal to the tab count (3) keeps every page alive, so switching tabs never
        // rebuilds a fragment.
        viewPager.setOffscreenPageLimit(tabs.size());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        // In subscribe mode a tap does nothing once subscribe is set. Otherwise a logged-out user
        // is sent to LoginActivity, and the subscription is not made on return.
        RxView.clicks(downloadButton).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new NoOpObserver<Object>() {
            @Override
            public void onNext(Object o) {
                if (detailType == 1) {
                    handleDownloadAction();
                } else if (gameInfo.getSubscribe() == 0) {
                    if (UserManager.isLoggedIn()) {
                        subscribeGame();
                    } else {
                        openLogin();
                    }
                }
            }
        });
        // Download mode starts tracking download state at once. Subscribe mode turns the button
        // into a plain label: state 2, zero progress and a transparent second background, then the
        // subscribe text.
        if (detailType == 1) {
            startDownload();
        } else if (detailType == 2) {
            downloadButton.setState(2);
            downloadButton.setProgress(0);
            downloadButton.setBackgroundSecondColor(Color.TRANSPARENT);
            updateSubscribeButton();
        }
    }

    /**
     * Also called after a successful subscription to show the new count.
     */
    private void bindSubscribeContent() {
        contentView.setText(getString(R.string.game_subscribe_content_format,
                gameInfo.getAppContent(), formatSubscribeCount(gameInfo.getSubscribeCount())));
    }

    private void openLogin() {
        openActivity(LoginActivity.class);
    }

    /**
     * The count is scaled to ten-thousands (w) and hundred-millions (y), and DecimalFormat "0"
     * rounds away the fraction. Examples: 36000 gives w 3.6, shown as "4" with the ten-thousand
     * suffix. Exactly 10000 gives w 1.0, which is not greater than 1, so it is shown raw as
     * "10000". 300000000 gives y 3, shown as "3" with the hundred-million suffix.
     */
    private String formatDownloadCount(int downloads) {
        double w = downloads / 10000D;
        double y = w / 10000D;
        DecimalFormat df = new DecimalFormat("0");
        if (y > 1) {
            return df.format(y) + "亿次下载";
        } else if (w > 1) {
            return df.format(w) + "万次下载";
        } else {
            return downloads + "次下载";
        }
    }

    /**
     * Same scaling and thresholds as formatDownloadCount, with subscriber wording.
     */
    private String formatSubscribeCount(int subscribes) {
        double w = subscribes / 10000D;
        double y = w / 10000D;
        DecimalFormat df = new DecimalFormat("0");
        if (y > 1) {
            return df.format(y) + "亿人预约";
        } else if (w > 1) {
            return df.format(w) + "万人预约";
        } else {
            return subscribes + "人预约";
        }
    }

    /**
     * Only a subscribe value of 1 counts as subscribed; any other value shows the subscribe label.
     */
    private void updateSubscribeButton() {
        if (gameInfo.getSubscribe() == 1) {
            downloadButton.setCurrentText(getString(R.string.subscribed));
            downloadButton.setBackgroundColor(Color.parseColor("#EEEEEE"));
            downloadButton.setTextColor(Color.parseColor("#999999"));
        } else {
            downloadButton.setCurrentText(getString(R.string.subscribe));
            downloadButton.setBackgroundColor(Color.parseColor("#E62333"));
            downloadButton.setTextColor(Color.parseColor("#E62333"));
        }
    }

    /**
     * Codes 1, 2 and 5 all queue the task through addTask. Code 3 and any code without a case
     * ignore the tap. Code 9 only posts the package name in a NameEvent.
     */
    private void handleDownloadAction() {
        switch (downloadState) {
            case 1:
            case 2:
            case 5: { // 下载
                DownloadManager.addTask(downloadTask);
                break;
            }
            case 4: { // 暂停
                DownloadManager.pauseTask(downloadTask);
                break;
            }
            case 6: { // 安装
                DownloadManager.installApk(downloadTask);
                break;
            }
            case 9: { // 启动
                EventBus.getDefault().post(new NameEvent(gameInfo.getPackageName()));
                break;
            }
            default:
                break;
        }
    }

    /**
     * DownloadManager reports through the callback. Each report first stores the state and then
     * redraws, so a later tap acts on the state that was just drawn.
     */
    private void startDownload() {
        downloadTask = new DownloadTask(gameInfo);
        downloadHandle = DownloadManager.createDownload(downloadTask, new ProgressCallback() {
            @Override
            public void onStateChanged(int state, long downloadTotal, long fileSize) {
                downloadState = state;
                updateDownloadProgress(downloadTotal, fileSize);
            }
        });
    }

    /**
     * A percentage, computed by DownloadManager from bytes downloaded and file size, is shown only
     * in states 2 and 4; the other states show just a label. A code without a case leaves the
     * button as it was.
     */
    private void updateDownloadProgress(long downloadTotal, long fileSize) {
        switch (downloadState) {
            case 1: {
                downloadButton.setState(0);
                downloadButton.setCurrentText(getString(R.string.download));
                break;
            }
            case 2: {
                downloadButton.setProgressText("", DownloadManager.
                        getPercent(downloadTotal, fileSize));
                downloadButton.setState(2);
                downloadButton.setCurrentText(getString(R.string.download_continue));
                break;
            }
            case 3: {
                downloadButton.setState(2);
                downloadButton.setCurrentText(getString(R.string.wait));
                break;
            }
            case 4: {
                // 正在下载
                downloadButton.setState(1);
                downloadButton.setProgressText("", DownloadManager.
                        getPercent(downloadTotal, fileSize));
                break;
            }
            case 5: {
                downloadButton.setState(0);
                downloadButton.setCurrentText(getString(R.string.download_continue));
                break;
            }
            case 6: {
                // 下载完成
                downloadButton.setState(0);
                downloadButton.setCurrentText(getString(R.string.install));
                break;
            }
            case 9: {
                // 已安装
                downloadButton.setState(0);
                downloadButton.setCurrentText(getString(R.string.launch));
                break;
            }
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppUninstalledEvent(TextEvent event) {
        // The event can arrive before a game loaded by id is available, and only the download
        // mode tracks a download.
        if (gameInfo == null || detailType != 1) {
            return;
        }
        // The event text is compared with the game's package name. On a match the button is reset
        // to state 1 and a new task is created, so the screen offers a fresh download.
        if (TextUtils.equals(gameInfo.getPackageName(), event.getText())) {
            downloadState = 1;
            updateDownloadProgress(0, 0);
            // 回收下载任务
            if (downloadHandle != null && !downloadHandle.isDisposed()) {
                downloadHandle.dispose();
            }
            startDownload();
        }
    }

    private void subscribeGame() {
        // The request uses the id from gameInfo, not the launch id.
        HomeApi.appointGame(gameInfo.getGameId())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new DisposableSubscriber<BaseResult<SubscribeNewGame>>() {
                    @Override
                    public void onNext(BaseResult<SubscribeNewGame> result) {
                        handleSubscribeResult(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        showShortToast(R.string.load_failed);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void handleSubscribeResult(BaseResult<SubscribeNewGame> result) {
        ResultDispatcher.dispatch(result, new ResultCallback<SubscribeNewGame>() {
            @Override
            public void onSuccess(SubscribeNewGame data) {
                // The game is marked subscribed even when the payload is null. The count and
                // content line change only when there is a payload. The event then carries the
                // game id and the payload, which may be null.
                gameInfo.setSubscribe(1);
                if (data != null) {
                    gameInfo.setSubscribeCount(data.getSubscribeCount());
                    bindSubscribeContent();
                }
                updateSubscribeButton();
                EventBus.getDefault().post(new SubscribeNewGameEvent(gameInfo.getGameId(), data));
            }

            @Override
            public void onError(int code, String message) {
                // An empty error message produces no toast, unlike in showGameResult.
                if (!TextUtils.isEmpty(message)) {
                    showShortToast(message);
                }
            }
        });
    }

    private void shareGame() {
        UMImage image = new UMImage(this, gameInfo.getIconUrl());
        // A logged-out user shares with member id "1". The link is ApiUrls.gameUrl followed by the
        // member id and "-1".
        String memberId = "1"; // 默认id为1
        if (UserManager.isLoggedIn()) {
            memberId = UserManager.getCurrentUser().getMemberId();
        }
        UMWeb web = new UMWeb(ApiUrls.gameUrl + memberId + "-1");
        web.setTitle(gameInfo.getGameName());
        web.setDescription(gameInfo.getAppContent());
        web.setThumb(image);
        // Offers four platforms. Only a completed share is reported; errors and cancels are
        // ignored.
        new ShareAction(this)
                .withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                        SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        reportShare();
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                    }
                }).open();
    }

    private void reportShare() {
        // The response is ignored and a failure is only logged, so a lost report never reaches the
        // user.
        GameApi.getDayShare()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new DisposableSubscriber<BaseResult>() {
                    @Override
                    public void onNext(BaseResult baseResult) {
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the share SDK, which needs it to get callbacks back from the
        // platform apps.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Unregisters first, then disposes the download handle, so progress callbacks stop
        // touching views after destroy.
        EventBus.getDefault().unregister(this);
        // 回收下载任务
        if (downloadHandle != null && !downloadHandle.isDisposed()) {
            downloadHandle.dispose();
        }
        super.onDestroy();
    }
}
