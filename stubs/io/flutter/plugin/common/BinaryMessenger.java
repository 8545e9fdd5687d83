// Stand-in for the Flutter engine's BinaryMessenger, which no registry here serves: messages are
// method calls handed on as they are, with no codec.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void send(String channel, MethodCall call, MethodChannel.Result reply);

    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
