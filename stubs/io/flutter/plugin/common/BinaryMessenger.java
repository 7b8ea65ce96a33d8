// Stand-in for the Flutter engine's BinaryMessenger: an in-memory hub that joins the native
// channels to the Dart side within one process, with no codec and no engine behind it.
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new HashMap<>();
    private final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();
    private final Map<String, List<MethodCall>> sentToDart = new HashMap<>();

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            methodHandlers.remove(channel);
        } else {
            methodHandlers.put(channel, handler);
        }
    }

    void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
        streamHandlers.put(channel, handler);
    }

    void send(String channel, MethodCall call) {
        sentToDart.computeIfAbsent(channel, key -> new ArrayList<>()).add(call);
    }

    /** As the Dart side does: calls a method on a channel; a channel nobody handles is not implemented. */
    public void invokeFromDart(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = methodHandlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), result);
        }
    }

    /** As the Dart side does: starts listening to an event channel. */
    public void listenFromDart(String channel, Object arguments, EventChannel.EventSink events) {
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        if (handler == null) {
            events.error("NO_HANDLER", "No stream handler on " + channel, null);
        } else {
            handler.onListen(arguments, events);
        }
    }

    /** As the Dart side does: stops listening to an event channel. */
    public void cancelFromDart(String channel, Object arguments) {
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        if (handler != null) {
            handler.onCancel(arguments);
        }
    }

    /** The calls the native side has made to the Dart side on a channel, oldest first. */
    public List<MethodCall> receivedByDart(String channel) {
        return sentToDart.getOrDefault(channel, new ArrayList<>());
    }
}
