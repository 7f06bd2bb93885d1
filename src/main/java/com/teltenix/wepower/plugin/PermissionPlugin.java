/*
 * Serves the permission method channel. It reports whether network location is on, opens the
 * system location settings either directly or behind a confirmation dialog, and hands the current
 * activity to PermissionCompat for openPermissionPage. Both settings screens start from the weakly
 * held activity set through ActivityAware or initPlugin, while the location check needs only the
 * application context. Replies for the screen-opening calls are sent once the screen is requested,
 * not when the user comes back.
 */
package com.teltenix.wepower.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.teltenix.wepower.R;
import com.teltenix.wepower.util.PermissionCompat;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.lang.ref.WeakReference;

/**
 * gps 逻辑
 */
public class PermissionPlugin implements FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler {

    /**
     * The Dart side must use this exact channel name; both registration paths share it.
     */
    private static final String PLUGIN_NAME = "com.teltenix/permission";
    private MethodChannel mMethodChannel;
    private Application mApplication;

    /**
     * Weak so a destroyed activity can be collected; it is null before attach and after
     * onDetachedFromActivity.
     */
    private WeakReference<Activity> mActivity;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        mMethodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), PermissionPlugin.PLUGIN_NAME);
        mApplication = (Application) flutterPluginBinding.getApplicationContext();
        mMethodChannel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        mMethodChannel.setMethodCallHandler(null);
        mMethodChannel = null;
    }

    public PermissionPlugin initPlugin(MethodChannel channel, PluginRegistry.Registrar registrar) {
        mMethodChannel = channel;
        mApplication = (Application) registrar.context().getApplicationContext();
        mActivity = new WeakReference<>(registrar.activity());
        return this;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "openGPS":
                openGPS();
                // Replies null once the settings screen has been requested; the user's choice is
                // not passed back on this channel.
                result.success(null);
                break;
            case "isOpenGPS":
                // isOpen sends the reply through the result itself, so this case adds nothing
                // more.
                isOpen(result);
                break;
            case "openGPSWithDialog":
                openGPSWithDialog();
                result.success(null);
                break;
            case "permissionApply":
            case "hasPermissions":
                break;
            case "openPermissionPage":
                // Hands the current activity to PermissionCompat's goPermissionSet, then replies
                // null without waiting on it.
                PermissionCompat.getInstance().goPermissionSet(mActivity.get());
                result.success(null);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        mActivity = new WeakReference<>(binding.getActivity());
    }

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
        channel.setMethodCallHandler(new PermissionPlugin().initPlugin(channel, registrar));
    }


    public boolean isOpen(MethodChannel.Result result) {
        LocationManager locationManager = (LocationManager) mApplication.getSystemService(Context.LOCATION_SERVICE);
        // 只判断网络定位（WLAN或移动网络）是否开启
        boolean isOpen = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // A null result skips the reply, so Java callers can use the return value alone. Example:
        // with GPS on and network location off, the result is false.
        if (result != null) {
            result.success(isOpen);
        }
        return isOpen;
    }

    /**
     * The request code for startActivityForResult; the activity's onActivityResult sees 3001 when
     * the location settings screen closes.
     */
    public int OPEN_GPS = 3001;


    public void openGPS() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Needs an attached activity, because get() is dereferenced without a check.
        mActivity.get().startActivityForResult(intent, OPEN_GPS);
    }

    /**
     * Kept so repeated calls don't stack dialogs. A new dialog is built only when none exists yet
     * or the last one is no longer showing.
     */
    private AlertDialog mGpsDialog;

    public void openGPSWithDialog() {
        // A second call while the dialog is still visible does nothing, and the caller still gets
        // its null reply.
        if (mGpsDialog == null || !mGpsDialog.isShowing()) {
            mGpsDialog = new AlertDialog.Builder(mActivity.get())
                    .setMessage(R.string.permission_gps_msg)
                    .setNegativeButton(R.string.xml_comm_cancel, null)
                    .setPositiveButton(R.string.xml_comm_open, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // Opens the same settings screen with the same request code as
                            // openGPS, then dismisses the dialog.
                            mActivity.get().startActivityForResult(intent, OPEN_GPS);
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    private AlertDialog mToSettingDialog;
    private boolean mIsDenied;
    private boolean mAlwaysDenied;
    private boolean mIsOpenPermission;
}
