// Stand-in for the ad SDK's banner view (the ad service is not rebuilt): a plain placeholder
// banner that shows a label once an ad is requested. It fetches nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A TextView here, unlike the SDK's AdView, which is a ViewGroup, so tests can read its label with
 * getText.
 */
public class AdView extends TextView {
    private String adUnitId;

    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
    }

    public void setAdSize(AdSize adSize) {
        setMinimumHeight((int) (adSize.getHeight() * getResources().getDisplayMetrics().density));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Ignores the request and sets the label at once. The SDK's loadAd fetches an ad
     * asynchronously and reports through an AdListener.
     */
    public void loadAd(AdRequest request) {
        setText("Ad");
    }

    /**
     * Empty here. The SDK's pause and resume halt and restart the banner's ad activity.
     */
    public void pause() {
    }

    public void resume() {
    }
}
