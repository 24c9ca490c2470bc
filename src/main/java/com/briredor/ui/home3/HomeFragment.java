/*
 * Builds the home screen: one home request fills the banner, a blurred backdrop, featured games, a
 * broadcast pager, a new-games tab and the first page of recommendations, and further
 * recommendation pages are appended as the list nears its end. A second tab shows subscribable new
 * games, fetched separately and refetched after each home load, on first tab switch and on user
 * events from the EventBus. Broadcasts are polled through a Handler message every 30 seconds; each
 * poll outcome schedules the next, and pausing or hiding the fragment cancels the pending message
 * and the request in flight. Whether the refresh layout is enabled is the record of a first
 * successful home load. The toolbar and status bar fade in as the banner scrolls away.
 */
package com.briredor.ui.home3;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.tmall.ultraviewpager.BroadcastViewPager;
import com.tmall.ultraviewpager.UltraViewPager;
import com.jakewharton.rxbinding2.view.RxView;
import com.trello.rxlifecycle2.android.FragmentEvent;
import jp.wasabeef.glide.transformations.BlurTransformation;
import com.briredor.R;
import com.briredor.api.ResultCallback;
import com.briredor.api.ResultDispatcher;
import com.briredor.api.result.BaseResult;
import com.briredor.api.service.HomeApi;
import com.briredor.app.UserManager;
import com.briredor.bean.BannerInfo;
import com.briredor.bean.Broadcast;
import com.briredor.bean.Category;
import com.briredor.bean.GameInfo;
import com.briredor.bean.HomeList;
import com.briredor.bean.SubscribeNewGame;
import com.briredor.rx.NoOpObserver;
import com.briredor.common.rx.event.BaseQuickAdapterObservables;
import com.briredor.common.rx.event.ItemClickEvent;
import com.briredor.rxbinding.viewpager.PageSelectedEvent;
import com.briredor.rxbinding.viewpager.ViewPagerObservables;
import com.briredor.common.view.LoadMoreView;
import com.briredor.common.view.PlaceholderTextView;
import com.briredor.event.FlagEvent;
import com.briredor.event.SubscribeNewGameEvent;
import com.briredor.event.TextEvent;
import com.briredor.event.UserInfoChangeEvent;
import com.briredor.ui.BaseFragment;
import com.briredor.ui.game.detail.GameDetailLauncher;
import com.briredor.ui.game.lobby3.GameLobbyLauncher;
import com.briredor.ui.game.rankinglist.RankingListActivity;
import com.briredor.ui.image.preview.ImagePreviewStarter;
import com.briredor.ui.search.game.GameSearchLauncher;
import com.briredor.ui.subscribe.detail.SubscribeDetailLauncher;
import com.briredor.ui.user.login.LoginActivity;
import com.briredor.ui.web.WebInfo;
import com.briredor.ui.web.WebLauncher;
import com.briredor.util.DensityUtils;
import com.briredor.widget.BannerView;
import com.briredor.widget.ContentLoadingView;
import com.briredor.widget.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subscribers.DisposableSubscriber;
import io.reactivex.subscribers.ResourceSubscriber;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The view setup in onViewCreated must run before any load, because every loader writes straight
 * into the views, adapters and handler set up there.
 */
public class HomeFragment extends BaseFragment {
    private ImageView backdrop;
    private BannerView banner;
    private View header;
    private ImageButton searchButton;
    private RecyclerView recommendList;
    private CategoryAdapter categoryAdapter;
    private GameListAdapter choiceAdapter;
    private SubscribeGameAdapter subscribeAdapter;
    private BroadcastPagerAdapter broadcastAdapter;
    private HomeListAdapter recommendAdapter;
    private RecyclerView categoryList;
    private RecyclerView gameList;
    private RadioGroup tabGroup;
    private RecyclerView featuredGameList;
    private TextView rankingListButton;
    private NestedScrollView scrollView;
    private ContentLoadingProgressBar loadingProgressBar;
    /**
     * Vertical broadcast pager; its adapter is refilled by the home load and by each successful
     * broadcast poll.
     */
    private BroadcastViewPager ultraViewPager;
    private String navigationIndex;

    private View statusBarSpace;
    private Toolbar toolbar;
    private SmartRefreshLayout refreshLayout;
    /**
     * A separate drawable for each bar, so setStatusBarAlpha can fade both without touching the
     * shared colour resources.
     */
    private Drawable statusBarDrawable;
    private Drawable toolbarDrawable;

    /**
     * Banner data last bound to the banner view; banner callbacks index into it by position. It is
     * null until the first home load with data.
     */
    private List<BannerInfo> banners;
    private RequestManager requestManager;

    private HomeListAdapterV2 newGameAdapter;

    /**
     * Wall-clock time of the last pause, used on resume to work out how much of the polling
     * interval is left.
     */
    private long pauseTime;

    /**
     * Number of the last recommendation page added. A home load with recommendations resets it to
     * 1, and load-more asks for the page after it. An empty page leaves it unchanged.
     */
    private int currentPage;

