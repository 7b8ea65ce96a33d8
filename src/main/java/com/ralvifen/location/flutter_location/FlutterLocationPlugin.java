/*
 * Connects the Flutter side to LocationPlugin. One method channel, "flutter_location", answers
 * queries. Two event channels, "location_update" and "location_current", stream positions through
 * handlers that share a single LocationPlugin built from the application context.
 * onAttachedToEngine creates every field that onMethodCall and onDetachedFromEngine use, so it
 * must run first. Detaching clears the three handlers but leaves the fields set.
 */
package com.ralvifen.location.flutter_location;

import android.content.Context;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class FlutterLocationPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
  private Context context;
  private MethodChannel channel;
  private LocationPlugin locationPlugin;

  private EventChannel locationUpdateChannel = null;
  private EventChannel currentLocationChannel = null;

  private LocationUpdatesStreamHandlerImpl locationUpdateStreamHandler = null;
  private CurrentLocationStreamHandlerImpl currentLocationStreamHandler = null;

  /**
   * Static, so the last value sent by setAccuracy is shared by every instance of this plugin.
   */
  public static int criteriaAccuracy;

  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
    context = flutterPluginBinding.getApplicationContext();
    channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "flutter_location");
    locationPlugin = new LocationPlugin(flutterPluginBinding.getApplicationContext());

    //Set up the EventChannel.
    locationUpdateChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "location_update");
    locationUpdateStreamHandler = new LocationUpdatesStreamHandlerImpl(locationPlugin);
    locationUpdateChannel.setStreamHandler(locationUpdateStreamHandler);

    currentLocationChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "location_current");
    currentLocationStreamHandler = new CurrentLocationStreamHandlerImpl(locationPlugin, context);
    currentLocationChannel.setStreamHandler(currentLocationStreamHandler);
    
    channel.setMethodCallHandler(this);
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    channel.setMethodCallHandler(null);
    locationUpdateChannel.setStreamHandler(null);
    currentLocationChannel.setStreamHandler(null);
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    if (call.method.equals("isLocationServiceEnabled")) {
      // Replies true when any of the GPS, network or passive providers is enabled. This also
      // refreshes the plugin's cached provider flags.
      result.success(locationPlugin.checkLocationService());
      // a result may only be replied once
      return;
    } else if (call.method.equals("setAccuracy")) {
      // The argument must be a non-null Integer; anything else throws when it is cast and unboxed.
      criteriaAccuracy = (int) call.arguments;
    } 
    result.notImplemented();
  }
}
