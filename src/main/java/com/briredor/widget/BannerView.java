/*
 * Wraps a CustomBanner that fills this FrameLayout and sizes the frame from a ratio during
 * measurement. Images are not loaded here: the banner's ImageLoader forwards each path and
 * ImageView to the OnImageLoadCallback. Banner clicks go to the OnBannerClickListener by position.
 * Both listeners are read at event time, so one set later applies only to later events. The
 * remaining public methods pass straight through to the banner for timing, paging, autoplay, start
 * and image updates.
 */
package com.briredor.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.briredor.util.OrientationUtils;
import com.youth.banner.CustomBanner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.List;

/**
 * Banner container that keeps a fixed aspect ratio.
 * Image loading is delegated to {@link OnImageLoadCallback}.
 */
public class BannerView extends FrameLayout {

  private CustomBanner banner;
  private OnImageLoadCallback imageLoadCallback;
  private OnBannerClickListener bannerClickListener;
  /**
   * Width divided by height, read on every measure pass.
   */
  private float aspectRatio;

  public BannerView(Context context, AttributeSet attrs) {
    super(context, attrs);

    // The attributes given to this view are passed on, so banner styling written in XML reaches
    // the inner banner.
    banner = new CustomBanner(context, attrs);
    banner.setLayoutParams(new LayoutParams(
        LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT));
    banner.setImageLoader(new ImageLoader() {
      @Override
      public void displayImage(Context context, Object path, ImageView imageView) {
        // If no callback is set, the ImageView is left without an image.
        dispatchImage(context, path, (ImageView) imageView);
      }

      public void dispatchImage(Context context, Object path, ImageView imageView) {
        if (imageLoadCallback != null) {
          imageLoadCallback.onImageLoad(path, imageView);
        }
      }

      @Override
      public ImageView createImageView(Context context) {
        ImageView imageView = new ImageView(context);
        // Each page's image fills the whole banner page.
        imageView.setLayoutParams(
            new android.view.ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
      }
    });
    banner.setOnBannerListener(new OnBannerListener() {
      @Override
      public void OnBannerClick(int position) {
        if (bannerClickListener != null) {
          bannerClickListener.onItemClick(position);
        }
      }
    });
    banner.setBannerAnimation(ScaleTransformer.class);

    addView(banner);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // In portrait an exact width fixes the height; otherwise an exact height fixes the width.
    // Example: width 1080 at ratio 2 gives height 540. The adjusted spec is handed to FrameLayout
    // as EXACTLY, so the banner child, which matches its parent, gets the same size.
    if (OrientationUtils.isPortrait(getResources())) {
      int widthMeasureMode = MeasureSpec.getMode(widthMeasureSpec);
      // Mode 0 is UNSPECIFIED; any mode other than EXACTLY, such as AT_MOST from wrap_content,
      // falls through to default measurement.
      if (widthMeasureMode != 0 && widthMeasureMode == MeasureSpec.EXACTLY) {
        int specWidth = MeasureSpec.getSize(widthMeasureSpec);
        int adjustedHeight = (int) (specWidth / aspectRatio);
        super.onMeasure(widthMeasureSpec,
            MeasureSpec.makeMeasureSpec(adjustedHeight, MeasureSpec.EXACTLY));
        return;
      }
    } else {
      int heightMeasureMode = MeasureSpec.getMode(heightMeasureSpec);
      if (heightMeasureMode != 0 && heightMeasureMode == MeasureSpec.EXACTLY) {
        int specHeight = MeasureSpec.getSize(heightMeasureSpec);
        int adjustedWidth = (int) (specHeight * aspectRatio);
        super.onMeasure(MeasureSpec.makeMeasureSpec(adjustedWidth, MeasureSpec.EXACTLY),
            heightMeasureSpec);
        return;
      }
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  public void setAspectRatio(float ratio) {
    // Does not request a layout; the new ratio applies at the next measure pass.
    this.aspectRatio = ratio;
  }

  public void setDelayTime(int interval) {
    banner.setDelayTime(interval);
  }

  public void setOnImageLoadCallback(OnImageLoadCallback callback) {
    this.imageLoadCallback = callback;
  }

  public void setOnBannerClickListener(OnBannerClickListener listener) {
    this.bannerClickListener = listener;
  }

  public void setOnPageChangeListener(ViewPager.OnPageChangeListener l) {
    banner.setOnPageChangeListener(l);
  }

  public void pauseAutoPlay() {
    banner.stopAutoPlay();
  }

  public void startAutoPlay() {
    banner.startAutoPlay();
  }

  public void start() {
    banner.start();
  }

  public void updateImages(List<?> images) {
    banner.update(images);
  }

  public interface OnImageLoadCallback {

    void onImageLoad(Object source, ImageView imageView);
  }

  public interface OnBannerClickListener {

    void onItemClick(int position);
  }
}
