// Stand-in for the Flutter embedding (io.flutter), which no reachable registry serves.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps each channel's handler under the channel's name, and delivers the Dart side's calls to
 * them.
 */
public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> mHandlers = new HashMap<>();

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            mHandlers.remove(channel);
        } else {
            mHandlers.put(channel, handler);
        }
    }

    /**
     * Sends a call as the Dart side does; a channel without a handler gives no answer.
     */
    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = mHandlers.get(channel);
        if (handler != null) {
            handler.onMethodCall(call, result);
        }
    }
}
