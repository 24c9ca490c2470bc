/* Stand-in for banner 1.4.10 (com.youth.banner, not served): the members this app calls, written from its callers. */
package com.youth.banner.listener;

/** Told which banner page (0 = first image) was tapped. */
public interface OnBannerListener {
    void OnBannerClick(int position);
}
