/*
 * Answers two calls on the app_info method channel: one opens this app's store listing, and the
 * other reports whether the manifest marks the build as a China variant. The channel, the
 * application context and a weak activity reference come either from the v2 lifecycle callbacks
 * (onAttachedToEngine, then the ActivityAware ones) or from initPlugin under v1 registration. The
 * store action tries the attached activity first and falls back to the application context. The
 * China check returns false while no activity is attached.
 */
package com.teltenix.wepower.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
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
 * 应用信息相关逻辑
 */
public class AppInfoPlugin implements FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler {

    /**
     * The Dart side must open a channel with exactly this name, and both the v1 and v2
     * registration paths use it.
     */
    private static final String PLUGIN_NAME = "com.teltenix/app_info";
    private MethodChannel mMethodChannel;
    private Application mApplication;

    /**
     * Held weakly so a destroyed activity can still be collected. It is null before the first
     * attach and after onDetachedFromActivity, and get() can return null once the activity is
     * gone.
     */
    private WeakReference<Activity> mActivity;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        mMethodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), AppInfoPlugin.PLUGIN_NAME);
        mApplication = (Application) flutterPluginBinding.getApplicationContext();
        mMethodChannel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Removing the handler stops channel calls from reaching this instance after the engine
        // has released it.
        mMethodChannel.setMethodCallHandler(null);
        mMethodChannel = null;
    }

    /**
     * The v1 path fills the same fields as the v2 callbacks, taking the activity straight from the
     * registrar, and returns this so registerWith can pass it as the handler in one expression.
     */
    public AppInfoPlugin initPlugin(MethodChannel channel, PluginRegistry.Registrar registrar) {
        mMethodChannel = channel;
        mApplication = (Application) registrar.context().getApplicationContext();
        mActivity = new WeakReference<>(registrar.activity());
        return this;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "launcherPlayPkg":
                launcherPlayPkg();
                // Replies null straight away; launcherPlayPkg reports neither success nor failure
                // back to Dart.
                result.success(null);
                break;
            case "isChina":
                result.success(isChina());
                break;
            // Dart receives notImplemented for any unknown method name as a
            // MissingPluginException.
            default:
                result.notImplemented();
                break;
        }
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        mActivity = new WeakReference<>(binding.getActivity());
    }

    /**
     * Leaves the old reference in place; onReattachedToActivityForConfigChanges replaces it with
     * the new activity.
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
        channel.setMethodCallHandler(new AppInfoPlugin().initPlugin(channel, registrar));
    }


    /**
     * Any exception in the try lands in the catch, including a NullPointerException when no
     * activity is attached or it was collected. The catch opens the web listing from the
     * application context instead.
     */
    public void launcherPlayPkg() {
        try {
            //打开Google Play应用商店 直接启动com.android.vending
            PackageManager packageManager = mActivity.get().getPackageManager();
            // Flag 0 asks only for basic package info, which is enough to collect package names
            // for the store-app check below.
            List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
            List<String> pkgNames = new ArrayList<>();
            if (packageInfos != null) {
                for (int i = 0; i < packageInfos.size(); i++) {
                    pkgNames.add(packageInfos.get(i).packageName);
                }
            }
            // Without the store app, the web listing opens from the activity in its own task, so
            // no NEW_TASK flag is set on this branch.
            if (!pkgNames.contains("com.android.vending")) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + mActivity.get().getPackageName()));
                mActivity.get().startActivity(i);
                return;
            }
            Uri uri = Uri.parse("market://details?id=" + mActivity.get().getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Pinning the package means only the store app can resolve the market: link, so no app
            // chooser appears.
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
     * Reads the manifest meta-data key is_china and returns true only when its string value is
     * exactly china. No activity, no meta-data, a missing key or a NameNotFoundException all give
     * false.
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

        // TextUtils.equals accepts a null channelName, which compares unequal, so the result is
        // false.
        if (TextUtils.equals(channelName, "china")) {
            return true;
        }
        return false;
    }
}
