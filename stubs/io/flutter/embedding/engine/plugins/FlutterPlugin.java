// Stand-in for the Flutter embedding (io.flutter), which no reachable registry serves.
package io.flutter.embedding.engine.plugins;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;

public interface FlutterPlugin {
    void onAttachedToEngine(FlutterPluginBinding binding);

    void onDetachedFromEngine(FlutterPluginBinding binding);

    /**
     * This binding carries only the context and messenger, while Flutter's also gives texture
     * registry, platform views and assets.
     */
    class FlutterPluginBinding {
        private final Context mApplicationContext;
        private final BinaryMessenger mBinaryMessenger;

        FlutterPluginBinding(Context applicationContext, BinaryMessenger binaryMessenger) {
            mApplicationContext = applicationContext;
            mBinaryMessenger = binaryMessenger;
        }

        public Context getApplicationContext() {
            return mApplicationContext;
        }

        public BinaryMessenger getBinaryMessenger() {
            return mBinaryMessenger;
        }
    }
}
