/*
 * Serves the "location_current" event stream: each listen passes the sink and the stored context
 * to the shared plugin's getCurrentLocation.
 */
package com.ralvifen.location.flutter_location;

import android.content.Context;

import io.flutter.plugin.common.EventChannel;

/**
 * Event channel "location_current": listening asks the shared plugin for the current position.
 */
public class CurrentLocationStreamHandlerImpl implements EventChannel.StreamHandler {
    private final LocationPlugin locationPlugin;
    private final Context context;

    public CurrentLocationStreamHandlerImpl(LocationPlugin locationPlugin, Context context) {
        this.locationPlugin = locationPlugin;
        this.context = context;
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        // The position, or an error, goes out on this sink.
        locationPlugin.getCurrentLocation(events, context);
    }

    /**
     * Cancelling does nothing here.
     */
    @Override
    public void onCancel(Object arguments) {
    }
}
