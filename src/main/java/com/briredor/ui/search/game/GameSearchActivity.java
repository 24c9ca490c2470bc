/*
 * Game search screen built on a ViewAnimator whose first child shows hot keywords and saved
 * history and whose second child shows results for a submitted keyword. A keyword comes in through
 * the keyboard search action or a tap on a hot or history chip. Each path records the keyword in
 * SearchHistory and calls searchKeyword, which switches to the result page and runs
 * GameApi.searchGames. Emptying the input returns to the first page and refreshes its lists.
 * Tapping a result opens one of three screens chosen by the search_type intent extra, and every
 * request is bound to the activity's DESTROY event.
 */
package com.briredor.ui.search.game;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.bumptech.glide.Glide;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.briredor.R;
import com.briredor.api.ResultCallback;
import com.briredor.api.ResultDispatcher;
import com.briredor.api.result.BaseResult;
import com.briredor.api.service.GameApi;
import com.briredor.app.SearchHistory;
import com.briredor.bean.GameInfo;
import com.briredor.rx.NoOpObserver;
import com.briredor.common.rx.event.BaseQuickAdapterObservables;
import com.briredor.common.rx.event.ItemClickEvent;
import com.briredor.common.view.PlaceholderTextView;
import com.briredor.ui.BaseActivity;
import com.briredor.ui.game.detail.GameDetailLauncher;
import com.briredor.ui.search.transaction.TransactionSearchLauncher;
import com.briredor.ui.search.transaction.dynamic.TransactionDynamicSearchLauncher;
import com.briredor.util.DensityUtils;
import com.briredor.widget.ContentLoadingView;
import com.briredor.widget.SpacingItemDecoration;

import java.util.List;
import java.util.concurrent.TimeUnit;
import com.jakewharton.rxbinding2.support.v7.widget.RxToolbar;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent;
import com.jakewharton.rxbinding2.widget.TextViewEditorActionEvent;
import com.trello.rxlifecycle2.android.ActivityEvent;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subscribers.DisposableSubscriber;

public class GameSearchActivity extends BaseActivity {

    /**
     * The value comes from the search_type extra: 1 opens game detail, 2 opens the transaction
     * search, and 3 opens the dynamic transaction search. Any other value makes result taps do
     * nothing.
     */
    private int searchType;

    private Toolbar toolbar;
    private EditText searchInput;

    private ViewAnimator viewAnimator;
    private LinearLayout hotSearchFrame;
    private TextView changeBatchView;
    private RecyclerView hotSearchList;
    private LinearLayout searchHistoryFrame;
    private ImageView clearHistoryView;
    private RecyclerView searchHistoryList;
    private RecyclerView searchResultList;

    private ContentLoadingView loadingView;
    private HotSearchAdapter hotSearchAdapter;
    private SearchHistoryAdapter searchHistoryAdapter;
    private SearchResultAdapter searchResultAdapter;
    /**
     * Holds the newest search request. It is disposed when a new search starts, so an older
     * response cannot replace newer results.
     */
    private DisposableSubscriber<BaseResult<List<GameInfo>>> searchSubscriber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The default of 1 applies only when the extra is absent; GameSearchLauncher always puts
        // the extra.
        searchType = getIntent().getIntExtra("search_type", 1);

        setContentView(R.layout.activity_game_search);

        toolbar = findViewById(R.id.toolbar);
        searchInput = findViewById(R.id.search);
        hotSearchFrame = findViewById(R.id.hot_search_frame);
        viewAnimator = findViewById(R.id.view_animator);
        changeBatchView = findViewById(R.id.another_batch);
        hotSearchList = findViewById(R.id.hot_search_list);
        searchHistoryFrame = findViewById(R.id.search_history_frame);
        clearHistoryView = findViewById(R.id.clear_history);
        searchHistoryList = findViewById(R.id.search_history_list);
        searchResultList = findViewById(R.id.search_result_list);
        loadingView = findViewById(R.id.loading);

        RxToolbar.navigationClicks(toolbar).subscribe(new NoOpObserver<Object>() {
            @Override
            public void onNext(Object object) {
                // Disposing this observer before finishing stops it from handling any further
                // navigation clicks.
                dispose();
                finish();
            }
        });

        RxTextView.editorActionEvents(searchInput).subscribe(new NoOpObserver<TextViewEditorActionEvent>() {
            @Override
            public void onNext(TextViewEditorActionEvent event) {
                // Only the keyboard's search action submits a keyword. Whitespace-only input is
                // rejected, but the untrimmed text is what gets saved and searched; for example, "
                // abc " keeps its spaces.
                if (event.actionId() != EditorInfo.IME_ACTION_SEARCH) return;
                String keyword = searchInput.getText().toString();
                if (TextUtils.isEmpty(keyword.trim())) return;
                SearchHistory.addHistory(keyword);
                searchKeyword(keyword);
            }
        });

