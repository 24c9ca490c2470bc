/*
 * A square avatar image with a level stamp placed over its bottom edge. onMeasure sizes the avatar
 * from one exact dimension and makes the stamp four fifths of the avatar's width, with height
 * equal to width divided by ratio. The view's height is the avatar plus half the stamp, so the
 * stamp sticks out below the avatar. This only changes children whose width is still MATCH_PARENT.
 * setMemberLevel picks the stamp image.
 */
package com.briredor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.briredor.R;
import com.briredor.res.Styleable;

/**
 * A view containing a normal avatar image view and a member level stamp image view
 */

public class MemberAvatarView extends FrameLayout {
  /**
   * Width-to-height ratio of the stamp image; defaults to 2.457.
   */
  private float ratio;
  private ImageView avatarView;
  private ImageView levelView;

  public MemberAvatarView(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray a = context.obtainStyledAttributes(attrs, Styleable.MemberAvatarView);
    // The default -1 equals LayoutParams.MATCH_PARENT, which is what lets onMeasure compute the
    // avatar size.
    int avatarViewSize = a.getDimensionPixelSize(0, -1);
    ratio = a.getFloat(1, 2.457f);
    a.recycle();

    avatarView = new ImageView(context);
    avatarView.setLayoutParams(new LayoutParams(avatarViewSize, avatarViewSize, Gravity.CENTER_HORIZONTAL));
    levelView = new ImageView(context);
    levelView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    addView(avatarView);
    addView(levelView);
  }

