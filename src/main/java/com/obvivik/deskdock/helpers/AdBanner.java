package com.obvivik.deskdock.helpers;

import android.view.ViewGroup;

import com.obvivik.deskdock.config.ConfigManager;

/**
 * Shows a banner in the given layout only while ConfigManager reports inactive, and takes it down
 * when a later config load reports active.
 */
public class AdBanner implements ConfigManager.ConfigListener {
    private com.google.android.gms.ads.i adView;

    public AdBanner(ViewGroup layout) {
        // When config is already active no view is created, adView stays null and every other
        // method skips it.
        if (!ConfigManager.isActive()) {
            adView = new com.google.android.gms.ads.i(layout.getContext());
            adView.setAdSize(com.google.android.gms.ads.g.g);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            com.google.android.gms.ads.f.a_2 adRequestBuilder = new com.google.android.gms.ads.f.a_2();
            layout.addView(adView);
            adView.b(adRequestBuilder.c());
            // Check for ads-removed config updates at the end
            ConfigManager.addListener(this);
        }
    }

    @Override
    public void onConfigLoaded() {
        // Clearing adView makes a repeated callback a no-op and lets pause, stop and resume skip
        // the view.
        if(ConfigManager.isActive() && adView != null) {
            ((ViewGroup)adView.getParent()).removeView(adView);
            adView.a();
            adView=null;
        }
    }

    public void pause() {
        if(adView != null) {
            adView.a();
        }
        // Callbacks stop while paused or stopped; resume registers again.
        ConfigManager.removeListener(this);
    }

    public void stop() {
        if(adView != null) {
            adView.d();
        }
        ConfigManager.removeListener(this);
    }

    public void resume() {
        if(adView != null) {
            adView.d();
        }
        ConfigManager.addListener(this);
    }

}
