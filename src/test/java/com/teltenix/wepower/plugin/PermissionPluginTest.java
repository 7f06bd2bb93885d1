/*
 * Checks the permission channel. isOpenGPS reads only the network location provider. openGPS, and
 * the Open button of openGPSWithDialog's single dialog, start the location settings for a result
 * with request code 3001. openPermissionPage starts the app details page. After a config change,
 * the calls follow the recreated activity.
 */
package com.teltenix.wepower.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.teltenix.wepower.DartCall;
import com.teltenix.wepower.MainActivity;

import io.flutter.embedding.engine.plugins.PluginRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class PermissionPluginTest {
    private MainActivity mActivity;

    @Before
    public void setUp() {
        mActivity = Robolectric.setupActivity(MainActivity.class);
    }

    private String call(String method) {
        return DartCall.send(mActivity.getFlutterEngine().getBinaryMessenger(), "com.teltenix/permission", method);
    }

    /**
     * Both GPS paths must produce the next recorded start, which must be the location source
     * settings with request code 3001.
     */
    private void assertLocationSettingsStarted() {
        ShadowActivity.IntentForResult started = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started.intent.getAction());
        assertEquals(3001, started.requestCode);
    }

    @Test
    public void isOpenGPSChecksTheNetworkProviderOnly() {
        ShadowLocationManager location = shadowOf((LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE));
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        assertEquals("success true", call("isOpenGPS"));
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With network off and GPS on the answer is false, so the GPS provider alone is not
        // enough.
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertEquals("success false", call("isOpenGPS"));
    }

    @Test
    public void openGPSStartsTheLocationSettings() {
        call("openGPS");
        assertLocationSettingsStarted();
    }

    @Test
    public void openGPSWithDialogShowsOneDialogWhoseOpenStartsTheLocationSettings() {
        call("openGPSWithDialog");
        // A second call while the first dialog is up must not show another one, so the shown count
        // stays at 1.
        call("openGPSWithDialog");
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Location is off. Turn it on to find and connect to your bike.", shadowOf(dialog).getMessage());
        assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        assertEquals("Open", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());

        // The button's click is handled through the main looper, so the looper is idled before the
        // start is checked.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertLocationSettingsStarted();
    }

    @Test
    public void openPermissionPageStartsTheAppDetailsSettings() {
        call("openPermissionPage");
        ShadowActivity.IntentForResult started = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.intent.getAction());
        // The data is a package: URI of the app's own package name.
        assertEquals("package:lvbu.wang.easifitebike", started.intent.getDataString());
    }

    @Test
    public void gpsCallsFollowTheActivityRecreatedForAConfigChangeAndIsOpenGPSNeedsNone() {
        PluginRegistry plugins = mActivity.getFlutterEngine().getPlugins();
        // Detaching for a config change keeps the engine and its channels. Attaching the recreated
        // activity then goes through reattachment in this registry.
        plugins.detachFromActivityForConfigChanges();
        MainActivity recreated = Robolectric.setupActivity(MainActivity.class);
        plugins.attachToActivity(recreated);
        call("openGPSWithDialog");
        // The dialog's context wraps an activity. Unwrapping it shows the dialog was built on the
        // recreated activity, not the first one.
        assertSame(recreated, ((ContextWrapper) ShadowAlertDialog.getLatestAlertDialog().getContext()).getBaseContext());

        // After a full detach no activity is attached, yet isOpenGPS still answers, here false
        // with the default providers.
        plugins.detachFromActivity();
        assertEquals("success false", call("isOpenGPS"));
    }
}
