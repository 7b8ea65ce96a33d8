package com.ralvifen.location.flutter_location;

import android.content.Context;

import io.flutter.plugin.common.EventChannel;

/**
 * The two position requests the event channels start.
 */
public abstract class Location {
    /**
     * Sends the current position to eventSink, or an error.
     */
    public abstract void getCurrentLocation(EventChannel.EventSink eventSink, Context context);

    /**
     * Sends every new position to eventSink, or an error.
     */
    public abstract void getLocationUpdates(EventChannel.EventSink eventSink);
}
