// Stand-in for the ad SDK's draw feed ad (an ad service): the video listener the bridge calls.
package com.bytedance.sdk.openadsdk;

public interface TTDrawFeedAd {
    interface DrawVideoListener {
        void onClick();

        void onClickRetry();
    }
}
