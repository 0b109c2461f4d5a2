// Stand-in for the ad SDK's request (the ad service is not rebuilt): carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    /**
     * This builder has only build(). The SDK's builder also takes keywords, content URLs and other
     * request options.
     */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
