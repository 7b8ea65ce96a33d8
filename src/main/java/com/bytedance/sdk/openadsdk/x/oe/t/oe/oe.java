/*
 * Sends reward video events into a Bridge, the reverse of the reward listener adapter. Each method
 * builds an argument set sized to the slots it fills, writes the slots by index, and calls the
 * bridge with a fixed event id and Void.class, ignoring the result. b, bt, f, oe(), t() and zo
 * send 121104, 121105, 121108, 121101, 121102 and 121103. That adapter turns these into
 * onVideoComplete, onVideoError, onSkippedVideo, onAdShow, onAdVideoBarClick and onAdClose.
 */
package com.bytedance.sdk.openadsdk.x.oe.t.oe;

import android.os.Bundle;

import com.bykv.vk.openvk.api.proto.Bridge;

public class oe {
    private final Bridge bridge;


    public oe(Bridge bridge) {
        this.bridge = bridge == null ? com.bykv.oe.oe.oe.oe.t.t_3 : bridge;
    }

    public void b() {
        com.bykv.oe.oe.oe.oe.t builder = com.bykv.oe.oe.oe.oe.t.oe(0);
        bridge.call(121104, builder.t(), Void.class);
    }

    public void bt() {
        com.bykv.oe.oe.oe.oe.t builder = com.bykv.oe.oe.oe.oe.t.oe(0);
        bridge.call(121105, builder.t(), Void.class);
    }

    public void f() {
        com.bykv.oe.oe.oe.oe.t builder = com.bykv.oe.oe.oe.oe.t.oe(0);
        bridge.call(121108, builder.t(), Void.class);
    }


    public void oe() {
        com.bykv.oe.oe.oe.oe.t builder = com.bykv.oe.oe.oe.oe.t.oe(0);
        bridge.call(121101, builder.t(), Void.class);
    }

    public void t() {
        com.bykv.oe.oe.oe.oe.t builder = com.bykv.oe.oe.oe.oe.t.oe(0);
        bridge.call(121102, builder.t(), Void.class);
    }

    public void zo() {
        com.bykv.oe.oe.oe.oe.t builder = com.bykv.oe.oe.oe.oe.t.oe(0);
        bridge.call(121103, builder.t(), Void.class);
    }

    /**
     * The slot order (flag, amount, name, code, message) must match what the receiving adapter
     * reads for 121106.
     */
    public void oe(boolean verified, int amount, String name, int code, String message) {
        com.bykv.oe.oe.oe.oe.t builder = com.bykv.oe.oe.oe.oe.t.oe(5);
        builder.oe(0, verified);
        builder.oe(1, amount);
        builder.oe(2, name);
        builder.oe(3, code);
        builder.oe(4, message);
        bridge.call(121106, builder.t(), Void.class);
    }

    /**
     * Uses three slots for 121107, and the receiver reads slot 2 back as a Bundle.
     */
    public void oe(boolean verified, int amount, Bundle bundle) {
        com.bykv.oe.oe.oe.oe.t builder = com.bykv.oe.oe.oe.oe.t.oe(3);
        builder.oe(0, verified);
        builder.oe(1, amount);
        builder.oe(2, bundle);
        bridge.call(121107, builder.t(), Void.class);
    }
}
