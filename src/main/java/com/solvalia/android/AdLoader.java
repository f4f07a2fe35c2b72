/*
 * Adds one ad banner to the activity's adLayout container when the ads setting is on, and takes it
 * out again. The banner field is the only state, so isAdsLoaded reports whether loadAd added a
 * banner that destroyAd has not yet removed.
 */
package com.solvalia.android;

import android.app.Activity;
import android.view.ViewGroup;

import com.solvalia.android.database.UserPreferences;
import com.solvalia.android.titanmessage.R;

import adnetwork.AdBanner;

/**
 * Puts an ad banner into the home screen's adLayout while ads are enabled in the settings.
 */
public class AdLoader {

    private final Activity activity;
    private final UserPreferences preferences;
    /**
     * Null until loadAd runs with ads enabled.
     */
    private AdBanner banner;

    public AdLoader(Activity activity, UserPreferences preferences) {
        this.activity = activity;
        this.preferences = preferences;
    }

    public void loadAd() {
        if (preferences.isAdsEnabled()) {
            banner = new AdBanner(activity);
            ((ViewGroup) activity.findViewById(R.id.adLayout)).addView(banner);
        }
    }

    public boolean isAdsLoaded() {
        return banner != null;
    }

    public void destroyAd() {
        if (banner != null) {
            ((ViewGroup) banner.getParent()).removeView(banner);
            // Clearing the field makes isAdsLoaded false and lets a later loadAd add a fresh
            // banner.
            banner = null;
        }
    }
}