  /**
   * Children whose params are not MATCH_PARENT keep their sizes. Once a size has been written, the
   * params hold pixels, so later passes reuse it.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Exact width only. Example: width 100 gives a 100x100 avatar. The stamp is 80 wide and
    // round(80 / 2.457) = 33 high, and the height becomes 100 + 33 / 2 = 116.
    if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
        && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
      // only match the width
      LayoutParams avatarViewLayoutParams = (LayoutParams)avatarView.getLayoutParams();
      if (avatarViewLayoutParams.width == LayoutParams.MATCH_PARENT) {
        avatarViewLayoutParams.width = avatarViewLayoutParams.height = MeasureSpec.getSize(widthMeasureSpec);
        avatarView.setLayoutParams(avatarViewLayoutParams);
      }
      LayoutParams levelViewLayoutParams = (LayoutParams)levelView.getLayoutParams();
      if (levelViewLayoutParams.width == LayoutParams.MATCH_PARENT) {
        levelViewLayoutParams.width = Math.round(1.0f * avatarViewLayoutParams.width / 5 * 4);
        levelViewLayoutParams.height = Math.round(levelViewLayoutParams.width / ratio);
        levelView.setLayoutParams(levelViewLayoutParams);
      }
      // levelViewLayoutParams.height / 2 is integer division, so 33 gives 16 and Math.round does
      // not change it.
      int heightSpec = MeasureSpec.makeMeasureSpec(avatarViewLayoutParams.height + Math.round(levelViewLayoutParams.height / 2), MeasureSpec.EXACTLY);
      super.onMeasure(widthMeasureSpec, heightSpec);
    } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
      // match the height precisely or match the height first
      final int BASE = 100;
      // The avatar's share of the total height is 1 / (1 + 0.8 / ratio / 2). With the default
      // ratio that is 100 / 116.28, about 0.86, so an exact height of 116 gives an avatar side of
      // 100.
      float ratio = BASE / (BASE + 1.0f * BASE / 5 * 4 / this.ratio / 2);
      int height = Math.round(MeasureSpec.getSize(heightMeasureSpec) * ratio);

      // match the avatarView
      LayoutParams avatarViewLayoutParams = (LayoutParams)avatarView.getLayoutParams();
      if (avatarViewLayoutParams.width == LayoutParams.MATCH_PARENT) {
        avatarViewLayoutParams.height = height;
        avatarViewLayoutParams.width = height;
        avatarView.setLayoutParams(avatarViewLayoutParams);
      }

      // match the levelView
      LayoutParams levelViewLayoutParams = (LayoutParams)levelView.getLayoutParams();
      if (levelViewLayoutParams.width == LayoutParams.MATCH_PARENT) {
        levelViewLayoutParams.width = Math.round(1.0f * avatarViewLayoutParams.width / 5 * 4);
        levelViewLayoutParams.height = Math.round(levelViewLayoutParams.width / this.ratio);
        levelView.setLayoutParams(levelViewLayoutParams);
      }

      // With a non-exact width, the width is forced to the avatar side. With an exact width, both
      // given sizes are passed on unchanged.
      if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
        // only match the height
        int widthSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        widthMeasureSpec = widthSpec;
      }
      // else match the height precisely
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    } else {
      // With neither dimension exact, the children keep their current params and FrameLayout
      // measures them as they are.
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }

  public ImageView getAvatarView() {
    return avatarView;
  }

  /**
   * Levels 1 to 27 each map to their own stamp; any other value clears the image by setting
   * resource 0.
   */
  public void setMemberLevel(int memberLevel) {
    switch (memberLevel) {
      case 1:
        levelView.setImageResource(R.drawable.ic_stamp_vip1);
        break;
      case 2:
        levelView.setImageResource(R.drawable.ic_stamp_vip2);
        break;
      case 3:
        levelView.setImageResource(R.drawable.ic_stamp_vip3);
        break;
      case 4:
        levelView.setImageResource(R.drawable.ic_stamp_vip4);
        break;
      case 5:
        levelView.setImageResource(R.drawable.ic_stamp_vip5);
        break;
      case 6:
        levelView.setImageResource(R.drawable.ic_stamp_vip6);
        break;
      case 7:
        levelView.setImageResource(R.drawable.ic_stamp_vip7);
        break;
      case 8:
        levelView.setImageResource(R.drawable.ic_stamp_vip8);
        break;
      case 9:
        levelView.setImageResource(R.drawable.ic_stamp_vip9);
        break;
      case 10:
        levelView.setImageResource(R.drawable.ic_stamp_vip10);
        break;
      case 11:
        levelView.setImageResource(R.drawable.ic_stamp_vip11);
        break;
      case 12:
        levelView.setImageResource(R.drawable.ic_stamp_vip12);
        break;
      case 13:
        levelView.setImageResource(R.drawable.ic_stamp_vip13);
        break;
      case 14:
        levelView.setImageResource(R.drawable.ic_stamp_vip14);
        break;
      case 15:
        levelView.setImageResource(R.drawable.ic_stamp_vip15);
        break;
      case 16:
        levelView.setImageResource(R.drawable.ic_stamp_vip16);
        break;
      case 17:
        levelView.setImageResource(R.drawable.ic_stamp_vip17);
        break;
      case 18:
        levelView.setImageResource(R.drawable.ic_stamp_vip18);
        break;
      case 19:
        levelView.setImageResource(R.drawable.ic_stamp_vip19);
        break;
      case 20:
        levelView.setImageResource(R.drawable.ic_stamp_vip20);
        break;
      case 21:
        levelView.setImageResource(R.drawable.ic_stamp_vip21);
        break;
      case 22:
        levelView.setImageResource(R.drawable.ic_stamp_vip22);
        break;
      case 23:
        levelView.setImageResource(R.drawable.ic_stamp_vip23);
        break;
      case 24:
        levelView.setImageResource(R.drawable.ic_stamp_vip24);
        break;
      case 25:
        levelView.setImageResource(R.drawable.ic_stamp_vip25);
        break;
      case 26:
        levelView.setImageResource(R.drawable.ic_stamp_vip26);
        break;
      case 27:
        levelView.setImageResource(R.drawable.ic_stamp_vip27);
        break;
      default:
        levelView.setImageResource(0);
        break;
    }
  }
}
