// Stand-in for the Flutter engine (io.flutter), which no reachable registry serves: no Dart runs
// here, the host sends the Dart side's calls through getBinaryMessenger().
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugin.common.BinaryMessenger;

public class FlutterEngine {
    private final BinaryMessenger mMessenger = new BinaryMessenger();
    private final PluginRegistry mPlugins;

    public FlutterEngine(Context context) {
        mPlugins = new PluginRegistry(context.getApplicationContext(), mMessenger);
    }

    public PluginRegistry getPlugins() {
        return mPlugins;
    }

    public BinaryMessenger getBinaryMessenger() {
        return mMessenger;
    }
}
