/*
 * Screen listing every question and answer of the one category handed over in the Intent. The
 * category title goes in the toolbar, and a toolbar navigation tap closes the screen.
 */
package com.briredor.ui.customservice.help;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.jakewharton.rxbinding2.support.v7.widget.RxToolbar;
import com.briredor.R;
import com.briredor.rx.NoOpObserver;
import com.briredor.ui.BaseActivity;
import com.briredor.ui.customservice.QuestionCategory;
import com.briredor.util.DensityUtils;
import com.briredor.widget.SpacingItemDecoration;

public class QuestionListActivity extends BaseActivity {
    private Toolbar toolbar;
    private RecyclerView questionList;
    private QuestionListAdapter adapter;
    private QuestionCategory category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key must match the one QuestionListNavigator writes. A missing or null category ends
        // the activity before any layout is set, so the view fields stay null.
        category = getIntent().getParcelableExtra("rebate_category");
        if (category == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_help);
        toolbar = findViewById(R.id.toolbar);
        questionList = findViewById(R.id.question_list);

        // The first navigation click disposes this observer and finishes the activity.
        RxToolbar.navigationClicks(toolbar).subscribe(new NoOpObserver<Object>() {
            @Override
            public void onNext(Object o) {
                dispose();
                finish();
            }
        });

        toolbar.setTitle(category.getTitle());
        questionList.setLayoutManager(new LinearLayoutManager(this));
        // 25 dp is converted to pixels for the screen density and passed as the fourth spacing
        // argument between rows.
        questionList.addItemDecoration(new SpacingItemDecoration(0, 0, 0, DensityUtils.dipToPx(25.0F)));
        // Backed directly by the list taken from the Intent's category.
        adapter = new QuestionListAdapter(category.getQuestions());
        questionList.setAdapter(adapter);
    }
}
