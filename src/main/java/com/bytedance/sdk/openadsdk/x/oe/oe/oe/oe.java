/*
 * Adapts a RewardAdInteractionListener to the Bridge and Function interfaces, so numbered events
 * become listener callbacks. Both call and apply end in oe(SparseArray). call takes the ValueSet's
 * array, or a new empty one when the ValueSet is null. It adds the event id under key -99999987
 * and the requested class under -99999985, then hands the array on. apply passes its argument
 * straight through, so that array must already hold the event id. With a null listener, every
 * entry point returns null and nothing is invoked.
 */
package com.bytedance.sdk.openadsdk.x.oe.oe.oe;

import android.os.Bundle;
import android.util.SparseArray;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import java.util.function.Function;

public class oe implements Bridge, Function {
    private final TTRewardVideoAd.RewardAdInteractionListener listener;
    private ValueSet values = com.bykv.oe.oe.oe.oe.t.oe;

    public oe(TTRewardVideoAd.RewardAdInteractionListener rewardAdInteractionListener) {
        this.listener = rewardAdInteractionListener;
    }

    @Override
    public Object apply(Object obj) {
        // An argument that is not a SparseArray throws ClassCastException here.
        return oe((SparseArray<Object>) obj);
    }

    @Override
    public <T> T call(int eventId, ValueSet valueSet, Class<T> cls) {
        if (listener == null) {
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
        if (listener == null) {
            return null;
        }
        ValueSet valueSet = com.bykv.oe.oe.oe.oe.t.oe(sparseArray).t();
        // An id that matches no case invokes nothing. The method returns null on every path, so
        // call always yields null.
        switch (valueSet.intValue(-99999987)) {
            case 121101:
                listener.onAdShow();
                break;
            case 121102:
                listener.onAdVideoBarClick();
                break;
            case 121103:
                listener.onAdClose();
                break;
            case 121104:
                listener.onVideoComplete();
                break;
            case 121105:
                listener.onVideoError();
                break;
            case 121106:
                // The arguments sit at fixed slots 0 to 4. This is the order in which the
                // five-argument oe method in x.oe.t.oe.oe writes them.
                boolean rewardVerify = valueSet.booleanValue(0);
                int rewardAmount = valueSet.intValue(1);
                String rewardName = valueSet.stringValue(2);
                int errorCode = valueSet.intValue(3);
                String errorMsg = valueSet.stringValue(4);
                listener.onRewardVerify(rewardVerify, rewardAmount, rewardName, errorCode, errorMsg);
                break;
            case 121107:
                boolean isRewardValid = valueSet.booleanValue(0);
                int rewardType = valueSet.intValue(1);
                // Slot 2 is read as a Bundle, matching the three-argument sender.
                Bundle extraInfo = valueSet.objectValue(2, Bundle.class);
                listener.onRewardArrived(isRewardValid, rewardType, extraInfo);
                break;
            case 121108:
                listener.onSkippedVideo();
                break;
        }
        return null;
    }

    @Override
    public ValueSet values() {
        return values;
    }
}
