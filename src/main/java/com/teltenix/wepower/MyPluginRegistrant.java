/*
 * Registers the app-info, Bluetooth and permission plugins on a Flutter engine; each add triggers
 * that plugin's onAttachedToEngine, which opens its channel.
 */
package com.teltenix.wepower;

import com.teltenix.wepower.plugin.AppInfoPlugin;
import com.teltenix.wepower.plugin.BluetoothPlugin;
import com.teltenix.wepower.plugin.PermissionPlugin;

import io.flutter.embedding.engine.FlutterEngine;

class MyPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new AppInfoPlugin());//应用信息插件
        flutterEngine.getPlugins().add(new BluetoothPlugin());//BLE 连接插件
        flutterEngine.getPlugins().add(new PermissionPlugin());//GPS 定位插件
    }
}
