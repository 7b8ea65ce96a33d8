package com.ralvifen.location.flutter_location;

import io.flutter.plugin.common.EventChannel;

/**
 * Event channel "location_update": listening starts continuous updates on the shared plugin, and
 * cancelling stops them.
 */
public class LocationUpdatesStreamHandlerImpl implements EventChannel.StreamHandler {
    private final LocationPlugin locationPlugin;

    public LocationUpdatesStreamHandlerImpl(LocationPlugin locationPlugin) {
        this.locationPlugin = locationPlugin;
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        locationPlugin.getLocationUpdates(events);
    }

    @Override
    public void onCancel(Object arguments) {
        locationPlugin.stopLocationUpdates();
    }
}
