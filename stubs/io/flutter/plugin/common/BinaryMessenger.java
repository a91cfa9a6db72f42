// Stand-in for Flutter's Android embedding, which no registry here serves. There is no codec: a
// messenger passes MethodCall objects and replies across as they are.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Keeps the handler that takes the Dart side's calls on this channel. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Hands a call that Java code invokes on this channel to the Dart side. */
    void send(String channel, MethodCall call, MethodChannel.Result reply);
}
