// Stand-in for Flutter's Android embedding, which no registry here serves. It keeps each channel's
// handler by the channel's name, delivers the Dart side's calls to it, and hands the calls that
// Java code invokes to the Dart-side listener.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public final class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    /** Plays the Dart side: takes every call that Java code invokes on a channel. */
    public DartSide dartSide;

    public interface DartSide {
        void onCall(String channel, MethodCall call, MethodChannel.Result reply);
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result reply) {
        // With no dartSide set, the call and its reply are dropped silently, whereas Flutter's
        // messenger encodes the call and posts it to the Dart isolate.
        if (dartSide != null) dartSide.onCall(channel, call, reply);
    }

    /** A call from the Dart side; a channel with no handler answers not implemented. */
    public void callFromDart(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) result.notImplemented();
        else handler.onMethodCall(call, result);
    }
}