        // skipInitialValue drops the event emitted at subscription time; this matters because
        // searchHistoryAdapter is only assigned further down in onCreate. The handler acts only
        // when the input becomes empty while the result page is showing. It then steps back to
        // page 0, reloads hot words if their frame is still hidden, and shows or hides history
        // depending on whether any is stored.
        RxTextView.afterTextChangeEvents(searchInput).skipInitialValue().subscribe(new NoOpObserver<TextViewAfterTextChangeEvent>() {
            @Override
            public void onNext(TextViewAfterTextChangeEvent value) {
                if (!TextUtils.isEmpty(searchInput.getText().toString())) return;
                if (viewAnimator.getDisplayedChild() != 0) {
                    viewAnimator.showPrevious();
                    if (hotSearchFrame.getVisibility() == View.GONE) {
                        loadHotSearchWords();
                    }
                    List<String> histories = SearchHistory.getHistories();
                    if (histories.isEmpty()) {
                        searchHistoryFrame.setVisibility(View.GONE);
                    } else {
                        searchHistoryFrame.setVisibility(View.VISIBLE);
                        searchHistoryAdapter.setNewData(histories);
                    }
                }
            }
        });

        // throttleFirst passes the first click and ignores further clicks for 500 ms; every tap
        // handler below uses the same guard.
        RxView.clicks(changeBatchView).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new NoOpObserver<Object>() {
            @Override
            public void onNext(Object value) {
                loadHotSearchWords();
            }
        });
        hotSearchList.setLayoutManager(new FlexboxLayoutManager(this));
        hotSearchList.addItemDecoration(new SpacingItemDecoration(0,
                0,
                DensityUtils.dipToPx(12),
                DensityUtils.dipToPx(12)));
        hotSearchAdapter = new HotSearchAdapter();
        BaseQuickAdapterObservables.itemClicks(hotSearchAdapter).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new NoOpObserver<ItemClickEvent>() {
            @Override
            public void onNext(ItemClickEvent event) {
                String keyword = hotSearchAdapter.getItem(event.position);
                if (TextUtils.isEmpty(keyword)) return;
                // Filling the input also fires the after-text-change handler, which returns at
                // once because the text is not empty. The cursor is then moved to the end of the
                // keyword.
                searchInput.setText(keyword);
                searchInput.setSelection(keyword.length());
                SearchHistory.addHistory(keyword);
                searchKeyword(keyword);
            }
        });
        hotSearchList.setAdapter(hotSearchAdapter);

        RxView.clicks(clearHistoryView).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new NoOpObserver<Object>() {
            @Override
            public void onNext(Object value) {
                // The stored history, the list data and the frame are cleared together, so the
                // page matches an empty history.
                SearchHistory.clearHistories();
                searchHistoryAdapter.setNewData(null);
                searchHistoryFrame.setVisibility(View.GONE);
            }
        });
        searchHistoryList.setLayoutManager(new FlexboxLayoutManager(this));
        searchHistoryList.addItemDecoration(new SpacingItemDecoration(0,
                0,
                DensityUtils.dipToPx(12),
                DensityUtils.dipToPx(12)));
        // Only this line makes the history frame visible at startup; when there is no history, the
        // frame keeps the visibility set by the layout.
        List<String> histories = SearchHistory.getHistories();
        if (!histories.isEmpty())
            searchHistoryFrame.setVisibility(View.VISIBLE);
        searchHistoryAdapter = new SearchHistoryAdapter(histories);
        BaseQuickAdapterObservables.itemClicks(searchHistoryAdapter).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new NoOpObserver<ItemClickEvent>() {
            @Override
            public void onNext(ItemClickEvent event) {
                String keyword = searchHistoryAdapter.getItem(event.position);
                if (TextUtils.isEmpty(keyword)) return;
                searchInput.setText(keyword);
                searchInput.setSelection(keyword.length());
                SearchHistory.addHistory(keyword);
                searchKeyword(keyword);
            }
        });
        searchHistoryList.setAdapter(searchHistoryAdapter);

        searchResultList.setLayoutManager(new LinearLayoutManager(this));
        // One Glide manager tied to this activity is handed to the adapter for all row icons.
        searchResultAdapter = new SearchResultAdapter(Glide.with(this));
        PlaceholderTextView placeholderView = new PlaceholderTextView(this);
        placeholderView.setText(R.string.no_search_result);
        searchResultAdapter.setEmptyView(placeholderView);
        // The no-result placeholder stays off until a search succeeds, so it does not appear
        // before the first search or while a search is loading.
        searchResultAdapter.isUseEmpty(false);
        BaseQuickAdapterObservables.itemClicks(searchResultAdapter).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new NoOpObserver<ItemClickEvent>() {
            @Override
            public void onNext(ItemClickEvent event) {
                GameInfo gameInfo = searchResultAdapter.getItem(event.position);
                if (gameInfo == null) return;

                // Only codes 1, 2 and 3 are handled; a result tap with any other search type does
                // nothing.
                switch (searchType) {
                    case 1:
                        startGameDetail(gameInfo);
                        break;
                    case 2:
                        startTransaction(gameInfo);
                        break;

                    case 3:
                        startDynamicTransaction(gameInfo);
                        break;
                }
            }
        });
        searchResultList.setAdapter(searchResultAdapter);
    }

    private void startGameDetail(GameInfo gameInfo) {
        new GameDetailLauncher.Builder(this)
                .withGameInfo(gameInfo)
                .build()
                .launch();
    }

    private void startTransaction(GameInfo gameInfo) {
        new TransactionSearchLauncher.TransactionSearchLauncherBuilder(this)
                .setGameId(gameInfo.getGameId())
                .build()
                .launch();
    }

    private void startDynamicTransaction(GameInfo gameInfo) {
        new TransactionDynamicSearchLauncher.TransactionDynamicSearchLauncherBuilder(this)
                .setGameId(gameInfo.getGameId())
                .build()
                .launch();
    }

    @Override
    protected void onFirstResume() {
        super.onFirstResume();
        loadHotSearchWords();
    }

    private void loadHotSearchWords() {
        // Failures are only printed, which leaves the hot-word frame as it was. The text-change
        // handler loads again when it finds that frame hidden.
        GameApi.getKeywords()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new DisposableSubscriber<BaseResult<List<String>>>() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(BaseResult<List<String>> result) {
                        showHotSearchWords(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }

    private void showHotSearchWords(BaseResult<List<String>> result) {
        ResultDispatcher.dispatch(result, new ResultCallback<List<String>>() {
            @Override
            public void onSuccess(List<String> data) {
                // Null or empty data leaves the frame untouched, so a hidden frame stays hidden
                // and is retried later.
                if (data == null || data.isEmpty()) return;
                hotSearchFrame.setVisibility(View.VISIBLE);
                hotSearchAdapter.setNewData(data);
            }

            @Override
            public void onError(int code, String message) {
                // Error results from the dispatcher show their message as a short toast.
                showShortToast(message);
            }
        });
    }

    private void searchKeyword(String keyword) {
        // The page switch and the spinner come before the request. The empty view is turned off
        // and the old rows cleared first, so neither the placeholder nor stale results show while
        // loading.
        if (viewAnimator.getDisplayedChild() == 0) {
            viewAnimator.showNext();
        }
        if (!loadingView.isLoadingVisible()) {
            loadingView.show();
        }
        searchResultAdapter.isUseEmpty(false);
        searchResultAdapter.setNewData(null);
        // Cancelling the previous request means that, if two keywords are searched quickly, only
        // the second one's response reaches the list.
        if (searchSubscriber != null) {
            searchSubscriber.dispose();
        }
        searchSubscriber = GameApi.searchGames(keyword)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeWith(new DisposableSubscriber<BaseResult<List<GameInfo>>>() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(BaseResult<List<GameInfo>> result) {
                        // The spinner is hidden before dispatching, so it goes away for both
                        // success and error results; onError below hides it for failed requests as
                        // well.
                        loadingView.hide();
                        showSearchResults(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        loadingView.hide();
                    }
                });
    }

    private void showSearchResults(BaseResult<List<GameInfo>> result) {
        ResultDispatcher.dispatch(result, new ResultCallback<List<GameInfo>>() {
            @Override
            public void onSuccess(List<GameInfo> data) {
                // Turning the empty view on here means a successful but empty list shows the
                // no-result placeholder.
                searchResultAdapter.isUseEmpty(true);
                searchResultAdapter.setNewData(data);
            }

            @Override
            public void onError(int code, String message) {
                showShortToast(message);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The adapter is removed before super.onDestroy, so the result rows are taken down while
        // the activity is still alive.
        searchResultList.setAdapter(null);
        super.onDestroy();
    }
}
