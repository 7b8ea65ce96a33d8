// Stand-in for the ad SDK's ValueSet builder (an ad service): puts values by key and reads them
// back as a ValueSet; also the SDK's empty ValueSet and its fallback Bridge, which ignores calls.
package com.bykv.oe.oe.oe.oe;

import android.util.SparseArray;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bykv.vk.openvk.api.proto.ValueSet;

public class t {
    public static final ValueSet oe = new t(new SparseArray<>()).t();

    public static final Bridge t_3 = new Bridge() {
        @Override
        public <T> T call(int eventId, ValueSet valueSet, Class<T> cls) {
            return null;
        }

        @Override
        public ValueSet values() {
            return oe;
        }
    };

    private final SparseArray<Object> values;

    private t(SparseArray<Object> values) {
        this.values = values;
    }

    public static t oe(int size) {
        return new t(new SparseArray<>(size));
    }

    public static t oe(SparseArray<Object> values) {
        return new t(values == null ? new SparseArray<>() : values);
    }

    public t oe(int key, Object value) {
        values.put(key, value);
        return this;
    }

    public ValueSet t() {
        return new ValueSet() {
            @Override
            public SparseArray<Object> sparseArray() {
                return values;
            }

            @Override
            public int intValue(int key) {
                Object value = values.get(key);
                return value instanceof Number ? ((Number) value).intValue() : 0;
            }

            @Override
            public boolean booleanValue(int key) {
                return Boolean.TRUE.equals(values.get(key));
            }

            @Override
            public String stringValue(int key) {
                Object value = values.get(key);
                return value == null ? null : value.toString();
            }

            @Override
            public <T> T objectValue(int key, Class<T> cls) {
                Object value = values.get(key);
                return cls.isInstance(value) ? cls.cast(value) : null;
            }
        };
    }
}
