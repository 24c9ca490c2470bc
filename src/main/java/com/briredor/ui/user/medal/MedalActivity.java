/*
 * Shows the user's medal progress for one activity category, taken from the Worship passed in the
 * "worship" intent extra, whose integer type (1 to 4) picks every title and prompt string here and
 * in MedalListAdapter. onCreate sets up the toolbar, the pull-to-refresh layout and the list, and
 * onFirstResume starts the first refresh. Each refresh calls loadMedals, which fetches the medal
 * list and passes it to handleResult. On success, showMedals builds a header with the current
 * level and fills the adapter with all levels.
 */
package com.briredor.ui.user.medal;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.briredor.R;
import com.briredor.api.ResultCallback;
import com.briredor.api.ResultDispatcher;
import com.briredor.api.service.UserApi;
import com.briredor.api.result.BaseResult;
import com.briredor.bean.MedalLevel;
import com.briredor.bean.MedalList;
import com.briredor.bean.Worship;
import com.briredor.ui.BaseActivity;
import com.briredor.rx.NoOpObserver;
import com.briredor.widget.ListDividerDecoration;
import com.jakewharton.rxbinding2.support.v7.widget.RxToolbar;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.trello.rxlifecycle2.android.ActivityEvent;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subscribers.DisposableSubscriber;

public class MedalActivity extends BaseActivity {
    private Toolbar toolbar;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView medalList;

    private Worship worship;
    private MedalListAdapter adapter;

    private RequestBuilder<Drawable> iconRequest;

    private TextView levelView;
    private TextView nextMedalPrompt;
    private ImageView medalIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 从intent中获取参数
        worship = getIntent().getParcelableExtra("worship");
        // Without a Worship the screen cannot choose a category, so it closes before inflating the
        // layout; every later step reads worship.getType().
        if (worship == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_medal);

        toolbar = findViewById(R.id.toolbar);
        refreshLayout = findViewById(R.id.refresh_layout);
        medalList = findViewById(R.id.medal_list);

        // 设置标题栏标题
        switch (worship.getType()) {
            // A type outside 1 to 4 matches no case and leaves the toolbar title that the layout
            // defines.
            case 1: toolbar.setTitle(R.string.signin_expert); break;
            case 2: toolbar.setTitle(R.string.worship_expert); break;
            case 3: toolbar.setTitle(R.string.being_worshiped_expert); break;
            case 4: toolbar.setTitle(R.string.try_game_expert); break;
        }

        RxToolbar.navigationClicks(toolbar).subscribe(new NoOpObserver<Object>() {
            @Override
            public void onNext(Object o) {
                onResumeAgain();

                finish();
            }
        });

        // 设置下拉刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Both a manual pull and the autoRefresh call in onFirstResume arrive here, so
                // this is the one path that loads data.
                loadMedals();
            }
        });

        medalList.setLayoutManager(new LinearLayoutManager(this));

        Drawable spaceDivider = ContextCompat.getDrawable(this, R.drawable.divider_space_1dp_aaa);
        medalList.addItemDecoration(new ListDividerDecoration(spaceDivider));

        // The adapter gets the same type value so its per-row statistics text matches the header
        // prompt chosen in showMedals.
        adapter = new MedalListAdapter(worship.getType(), Glide.with(this));
        medalList.setAdapter(adapter);

        // Kept for the header icon in showMedals; the list rows use the adapter's own builder.
        iconRequest = Glide.with(this).asDrawable();
    }

    @Override
    protected void onFirstResume() {
        super.onFirstResume();

        // autoRefresh shows the spinner and fires the refresh listener, so the first load takes
        // the same route as a user pull.
        refreshLayout.autoRefresh();
    }

    private void loadMedals() {
        // Results are delivered on the main thread because the callbacks touch views; the DESTROY
        // binding stops delivery once the activity is destroyed.
        UserApi.getMedalList(worship.getType())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new DisposableSubscriber<BaseResult<MedalList>>() {
                    @Override
                    public void onNext(BaseResult<MedalList> OResult) {
                        handleResult(OResult);
                    }

                    @Override
                    public void onComplete() {}

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();

                        // A transport failure ends the spinner as failed but leaves pulling
                        // enabled, so the user can pull to retry.
                        refreshLayout.finishRefresh(false);
                    }
                });
    }

    private void handleResult(BaseResult<MedalList> OResult) {
        ResultDispatcher.dispatch(OResult, new ResultCallback<MedalList>() {
            @Override
            public void onSuccess(MedalList data) {
            	// The spinner is stopped before the null check, so a success with no data still
            	// ends the refresh and leaves pulling enabled.
            	refreshLayout.finishRefresh();
                if (data == null) return;
                // Pulling is turned off only after data has been shown.
                refreshLayout.setEnabled(false);
                showMedals(data);
            }

            @Override
            public void onError(int code, String message) {
                showShortToast(message);

                refreshLayout.finishRefresh(false);
            }
        });
    }

    private void showMedals(MedalList medals) {
        // A new header is inflated on each call, and the three view fields are reassigned to point
        // at it.
        View header = getLayoutInflater().inflate(R.layout.adapter_medal_list_header, null);

        medalIcon = header.findViewById(R.id.medal_icon);
        levelView = header.findViewById(R.id.level);
        nextMedalPrompt = header.findViewById(R.id.next_medal_prompt);

        MedalLevel nowLevel = medals.getNowLevel();

        iconRequest.load(nowLevel.getImage()).into(medalIcon);

        levelView.setText(nowLevel.getTitle());

        // The next-level count fills the chosen format string; for example, a count of 5 with type
        // 2 puts 5 into the worship prompt. A type outside 1 to 4 leaves the prompt text from the
        // layout.
        switch (worship.getType()) {
            case 1:
                nextMedalPrompt.setText(
                    getString(R.string.signin_medal_prompt_format, medals.getNextLevelCount())
                );
                break;
            case 2:
                nextMedalPrompt.setText(
                    getString(R.string.worship_next_medal_prompt_format, medals.getNextLevelCount())
                );
                break;
            case 3:
                nextMedalPrompt.setText(
                    getString(R.string.being_worshiped_next_medal_prompt_format, medals.getNextLevelCount())
                );
                break;
            case 4:
                nextMedalPrompt.setText(
                    getString(R.string.try_game_next_medal_prompt_format, medals.getNextLevelCount())
                );
                break;
        }

        // The header is attached before the rows are supplied, so it appears above the first medal
        // level.
        adapter.setHeaderView(header);
        adapter.setNewData(medals.getMedalLevels());
    }
}
