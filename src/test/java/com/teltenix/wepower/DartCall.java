package com.teltenix.wepower;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Plays the Dart side: sends one call on a channel through the engine's messenger and tells what
 * came back.
 */
public class DartCall implements MethodChannel.Result {
    private String mAnswer = "no answer";

    public static String send(BinaryMessenger messenger, String channel, String method) {
        DartCall result = new DartCall();
        messenger.send(channel, new MethodCall(method), result);
        return result.mAnswer;
    }

    @Override
    public void success(Object result) {
        mAnswer = "success " + result;
    }

    @Override
    public void notImplemented() {
        mAnswer = "notImplemented";
    }
}
