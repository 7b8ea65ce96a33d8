/*
 * Adapts a RewardAdPlayAgainController to Bridge and Function, in the same way as the reward
 * listener adapter. call stamps the event id under key -99999987 and the class under -99999985,
 * and both call and apply end in oe(SparseArray). Only event 122101 is acted on. It passes slot 0
 * as an int, plus a new k.oe.oe.oe.oe.oe object built through e.oe from slot 1, to
 * getPlayAgainCondition. The result is always null.
 */
package com.bytedance.sdk.openadsdk.x.oe.oe.oe;

import android.util.SparseArray;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.e.oe.oe.e;

import java.util.function.Function;

public class t implements Bridge, Function {
    private final TTRewardVideoAd.RewardAdPlayAgainController controller;

    public t(TTRewardVideoAd.RewardAdPlayAgainController rewardAdPlayAgainController) {
        this.controller = rewardAdPlayAgainController;
    }

    @Override
    public Object apply(Object obj) {
        return oe((SparseArray<Object>) obj);
    }

    @Override
    public <T> T call(int eventId, ValueSet valueSet, Class<T> cls) {
        if (controller == null) {
            return null;
        }
        SparseArray<Object> sparseArray = new SparseArray<>();
        if (null != valueSet) {
            sparseArray = valueSet.sparseArray();
        }
        sparseArray.put(-99999987, eventId);
        sparseArray.put(-99999985, cls);
        return (T) oe(sparseArray);
    }

    public Object oe(SparseArray<Object> sparseArray) {
        if (controller == null) {
            return null;
        }
        ValueSet valueSet = com.bykv.oe.oe.oe.oe.t.oe(sparseArray).t();
        if (valueSet.intValue(-99999987) == 122101) {
            controller.getPlayAgainCondition(valueSet.intValue(0), new com.bytedance.sdk.openadsdk.k.oe.oe.oe.oe.oe(e.oe(valueSet.objectValue(1, Object.class))));
        }
        return null;
    }

    @Override
    public ValueSet values() {
        // There is no per-instance state, so values() hands back the shared constant.
        return com.bykv.oe.oe.oe.oe.t.oe;
    }
}
