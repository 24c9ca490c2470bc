/*
 * Detail screen for one game, taken from the "game_info" extra, where the user can subscribe to
 * it. onCreate fills the header from the GameInfo, loads a blurred backdrop and the icon with
 * Glide, and adds a summary fragment. Scrolling fades in the toolbar background and shows the game
 * name as the title once the name row has moved under the toolbar. A subscribe click either opens
 * login or calls HomeApi.appointGame. On success the same GameInfo object is updated, the count
 * and button are refreshed, and an event is posted on the default EventBus.
 */
package com.briredor.ui.subscribe.detail;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.briredor.R;
import com.briredor.api.ResultCallback;
import com.briredor.api.ResultDispatcher;
import com.briredor.api.result.BaseResult;
import com.briredor.api.service.HomeApi;
import com.briredor.app.UserManager;
import com.briredor.bean.GameInfo;
import com.briredor.bean.SubscribeNewGame;
import com.briredor.event.SubscribeNewGameEvent;
import com.briredor.rx.NoOpObserver;
import com.briredor.ui.BaseActivity;
import com.briredor.ui.GameTagAdapter;
import com.briredor.ui.user.login.LoginActivity;
import com.briredor.util.DensityUtils;
import com.briredor.widget.AspectRatioImageView;
import com.briredor.widget.SpacingItemDecoration;

import java.util.concurrent.TimeUnit;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jakewharton.rxbinding2.support.v7.widget.RxToolbar;
import com.jakewharton.rxbinding2.view.RxView;
import com.trello.rxlifecycle2.android.ActivityEvent;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subscribers.DisposableSubscriber;
import jp.wasabeef.glide.transformations.BlurTransformation;
import org.greenrobot.eventbus.EventBus;

public class SubscribeDetailActivitry extends BaseActivity {

    private NestedScrollView scrollView;
    private AspectRatioImageView backdropImage;
    private ImageView iconImage;
    private TextView nameText;
    private TextView gameTypeText;
    private TextView contentText;
    private TextView firstTimeText;
    private TextView subscribeCountText;
    private RecyclerView tagList;
    private Button subscribeButton;
    private LinearLayout toolbarFrame;
    private Toolbar toolbar;
    private TextView titleText;

    private FragmentManager fragmentManager;

    /**
     * Holds the state the whole screen reads. The subscribe success path changes it, so later
     * button checks see subscribe as 1.
     */
    private GameInfo gameInfo;
    /**
     * Created lazily by the first setToolbarAlpha call and kept, so alpha changes don't allocate a
     * new drawable.
     */
    private Drawable toolbarBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        gameInfo = getIntent().getParcelableExtra("game_info");
        // Without a game the activity closes before any view is inflated or bound.
        if (gameInfo == null) {
            finish();
            return;
        }

        fragmentManager = getSupportFragmentManager();

        setContentView(R.layout.activity_subscribe_detail);

        scrollView = this.findViewById(R.id.scrollView);
        backdropImage = this.findViewById(R.id.backdrop);
        iconImage = this.findViewById(R.id.icon);
        nameText = this.findViewById(R.id.name);
        gameTypeText = this.findViewById(R.id.game_type);
        contentText = this.findViewById(R.id.content);
        firstTimeText = this.findViewById(R.id.first_time);
        subscribeCountText = this.findViewById(R.id.subscribe_count);
        tagList = this.findViewById(R.id.tag_list);
        subscribeButton = this.findViewById(R.id.subscribe);
        toolbarFrame = this.findViewById(R.id.toolbar_frame);
        toolbar = this.findViewById(R.id.toolbar);
        titleText = this.findViewById(R.id.title);

        // Starts fully transparent, so only the backdrop shows behind the toolbar until scrolling
        // begins.
        setToolbarAlpha(0);

