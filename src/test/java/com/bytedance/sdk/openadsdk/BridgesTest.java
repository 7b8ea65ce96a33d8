/*
 * Drives three adapter classes directly and records what their listeners receive in heard. Each
 * test compares that record with an exact expected list, so both the order and the argument values
 * count. Null listeners and codes that aren't handled must add nothing.
 */
package com.bytedance.sdk.openadsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Bundle;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bykv.vk.openvk.api.proto.ValueSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BridgesTest {
    /**
     * JUnit makes a new instance for each test, so the list starts empty every time; the
     * draw-video test's listener writes into it too.
     */
    private final List<String> heard = new ArrayList<>();

    /**
     * Each callback adds one word; the two reward callbacks join their arguments with spaces so
     * the assertion checks that every value came through.
     */
    private final TTRewardVideoAd.RewardAdInteractionListener listener = new TTRewardVideoAd.RewardAdInteractionListener() {
        public void onAdShow() {
            heard.add("show");
        }

        public void onAdVideoBarClick() {
            heard.add("barClick");
        }

        public void onAdClose() {
            heard.add("close");
        }

        public void onVideoComplete() {
            heard.add("complete");
        }

        public void onVideoError() {
            heard.add("error");
        }

        public void onRewardVerify(boolean verified, int amount, String name, int code, String message) {
            heard.add("verify " + verified + " " + amount + " " + name + " " + code + " " + message);
        }

        public void onRewardArrived(boolean valid, int type, Bundle extra) {
            // Reads "trans" from the bundle, so the test always passes a non-null one.
            heard.add("arrived " + valid + " " + type + " " + extra.getString("trans"));
        }

        public void onSkippedVideo() {
            heard.add("skipped");
        }
    };

    @Test
    public void rewardSenderReachesTheListenerThroughTheAdapter() {
        com.bytedance.sdk.openadsdk.x.oe.t.oe.oe sender = new com.bytedance.sdk.openadsdk.x.oe.t.oe.oe(
                new com.bytedance.sdk.openadsdk.x.oe.oe.oe.oe(listener));
        // Eight calls, expected to come out as the eight entries below in the same order.
        sender.oe();
        sender.t();
        sender.zo();
        sender.b();
        sender.bt();
        sender.oe(true, 10, "金币", 0, "ok");
        Bundle extra = new Bundle();
        extra.putString("trans", "t-1");
        sender.oe(false, 2, extra);
        sender.f();
        // For example, the call with true, 10, "金币", 0, "ok" must come back as "verify true 10 金币
        // 0 ok".
        assertEquals(List.of("show", "barClick", "close", "complete", "error", "verify true 10 金币 0 ok",
                "arrived false 2 t-1", "skipped"), heard);

        // Both are built with a null listener; the test requires that nothing throws and that
        // heard stays at eight entries.
        new com.bytedance.sdk.openadsdk.x.oe.t.oe.oe(null).oe();
        new com.bytedance.sdk.openadsdk.x.oe.oe.oe.oe(null).call(121101, null, Void.class);
        assertEquals(8, heard.size());
    }

    @Test
    public void playAgainAdapterHandsCountAndCallbackOnlyFor122101() {
        Object[] got = new Object[2];
        // The lambda records the count and the callback it is given.
        com.bytedance.sdk.openadsdk.x.oe.oe.oe.t adapter = new com.bytedance.sdk.openadsdk.x.oe.oe.oe.t((count, callback) -> {
            got[0] = count;
            got[1] = callback;
        });
        Bridge answer = com.bykv.oe.oe.oe.oe.t.t_3;
        // The test expects the value 3 to reach the lambda as the count, and the answer object to
        // come back as the callback's bridge.
        ValueSet values = com.bykv.oe.oe.oe.oe.t.oe(2).oe(0, 3).oe(1, answer).t();
        // Code 122102 must return null and leave got untouched.
        assertNull(adapter.call(122102, values, Void.class));
        assertNull(got[0]);
        adapter.call(122101, values, Void.class);
        assertEquals(3, got[0]);
        assertSame(answer, ((com.bytedance.sdk.openadsdk.k.oe.oe.oe.oe.oe) got[1]).bridge);
    }

    @Test
    public void drawVideoAdapterClicksAndRetries() {
        com.bytedance.sdk.openadsdk.yw.oe.oe.oe.oe adapter = new com.bytedance.sdk.openadsdk.yw.oe.oe.oe.oe(new TTDrawFeedAd.DrawVideoListener() {
            public void onClick() {
                heard.add("click");
            }

            public void onClickRetry() {
                heard.add("retry");
            }
        });
        // Three calls, but only two entries are expected, so 171103 must add nothing.
        adapter.call(171101, null, Void.class);
        adapter.call(171102, null, Void.class);
        adapter.call(171103, null, Void.class);
        assertEquals(List.of("click", "retry"), heard);
    }
}
