/*
 * Checks the three platform channels end to end through the engine's messenger. While MainActivity
 * lives, each channel answers an unknown method with notImplemented, and after the activity is
 * destroyed each one goes silent. Plugins registered the old way through a Registrar also bind
 * handlers that answer real queries.
 */
package com.teltenix.wepower;

import static org.junit.Assert.assertEquals;

import com.teltenix.wepower.plugin.AppInfoPlugin;
import com.teltenix.wepower.plugin.BluetoothPlugin;
import com.teltenix.wepower.plugin.PermissionPlugin;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The three channels that MainActivity's engine opens by MyPluginRegistrant.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {
    /**
     * The order matters because the second test indexes this array: 0 is app info, 1 is Bluetooth
     * and 2 is permission.
     */
    private static final String[] CHANNELS = {
            "com.teltenix/app_info", "com.teltenix/bluetooth", "com.teltenix/permission"};

    @Test
    public void eachChannelAnswersUnknownMethodsNotImplementedUntilTheActivityIsDestroyed() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        BinaryMessenger messenger = controller.get().getFlutterEngine().getBinaryMessenger();
        for (String channel : CHANNELS) {
            // An unknown name gets notImplemented rather than silence, which proves that a handler
            // is registered under that channel name.
            assertEquals(channel, "notImplemented", DartCall.send(messenger, channel, "nope"));
        }
        // Destroying the activity runs the registry's removeAll. "no answer" afterwards means each
        // handler was cleared, because the messenger drops calls to names that have no handler and
        // DartCall then keeps its default.
        controller.destroy();
        for (String channel : CHANNELS) {
            assertEquals(channel, "no answer", DartCall.send(messenger, channel, "nope"));
        }
    }

    @Test
    public void pluginsRegisteredTheOldWayAnswerOnTheirChannels() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // This is a second engine, apart from the activity's own, so only the plugins registered
        // below are on its messenger.
        FlutterEngine engine = new FlutterEngine(activity);
        // Attaching the activity first lets the registrar's activity() return this activity during
        // registerWith instead of null.
        engine.getPlugins().attachToActivity(activity);
        PluginRegistry.Registrar registrar = engine.getPlugins().registrar();
        AppInfoPlugin.registerWith(registrar);
        BluetoothPlugin.registerWith(registrar);
        PermissionPlugin.registerWith(registrar);

        BinaryMessenger messenger = engine.getBinaryMessenger();
        // Each query answers false with Robolectric's defaults, as the plugin tests also show for
        // isChina and isSupportBle.
        assertEquals("success false", DartCall.send(messenger, CHANNELS[0], "isChina"));
        assertEquals("success false", DartCall.send(messenger, CHANNELS[1], "isSupportBle"));
        assertEquals("success false", DartCall.send(messenger, CHANNELS[2], "isOpenGPS"));
    }
}
