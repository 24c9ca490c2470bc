/*
 * Caches the advertisement list and its display status in the "ad" preferences, with the list
 * stored as Gson JSON, and reads them back to choose one at random. Saving also starts background
 * downloads of every image so they are already fetched when an ad is later shown.
 */
package com.briredor.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.briredor.bean.AdImage;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AdCache {

    private static SharedPreferences getAdPrefs() {
        return AppContext.getSharedPreferences2("ad", Context.MODE_PRIVATE);
    }

    public static void saveAds(int imageStatus, List<AdImage> ads) {
        getAdPrefs().edit()
                .putInt("ad_image_status", imageStatus)
                .putString("ad_images", new Gson().toJson(ads))
                .apply();

        // 预加载广告图片
        RequestManager requestManager = Glide.with(AppContext.getContext());
        // Entries with an empty or null URL are skipped; each download is submitted and not waited
        // on, so saveAds returns before any image has arrived.
        for (AdImage ad : ads) {
            if (!TextUtils.isEmpty(ad.getImageUrl())) {
                requestManager.downloadOnly().load(ad.getImageUrl()).submit();
            }
        }
    }

    public static int getAdStatus() {
        return getAdPrefs().getInt("ad_image_status", 0);
    }

    public static List<AdImage> getAds() {
        String adJson = getAdPrefs().getString("ad_images", null);
        if (TextUtils.isEmpty(adJson)) {
            return new ArrayList<>();
        }
        Gson gson = new Gson();
        // Gson needs a concrete class to know the element type, so the empty subclass below
        // carries ArrayList<AdImage> as its generic superclass.
        return gson.fromJson(adJson, AdImageList.class);
    }

    /**
     * Returns null when nothing is cached; with three ads, nextInt(3) yields an index of 0, 1 or
     * 2.
     */
    public static AdImage pickRandomAd() {
        List<AdImage> ads = getAds();
        if (ads.isEmpty()) {
            return null;
        } else if (ads.size() == 1) {
            return ads.get(0);
        } else {
            return ads.get(new Random().nextInt(ads.size()));
        }
    }

    private static class AdImageList extends ArrayList<AdImage> {}
}
