/*
 * Shows the image URLs passed in the intent as a full-screen horizontal gallery that snaps one
 * image per page and opens at the passed index. onCreate reads the "image_urls" and "index"
 * extras, sets the window flags, then builds the list with a snap helper, a horizontal layout
 * manager and the adapter. Tapping any image closes the screen, and finish adds a fade on older
 * platforms.
 */
package com.briredor.ui.image.preview;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PagerSnapHelper;
import android.view.Window;
import android.view.WindowManager;

import com.bumptech.glide.Glide;
import com.briredor.R;
import com.briredor.rx.NoOpObserver;
import com.briredor.common.rx.event.BaseQuickAdapterObservables;
import com.briredor.common.rx.event.ItemClickEvent;
import com.briredor.ui.BaseActivity;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 图片预览
 *
 */

public class ImagePreviewActivity extends BaseActivity {

  private RecyclerView previewList;
  private ImagePreviewAdapter adapter;
  private List<String> imageUrls;
  private int index;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    imageUrls = getIntent().getStringArrayListExtra("image_urls");
    index = getIntent().getIntExtra("index", 0);
    // With a missing or empty list, onCreate returns here before any layout is set.
    if (imageUrls == null || imageUrls.isEmpty()) {
      return;
    }
    // requestWindowFeature has to run before setContentView; Android throws if a feature is
    // requested after content is added.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow()
        .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);

    setContentView(R.layout.activity_image_preview);
    previewList = findViewById(R.id.image_preview_list);
    // The snap helper makes every fling settle on exactly one item, so the list pages image by
    // image.
    new PagerSnapHelper().attachToRecyclerView(previewList);
    LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
    previewList.setLayoutManager(layoutManager);
    adapter = new ImagePreviewAdapter(Glide.with(this), imageUrls);
    // throttleFirst lets through only the first click in each 500 ms window, so a quick double tap
    // starts a single finishAfterTransition.
    BaseQuickAdapterObservables.itemClicks(adapter)
        .throttleFirst(500L, TimeUnit.MILLISECONDS)
        .subscribe(new NoOpObserver() {
          @Override public void onNext(Object item) {
            handleItemClick((ItemClickEvent) item);
          }

          public void handleItemClick(ItemClickEvent event) {
            ActivityCompat.finishAfterTransition(ImagePreviewActivity.this);
          }
        });
    previewList.setAdapter(adapter);
    // This runs after setAdapter, so the position exists. For example, index 2 opens on the third
    // image.
    previewList.scrollToPosition(index);
  }

  @Override public void finish() {
    super.finish();
    // Below API 21 there are no activity transitions, so a plain fade replaces the default closing
    // animation.
    if (Build.VERSION.SDK_INT < 21) {
      overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
  }
}
