/*
 * Hosts a horizontal strip of categories above a ViewPager that holds one GameListFragment per
 * category, and keeps the two in step. The category list and the starting category come from the
 * intent written by GameLobbyLauncher; if either is missing the activity finishes at once. A strip
 * click moves the pager, and a page change re-marks the strip's selected row and scrolls it into
 * view. The current page is saved so it can be restored after recreation.
 */
package com.briredor.ui.game.lobby3;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jakewharton.rxbinding2.support.v7.widget.RxToolbar;
import com.jakewharton.rxbinding2.view.RxView;
import com.briredor.R;
import com.briredor.bean.Category;
import com.briredor.rx.NoOpObserver;
import com.briredor.ui.BaseActivity;
import com.briredor.ui.TabPagerAdapter;
import com.briredor.ui.search.game.GameSearchLauncher;
import com.briredor.util.DensityUtils;
import com.briredor.widget.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GameLobbyActivity extends BaseActivity {

    private Toolbar toolbar;
    private TextView searchView;
    private RecyclerView categoryList;
    private ViewPager viewPager;
    private List<Category> categories;
    private Category category;
    private CategoryAdapter categoryAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        categories = getIntent().getParcelableArrayListExtra("categories");
        category = getIntent().getParcelableExtra("category");
        // Returning right after finish skips all view setup, so nothing below runs with missing
        // extras.
        if (categories == null || category == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_game_category);

        toolbar = findViewById(R.id.toolbar);
        searchView = findViewById(R.id.search);
        categoryList = findViewById(R.id.category_list);
        viewPager = findViewById(R.id.viewpager);

        // Toolbar navigation clicks, throttled to one per 500 ms, call onResumeAgain before
        // finishing.
        RxToolbar.navigationClicks(toolbar)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        onResumeAgain();
                        finish();
                    }
                });

        RxView.clicks(searchView)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        openSearch();
                    }
                });

        categoryList.setLayoutManager(
                new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        categoryList.addItemDecoration(new SpacingItemDecoration(0, 0, DensityUtils.dipToPx(5.0F), 0));

        categoryAdapter = new CategoryAdapter(categories);
        // Moving the pager fires the page listener below, which updates the strip's highlight, so
        // this listener only changes the page.
        categoryAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                viewPager.setCurrentItem(position);
            }
        });
        categoryList.setAdapter(categoryAdapter);

        List<TabPagerAdapter.Tab> tabs = new ArrayList<>();

        // A saved page index takes precedence over the launch category. Otherwise the index is the
        // category's position in the list; for example, the third of four categories gives 2.
        int currentItem;
        if (savedInstanceState != null) {
            currentItem = savedInstanceState.getInt("current_item");
        } else {
            currentItem = categories.indexOf(category);
        }

        for (Category category : categories) {
            tabs.add(new TabPagerAdapter.Tab(category.getName(), GameListFragment.newInstance(category)));
        }
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabs);
        viewPager.setAdapter(pagerAdapter);

        // The initial selection, scroll and page are set before the page listener is added, so the
        // listener does not fire for this first positioning and the strip's selection is set
        // directly instead.
        categoryAdapter.setSelectedPosition(currentItem);
        categoryList.scrollToPosition(currentItem);
        viewPager.setCurrentItem(currentItem);
        // The offscreen limit equals the number of categories, so every category's fragment keeps
        // its view and loaded list once created.
        viewPager.setOffscreenPageLimit(categories.size());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int index) {
                categoryAdapter.setSelectedPosition(index);
                // The adapter does not redraw rows when the position changes, so all rows are
                // refreshed to move the highlight.
                categoryAdapter.notifyDataSetChanged();
                categoryList.smoothScrollToPosition(index);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    private void openSearch() {
        new GameSearchLauncher.Builder(this)
                .withGameDetail()
                .build()
                .launch();
    }

    /**
     * Saves the pager's page under the key that onCreate reads back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("current_item", viewPager.getCurrentItem());
    }
}
