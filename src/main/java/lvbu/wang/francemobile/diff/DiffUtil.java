/*
 * Picks between two variants of the main screen's UI, switching on Quick.excVersion(): which
 * bottom layout is inflated, how large the centre texts are, and which lock icon is shown. The
 * methods are static and keep no state. setVisOrGone looks views up by id, so it needs the
 * activity's content view already set.
 */
package lvbu.wang.francemobile.diff;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lvbu.wang.francemobile.Quick;
import lvbu.wang.francemobile.R;
import lvbu.wang.francemobile.core.BaseActivity;
import lvbu.wang.francemobile.services.BluetoothLEService;

public class DiffUtil {

    /**
     * The bottom child layout is inflated first, and the visibility changes come after it. When
     * excVersion() is false, the method returns before touching those views.
     */
    public static void setVisOrGone(Activity activity) {
        RelativeLayout bottomLayout = activity.findViewById(R.id.bottom_layout);
        if (Quick.excVersion()) {
            activity.getLayoutInflater().inflate(R.layout.child_main_bottom_fr, bottomLayout);
        } else {
            activity.getLayoutInflater().inflate(R.layout.child_main_bottom_zh, bottomLayout);
        }
        if (!Quick.excVersion()) return;
        activity.findViewById(R.id.seekBar_powerLevel).setVisibility(View.GONE);
        activity.findViewById(R.id.fr_exclusive_line).setVisibility(View.VISIBLE);
    }

    public static void setCenterTxt(TextView tv1, TextView tv2) {
        if (Quick.excVersion()) {
            tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
            tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        } else {
            tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }
    }

    /**
     * Returns a drawable resource id, not a state. A Bluetooth disconnect forces -1, which gives
     * manual_un_conn in both variants. For example, when connected with lockState 0, excVersion()
     * true gives fr_jiesuo and false gives manual_un_conn; any other value gives fr_suodin or
     * manual_conn.
     */
    public static int getLockState(Context context, int lockState) {
        if (BaseActivity.getMotorDefault_bluetooth_connect_state(context) == BluetoothLEService.BLUETOOTH_UN_CONNECT)
            lockState = -1;
        System.out.println("=======================" + lockState);
        return lockState == -1 ? R.mipmap.manual_un_conn : Quick.excVersion() ?
                (lockState == 0 ? R.mipmap.fr_jiesuo : R.mipmap.fr_suodin)
                : (lockState == 0 ? R.mipmap.manual_un_conn : R.mipmap.manual_conn);
    }

}
