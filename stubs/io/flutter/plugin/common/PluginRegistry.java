// Stand-in for the Flutter embedding (io.flutter), which no reachable registry serves.
package io.flutter.plugin.common;

import android.app.Activity;
import android.content.Context;

/**
 * The old (v1) plugin registration.
 */
public interface PluginRegistry {
    interface Registrar {
        Context context();

        Activity activity();

        BinaryMessenger messenger();
    }
}
