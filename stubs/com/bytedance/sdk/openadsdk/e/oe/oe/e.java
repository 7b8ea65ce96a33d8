// Stand-in for the ad SDK's bridge cast helper (an ad service): an object as a Bridge, or null.
package com.bytedance.sdk.openadsdk.e.oe.oe;

import com.bykv.vk.openvk.api.proto.Bridge;

public class e {
    public static Bridge oe(Object object) {
        return object instanceof Bridge ? (Bridge) object : null;
    }
}
