/*
 * Asks a server whether the stored motor's Bluetooth address is flagged lost. If it is, the code
 * uploads device details and shows a password dialog that asks the server to clear the flag.
 * Control flows from getLostInfo to isLost, then to onNeedToLock, upDevInfo and dialog, and a
 * button tap calls verifyPsw. Every request runs on ThreadPool and carries Quick.sign(). UI work
 * is posted back with runOnUiThread.
 */
package lvbu.wang.francemobile.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import lvbu.wang.francemobile.Quick;
import lvbu.wang.francemobile.R;
import lvbu.wang.francemobile.bean.lost.LostInfoBean;
import lvbu.wang.francemobile.bean.lost.VerifyLostPswBean;
import lvbu.wang.francemobile.core.App;
import lvbu.wang.francemobile.http.HttpHelp;
import lvbu.wang.francemobile.manager.ThreadPool;
import lvbu.wang.francemobile.ping.utils.L;
import lvbu.wang.francemobile.ping.utils.ToastUtil;

public class LostUtil {

    /**
     * onNeedToLock fires when the server reports "lost". onServiceUnLockSuc receives the dialog
     * after a verified password; from isLost it receives null.
     */
    public interface OnLostModeLis {
        void onNeedToLock();

        void onServiceUnLockSuc(@Nullable AlertDialog dialog);
    }

    /**
     * The wrapper's onServiceUnLockSuc is empty, so a "not lost" answer never reaches the caller.
     * The caller's listener is passed on to the dialog, so it later hears a successful unlock from
     * verifyPsw.
     */
    public static void getLostInfo(Activity activity, OnLostModeLis listener) {
        String bluetoothAddress = App.getInstance().getMotorInfo().getBluetoothAddress();
        isLost(activity, bluetoothAddress, new OnLostModeLis() {
            @Override
            public void onNeedToLock() {
                listener.onNeedToLock();
                upDevInfo(activity, bluetoothAddress);
                dialog(activity, bluetoothAddress, listener);
            }

            @Override
            public void onServiceUnLockSuc(@Nullable AlertDialog dialog) {
            }
        });
    }

    /**
     * A null or empty address returns at once, and neither callback is called.
     */
    public static void isLost(Activity activity, String bluetoothAddress, OnLostModeLis listener) {
        if (bluetoothAddress == null || bluetoothAddress.isEmpty()) return;
        ThreadPool.getInstance().addTask(() -> {
            Map<String, Object> map = new HashMap<>();
            map.put("bluetoothAddress", bluetoothAddress);
            map.put("sign", Quick.sign());
            String data = HttpHelp.getData("api/lost/get_lostdetail_onlost", map, false, activity);
            L.e("TAG", "lost info : " + data);
            try {
                LostInfoBean lostInfoBean = new Gson().fromJson(data, LostInfoBean.class);
                // Only a lostStatus of exactly "lost" counts. Any other status, an unparsable
                // body, or an exception leads to onServiceUnLockSuc(null). That call is made on
                // the worker thread, whereas onNeedToLock is posted to the UI thread.
                if (EmptyUtil.isNotEmptys(lostInfoBean, lostInfoBean.getLostStatus()) &&
                        lostInfoBean.getLostStatus().equals("lost")) {
                    activity.runOnUiThread(listener::onNeedToLock);
                } else {
                    L.e("TAG", "未遗失");
                    listener.onServiceUnLockSuc(null);
                }
            } catch (Exception e) {
                listener.onServiceUnLockSuc(null);
            }
        });
    }

    private static void dialog(Activity activity, @NonNull String bluetoothAddress, OnLostModeLis listener) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText etLockName = new EditText(activity);
        etLockName.setTextSize(12);
        etLockName.setHint(activity.getString(R.string.lost_et_hint));
        TextView tvTips = new TextView(activity);
        tvTips.setTextSize(11);
        tvTips.setPadding(100, 10, 10, 0);
        tvTips.setText("1231231");

        layout.addView(etLockName);
        layout.addView(tvTips);

        AlertDialog.Builder build = new AlertDialog.Builder(activity);
        build.setTitle(activity.getString(R.string.lost_mode))
                .setView(layout);
        build.setPositiveButton(activity.getString(R.string.lost_un_lock), null);
        AlertDialog dialog = build.create();
        // Not cancelable, so the back key and outside touches cannot close the dialog.
        dialog.setCancelable(false);
        // Swallow the search key so it cannot dismiss the dialog
        dialog.setOnKeyListener((dialog1, keyCode, event) -> keyCode == KeyEvent.KEYCODE_SEARCH);
        dialog.show();

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextAppearance(activity, R.style.MyAlertDialog);
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextAppearance(activity, R.style.MyAlertDialog);
        // The positive button is created with a null listener and replaced here after show().
        // getButton returns the button only once the dialog is shown. Setting the click listener
        // on the button itself keeps the dialog open on tap, so a wrong password can be retried.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            String psw = etLockName.getText().toString().trim();
            // An empty or whitespace-only password shows a toast and sends no request.
            if (EmptyUtil.isEmpty(psw)) {
                ToastUtil.showShortToast(activity, activity.getString(R.string.please_input_psw));
                return;
            }
            verifyPsw(activity, bluetoothAddress, psw, dialog, listener);
        });
    }

    private static void verifyPsw(Activity activity, String bluetoothAddress, String psw, AlertDialog dialog, OnLostModeLis listener) {
        ThreadPool.getInstance().addTask(() -> {
            Map<String, Object> map = new HashMap<>();
            map.put("bluetoothAddress", bluetoothAddress);
            map.put("password", psw);
            map.put("sign", Quick.sign());
            String data = HttpHelp.getData("api/lost/set_lostdetail_found", map, false, activity);
            L.e("TAG", "verify lost psw : " + data);
            // A failed request or an empty or invalid body counts as not verified.
            VerifyLostPswBean bean = null;
            try {
                bean = new Gson().fromJson(data, VerifyLostPswBean.class);
            } catch (Exception e) {
            }
            boolean result = bean != null && bean.isResult();
            // On success the dialog is handed to the listener, and nothing in this class dismisses
            // it. On failure a toast appears and the dialog stays open.
            if (result) {
                activity.runOnUiThread(() -> listener.onServiceUnLockSuc(dialog));
            } else {
                activity.runOnUiThread(() -> ToastUtil.showShortToast(activity, activity.getString(R.string.psw_error)));
            }
        });
    }

    /**
     * Sends the request once and does not wait on it; the response is only logged. The position
     * comes from the last values stored under the two Hawk location keys, and the IP address is
     * read via SystemUtil.getIPAddress(true).
     */
    private static void upDevInfo(Context context, String bluetoothAddress) {
        ThreadPool.getInstance().addTask(() -> {
            Map<String, Object> map = new HashMap<>();
            map.put("bluetoothAddress", bluetoothAddress);
            map.put("appKind", Quick.codeName());
            map.put("language", Quick.languageCode(context));
            map.put("deviceInfo", "AppInfo：" + AppUtil.getAppInfo().toString() + "DeviceInfo：" + SystemUtil.getDeviceInfo());
            map.put("ipAddress", SystemUtil.getIPAddress(true));
            map.put("longitude", HawkUtil.getString("TEMP_AMAP_LOCATION_LON"));
            map.put("latitude", HawkUtil.getString("TEMP_AMAP_LOCATION_LAT"));
            map.put("sign", Quick.sign());
            String data = HttpHelp.getData("api/lost/set_lostconnect_insert", map, false, context);
            L.e("TAG", "up device info of lost mode     " + data);
        });
    }

}
