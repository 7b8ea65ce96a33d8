/*
 * Exercises the location plugin through the real Flutter engine of MainActivity, talking to it
 * over the binary messenger just as the Dart side would. Locations are injected through
 * Robolectric's shadow LocationManager, and the main looper is drained so the plugin's callbacks
 * reach an event sink that records each success as a JSON string and each error as its code. The
 * tests cover the service-enabled query, the one-shot current-location stream that falls through
 * network, gps and passive providers, and the continuous update stream with its unknown-value
 * markers and altitude smoothing. A custom shadow adds the permission check that the stock shadow
 * lacks, so the denied path can be reached.
 */
package com.ralvifen.location.flutter_location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.CancellationSignal;
import android.os.Looper;

import com.lanteto.icalendar.MainActivity;
import com.lanteto.icalendar.TestSupport;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class FlutterLocationPluginTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowLocationManager locations = shadowOf(app.getSystemService(LocationManager.class));
    /**
     * Shared record of everything the default sink received, in arrival order; tests read the last
     * entry or the whole list.
     */
    private final List<String> events = new ArrayList<>();
    private BinaryMessenger messenger;

    private final EventChannel.EventSink sink = sink(events);

    /**
     * Builds a sink that writes into the given list, so a test can attach a second listener and
     * tell which one got each event. success casts to String, so the plugin is expected to send
     * JSON text.
     */
    private static EventChannel.EventSink sink(List<String> events) {
        return new EventChannel.EventSink() {
            public void success(Object event) {
                events.add((String) event);
            }

            public void error(String code, String message, Object details) {
                events.add(code);
            }

            public void endOfStream() {
            }
        };
    }

    /**
     * Throws IndexOutOfBoundsException when no event has arrived, which fails the test.
     */
    private static String last(List<String> events) {
        return events.get(events.size() - 1);
    }

    @Before
    public void attachThroughMainActivity() {
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
            locations.setProviderEnabled(provider, true);
        }
        // Setting up the activity attaches the plugin to its engine; the messenger is what both
        // call and listenFromDart use.
        messenger = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine().getDartExecutor().getBinaryMessenger();
    }

    private Object call(String method, Object arguments) {
        return TestSupport.call(messenger, "flutter_location", method, arguments);
    }

    /**
     * Accuracy and time are always set; altitude and speed are set only when non-null, which lets
     * a test check the markers used for missing values.
     */
    private static Location fix(String provider, double latitude, double longitude, Double altitude, Float speed) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        if (altitude != null) {
            location.setAltitude(altitude);
        }
        if (speed != null) {
            location.setSpeed(speed);
        }
        return location;
    }

    private void simulate(Location location) {
        locations.simulateLocation(location);
        // simulateLocation only posts to listeners; idling the main looper runs the plugin's
        // callbacks before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void serviceEnabledAnswersWhetherAnyProviderIsOnAndAccuracyIsStored() {
        assertEquals(true, call("isLocationServiceEnabled", null));
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Passive alone is enough for the service to count as enabled; it reports false only once
        // all three are off.
        assertEquals(true, call("isLocationServiceEnabled", null));
        locations.setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
        assertEquals(false, call("isLocationServiceEnabled", null));

        // The call reports notImplemented to Dart yet still stores the level in the plugin's
        // static field.
        assertEquals("notImplemented", call("setAccuracy", 2));
        assertEquals(2, FlutterLocationPlugin.criteriaAccuracy);
    }

    /** The device's permission check, which Robolectric's LocationManager leaves out. */
    @Implements(LocationManager.class)
    public static class PermissionCheckingLocationManager extends ShadowLocationManager {
        @Implementation
        @Override
        protected void getCurrentLocation(String provider, CancellationSignal signal, Executor executor, Consumer<Location> consumer) {
            // Checked before delegating, so the plugin sees the SecurityException a device would
            // throw.
            if (RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("needs ACCESS_FINE_LOCATION");
            }
            super.getCurrentLocation(provider, signal, executor, consumer);
        }
    }

    @Test
    public void currentLocationMovesFromNetworkToGpsToPassive() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Listening starts the one-shot request, beginning with the network provider.
        messenger.listenFromDart("location_current", null, sink);
        simulate(fix(LocationManager.NETWORK_PROVIDER, 30.25, 120.15, 50.0, 3f));
        assertEquals("{\"latitude\":30.25,\"longitude\":120.15,\"altitude\":50.0,\"speed\":3.0}", events.get(events.size() - 1));
        int networkEvents = events.size();
        // The gps fix ends the chain on passive, which answers with that last known fix.
        simulate(fix(LocationManager.GPS_PROVIDER, 30.5, 120.5, null, 2f));
        // A missing altitude is reported as -999999.0.
        assertEquals("{\"latitude\":30.5,\"longitude\":120.5,\"altitude\":-999999.0,\"speed\":2.0}", events.get(events.size() - 1));
        // Several events follow the network one before the chain ends, and none of them is an
        // unavailable error.
        assertTrue(events.size() > networkEvents + 4);
        assertTrue(!events.contains("LOCATION_UNAVAILABLE"));

        // The passive step reports the provider's last known location.
        events.clear();
        messenger.listenFromDart("location_current", null, sink);
        locations.simulateLocation(fix(LocationManager.GPS_PROVIDER, 30.6, 120.6, null, 2f));
        // Runs only one task, so the gps step is handled and passive is asked next before its last
        // known location is set.
        shadowOf(Looper.getMainLooper()).runOneTask();
        locations.setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, fix(LocationManager.PASSIVE_PROVIDER, 30.7, 120.7, null, 1f));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{\"latitude\":30.7,\"longitude\":120.7,\"altitude\":-999999.0,\"speed\":1.0}", last(events));

        // Each Position keeps its own values.
        Position first = new Position(1.0, 2.0, 3.0, 4.0);
        new Position(0.0, 0.0, 0.0, 0.0);
        assertEquals("{\"latitude\":1.0,\"longitude\":2.0,\"altitude\":3.0,\"speed\":4.0}", first.toJson());
    }

    @Test
    @Config(shadows = PermissionCheckingLocationManager.class)
    public void currentLocationReportsDeniedPermissionAndDisabledService() {
        // No permission is granted, so the first listen reports the denied code and nothing else.
        messenger.listenFromDart("location_current", null, sink);
        assertEquals(List.of("LOCATION_PERMISSION_DENIED"), events);
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
            locations.setProviderEnabled(provider, false);
        }
        events.clear();
        messenger.listenFromDart("location_current", null, sink);
        // Still without permission, disabled providers are reported instead, so the service check
        // comes first.
        assertEquals(List.of("LOCATION_DISABLED"), events);
    }

    @Test
    public void locationUpdatesDeliverEveryFixWithUnknownAltitudeAndSpeedMarked() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        messenger.listenFromDart("location_update", null, sink);
        simulate(fix(LocationManager.NETWORK_PROVIDER, 30.25, 120.15, 0.0, null));
        // A reading with no speed is reported with speed -1.0, and altitude 0.0 is kept as given.
        assertEquals("{\"latitude\":30.25,\"longitude\":120.15,\"altitude\":0.0,\"speed\":-1.0}", events.get(events.size() - 1));
        simulate(fix(LocationManager.GPS_PROVIDER, 30.5, 120.5, -3.0, 2f));
        // A negative altitude is reported as -999999.0 and is left out of the smoothing below.
        assertEquals("{\"latitude\":30.5,\"longitude\":120.5,\"altitude\":-999999.0,\"speed\":2.0}", events.get(events.size() - 1));
        simulate(fix(LocationManager.PASSIVE_PROVIDER, 31.0, 121.0, 10.0, 1f));
        // Altitudes are smoothed over the readings so far: (0 + 10) / 2.
        assertEquals("{\"latitude\":31.0,\"longitude\":121.0,\"altitude\":5.0,\"speed\":1.0}", events.get(events.size() - 1));
    }

    @Test
    public void locationUpdatesStayOnTheNetworkWithGpsOffAndEndWithANewListenOrCancel() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        messenger.listenFromDart("location_update", null, sink);
        simulate(fix(LocationManager.NETWORK_PROVIDER, 30.25, 120.15, null, 1f));
        simulate(fix(LocationManager.NETWORK_PROVIDER, 30.5, 120.5, null, 1f));
        assertEquals("{\"latitude\":30.5,\"longitude\":120.5,\"altitude\":-999999.0,\"speed\":1.0}", last(events));
        // With gps off, updates come only from network, and no gps request is ever made.
        assertTrue(locations.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());

        List<String> relistened = new ArrayList<>();
        // A new listen replaces the old sink; later readings reach only the new list.
        messenger.listenFromDart("location_update", null, sink(relistened));
        int before = events.size();
        simulate(fix(LocationManager.NETWORK_PROVIDER, 31.0, 121.0, null, 1f));
        assertEquals(before, events.size());
        assertEquals("{\"latitude\":31.0,\"longitude\":121.0,\"altitude\":-999999.0,\"speed\":1.0}", last(relistened));
        // After cancel, readings go nowhere, so the new list's last entry is unchanged.
        messenger.cancelFromDart("location_update", null);
        simulate(fix(LocationManager.NETWORK_PROVIDER, 31.5, 121.5, null, 1f));
        assertEquals("{\"latitude\":31.0,\"longitude\":121.0,\"altitude\":-999999.0,\"speed\":1.0}", last(relistened));
    }
}