        RxToolbar.navigationClicks(toolbar)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object obj) {
                        onResumeAgain();
                        finish();
                    }
                });

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Alpha ramps from 0 to 255 over the distance it takes the backdrop's bottom to
                // reach the toolbar frame's bottom. With a 400 px backdrop and a 100 px frame that
                // distance is 300 px, so scrollY 150 gives 0.5 and alpha 127.
                int effectScrollYForAlpha = backdropImage.getHeight() - toolbarFrame.getHeight();
                // The title threshold goes further by nameText.getBottom(), its bottom edge within
                // its parent. With the numbers above and a bottom of 80, the threshold is 380.
                int effectScrollYForTitle = backdropImage.getHeight() + nameText.getBottom() - toolbarFrame.getHeight();

                if (scrollY <= effectScrollYForAlpha) {
                    float alphaFraction = scrollY * 1F / effectScrollYForAlpha;
                    setToolbarAlpha((int) (alphaFraction * 255));
                } else {
                    setToolbarAlpha(255);
                }

                if (scrollY <= effectScrollYForTitle) {
                    // The text changes only when the threshold is crossed, so repeated scroll
                    // events don't set it again each time.
                    if (!TextUtils.isEmpty(titleText.getText())) {
                        titleText.setText(null);
                    }
                } else {
                    if (TextUtils.isEmpty(titleText.getText())) {
                        titleText.setText(gameInfo.getGameName());
                    }
                }
            }
        });

        // Fixes the backdrop's width-to-height ratio at 375:187, about 2.005.
        backdropImage.setAspectRatio(375 * 1F / 187);
        Glide.with(this)
                .asBitmap()
                .load(gameInfo.getGameAdvImage())
                .apply(RequestOptions.bitmapTransform(new BlurTransformation()))
                .into(backdropImage);
        Glide.with(this)
                .asDrawable()
                .load(gameInfo.getIconUrl())
                .into(iconImage);
        nameText.setText(gameInfo.getGameName());
        gameTypeText.setText(gameInfo.getTypeName());
        contentText.setText(gameInfo.getAppContent());
        firstTimeText.setText(getString(R.string.subscribe_first_time_format, gameInfo.getOpenTableTime()));
        showSubscribeCount();
        // Only the third spacing argument is non-zero: 5 dp converted to pixels, between tags laid
        // out in wrapping flexbox rows.
        tagList.addItemDecoration(new SpacingItemDecoration(0, 0, DensityUtils.dipToPx(5.0F), 0));
        tagList.setLayoutManager(new FlexboxLayoutManager(this));
        tagList.setAdapter(new GameTagAdapter(gameInfo.getTags()));
        // The click handler below checks getSubscribe() at click time, while this sets the
        // button's starting label and enabled state.
        updateSubscribeButton();
        RxView.clicks(subscribeButton)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object obj) {
                        // Clicks do nothing once subscribed, and logged-out users are sent to
                        // login instead of calling the API.
                        if (gameInfo.getSubscribe() == 0) {
                            if (UserManager.isLoggedIn()) {
                                subscribe();
                            } else {
                                openLogin();
                            }
                        }
                    }
                });

        // On recreation the FragmentManager restores the summary fragment itself, so adding it
        // again would create a duplicate.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction()
                    .add(R.id.summary_content, GameSummaryFragment.newInstance(gameInfo))
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Skips setAlpha when the value is unchanged, since the scroll listener calls this on every
     * scroll event.
     */
    private void setToolbarAlpha(int alpha) {
        if (toolbarBackground == null) {
            toolbarBackground = new ColorDrawable(getColor(R.color.colorAccent));
            toolbarFrame.setBackground(toolbarBackground);
        }
        if (toolbarBackground.getAlpha() != alpha) {
            toolbarBackground.setAlpha(alpha);
        }
    }

    private void showSubscribeCount() {
        subscribeCountText.setText(Html.fromHtml(getString(R.string.subscribe_detail_subscribe_count_format, gameInfo.getSubscribeCount())));
    }

    private void updateSubscribeButton() {
        // Only a value of 1 counts as subscribed and disables the button; every other value shows
        // the subscribe label.
        if (gameInfo.getSubscribe() == 1) {
            subscribeButton.setText(getString(R.string.subscribed));
            subscribeButton.setEnabled(false);
        } else {
            subscribeButton.setText(getString(R.string.subscribe));
            subscribeButton.setEnabled(true);
        }
    }

    private void openLogin() {
        openActivity(LoginActivity.class);
    }

    private void subscribe() {
        // bindUntilEvent ends the request when the activity is destroyed, so its callbacks never
        // run on a finished screen.
        HomeApi.appointGame(gameInfo.getGameId())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new DisposableSubscriber<BaseResult<SubscribeNewGame>>() {

                    @Override
                    public void onComplete() {}

                    @Override
                    public void onNext(BaseResult<SubscribeNewGame> result) {
                        handleResult(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Stream errors show an error toast; failures reported inside a BaseResult
                        // go through onSubscribeResult instead.
                        e.printStackTrace();
                        showErrorToast(e);
                    }

                    private void handleResult(BaseResult<SubscribeNewGame> result) {
                        onSubscribeResult(result);
                    }
                });
    }

    private void onSubscribeResult(BaseResult<SubscribeNewGame> result) {
        ResultDispatcher.dispatch(result, new ResultCallback<SubscribeNewGame>() {
            @Override
            public void onSuccess(SubscribeNewGame subscribeNewGame) {
                // The game is marked subscribed even when the payload is null; only the count
                // refresh depends on the payload.
                gameInfo.setSubscribe(1);
                if (subscribeNewGame != null) {
                    gameInfo.setSubscribeCount(subscribeNewGame.getSubscribeCount());
                    showSubscribeCount();
                }
                updateSubscribeButton();

                // Posted with the game id and the payload, which may be null, so listeners
                // elsewhere can update their copy of this game.
                SubscribeNewGameEvent event = new SubscribeNewGameEvent(gameInfo.getGameId(), subscribeNewGame);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onError(int code, String msg) {
                // Errors with an empty message are dropped without any toast.
                if (!TextUtils.isEmpty(msg)) {
                    showShortToast(msg);
                }
            }
        });
    }

}
