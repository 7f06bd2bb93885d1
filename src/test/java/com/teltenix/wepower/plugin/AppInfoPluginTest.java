/*
 * Checks the app-info channel. launcherPlayPkg opens the store listing through the market URI in
 * the Play Store package when that package is installed, and through the web page otherwise.
 * isChina answers true only when the is_china meta-data holds "china".
 */
package com.teltenix.wepower.plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.teltenix.wepower.DartCall;
import com.teltenix.wepower.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppInfoPluginTest {
    private MainActivity mActivity;

    @Before
    public void setUp() {
        mActivity = Robolectric.setupActivity(MainActivity.class);
    }

    private String call(String method) {
        return DartCall.send(mActivity.getFlutterEngine().getBinaryMessenger(), "com.teltenix/app_info", method);
    }

    @Test
    public void launcherPlayPkgOpensThePlayStoreAppOrElseItsWebPage() {
        call("launcherPlayPkg");
        // No store package is installed in Robolectric yet, so the plain https page is started.
        Intent web = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=lvbu.wang.easifitebike", web.getDataString());

        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        // Installing a package named com.android.vending into the shadow package manager is what
        // switches the next call to the market path.
        shadowOf(mActivity.getPackageManager()).installPackage(store);
        call("launcherPlayPkg");
        Intent market = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=lvbu.wang.easifitebike", market.getDataString());
        assertEquals("com.android.vending", market.getPackage());
        // Masking keeps other flags on the intent from failing the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, market.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void isChinaOnlyWhenTheMetaDataSaysChina() {
        // The app has no meta-data bundle at all here, and the answer is still false.
        assertEquals("success false", call("isChina"));
        Bundle metaData = new Bundle();
        // Setting the bundle on the shadow's own package info lets later putString calls change
        // what the plugin reads, with no reinstall.
        shadowOf(mActivity.getPackageManager())
                .getInternalMutablePackageInfo(mActivity.getPackageName()).applicationInfo.metaData = metaData;
        // Any value other than "china", such as "global", gives false.
        metaData.putString("is_china", "global");
        assertEquals("success false", call("isChina"));
        metaData.putString("is_china", "china");
        assertEquals("success true", call("isChina"));
    }
}
