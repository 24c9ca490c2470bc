/*
 * Shows a game's hall of fame, capped at ten entries, and lets a signed-in user worship an entry.
 * newInstance stores the game in the arguments, and onCreate reads it back. onViewCreated builds
 * the list, and the first lazy load calls autoRefresh, whose refresh callback runs loadHallOfFame.
 * The response goes through ResultDispatcher into the adapter. A worship tap opens login when
 * signed out; otherwise it calls the worship API, and on success it marks the entry and redraws
 * only its row. Each request is bound to the view's destruction.
 */
package com.briredor.ui.game.detail.halloffame;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.briredor.R;
import com.briredor.api.ResultCallback;
import com.briredor.api.ResultDispatcher;
import com.briredor.api.result.BaseResult;
import com.briredor.api.service.GameApi;
import com.briredor.app.UserManager;
import com.briredor.bean.GameInfo;
import com.briredor.bean.HallOfFame;
import com.briredor.rx.NoOpObserver;
import com.briredor.common.rx.event.BaseQuickAdapterObservables;
import com.briredor.common.rx.event.ItemClickEvent;
import com.briredor.common.view.PlaceholderTextView;
import com.briredor.ui.LazyFragment;
import com.briredor.ui.user.login.LoginActivity;
import com.briredor.util.DensityUtils;
import com.briredor.widget.SpacingItemDecoration;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subscribers.DisposableSubscriber;

public class HallOfFameFragment extends LazyFragment {

    /**
     * Read from the "game_info" argument in onCreate. loadHallOfFame and the refresh path need its
     * game id, so the fragment should be created through newInstance.
     */
    private GameInfo gameInfo;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private HallOfFameAdapter adapter;

    /**
     * Puts the game in the arguments bundle under "game_info", where onCreate looks for it.
     */
    public static HallOfFameFragment newInstance(GameInfo gameInfo) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("game_info", gameInfo);
        HallOfFameFragment fragment = new HallOfFameFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            gameInfo = getArguments().getParcelable("game_info");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game_detail_hall_of_fame, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refreshLayout = view.findViewById(R.id.refresh_layout);
        recyclerView = view.findViewById(R.id.open_table_list);

        // Only pull-to-refresh is used, which is why onLoadMore below does nothing.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadHallOfFame();
            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new SpacingItemDecoration(0, 0, 0, DensityUtils.dipToPx(10f)));
        // Glide is tied to this fragment's lifecycle, and the same manager is passed down to the
        // avatar and worshipper image loads.
        adapter = new HallOfFameAdapter(Glide.with(this));

        PlaceholderTextView placeholderTextView = new PlaceholderTextView(getContext());
        placeholderTextView.setText(R.string.no_data);
        // The empty view is attached but kept off until the first successful response. This keeps
        // "no data" from showing before anything has loaded.
        adapter.setEmptyView(placeholderTextView);
        adapter.isUseEmpty(false);

        // Only the first child click in any 500 ms window is handled, so a quick double tap on
        // worship sends one request.
        BaseQuickAdapterObservables.itemChildClicks(adapter)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<ItemClickEvent>() {
                    @Override
                    public void onNext(ItemClickEvent event) {
                        if (!UserManager.isLoggedIn()) {
                            navigateToLogin();
                            return;
                        }
                        //点击膜拜
                        HallOfFame hallOfFame = adapter.getItem(event.position);
                        // Skips a click whose position no longer maps to an entry in the adapter.
                        if (hallOfFame == null) {
                            return;
                        }
                        worship(hallOfFame);
                    }
                });

        recyclerView.setAdapter(adapter);
    }

    private void navigateToLogin() {
        openActivity(LoginActivity.class);
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        // autoRefresh starts the refresh animation and triggers onRefresh, which does the actual
        // load. The first load therefore waits until the fragment is lazily shown.
        refreshLayout.autoRefresh();
    }

    private void loadHallOfFame() {
        GameApi.getHallOfFame(gameInfo.getGameId())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new DisposableSubscriber<BaseResult<List<HallOfFame>>>() {
                    @Override
                    public void onNext(BaseResult<List<HallOfFame>> result) {
                        showHallOfFame(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // Ends the refresh in its failed state and leaves any list already shown
                        // unchanged.
                        refreshLayout.finishRefresh(false);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void showHallOfFame(BaseResult<List<HallOfFame>> result) {
        ResultDispatcher.dispatch(result, new ResultCallback<List<HallOfFame>>() {
            @Override
            public void onSuccess(List<HallOfFame> data) {
                // keep only the top 10 entries
                if (data != null && !data.isEmpty()) {
                    // Trims the list in place to its first ten entries, walking from the end. With
                    // 15 entries, indices 14 down to 10 are removed, leaving 0 to 9. Going
                    // backwards keeps the lower indices stable during removal.
                    if (data.size() > 10) {
                        for (int i = data.size() - 1; i >= 10; i--) {
                            data.remove(i);
                        }
                    }
                }
                // The empty view is turned on only now, so a null or empty result shows "no data".
                adapter.isUseEmpty(true);
                adapter.setNewData(data);
                refreshLayout.finishRefresh();
            }

            @Override
            public void onError(int code, String error) {
                // A server-side error shows its message and fails the refresh, but keeps the
                // current list.
                showShortToast(error);
                refreshLayout.finishRefresh(false);
            }
        });
    }

    private void worship(HallOfFame hallOfFame) {
        GameApi.worship(hallOfFame)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new DisposableSubscriber<BaseResult>() {
                    @Override
                    public void onNext(BaseResult result) {
                        onWorshipSuccess(hallOfFame, result);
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

    private void onWorshipSuccess(HallOfFame hallOfFame, BaseResult result) {
        ResultDispatcher.dispatch(result, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                //更新膜拜状态
                hallOfFame.setWorshipSate(1);
                List<HallOfFame> data2 = adapter.getData();
                for (int i = 0; i < data2.size(); i++) {
                    // The row is found by equality, not by the clicked position, because a refresh
                    // may have replaced or reordered the list while the request was running. If no
                    // entry matches, nothing is redrawn.
                    if (Objects.equals(hallOfFame, data2.get(i))) {
                        adapter.notifyItemChanged(i);
                        break;
                    }
                }
            }

            @Override
            public void onError(int code, String error) {
                showShortToast(error);
            }
        });
    }

}
