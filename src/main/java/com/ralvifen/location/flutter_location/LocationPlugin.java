/*
 * Reads device location through LocationManager and streams it as JSON to a Flutter EventSink. It
 * works either one-shot (getCurrentLocation, plus getLocation on API 30 and up) or continuously
 * (getLocationUpdates). Every fix goes through isLocationAvailable, which writes latitude,
 * longitude, altitude and speed into the shared position field and emits it. When that returns
 * true, the callbacks move the shared provider field one step along network, gps, passive, gated
 * on the matching enabled flag, and ask again. getCurrentLocation, getLocation and
 * getLocationUpdates each refresh the flags first, report LOCATION_DISABLED when all providers are
 * off, and turn a SecurityException into LOCATION_PERMISSION_DENIED.
 */
package com.ralvifen.location.flutter_location;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.RequiresApi;

import io.flutter.plugin.common.EventChannel;

public class LocationPlugin extends Location {
    private final LocationManager locationManager;

    /**
     * Cached enabled state of each provider. Set here, refreshed by every checkLocationService
     * call, and read by the callbacks to decide whether to move on.
     */
    boolean gpsEnabled;
    boolean networkEnabled;
    boolean passiveEnabled;

    public LocationPlugin(Context context) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        this.networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        this.passiveEnabled = locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
    }

    /**
     * Shared by every flow. getCurrentLocation and getLocationUpdates replace it, and callbacks
     * still pending then write into whichever object the field holds at that time.
     */
    Position position = new Position(0.0, 0.0, 0.0, 0.0);

    private LocationListener locationListenerUpdate;
    private LocationListener locationListenerCurrent;

    /**
     * Starts at network and is only ever set to gps or passive. Nothing here resets it, so a later
     * request starts from the last provider reached.
     */
    String provider = LocationManager.NETWORK_PROVIDER;

    /**
     * In degrees. A move counts only when latitude or longitude differs from the last recorded
     * value by more than this.
     */
    private static final double LOCATION_CHANGE_THRESHOLD = 0.001;
    /**
     * These start at 0.0 and survive position resets, so the first fix more than 0.001 degrees
     * away from 0,0 is always significant.
     */
    private double lastLatitude;
    private double lastLongitude;

    AltitudeProcessor altitudeProcessor = new AltitudeProcessor();

    /**
     * Writes one fix into position, emits it, and returns whether the callers should try the next
     * provider. A null fix sends nothing and returns true. A changed latitude and a changed
     * longitude each emit at once, and a final emit always follows, so one fix can produce up to
     * three events.
     */
    public boolean isLocationAvailable(EventChannel.EventSink eventSink, android.location.Location location) {
        if (location == null) {
            return true;
        }

        if (location.getLatitude() != position.getLatitude()){
            position.setLatitude(location.getLatitude());
            eventSink.success(position.toJson());
        }
        if (location.getLongitude() != position.getLongitude()) {
            position.setLongitude(location.getLongitude());
            eventSink.success(position.toJson());
        }

        // 检查设备是否支持海拔测量
        if (location.hasAltitude()) {
            float accuracy = location.getAccuracy();
            double altitude = location.getAltitude();
            // isGb28181 is true exactly when the raw altitude is 0.0. With altitude 0.0 and
            // accuracy 20, the sentinel -999999 is stored; with accuracy 10, the altitude goes on
            // to processing.
            boolean isGb28181 = location.getAltitude() == 0.0;
            // 海拔小于0 直接为 -999999，精确度大于15 -> 不准确的估测 -> 同样表示不支持海拔测量
            if ((isGb28181 && accuracy > 15) || altitude < 0) {
                position.setAltitude(-999999);
            } else {
                // 如果本次位置与上次记录坐标不同，更新坐标记录，并处理海拔数据
                if (isLocationChangeSignificant(position.getLatitude(), position.getLongitude())) {
                    lastLatitude = position.getLatitude();
                    lastLongitude = position.getLongitude();

                    position.setAltitude(altitudeProcessor.processAltitude(altitude));
                } 
            }
        } else {
            // 设备不支持海拔测量
            position.setAltitude(-999999);
        }

        // 检查设备是否支持速度测量
        if (location.hasSpeed()) {
            position.setSpeed(location.getSpeed());
        } else {
            position.setSpeed(-1);
        }
        eventSink.success(position.toJson());
        // Returns false only for a fix with both coordinates non-zero but neither altitude nor
        // speed, such as 30, 120 with neither. That result keeps the callbacks on the current
        // provider. A fix at latitude 0 returns true.
        return !(location.getLatitude() != 0 && location.getLongitude() != 0 && !location.hasAltitude() && !location.hasSpeed());
    }

    private boolean isLocationChangeSignificant(double currentLatitude, double currentLongitude) {

        return Math.abs(lastLatitude - currentLatitude) > LOCATION_CHANGE_THRESHOLD
                || Math.abs(lastLongitude - currentLongitude) > LOCATION_CHANGE_THRESHOLD;
    }

    public boolean checkLocationService() {
        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        passiveEnabled = locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
        return gpsEnabled || networkEnabled || passiveEnabled;
    }

    @Override
    public void getCurrentLocation(EventChannel.EventSink eventSink, Context context) {
        if (!checkLocationService()) {
            /// 定位服务未开启
            eventSink.error("LOCATION_DISABLED", "Location information is turned off", null);
            return;
        }
        // A fresh Position starts the reported values at zero.
        position = new Position(0.0, 0.0, 0.0, 0.0);

        if (provider != null) {
            try {
                // API 30 and up uses the one-shot getCurrentLocation. Older versions register a
                // single-update listener instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // A null cancellation signal means the request is not cancelled from here, and
                    // the callback runs on the main executor.
                    locationManager.getCurrentLocation(provider, null, context.getMainExecutor(), location -> {
                        // batter -> fine
                        if (isLocationAvailable(eventSink, location)) {

                            // Moving to gps is gated on gpsEnabled, and moving to passive on
                            // passiveEnabled.
                            if (provider.equals(LocationManager.NETWORK_PROVIDER) && gpsEnabled) {
                                provider = LocationManager.GPS_PROVIDER;
                                // The gps request goes through getLocation, which leaves the
                                // provider field alone, so only this callback advances it.
                                getLocation(eventSink, context, LocationManager.GPS_PROVIDER);
                            } else if (provider.equals(LocationManager.GPS_PROVIDER) && passiveEnabled) {
                                provider = LocationManager.PASSIVE_PROVIDER;
                                getLocation(eventSink, context, LocationManager.PASSIVE_PROVIDER);
                            }
                        } 
                        // Emitted after any follow-up request has only been started, so Flutter
                        // first sees the fix from the provider just used.
                        eventSink.success(position.toJson());
                    });
                } else {
                    locationListenerCurrent = new LocationListener() {

                        @Override
                        public void onLocationChanged(android.location.Location location) {
                            if (isLocationAvailable(eventSink, location)) {

                                // The listener is removed before it is registered again for the
                                // next provider, so it never listens on two providers at once.
                                locationManager.removeUpdates(locationListenerCurrent);
                                // 获得新的provider时，继续再尝试
                                if (provider.equals(LocationManager.NETWORK_PROVIDER) && gpsEnabled) {
                                    provider = LocationManager.GPS_PROVIDER;
                                    locationManager.requestSingleUpdate(provider, locationListenerCurrent, null);

                                } else if (provider.equals(LocationManager.GPS_PROVIDER) && passiveEnabled) {
                                    provider = LocationManager.PASSIVE_PROVIDER;
                                    locationManager.requestSingleUpdate(provider, locationListenerCurrent, null);
                                }
                            }
                            eventSink.success(position.toJson());
                        }

                        @Override
                        public void onStatusChanged(String provider, int status, Bundle extras) {
                        }

                        @Override
                        public void onProviderEnabled(String provider) {
                        }

                        @Override
                        public void onProviderDisabled(String provider) {
                        }
                    };
                    // A null looper delivers the callback on the calling thread's looper.
                    locationManager.requestSingleUpdate(provider, locationListenerCurrent, null);
                }
            } catch (SecurityException e) {
                eventSink.error("LOCATION_PERMISSION_DENIED", "Location permission denied", null);
            }
        } else {
            eventSink.error("LOCATION_PERMISSION_DENIED", "Location permission denied", null);
        }
    }

    /**
     * Fetches one fix from the given provider on API 30 and up; the parameter shadows the provider
     * field, which stays unchanged. From gps with passive enabled, it chains to passive. Otherwise
     * it runs the provider's last known fix through isLocationAvailable again and reports
     * LOCATION_UNAVAILABLE when there is none.
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    public void getLocation(EventChannel.EventSink eventSink, Context context, String provider) {
        if (!checkLocationService()) {
            /// 定位服务未开启
            eventSink.error("LOCATION_DISABLED", "Location information is turned off", null);
            return;
        }

        try {
            locationManager.getCurrentLocation(provider, null, context.getMainExecutor(), location -> {
                // 成功获取到位置信息
                if (isLocationAvailable(eventSink, location)) {

                    // fine -> passive
                    if (LocationManager.GPS_PROVIDER.equals(provider) && passiveEnabled) {
                        getLocation(eventSink, context, LocationManager.PASSIVE_PROVIDER);
                    } else {
                        // 排除passive获取得到的location无速度和海拔
                        android.location.Location lastLocation = locationManager.getLastKnownLocation(provider);
                        if (lastLocation != null) {
                            isLocationAvailable(eventSink, lastLocation);
                            eventSink.success(position.toJson());
                        } else {
                            eventSink.error("LOCATION_UNAVAILABLE", "Location unavailable", null);
                        }
                      
                    }
                }
                // Reached on every path of the callback, so the chained and last-known branches
                // emit the position once more.
                eventSink.success(position.toJson());
            });
        } catch (SecurityException e) {
            eventSink.error("LOCATION_PERMISSION_DENIED", "Location permission denied", null);
        }
    }

    @Override
    public void getLocationUpdates(EventChannel.EventSink eventSink) {
        if (!checkLocationService()) {
            /// 定位服务未开启
            eventSink.error("LOCATION_DISABLED", "Location information is turned off", null);
            return;
        }
        position = new Position(0.0, 0.0, 0.0, 0.0);

        if (provider != null) {
            try {
                // A new listen replaces the previous one, so that one stops receiving updates.
                stopLocationUpdates();
                locationListenerUpdate = new LocationListener() {
                    @Override
                    public void onLocationChanged(android.location.Location location) {
                        if (isLocationAvailable(eventSink, location)) {
                            // 在下一次位置更新时才会切换
                            // 获得新的provider时，继续再尝试
                            if (provider.equals(LocationManager.NETWORK_PROVIDER) && gpsEnabled) {
                                provider = LocationManager.GPS_PROVIDER;
                                // Registering again with the same listener object lets
                                // stopLocationUpdates remove every registration with a single
                                // removeUpdates call.
                                locationManager.requestLocationUpdates(provider, 0, 0, locationListenerUpdate);
                            } else if (provider.equals(LocationManager.GPS_PROVIDER)) {
                                if (passiveEnabled) {
                                    provider = LocationManager.PASSIVE_PROVIDER;
                                    locationManager.requestLocationUpdates(provider, 0, 0, locationListenerUpdate);
                                }
                            }

                        } 
                        eventSink.success(position.toJson());
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                    }
                };

                // Zero minimum time and distance ask for every change the provider reports.
                locationManager.requestLocationUpdates(provider, 0, 0, locationListenerUpdate);

            } catch (SecurityException e) {
                eventSink.error("LOCATION_PERMISSION_DENIED", "Location permission denied", null);
            }
        } else {
            eventSink.error("LOCATION_PERMISSION_DENIED", "Location permission denied", null);
        }

    }

    /**
     * Removes the listener of getLocationUpdates, if there is one.
     */
    public void stopLocationUpdates() {
        // Only the update listener is affected; a single-update listener from getCurrentLocation
        // stays registered.
        if (locationListenerUpdate != null) {
            locationManager.removeUpdates(locationListenerUpdate);
        }
    }
}
