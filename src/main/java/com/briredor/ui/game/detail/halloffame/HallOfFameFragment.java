package com.briredor.ui.game.detail.halloffame;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.i;
import com.scwang.smartrefresh.layout.f.e_2;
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

/**
 * Lists a game's hall of fame, capped at ten rows, and lets a logged-in user worship an entry.
 */
public class HallOfFameFragment extends LazyFragment {

    private GameInfo gameInfo;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private HallOfFameAdapter adapter;

    /**
     * The "game_info" key must match the one read in onCreate. gameInfo is later dereferenced
     * without a null check, so the fragment is expected to be created through this factory.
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

        refreshLayout.b(false);
        refreshLayout.a(new e_2() {
            @Override
            public void b(i refreshLayout) {
                loadHallOfFame();
            }

            @Override
            public void a(i refreshLayout) {
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.a(new SpacingItemDecoration(0, 0, 0, DensityUtils.dipToPx(10f)));
        adapter = new HallOfFameAdapter(com.bumptech.glide.c_2.a(this));

        PlaceholderTextView placeholderTextView = new PlaceholderTextView(getContext());
        placeholderTextView.setText(R.string.no_data);
        adapter.setEmptyView(placeholderTextView);
        // The empty view stays off until the first successful load, so "no data" does not appear
        // while the first request is still pending.
        adapter.isUseEmpty(false);

        // The adapter registers only the worship button as a clickable child, so every child click
        // here is a worship request.
        BaseQuickAdapterObservables.itemChildClicks(adapter)
                .a(500L, TimeUnit.MILLISECONDS)
                .c(new NoOpObserver<ItemClickEvent>() {
                    @Override
                    public void onItemClick(ItemClickEvent event) {
                        // Login is checked before anything else; a logged-out user goes to the
                        // login screen and no request is sent.
                        if (!UserManager.isLoggedIn()) {
                            navigateToLogin();
                            return;
                        }
                        //点击膜拜
                        HallOfFame hallOfFame = adapter.getItem(event.position);
                        // The clicked position may no longer match an item if the list changed
                        // after the click, so a missing item is ignored.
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
        refreshLayout.h();
    }

    private void loadHallOfFame() {
        GameApi.getHallOfFame(gameInfo.getGameId())
                .a(a.a.a.b.a_2.a())
                .a(a(com.c.a.a.b_2.DESTROY_VIEW))
                .a(new a.a.k.a_2<BaseResult<List<HallOfFame>>>() {
                    @Override
                    public void b_(BaseResult<List<HallOfFame>> result) {
                        showHallOfFame(result);
                    }

                    @Override
                    public void a(Throwable e) {
                        e.printStackTrace();
                        refreshLayout.e(false);
                    }

                    @Override
                    public void h_() {
                    }
                });
    }

    private void showHallOfFame(BaseResult<List<HallOfFame>> result) {
        ResultDispatcher.dispatch(result, new ResultCallback<List<HallOfFame>>() {
            @Override
            public void onSuccess(List<HallOfFame> data) {
                // keep only the top 10 entries
                if (data != null && !data.isEmpty()) {
                    // Removing from the end keeps the lower indices stable. For 15 entries,
                    // indices 14 down to 10 are removed, leaving 10. This edits the received list
                    // in place.
                    if (data.size() > 10) {
                        for (int i = data.size() - 1; i >= 10; i--) {
                            data.remove(i);
                        }
                    }
                }
                // From now on, a null or empty result shows the "no data" view.
                adapter.isUseEmpty(true);
                adapter.setNewData(data);
                refreshLayout.g();
            }

            @Override
            public void onError(int code, String error) {
                showShortToast(error);
                refreshLayout.e(false);
            }
        });
    }

    private void worship(HallOfFame hallOfFame) {
        // A failed request is only logged, and the entry keeps its current state.
        GameApi.worship(hallOfFame)
                .a(a.a.a.b.a_2.a())
                .a(a(com.c.a.a.b_2.DESTROY_VIEW))
                .a(new a.a.k.a_2<BaseResult>() {
                    @Override
                    public void b_(BaseResult result) {
                        onWorshipSuccess(hallOfFame, result);
                    }

                    @Override
                    public void a(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void h_() {
                    }
                });
    }

    private void onWorshipSuccess(HallOfFame hallOfFame, BaseResult result) {
        ResultDispatcher.dispatch(result, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                //更新膜拜状态
                hallOfFame.setWorshipSate(1);
                // The clicked object was already marked above, even if no row still matches it.
                // Only the first row equal to it is redrawn.
                List<HallOfFame> data2 = adapter.getData();
                for (int i = 0; i < data2.size(); i++) {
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
