/*
 * Checks the Bluetooth channel against Robolectric's package manager and default adapter. BLE
 * support follows the system feature. Each capability query answers whatever the adapter method of
 * the same name returns, and openBluetooth turns the adapter on and answers true.
 */
package com.teltenix.wepower.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;

import com.teltenix.wepower.DartCall;
import com.teltenix.wepower.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@RunWith(RobolectricTestRunner.class)
public class BluetoothPluginTest {
    private MainActivity mActivity;

    @Before
    public void setUp() {
        mActivity = Robolectric.setupActivity(MainActivity.class);
    }

    private String call(String method) {
        return DartCall.send(mActivity.getFlutterEngine().getBinaryMessenger(), "com.teltenix/bluetooth", method);
    }

    @Test
    public void isSupportBleFollowsTheSystemFeature() {
        // Robolectric reports no BLE feature until the feature is set, so the first answer is
        // false.
        assertEquals("success false", call("isSupportBle"));
        shadowOf(mActivity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        assertEquals("success true", call("isSupportBle"));
    }

    @Test
    public void capabilityQueriesAnswerWhatTheAdapterSays() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothAdapter shadow = shadowOf(adapter);
        // Mixing true and false makes a channel that answered one constant fail for some query.
        // Queries that have no setter keep the shadow's defaults.
        shadow.setIsLe2MPhySupported(true);
        shadow.setIsLeCodedPhySupported(false);
        shadow.setIsLeExtendedAdvertisingSupported(true);
        shadow.setIsMultipleAdvertisementSupported(false);
        String[] queries = {"isLe2MPhySupported", "isLeCodedPhySupported", "isLeExtendedAdvertisingSupported",
                "isLePeriodicAdvertisingSupported", "getLeMaximumAdvertisingDataLength",
                "isMultipleAdvertisementSupported", "isOffloadedFilteringSupported",
                "isOffloadedScanBatchingSupported"};
        for (String query : queries) {
            // Reflection calls the adapter method with exactly the channel method's name. The
            // expected text is "success " plus its return value, for example "success true" for
            // isLe2MPhySupported or a number for getLeMaximumAdvertisingDataLength.
            Object expected = BluetoothAdapter.class.getMethod(query).invoke(adapter);
            assertEquals(query, "success " + expected, call(query));
        }
    }

    @Test
    public void openBluetoothEnablesTheAdapter() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        assertEquals("success true", call("openBluetooth"));
        assertTrue(adapter.isEnabled());
        // A second call on an adapter that is already on still answers true.
        assertEquals("success true", call("openBluetooth"));
    }
}
