/*
 * Answers Bluetooth capability queries on the bluetooth method channel and can turn the default
 * adapter on. isSupportBle checks a package-manager system feature. The other capability queries
 * read the default BluetoothAdapter and answer false, or 0 for the data-length query, when they
 * can't ask it. The lifecycle wiring matches the other plugins: v2 callbacks, or initPlugin under
 * v1, fill the channel, the application context and a weak activity reference. The class also
 * carries the same store-listing and China-check methods as the app-info plugin.
 */
package com.teltenix.wepower.plugin;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙的相关逻辑
 */
public class BluetoothPlugin implements FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler {

    /**
     * The Dart side must use this exact name. It differs from the app-info and permission channel
     * names, so each plugin gets only its own calls.
     */
    private static final String PLUGIN_NAME = "com.teltenix/bluetooth";
    private MethodChannel mMethodChannel;
    private Application mApplication;

    /**
     * Weak so a destroyed activity can be collected; it is null before attach and after
     * onDetachedFromActivity.
     */
    private WeakReference<Activity> mActivity;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        // The application context stored here is what isSupportBle uses to reach the package
        // manager, so it works with no activity attached.
        mMethodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), BluetoothPlugin.PLUGIN_NAME);
        mApplication = (Application) flutterPluginBinding.getApplicationContext();
        mMethodChannel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        mMethodChannel.setMethodCallHandler(null);
        mMethodChannel = null;
    }

    public BluetoothPlugin initPlugin(MethodChannel channel, PluginRegistry.Registrar registrar) {
        mMethodChannel = channel;
        mApplication = (Application) registrar.context().getApplicationContext();
        mActivity = new WeakReference<>(registrar.activity());
        return this;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Below API 26 (O), or on a device without an adapter, each capability query answers false,
        // and the advertising length query answers 0. The PHY and extended or periodic advertising
        // queries were added to BluetoothAdapter in API 26. The multiple-advertisement and offload
        // checks are gated at the same level.
        switch (call.method) {
            // Only the feature flag is checked, with no adapter or API-level test, so this can
            // answer true while the adapter is switched off.
            case "isSupportBle":
                //是否支持BLE
                result.success(mApplication.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE));
                break;
            case "isLe2MPhySupported":
                // The && short-circuits, so getDefaultAdapter runs only on API 26 or later, and
                // the adapter method runs only when that call returned non-null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && BluetoothAdapter.getDefaultAdapter() != null) {
                    result.success(BluetoothAdapter.getDefaultAdapter().isLe2MPhySupported());
                } else {
                    result.success(false);
                }
                break;
            case "isLeCodedPhySupported":
                // The coded PHY is the long-range LE mode. It uses the same gate as the 2M PHY
                // query, so any failed check answers false.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && BluetoothAdapter.getDefaultAdapter() != null) {
                    result.success(BluetoothAdapter.getDefaultAdapter().isLeCodedPhySupported());
                } else {
                    result.success(false);
                }
                break;
            case "isLeExtendedAdvertisingSupported":
                // Extended advertising allows payloads beyond the legacy 31-byte limit;
                // getLeMaximumAdvertisingDataLength below reports the real maximum.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && BluetoothAdapter.getDefaultAdapter() != null) {
                    result.success(BluetoothAdapter.getDefaultAdapter().isLeExtendedAdvertisingSupported());
                } else {
                    result.success(false);
                }
                break;
            case "isLePeriodicAdvertisingSupported":
                // The answer is the adapter's own report. Old devices, or devices with no adapter,
                // fall to the false branch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && BluetoothAdapter.getDefaultAdapter() != null) {
                    result.success(BluetoothAdapter.getDefaultAdapter().isLePeriodicAdvertisingSupported());
                } else {
                    result.success(false);
                }
                break;
            case "getLeMaximumAdvertisingDataLength":
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && BluetoothAdapter.getDefaultAdapter() != null) {
                    // The value is a byte count. A 0 from the other branch means no length is
                    // known, not that advertising data is empty.
                    result.success(BluetoothAdapter.getDefaultAdapter().getLeMaximumAdvertisingDataLength());
                } else {
                    result.success(0);
                }
                break;
            case "launcherPlayPkg":
                //此通道不处理
                break;
            case "isMultipleAdvertisementSupported"://是否支持Peripheral模式
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && BluetoothAdapter.getDefaultAdapter() != null) {
                    result.success(BluetoothAdapter.getDefaultAdapter().isMultipleAdvertisementSupported());
                } else {
                    result.success(false);
                }
                break;
            // Offloaded filtering means the controller can drop non-matching scan results in
            // hardware before they reach the app.
            case "isOffloadedFilteringSupported"://设备是否支持对蓝牙LE设备搜索调度过滤
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && BluetoothAdapter.getDefaultAdapter() != null) {
                    result.success(BluetoothAdapter.getDefaultAdapter().isOffloadedFilteringSupported());
                } else {
                    result.success(false);
                }
                break;
            // Scan batching lets the controller queue scan results and deliver them in groups
            // rather than one by one.
            case "isOffloadedScanBatchingSupported"://设备是否支持批处理蓝牙LE扫描
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && BluetoothAdapter.getDefaultAdapter() != null) {
                    result.success(BluetoothAdapter.getDefaultAdapter().isOffloadedScanBatchingSupported());
                } else {
                    result.success(false);
                }
                break;
            case "requestMtu":
                //暂不处理
                break;
            case "openBluetooth"://开启蓝牙
                // Answers true when the adapter is already on or enable() accepted the request. It
                // answers false when there is no adapter or enable() refuses.
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter == null) {
                    result.success(false);
                    break;
                }

                if (!adapter.isEnabled()) {
                    // enable() returns whether turning on has begun; the radio comes up
                    // asynchronously, so isEnabled may still be false just after a true here. For
                    // apps targeting API 33 or higher it returns false.
                    if (adapter.enable()) {
                        result.success(true);
                    } else {
                        result.success(false);
                    }
                } else {
                    // Reached only when the adapter was already on, so no enable request is made.
                    if (adapter != null && adapter.isEnabled()) {
                        result.success(true);
                    } else {
                        result.success(false);
                    }
                }
                break;
            default:
                // Any name not matched above gets notImplemented.
                result.notImplemented();
                break;
        }
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        mActivity = new WeakReference<>(binding.getActivity());
    }

    /**
     * Keeps the old reference until onReattachedToActivityForConfigChanges swaps in the new
     * activity.
     */
    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        mActivity = new WeakReference<>(binding.getActivity());
    }

    @Override
    public void onDetachedFromActivity() {
        mActivity = null;
    }

    /**
     * Plugin registration for v1 embedding
     */
    public static void registerWith(final PluginRegistry.Registrar registrar) {
        final MethodChannel channel = new MethodChannel(registrar.messenger(), PLUGIN_NAME);
        channel.setMethodCallHandler(new BluetoothPlugin().initPlugin(channel, registrar));
    }


    /**
     * Follows the same steps as the app-info plugin's launcher. When the store app is installed, a
     * market: link is pinned to it; otherwise a web link opens from the activity. After any
     * exception, including a missing activity, the web link opens from the application context in
     * a new task.
     */
    public void launcherPlayPkg() {
        try {
            //打开Google Play应用商店 直接启动com.android.vending
            PackageManager packageManager = mActivity.get().getPackageManager();
            List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
            List<String> pkgNames = new ArrayList<>();
            if (packageInfos != null) {
                for (int i = 0; i < packageInfos.size(); i++) {
                    pkgNames.add(packageInfos.get(i).packageName);
                }
            }
            // The contains check matches the exact package name against the list built from
            // getInstalledPackages.
            if (!pkgNames.contains("com.android.vending")) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + mActivity.get().getPackageName()));
                mActivity.get().startActivity(i);
                return;
            }
            Uri uri = Uri.parse("market://details?id=" + mActivity.get().getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Pinning to the store package keeps other apps that handle market: links from being
            // offered.
            intent.setPackage("com.android.vending");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.get().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // The activity may be gone, so the web page opens from the application, in a new task.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + mApplication.getPackageName()));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mApplication.startActivity(i);
        }
    }

    /**
     * Returns true only when the manifest meta-data value for is_china is exactly china. No
     * activity, no meta-data, a missing key or NameNotFoundException all give false.
     */
    public boolean isChina() {
        if (mActivity == null || mActivity.get() == null) {
            return false;
        }
        String channelName = null;
        try {
            ApplicationInfo appInfo = mActivity.get().getPackageManager()
                    .getApplicationInfo(mActivity.get().getPackageName(),
                            PackageManager.GET_META_DATA);
            Bundle metaData = null;
            if (null != appInfo) {
                metaData = appInfo.metaData;
            }
            if (null != metaData) {
                channelName = metaData.getString("is_china");
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        // A null channelName compares unequal, so the method falls through to false.
        if (TextUtils.equals(channelName, "china")) {
            return true;
        }
        return false;
    }
}
