/*
 * Adapts a DrawVideoListener to Bridge and Function. call stamps the event id under key -99999987
 * and the class under -99999985, and both entry points end in oe(SparseArray). That method reads
 * the id back and calls onClick for 171101 or onClickRetry for 171102. Other ids, or a null
 * listener, invoke nothing, and every path returns null.
 */
package com.bytedance.sdk.openadsdk.yw.oe.oe.oe;

import android.util.SparseArray;

import com.bykv.oe.oe.oe.oe.t;
import com.bykv.vk.openvk.api.proto.Bridge;
import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;

import java.util.function.Function;

public class oe implements Bridge, Function {
    private final TTDrawFeedAd.DrawVideoListener listener;

    public oe(TTDrawFeedAd.DrawVideoListener drawVideoListener) {
        this.listener = drawVideoListener;
    }

    @Override
    public Object apply(Object obj) {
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
        // Only the event id is read; neither click event uses any argument slot.
        int eventId = t.oe(sparseArray).t().intValue(-99999987);
        if (eventId != 171101) {
            if (eventId == 171102) {
                listener.onClickRetry();
            }
        } else {
            listener.onClick();
        }
        return null;
    }

    @Override
    public ValueSet values() {
        return t.oe;
    }
}