    private View reloadView;
    /**
     * Stays true until the subscribe list first loads with success (even if empty). While true,
     * switching to the subscribe tab starts a fetch.
     */
    private boolean firstLoad = true;

    /**
     * Tracks why the fragment is paused. onPause only enters PAUSING from RESUME and onShowAgain
     * only leaves PAUSING, so a fragment hidden through onHiddenChanged stays paused until it is
     * shown again by the same path.
     */
    private int pauseState = PAUSE_STATE_RESUME;
    private static final int PAUSE_STATE_RESUME = 0;
    private static final int PAUSE_STATE_PAUSING = 1;
    private static final int PAUSE_STATE_HIDDEN = 2;

    /**
     * The broadcast request in flight, kept so a pause can cancel it before its callbacks schedule
     * another poll.
     */
    private Disposable disposable;

    /**
     * Returns a fragment with an empty arguments Bundle.
     */
    public static HomeFragment postFirstLoad() {
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bt, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        backdrop = view.findViewById(R.id.backdrop);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        statusBarSpace = view.findViewById(R.id.status_bar_space);
        toolbar = view.findViewById(R.id.toolbar);
        scrollView = view.findViewById(R.id.scrollView);
        header = view.findViewById(R.id.header);
        banner = view.findViewById(R.id.banner);
        categoryList = view.findViewById(R.id.category_list);
        featuredGameList = view.findViewById(R.id.crefully_chosen_game_list);
        ultraViewPager = view.findViewById(R.id.ultra_viewpager);
        tabGroup = view.findViewById(R.id.tab_group);
        rankingListButton = view.findViewById(R.id.ranking_list);
        gameList = view.findViewById(R.id.list);
        recommendList = view.findViewById(R.id.recommend_list);
        reloadView = view.findViewById(R.id.reload);
        loadingProgressBar = view.findViewById(R.id.loading);
        searchButton = view.findViewById(R.id.search);

        // The bars start fully opaque. After the first successful home load their alpha drops to 0
        // and then follows the scroll position.
        statusBarDrawable = new ColorDrawable(getCompatColor(R.color.colorPrimaryDark));
        toolbarDrawable = new ColorDrawable(getCompatColor(R.color.colorPrimary));
        statusBarSpace.setBackground(statusBarDrawable);
        toolbar.setBackground(toolbarDrawable);

        requestManager = Glide.with(this);

        // Pull to refresh stays off until the first home load succeeds. The load callbacks read
        // this enabled state to tell a first load from a refresh.
        refreshLayout.setEnabled(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                // Drops any pending poll so the message queued by the refresh outcome is the only
                // one, and polling never runs as two parallel chains.
                handler.removeMessages(MESSAGE_LOAD_BROADCAST);
                loadHomeData();
            }
        });

        ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
        // The height comes from screen width divided by the ratio and truncated. A 1080 px wide
        // screen gives 1080 / 2.0053475 ≈ 538.56, so 538 px.
        layoutParams.height = (int) (getResources().getDisplayMetrics().widthPixels / BANNER_ASPECT_RATIO);
        banner.setLayoutParams(layoutParams);
        banner.setDelayTime(5000);
        banner.setAspectRatio(BANNER_ASPECT_RATIO);
        banner.setOnImageLoadCallback(new BannerView.OnImageLoadCallback() {
            private RequestOptions placeholderOptions = new RequestOptions().placeholder(R.drawable.img_banner_placeholder);
            @Override
            public void onImageLoad(Object model, ImageView imageView) {
                // A null model leaves the image view unchanged. Otherwise the placeholder drawable
                // shows until the banner image loads.
                if (model != null)
                    requestManager.asDrawable().apply(placeholderOptions).load(((BannerInfo) model).getImage()).into(imageView);
            }
        });
        banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Page events can come before the first load or after the list has shrunk, so
                // positions outside the current list are ignored.
                if (banners == null || position >= banners.size()) {
                    return;
                }

                // The backdrop is sized to the banner only once, while it still has WRAP_CONTENT
                // height, because the banner's measured height is not known any earlier.
                if (backdrop.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    ViewGroup.LayoutParams layoutParams = backdrop.getLayoutParams();
                    layoutParams.height = banner.getHeight();
                    backdrop.setLayoutParams(layoutParams);
                }

                String image = banners.get(position).getImage();
                // The backdrop shows a blurred copy of the selected banner image, cross-faded over
                // 500 ms, so it changes with every page turn.
                requestManager.asBitmap()
                        .load(image)
                        .apply(RequestOptions.bitmapTransform(new BlurTransformation()))
                        .transition(BitmapTransitionOptions.withCrossFade(500))
                        .into(backdrop);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        banner.setOnBannerClickListener(new BannerView.OnBannerClickListener() {
            @Override
            public void onItemClick(int position) {
                // Banner type 1 opens a game by id, and type 2 opens its URL when one is set. Any
                // other type does nothing.
                if (position >= banners.size()) {
                    return;
                }

                BannerInfo bannerInfo = banners.get(position);
                int type = bannerInfo.getType();
                switch (type) {
                    case 1:
                        showGameDetailById(bannerInfo.getGameId());
                        break;
                    case 2:
                        if (!TextUtils.isEmpty(bannerInfo.getUrl())) {
                            showWebPage(bannerInfo.getUrl());
                        }
                        break;
                }
            }
        });
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Once scrolled past the banner, the bars stay fully opaque.
                if (scrollY > banner.getHeight()) {
                    setStatusBarAlpha(255);
                    return;
                }
                // Multiplying by 1.0f forces float division; integer division would give 0 until
                // the banner is fully scrolled. Example: banner 540 px, scrollY 270 gives 0.5 ×
                // 255 = 127.5, cast to 127. Because scrollY is at most the banner height here, the
                // result stays within 0 to 255.
                float alphaValue = scrollY * 1.0f / (banner.getHeight()) * 255;
                int alpha = (int) alphaValue;
                setStatusBarAlpha(alpha);
            }
        });

        // throttleFirst passes only the first click in each 500 ms window, so a double tap opens
        // one screen. All the click streams below use the same throttle.
        RxView.clicks(rankingListButton)
                .throttleFirst(THROTTLE_WINDOW_MILLIS, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object object) {
                        openRankingList();
                    }
                });

        categoryList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        categoryList.addItemDecoration(new SpacingItemDecoration(0, 0, DensityUtils.dipToPx(8f), 0));
        // Four placeholder categories fill the row until loadCategories replaces them. The click
        // handler ignores placeholders and null items.
        List<Category> placeholderCateories = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            placeholderCateories.add(new Category(true));
        }
        categoryAdapter = new CategoryAdapter(placeholderCateories);
        categoryList.setAdapter(categoryAdapter);
        BaseQuickAdapterObservables.itemClicks(categoryAdapter)
                .throttleFirst(THROTTLE_WINDOW_MILLIS, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver() {
                    @Override
                    public void onNext(Object object) {
                        onItemClick((ItemClickEvent) object);
                    }

                    private void onItemClick(ItemClickEvent event) {
                        Category category = (Category) categoryAdapter.getItem(event.position);
                        if (category == null || category.isPlaceholder()) {
                            return;
                        }

                        showCategoryLobby(categoryAdapter.getData(), category);
                    }
                });

        featuredGameList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Four placeholder games hold the featured row's shape until the home load replaces them.
        List<GameInfo> placeholderGames = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            placeholderGames.add(new GameInfo(true));
        }
        choiceAdapter = new GameListAdapter(requestManager, placeholderGames);
        BaseQuickAdapterObservables.itemClicks(choiceAdapter)
                .throttleFirst(THROTTLE_WINDOW_MILLIS, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver() {
                    @Override
                    public void onNext(Object object) {
                        onItemClick((ItemClickEvent) object);
                    }

                    private void onItemClick(ItemClickEvent event) {
                        GameInfo game = choiceAdapter.getItem(event.position);
                        if (game == null) {
                            return;
                        }

                        showGameDetail(game);
                    }
                });
        featuredGameList.setAdapter(choiceAdapter);

        ultraViewPager.setScrollMode(UltraViewPager.ScrollMode.VERTICAL);
        broadcastAdapter = new BroadcastPagerAdapter(getContext(), requestManager);
        // Each page selection that gets through the throttle looks up the broadcast at the
        // selected position and opens its game detail. Positions the adapter has no broadcast for
        // are ignored.
        ViewPagerObservables.pageSelections(ultraViewPager)
                .throttleFirst(THROTTLE_WINDOW_MILLIS, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver() {

                    @Override
                    public void onNext(Object object) {
                        onPageSelectEvent((PageSelectedEvent) object);
                    }

                    private void onPageSelectEvent(PageSelectedEvent event) {
                        Broadcast broadcast = broadcastAdapter.getBroadcast(event.position);
                        if (broadcast == null) {
                            return;
                        }

                        showGameDetail(broadcast);
                    }
                });
        ultraViewPager.setAutoScroll(5000);
        ultraViewPager.setAdapter(broadcastAdapter);

        // Retry after a failed first load: the reload view gives way to the spinner, and the home
        // request runs again.
        RxView.clicks(reloadView)
                .throttleFirst(THROTTLE_WINDOW_MILLIS, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object object) {
                        reloadView.setVisibility(View.GONE);
                        loadingProgressBar.show();
                        loadHomeData();
                    }
                });

        if (savedInstanceState != null) {
            navigationIndex = savedInstanceState.getString("navigation_index");
        }
        // The two tabs share one RecyclerView; checking a tab swaps its adapter. The subscribe tab
        // fetches only while firstLoad is still true. Later updates come from home loads and
        // events.
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.today_first_time) {
                    gameList.setAdapter(newGameAdapter);
                } else if (checkedId == R.id.subscribe_new_game) {
                    gameList.setAdapter(subscribeAdapter);
                    if(firstLoad){
                        refreshSubscribeList();
                    }
                }
            }
        });
        // The check fires the listener now, while newGameAdapter is still null. The real adapter
        // is built below and attached to gameList explicitly afterwards.
        tabGroup.check(R.id.today_first_time);

        gameList.setNestedScrollingEnabled(false);
        gameList.setLayoutManager(new LinearLayoutManager(getContext()));
        gameList.addItemDecoration(new SpacingItemDecoration(0, 0, 0, DensityUtils.dipToPx(1f)));
        newGameAdapter = new HomeListAdapterV2(Glide.with(this));
        BaseQuickAdapterObservables.itemClicks(newGameAdapter)
                .throttleFirst(THROTTLE_WINDOW_MILLIS, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver() {
                    @Override
                    public void onNext(Object object) {
                        onItemClick((ItemClickEvent) object);
                    }
                    private void onItemClick(ItemClickEvent event) {
                        // Only game rows open a detail page; any other kind of row in this adapter
                        // is ignored.
                        MultiItemEntity itemEntity = (MultiItemEntity) newGameAdapter.getItem(event.position);
                        if (itemEntity == null) {
                            return;
                        }

                        if (itemEntity instanceof HomeListGameItem) {
                            showGameDetail((HomeListGameItem) itemEntity);
                        }
                    }
                });
        subscribeAdapter = new SubscribeGameAdapter(Glide.with(this));
        // Image taps inside a row open the full-screen preview at the tapped index of that row's
        // image list.
        subscribeAdapter.setPreviewClickListener(new SubscribeGameAdapter.PreviewClickListener() {
            @Override
            public void onPreviewClick(List<String> images, int position) {
                showImagePreview(images, position);
            }
        });
        BaseQuickAdapterObservables.itemClicks(subscribeAdapter)
                .throttleFirst(THROTTLE_WINDOW_MILLIS, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver() {
                    @Override
                    public void onNext(Object object) {
                        onItemClick((ItemClickEvent) object);
                    }
                    private void onItemClick(ItemClickEvent event) {
                        GameInfo game = subscribeAdapter.getItem(event.position);
                        if (game == null) {
                            return;
                        }

                        showSubscribeDetail(game);
                    }
                });
        // Child-view clicks act only for the subscribe button. Logged-in users subscribe at once,
        // and others are sent to login.
        BaseQuickAdapterObservables.itemChildClicks(subscribeAdapter)
                .throttleFirst(THROTTLE_WINDOW_MILLIS, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver() {
                    @Override
                    public void onNext(Object object) {
                        onItemClick((ItemClickEvent) object);
                    }

                    private void onItemClick(ItemClickEvent event) {
                        GameInfo game = subscribeAdapter.getItem(event.position);
                        if (game == null) {
                            return;
                        }

                        if (event.view.getId() == R.id.subscribe) {
                            // subscribe
                            if (UserManager.isLoggedIn()) {
                                subscribeGame(game);
                            } else {
                                gotoLogin();
                            }
                        }
                    }
                });
        gameList.setAdapter(newGameAdapter);

        recommendList.setNestedScrollingEnabled(false);
        recommendList.setLayoutManager(new LinearLayoutManager(getContext()));
        recommendList.addItemDecoration(new SpacingItemDecoration(0, 0, 0, DensityUtils.dipToPx(1f)));
        recommendAdapter = new HomeListAdapter(Glide.with(this));
        // The adapter asks for more once recommendList scrolls near its end. The next page is
        // currentPage + 1, so a failed or empty page is asked for again rather than skipped.
        recommendAdapter.setEnableLoadMore(true);
        recommendAdapter.setLoadMoreView(new LoadMoreView());
        recommendAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadRecommendPage(currentPage + 1);
            }
        }, recommendList);
        BaseQuickAdapterObservables.itemClicks(recommendAdapter)
                .throttleFirst(THROTTLE_WINDOW_MILLIS, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver() {
                    @Override
                    public void onNext(Object object) {
                        onItemClick((ItemClickEvent) object);
                    }

                    private void onItemClick(ItemClickEvent event) {
                        MultiItemEntity itemEntity = (MultiItemEntity) recommendAdapter.getItem(event.position);
                        if (itemEntity == null) {
                            return;
                        }

                        if (itemEntity instanceof HomeListGameItem) {
                            showGameDetail(((HomeListGameItem) itemEntity));
                        }
                    }
                });
        recommendList.setAdapter(recommendAdapter);


        RxView.clicks(searchButton)
                .throttleFirst(THROTTLE_WINDOW_MILLIS, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object object) {
                        openSearch();
                    }
                });

        // The EventBus registration lasts for the view's lifetime and is removed in onDestroyView.
        EventBus.getDefault().register(this);
    }

    /**
     * Only the status bar drawable's alpha is compared, because both drawables are always set
     * together. Equal values skip the work during a scroll.
     */
    private void setStatusBarAlpha(int alpha) {
        if (statusBarSpace.getBackground().getAlpha() != alpha) {
            statusBarSpace.getBackground().setAlpha(alpha);
            toolbar.getBackground().setAlpha(alpha);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("navigation_index", navigationIndex);
    }

    private void gotoLogin() {
        openActivity(LoginActivity.class);
    }

    private void showGameDetail(GameInfo gameInfo) {
        new GameDetailLauncher.Builder(this)
                .withGameInfo(gameInfo)
                .build()
                .launch();
    }

    private void showSubscribeDetail(GameInfo gameInfo) {
        new SubscribeDetailLauncher.Builder(this)
                .setGameInfo(gameInfo)
                .build()
                .start();
    }

    private void showImagePreview(List<String> images, int position) {
        new ImagePreviewStarter.Builder(this)
                .setImagesAndIndex(images, position)
                .build()
                .start();
    }

    // 首页卡片推荐游戏列表
    private void loadRecommendPage(int page) {
        // bindUntilEvent ends the stream at DESTROY_VIEW, so no result touches views after they
        // are gone; observeOn brings callbacks to the main thread. A network error marks load-more
        // as failed.
        HomeApi.getRecommendGames(page)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new DisposableSubscriber() {
                    @Override
                    public void onNext(Object object) {
                        onResult((BaseResult) object);
                    }

                    public void onResult(BaseResult<List<GameInfo>> result) {
                        handleRecommendPage(page, result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        recommendAdapter.loadMoreFail();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * An empty or null page ends load-more without moving currentPage. Each item gets its global
     * index, startIndex + offset, and every sixth index is flagged. Page 2 starts at 20, so items
     * 24, 30 and 36 are flagged. The index math depends on RECOMMEND_PAGE_SIZE.
     */
    private void handleRecommendPage(final int page, BaseResult<List<GameInfo>> result) {
        ResultDispatcher.dispatch(result, new ResultCallback<List<GameInfo>>() {
            @Override
            public void onSuccess(List<GameInfo> data) {
                if (data == null || data.isEmpty()) {
                    recommendAdapter.loadMoreEnd();
                    return;
                }

                currentPage = page;

                // Capacity leaves room for the title row, which only page 1 adds.
                List<MultiItemEntity> itemEntities = new ArrayList<>(data.size() + 1);
                if (page == 1) {
                    itemEntities.add(new TitleItem(getString(R.string.hot_recommend)));
                }
                int startIndex = (page - 1) * RECOMMEND_PAGE_SIZE;
                for (int i = startIndex; i < data.size() + startIndex; i++) {
                    HomeListGameItem item = new HomeListGameItem(data.get(i - startIndex), i % 6 == 0);
                    itemEntities.add(item);
                }
                recommendAdapter.addData(itemEntities);
                recommendAdapter.loadMoreComplete();
            }

            @Override
            public void onError(int code, String message) {
                recommendAdapter.loadMoreFail();
            }
        });
    }

    /**
     * Fetches the subscribable games; a network error shows the retry prompt as the adapter's
     * empty view.
     */
    private void handleSubscribeList() {
        HomeApi.getNewGames()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new DisposableSubscriber() {
                    @Override
                    public void onNext(Object object) {
                        onResult((BaseResult) object);
                    }

                    public void onResult(BaseResult<List<GameInfo>> result) {
                        handleSubscribeList(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        showSubscribeError();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Success clears firstLoad even when the list is empty. An empty or null list swaps the
     * loading view for the no-new-game message.
     */
    private void handleSubscribeList(BaseResult<List<GameInfo>> result) {
        ResultDispatcher.dispatch(result, new ResultCallback<List<GameInfo>>() {
            @Override
            public void onSuccess(List<GameInfo> data) {
                firstLoad = false;
                if (data == null || data.isEmpty()) {
                    showNoNewGame();
                    return;
                }
                // Replaces the list cleared by refreshSubscribeList.
                subscribeAdapter.setNewData(data);
            }

            @Override
            public void onError(int code, String message) {
                showSubscribeError();
            }
        });
    }

    /**
     * Sends the subscribe request for one game. A successful result marks that game's row as
     * subscribed through updateSubscribeState.
     */
    private void subscribeGame(final GameInfo gameInfo) {
        HomeApi.appointGame(gameInfo.getGameId())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new DisposableSubscriber() {
                    @Override
                    public void onNext(Object object) {
                        onResult((BaseResult) object);
                    }

                    public void onResult(BaseResult<SubscribeNewGame> result) {
                        handleSubscribeResult(gameInfo, result);
                    }

                    // Network failures and server errors with a message are shown as a toast.
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        showErrorToast(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * A server success updates the row, with the returned count when there is one. A server error
     * shows its message as a toast only when the message is non-empty.
     */
    private void handleSubscribeResult(GameInfo gameInfo, BaseResult<SubscribeNewGame> result) {
        ResultDispatcher.dispatch(result, new ResultCallback<SubscribeNewGame>() {
            @Override
            public void onSuccess(SubscribeNewGame data) {
                updateSubscribeState(gameInfo.getGameId(), data);
            }

            @Override
            public void onError(int code, String message) {
                if (!TextUtils.isEmpty(message)) {
                    showShortToast(message);
                }
            }
        });
    }

    /**
     * Finds the first row with this game id, copies the new subscriber count when data is present,
     * marks the row subscribed and redraws only that row. An empty id, or an id with no row,
     * changes nothing.
     */
    private void updateSubscribeState(String id, SubscribeNewGame data) {
        if (TextUtils.isEmpty(id)) {
            return;
        }

        List<GameInfo> games = subscribeAdapter.getData();
        for (int i = 0; i < games.size(); i++) {
            GameInfo gameInfo = games.get(i);
            if (!TextUtils.equals(gameInfo.getGameId(), id)) {
                continue;
            }

            if (data != null) {
                gameInfo.setSubscribeCount(data.getSubscribeCount());
            }
            gameInfo.setSubscribe(1);
            subscribeAdapter.notifyItemChanged(i);
            break;
        }
    }

    /**
     * Redraws every new-game row whose package name equals the event text. The header count is
     * added because adapter positions include header views, while the data list does not.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppUninstalledEvent(TextEvent event) {
        List<MultiItemEntity> itemEntities = newGameAdapter.getData();
        for (int i = itemEntities.size() - 1; i >= 0; i--) {
            MultiItemEntity itemEntity = itemEntities.get(i);
            if (itemEntity instanceof HomeListGameItem) {
                if (TextUtils.equals(((HomeListGameItem) itemEntity).getPackageName(), event.getText())) {
                    newGameAdapter.notifyItemChanged(i + newGameAdapter.getHeaderLayoutCount());
                }
            }
        }
    }

    private void showWebPage(String url) {
        // The WebInfo carries only the URL; its first argument is passed as null.
        new WebLauncher.Builder(this)
                .setWebInfo(new WebInfo(null, url))
                .build()
                .launch();
    }

    private void showGameDetailById(String gameId) {
        new GameDetailLauncher.Builder(this)
                .withGameId(gameId)
                .build()
                .launch();
    }

    private void showCategoryLobby(List<Category> categories, Category initial) {
        new GameLobbyLauncher.Builder(this)
                .withCategories(categories, initial)
                .build()
                .start();
    }

    private void openRankingList() {
        openActivity(RankingListActivity.class);
    }

    private void openSearch() {
        new GameSearchLauncher.Builder(this)
                .withGameDetail()
                .build()
                .launch();
    }

    /**
     * The first home and category fetches start here, not in onViewCreated.
     */
    @Override
    protected void onDelayedShow() {
        super.onDelayedShow();
        loadHomeData();
        loadCategories();
    }

    /**
     * Resumes only from PAUSING. A fragment that is hidden stays paused until
     * onHiddenChanged(false) resumes it.
     */
    @Override
    protected void onShowAgain() {
        super.onShowAgain();
        if (pauseState == PAUSE_STATE_PAUSING) {
            pauseState = PAUSE_STATE_RESUME;
            onVisibilityChanged(false);
        }
    }

    /**
     * Only a running fragment records a pause, so pausing while already hidden keeps the earlier
     * pauseTime and does not stop things twice.
     */
    @Override
    public void onPause() {
        if (pauseState == PAUSE_STATE_RESUME) {
            pauseState = PAUSE_STATE_PAUSING;
            onVisibilityChanged(true);
        }
        super.onPause();
    }

    /**
     * Hiding and showing set the state directly and stop or restart the banner and polling either
     * way.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        pauseState = (hidden ? PAUSE_STATE_HIDDEN : PAUSE_STATE_RESUME);
        onVisibilityChanged(hidden);
    }

    /**
     * Pausing stops banner autoplay, removes the queued poll, records the time and cancels an
     * in-flight broadcast request; a cancelled request calls none of its callbacks. Resuming
     * restarts autoplay and queues one poll, so after a pause only one polling chain runs.
     */
    private void onVisibilityChanged(boolean paused) {
        if (paused) {
            banner.pauseAutoPlay();
            handler.removeMessages(MESSAGE_LOAD_BROADCAST);
            pauseTime = System.currentTimeMillis();
            if(disposable != null && !disposable.isDisposed()){
                disposable.dispose();
            }
        } else {
            banner.startAutoPlay();
            long duration = System.currentTimeMillis() - pauseTime;
            // The delay is what is left of the broadcast interval after the pause, and drops to
            // zero once the pause exceeds it. Paused 10 s gives a reload 20 s after resuming;
            // paused 45 s (over 30 s) gives an immediate reload.
            handler.sendEmptyMessageDelayed(MESSAGE_LOAD_BROADCAST, duration > BROADCAST_LOAD_INTERVAL_MILLIS ? 0 : BROADCAST_LOAD_INTERVAL_MILLIS - duration);
        }
    }

    private static final float BANNER_ASPECT_RATIO = 2.0053475f;
    private static final long THROTTLE_WINDOW_MILLIS = 500L;
    /**
     * Time between broadcast polls, and the delay before the first poll after a home load or a
     * failure.
     */
    private static final long BROADCAST_LOAD_INTERVAL_MILLIS = 30 * DateUtils.SECOND_IN_MILLIS;
    /**
     * Used to turn a recommendation page number into the global index of its first item.
     */
    private static final int RECOMMEND_PAGE_SIZE = 20;
    private static final int MESSAGE_LOAD_BROADCAST = 1;

    /**
     * The Handler has no Looper argument, so it posts to the Looper of the thread that builds the
     * fragment. Its only message starts a broadcast poll, and each poll outcome queues the next
     * one.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_LOAD_BROADCAST:
                    loadBroadcasts();
                    break;
            }
        }
    };

    /**
     * The home request runs for the first load, for pull to refresh and for the reload view. The
     * header is revealed and pushed below the toolbar by padding, and the refresh header inset is
     * set in dp to match, before the data is checked.
     */
    private void loadHomeData() {
        HomeApi.getHome()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new DisposableSubscriber() {
                    @Override
                    public void onNext(Object object) {
                        onResult((BaseResult<HomeList>) object);
                    }

                    public void onResult(BaseResult<HomeList> result) {
                        if (header.getVisibility() != View.VISIBLE) {
                            header.setVisibility(View.VISIBLE);
                        }
                        if (searchButton.getVisibility() != View.VISIBLE) {
                            searchButton.setVisibility(View.VISIBLE);
                        }
                        refreshLayout.setHeaderInsetStart((float) DensityUtils.pxToDip(toolbar.getBottom()));
                        header.setPadding(0, toolbar.getBottom(), 0, 0);

                        HomeList data = result.getData();
                        // Null data leaves banners and lists untouched, and the loading bar stays
                        // visible. A pull to refresh is ended and polling is scheduled again.
                        if (data == null) {
                            if (refreshLayout.isEnabled()) {
                                refreshLayout.finishRefresh(false);
                                handler.sendEmptyMessageDelayed(MESSAGE_LOAD_BROADCAST, BROADCAST_LOAD_INTERVAL_MILLIS);
                            }
                            return;
                        }

                        List<BannerInfo> bannerList = data.getBanners();
                        List<GameInfo> crefullyChosenGames = data.getCrefullyChosenGames();
                        List<Broadcast> broadcasts = data.getBroadcasts();
                        List<GameInfo> hornHotGames = data.getNewGames();
                        List<GameInfo> hornRecomGames = data.getRecommendList();

                        // A null banner list from the server is stored as it is; later banner
                        // callbacks check for null.
                        banners = bannerList;
                        banner.updateImages(banners);
                        banner.start();

                        // With no broadcasts the pager is hidden, and polling alone can fill it
                        // later.
                        if (broadcasts == null
                                || broadcasts.isEmpty()) {
                            ultraViewPager.setVisibility(View.GONE);
                        } else {
                            ultraViewPager.setVisibility(View.VISIBLE);
                            broadcastAdapter.setBroadcasts(broadcasts);
                            ultraViewPager.refresh();
                        }

                        choiceAdapter.setNewData(crefullyChosenGames);

                        // New-game rows are never flagged, and an empty list clears the tab.
                        List<MultiItemEntity> newGameItemEntities = new ArrayList<>();
                        if (hornHotGames != null && !hornHotGames.isEmpty()) {
                            for (GameInfo g : hornHotGames) {
                                newGameItemEntities.add(new HomeListGameItem(g, false));
                            }
                        }
                        newGameAdapter.setNewData(newGameItemEntities);

                        // With no recommendations the list is hidden and currentPage keeps its old
                        // value. Otherwise page 1 is rebuilt from scratch with the title row and
                        // every sixth item (index 0, 6, 12 and so on) flagged, the same as
                        // appended pages.
                        if (hornRecomGames == null
                                || hornRecomGames.isEmpty()) {
                            recommendList.setVisibility(View.GONE);
                        } else {
                            currentPage = 1;
                            recommendList.setVisibility(View.VISIBLE);
                            List<MultiItemEntity> itemEntities = new ArrayList<>();
                            itemEntities.add(new TitleItem(getString(R.string.hot_recommend)));
                            for (int i = 0; i < hornRecomGames.size(); i++) {
                                HomeListGameItem item = new HomeListGameItem(hornRecomGames.get(i), i % 6 == 0);
                                itemEntities.add(item);
                            }
                            recommendAdapter.setNewData(itemEntities);
                        }

                        // The subscribe tab is refetched after every successful home load, even
                        // when that tab is not shown.
                        refreshSubscribeList();

                        // The refresh indicator closes 500 ms later, and a poll is queued one full
                        // interval from now.
                        refreshLayout.finishRefresh(500);
                        handler.sendEmptyMessageDelayed(MESSAGE_LOAD_BROADCAST, BROADCAST_LOAD_INTERVAL_MILLIS);

                        loadingProgressBar.hide();
                        // The first success makes the bars transparent over the banner and turns
                        // on pull to refresh. This order decides the branch later loads take.
                        if (!refreshLayout.isEnabled()) {
                            setStatusBarAlpha(0);
                            refreshLayout.setEnabled(true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // After a successful load, a failure ends the refresh gesture and schedules
                        // polling again. Before any success, the reload view is shown instead of
                        // the spinner.
                        if (refreshLayout.isEnabled()) {
                            refreshLayout.finishRefresh(false);
                            handler.sendEmptyMessageDelayed(MESSAGE_LOAD_BROADCAST, BROADCAST_LOAD_INTERVAL_MILLIS);
                        } else {
                            loadingProgressBar.hide();
                            reloadView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Shows the loading view and clears the rows so it appears as the empty view, then fetches.
     * Any subscribe states already shown are dropped until the response arrives.
     */
    private void refreshSubscribeList(){
        showSubscribeLoading();
        subscribeAdapter.setNewData(null);
        handleSubscribeList();
    }

    /**
     * A loading indicator 40 dp tall, used as the adapter's empty view while the list has no rows.
     */
    private void showSubscribeLoading() {
        ContentLoadingView contentLoadingView = new ContentLoadingView(getContext());
        contentLoadingView.setLoadingText(getText(R.string.loading));
        contentLoadingView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtils.dipToPx(40f)));
        subscribeAdapter.setEmptyView(contentLoadingView);
    }

    /**
     * Message for an empty subscribe list, shown as the adapter's empty view.
     */
    private void showNoNewGame() {
        PlaceholderTextView placeholderTextView = new PlaceholderTextView(getContext());
        placeholderTextView.setText(R.string.no_new_game);
        placeholderTextView.setTextSize(14);
        ViewGroup.LayoutParams lp = placeholderTextView.getLayoutParams();
        lp.height = DensityUtils.dipToPx(40f);
        placeholderTextView.setLayoutParams(lp);

        subscribeAdapter.setEmptyView(placeholderTextView);
    }

    /**
     * Tapping the prompt shows the loading view and fetches again; the rows are already empty
     * while this prompt shows.
     */
    private void showSubscribeError() {
        TextView errorPromptView = new TextView(getContext());
        errorPromptView.setText(R.string.list_load_fail_prompt);
        errorPromptView.setGravity(Gravity.CENTER);
        errorPromptView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtils.dipToPx(40f)));
        errorPromptView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSubscribeLoading();
                handleSubscribeList();
            }
        });
        subscribeAdapter.setEmptyView(errorPromptView);
    }

    /**
     * A network failure is only logged, so the placeholder categories stay in place.
     */
    private void loadCategories() {
        HomeApi.getCategories()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new DisposableSubscriber() {
                    @Override
                    public void onNext(Object object) {
                        onResult((BaseResult) object);
                    }

                    public void onResult(BaseResult<List<Category>> result) {
                        handleCategories(result);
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

    private void handleCategories(BaseResult<List<Category>> result) {
        ResultDispatcher.dispatch(result, new ResultCallback<List<Category>>() {
            @Override
            public void onSuccess(List<Category> data) {
                // Replaces the placeholder categories with the server list.
                categoryAdapter.setNewData(data);
            }

            @Override
            public void onError(int code, String message) {
                if (!TextUtils.isEmpty(message)) {
                    showShortToast(message);
                }
            }
        });
    }

    /**
     * subscribeWith returns the subscriber, so it can be kept and cancelled on pause. A network
     * error queues the next poll, and handleBroadcasts queues it after a server result, so only a
     * cancelled request breaks the chain; the next resume starts it again.
     */
    private void loadBroadcasts() {
        disposable = HomeApi.getHornBroadcasts()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribeWith(new ResourceSubscriber() {
                    @Override
                    public void onNext(Object object) {
                        onResult((BaseResult) object);
                    }

                    public void onResult(BaseResult<List<Broadcast>> result) {
                        handleBroadcasts(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        handler.sendEmptyMessageDelayed(MESSAGE_LOAD_BROADCAST, BROADCAST_LOAD_INTERVAL_MILLIS);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * A change of user info refetches the subscribe list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChangeEvent(UserInfoChangeEvent event) {
        refreshSubscribeList();
    }

    /**
     * A FlagEvent also refetches the subscribe list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutEvent(FlagEvent event) {
        refreshSubscribeList();
    }

    /**
     * The event name is used as the game id to find the row to update.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeNewGameEvent(SubscribeNewGameEvent event) {
        updateSubscribeState(event.getName(), event.getSubscribeNewGame());
    }

    /**
     * A null or empty broadcast list keeps the current pages. A success or a server error both
     * queue the next poll one interval away.
     */
    private void handleBroadcasts(BaseResult<List<Broadcast>> result) {
        ResultDispatcher.dispatch(result, new ResultCallback<List<Broadcast>>() {
            @Override
            public void onSuccess(List<Broadcast> data) {
                if (data != null && !data.isEmpty()) {
                    broadcastAdapter.setBroadcasts(data);
                    ultraViewPager.refresh();
                }
                handler.sendEmptyMessageDelayed(MESSAGE_LOAD_BROADCAST, BROADCAST_LOAD_INTERVAL_MILLIS);
            }

            @Override
            public void onError(int code, String message) {
                handler.sendEmptyMessageDelayed(MESSAGE_LOAD_BROADCAST, BROADCAST_LOAD_INTERVAL_MILLIS);
            }
        });
    }

    /**
     * Stops EventBus delivery and the queued poll first so neither reaches released views, then
     * detaches the two vertical lists' adapters before the base class finishes teardown.
     */
    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        handler.removeMessages(MESSAGE_LOAD_BROADCAST);
        gameList.setAdapter(null);
        recommendList.setAdapter(null);
        super.onDestroyView();
    }

}
