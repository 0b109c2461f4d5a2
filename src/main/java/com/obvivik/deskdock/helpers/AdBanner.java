/*
 * Shows a banner ad in the given layout unless ConfigManager reports active, and removes it when a
 * later config load reports active. Only the constructor that built the banner registers this
 * object as a config listener; pause and stop unregister it and resume registers it again.
 */
package com.obvivik.deskdock.helpers;

import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.obvivik.deskdock.config.ConfigManager;

public class AdBanner implements ConfigManager.ConfigListener {
    private AdView adView;

    public AdBanner(ViewGroup layout) {
        if (!ConfigManager.isActive()) {
            adView = new AdView(layout.getContext());
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            layout.addView(adView);
            adView.loadAd(adRequestBuilder.build());
            // Check for ads-removed config updates at the end
            ConfigManager.addListener(this);
        }
    }

    @Override
    public void onConfigLoaded() {
        // The null check keeps a second config load from acting on a banner that is already gone.
        if(ConfigManager.isActive() && adView != null) {
            ((ViewGroup)adView.getParent()).removeView(adView);
            adView.pause();
            adView=null;
        }
    }

    public void pause() {
        if(adView != null) {
            adView.pause();
        }
        ConfigManager.removeListener(this);
    }

    public void stop() {
        if(adView != null) {
            adView.resume();
        }
        ConfigManager.removeListener(this);
    }

    public void resume() {
        if(adView != null) {
            adView.resume();
        }
        ConfigManager.addListener(this);
    }

}
