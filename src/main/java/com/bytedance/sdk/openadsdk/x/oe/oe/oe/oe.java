package com.bytedance.sdk.openadsdk.x.oe.oe.oe;

import android.os.Bundle;
import android.util.SparseArray;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import java.util.function.Function;

/**
 * Adapts a RewardAdInteractionListener to the Bridge call protocol. Every path returns null, and
 * events only reach the listener when it is non-null.
 */
public class oe implements Bridge, Function {
    private final TTRewardVideoAd.RewardAdInteractionListener t_3;
    private ValueSet oe = com.bykv.oe.oe.oe.oe.t.oe;

    public oe(TTRewardVideoAd.RewardAdInteractionListener rewardAdInteractionListener) {
        this.t_3 = rewardAdInteractionListener;
    }

    @Override
    public Object apply(Object obj) {
        return oe((SparseArray<Object>) obj);
    }

    /**
     * The event id goes under key -99999987 and the class under -99999985, the keys the dispatcher
     * reads back. A null ValueSet starts from an empty array.
     */
    @Override
    public <T> T call(int eventId, ValueSet valueSet, Class<T> cls) {
        if (t_3 == null) {
            return null;
        }
        SparseArray<Object> sparseArray = new SparseArray<>();
        if (null != valueSet) {
            sparseArray = valueSet.sparseArray();
        }
        sparseArray.put(-99999987, eventId);
        sparseArray.put(-99999985, cls);
        Object handleEvent = oe(sparseArray);
        if (handleEvent == null) {
            return null;
        }
        return (T) handleEvent;
    }

    public Object oe(SparseArray<Object> sparseArray) {
        if (t_3 == null) {
            return null;
        }
        ValueSet valueSet = com.bykv.oe.oe.oe.oe.t.oe(sparseArray).t();
        // An event id not listed here is ignored and null is returned.
        switch (valueSet.intValue(-99999987)) {
            case 121101:
                t_3.onAdShow();
                break;
            case 121102:
                t_3.onAdVideoBarClick();
                break;
            case 121103:
                t_3.onAdClose();
                break;
            case 121104:
                t_3.onVideoComplete();
                break;
            case 121105:
                t_3.onVideoError();
                break;
            case 121106:
                // For 121106 the payload slots 0 to 4 are read in the order the sender writes
                // them: boolean, int, String, int, String.
                boolean booleanValue = valueSet.booleanValue(0);
                int intValue = valueSet.intValue(1);
                String stringValue = valueSet.stringValue(2);
                int intValue2 = valueSet.intValue(3);
                String stringValue2 = valueSet.stringValue(4);
                t_3.onRewardVerify(booleanValue, intValue, stringValue, intValue2, stringValue2);
                break;
            case 121107:
                // For 121107, slot 2 is read as a Bundle, so the sender must put a Bundle there.
                boolean booleanValue2 = valueSet.booleanValue(0);
                int intValue3 = valueSet.intValue(1);
                Bundle bundle = valueSet.objectValue(2, Bundle.class);
                t_3.onRewardArrived(booleanValue2, intValue3, bundle);
                break;
            case 121108:
                t_3.onSkippedVideo();
                break;
        }
        return null;
    }

    @Override
    public ValueSet values() {
        return oe;
    }
}
