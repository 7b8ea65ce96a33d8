package com.bytedance.sdk.openadsdk.yw.oe.oe.oe;

import android.util.SparseArray;

import com.bykv.oe.oe.oe.oe.t;
import com.bykv.vk.openvk.api.proto.Bridge;
import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;

import java.util.function.Function;

/**
 * Bridge adapter for DrawVideoListener. 171101 calls onClick, 171102 calls onClickRetry, and any
 * other id does nothing.
 */
public class oe implements Bridge, Function {
    private final TTDrawFeedAd.DrawVideoListener oe;

    public oe(TTDrawFeedAd.DrawVideoListener drawVideoListener) {
        this.oe = drawVideoListener;
    }

    @Override
    public Object apply(Object obj) {
        return oe((SparseArray<Object>) obj);
    }

    @Override
    public <T> T call(int eventId, ValueSet valueSet, Class<T> cls) {
        if (oe == null) {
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
        if (oe == null) {
            return null;
        }
        // Only the event id is read, because these two events carry no payload.
        int intValue = t.oe(sparseArray).t().intValue(-99999987);
        if (intValue != 171101) {
            if (intValue == 171102) {
                oe.onClickRetry();
            }
        } else {
            oe.onClick();
        }
        return null;
    }

    @Override
    public ValueSet values() {
        return t.oe;
    }
}
