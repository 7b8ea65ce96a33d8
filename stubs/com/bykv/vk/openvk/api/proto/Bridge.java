// Stand-in for the ad SDK's Bridge call protocol (an ad service): one call carries an event id and
// its values.
package com.bykv.vk.openvk.api.proto;

public interface Bridge {
    <T> T call(int eventId, ValueSet valueSet, Class<T> cls);

    ValueSet values();
}
