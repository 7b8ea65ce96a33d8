// Stand-in for the ad SDK's play-again callback (an ad service): holds the Bridge that answers
// the condition.
package com.bytedance.sdk.openadsdk.k.oe.oe.oe.oe;

import com.bykv.vk.openvk.api.proto.Bridge;

public class oe {
    public final Bridge bridge;

    public oe(Bridge bridge) {
        this.bridge = bridge;
    }
}
