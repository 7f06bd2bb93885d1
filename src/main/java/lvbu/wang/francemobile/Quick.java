/*
 * Gathers static helpers for per-build branding, language selection, request signing, device
 * queries, stored flags and unit conversions. The branding helpers start from version(), which
 * maps the running package name to a small integer; codeName, icon, language and bugly all switch
 * on that number. Language, the open switch and the first-launch marker are kept through
 * SharedPreferenceUtil, while the unit choice is kept in Hawk, so Hawk must be initialised before
 * getUnit or putUnit run. The four clamp methods at the end combine getUnit, the conversions and,
 * for limitSpeed, isOpen.
 */
package lvbu.wang.francemobile;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.LocaleList;
import android.view.WindowManager;

import com.orhanobut.hawk.Hawk;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import lvbu.wang.francemobile.activity.WebViewAc;
import lvbu.wang.francemobile.core.App;
import lvbu.wang.francemobile.ping.utils.SharedPreferenceUtil;
import lvbu.wang.francemobile.ping.utils.ToastUtil;
import lvbu.wang.francemobile.utils.AppUtil;
import lvbu.wang.francemobile.utils.Bean;
import lvbu.wang.francemobile.utils.CommonUtil;
import lvbu.wang.francemobile.utils.EmptyUtil;
import lvbu.wang.francemobile.utils.EnUtil;

public class Quick {


    /**
     * 判断旧版本
     *
     * @return
     */
    public static boolean excVersion() {
        // True only for codes 1 and 6, the same pair that language() gives the Chinese, English
        // and French list.
        return version() == 1 || version() == 6;
    }


    /**
     * 获取应用标识
     * 1：teebike
     * 2：geroad
     * 3：egreen
     * 4：dsbike
     * 5：lvbuble
     * 6：easifit
     * 0：wepower
     *
     * @return
     */
    public static int version() {
        // The package name is reread on each call, and any name not listed falls through to 0; the
        // application id in BuildConfig, for example, gives 6.
        String pkg = App.getInstance().getPackageName();
        if (pkg.equals("lvbu.wang.francemobile")) {
            return 1;
        } else if (pkg.equals("lvbu.wang.spain.lvbuforeignmobile")) {
            return 2;
        } else if (pkg.equals("lvbu.wang.india.smartbike")) {
            return 3;
        } else if (pkg.equals("lvbu.wang.tw.smartbike")) {
            return 4;
        } else if (pkg.equals("lvbu.wang.new.lvbuble")) {
            return 5;
        } else if (pkg.equals("lvbu.wang.easifitebike")) {
            return 6;
        }
        return 0;
    }

    /**
     * 获取应用标识
     *
     * @return
     */
    public static String codeName() {
        // Uses the numbering of version(), so code 0 and any unknown value both give the default
        // name; this name also goes into the help URL built in openUseExplain.
        switch (version()) {
            case 1:
                return "teebike";
            case 2:
                return "geroad";
            case 3:
                return "egreen";
            case 4:
                return "dsbike";
            case 5:
                return "lvbuble";
            case 6:
                return "easifit";
            default:
                return "wepower";
        }
    }

    /**
     * 获取当前app的语言，用于跟第三方接口交流，映射
     *
     * @param context
     * @return en english, fr francais, zh chinese, 西语返回 de
     */
    public static String languageCode(Context context) {
        // Reads the stored display name, defaulting to "Chinese", and maps it to a short code;
        // both Spanish spellings give "de", which openUseExplain turns back into "es", and an
        // unmatched name gives "zh".
        String lag = (String) SharedPreferenceUtil.get(context, "currentLg", "Chinese");
        switch (lag) {
            case "Chinese":
                return "zh";
            case "English":
                return "en";
            case "French":
                return "fr";
            case "Elespañol":
                return "de";
            case "Spanish":
                return "de";
        }
        return "zh";
    }

    /**
     * 语言列表
     *
     * @param oldLg 旧版本（英文、中文）
     * @return
     */
    public static String[] language(int oldLg) {
        // oldLg picks the form: 0 gives the display names that languageCode matches, 1 gives each
        // language's own name, and any other value gives ISO codes; for codes 2 and 3, the values
        // 0 and 1 return the same list.
        switch (version()) {
            case 1://英文、简体中文、法语
            case 6:
                return oldLg == 0 ? new String[]{"Chinese", "English", "French"} : oldLg == 1 ? new String[]{"简体中文", "English", "Français"} : new String[]{"zh", "en", "fr"};
            case 2://西语版本（英文、西班牙）
            case 3://印度版本（英文、西班牙）
                return oldLg == 0 || oldLg == 1 ? new String[]{"English", "Elespañol"} : new String[]{"en", "es"};
            default:
                return oldLg == 0 ? new String[]{"Chinese", "English", "Spanish"} : oldLg == 1 ? new String[]{"简体中文", "English", "Elespañol"} : new String[]{"zh", "en", "es"};
        }
    }

    /**
     * 显示应用图标
     *
     * @return
     */
    public static int icon() {
        // Codes 0 and 5 share the default icon, because only 1, 2, 3, 4 and 6 have their own case.
        switch (version()) {
            case 1:
                return R.mipmap.ic_launcher;
            case 2://西语版本
                return R.mipmap.ic_launcher_spain;
            case 3://印度版本
                return R.mipmap.ic_launcher_india;
            case 4://台湾版本
                return R.mipmap.tw_logo;
            case 6:
                return R.mipmap.ebike_logo;
            default:
                return R.mipmap.ic_launcher_zh;
        }
    }

    public static String bugly() {
        // Returns a per-build identifier string; code 0 and unknown values fall to the default.
        switch (version()) {
            case 1:
                return "BUGLY_APP_ID_1";
            case 2://西语版本
                return "BUGLY_APP_ID_2";
            case 3://印度版本
                return "BUGLY_APP_ID_3";
            case 4://台湾版本
                return "BUGLY_APP_ID_4";
            case 5:
                return "BUGLY_APP_ID_5";
            case 6:
                return "BUGLY_APP_ID_6";
            default:
                return "BUGLY_APP_ID_DEFAULT";
        }
    }


    /**
     * 计算签名
     */
    public static String sign() {
        // The 14-digit timestamp is formatted in UTC, so it does not depend on the device's time
        // zone.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");// 设置日期格式
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        String time = df.format(new Date());// new Date()为获取当前系统时间
        // The digest covers the timestamp plus a fixed key, and the result is the timestamp
        // followed by the lowercase digest, so its first 14 characters carry the time that the
        // digest was built from; an empty digest leaves only the timestamp.
        String md5 = CommonUtil.MD5(time + "SIGN_KEY_PLACEHOLDER");
        return time + (EmptyUtil.isEmpty(md5) ? "" : md5.toLowerCase());
    }

    /**
     * 获取设备的屏幕宽度（这里指分辨率）
     *
     * @return
     */
    public static int getScreenWidth() {
        WindowManager windowManager = (WindowManager) App.getInstance().
                getSystemService(Context.WINDOW_SERVICE);
        // Falls back to the display metrics width when the window service is unavailable.
        if (windowManager == null) {
            return App.getInstance().getResources().getDisplayMetrics().widthPixels;
        }
        Point point = new Point();
        // getRealSize exists from API 17 and counts the full physical display; older devices use
        // getSize.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            windowManager.getDefaultDisplay().getRealSize(point);
        } else {
            windowManager.getDefaultDisplay().getSize(point);
        }
        return point.x;
    }

    /**
     * 获取当前网络状态
     *
     * @return
     */
    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager cm =
                (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when the connectivity service is missing, which isConnected treats as
        // offline.
        if (cm == null) {
            return null;
        }
        return cm.getActiveNetworkInfo();
    }

    /**
     * 判断网络是否连接
     *
     * @return
     */
    public static boolean isConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 复制到剪贴板
     *
     * @param context
     * @param str
     */
    public static void copyStr(Context context, String str) {
        // Empty text is ignored and no toast is shown; this check runs before the try, so str must
        // not be null.
        if (str.isEmpty()) {
            return;
        }
        // Any failure from the clipboard or the toast is swallowed, so the caller gets no signal.
        try {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("Label", str);
            if (cm != null) {
                cm.setPrimaryClip(clipData);
            }
            // The toast shows even when no clipboard service was found.
            ToastUtil.showShortToast(context, context.getString(R.string.copy_suc));
        } catch (Exception ex) {
        }
    }


    /**
     * 跳转商店
     */
    public static void launcherPlayPkg(Context context) {

        try {
            PackageManager manager = context.getPackageManager();
            // Collects the installed package names to test for the Play Store package; when it is
            // absent, the store page opens as a web URL instead.
            List<PackageInfo> pkgList = manager.getInstalledPackages(0);
            List<String> list = new ArrayList<>();
            if (pkgList != null) {
                for (int i = 0; i < pkgList.size(); i++) {
                    list.add(pkgList.get(i).packageName);
                }
            }
            if (!list.contains("com.android.vending")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri url = Uri.parse("https://play.google.com/store/apps/details?id=" + AppUtil.getAppPackageName());
                intent.setData(url);
                context.startActivity(intent);
                return;
            }
            // When the store is installed, a market URI pinned to that package opens the listing,
            // and FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it.
            Uri uri = Uri.parse("market://details?id=" + AppUtil.getAppPackageName());
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            it.setPackage("com.android.vending");
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
        } catch (Exception ex) {
            // If anything above throws, such as no activity handling the market URI, the web URL
            // is tried; an exception from this second attempt is not caught.
            ex.printStackTrace();
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri url = Uri.parse("https://play.google.com/store/apps/details?id=" + AppUtil.getAppPackageName());
            intent.setData(url);
            context.startActivity(intent);
        }
    }

    /**
     * 切换开关状态
     */
    public static void toggleOpen(Context context) {
        // Reads the stored flag, which defaults to false, and writes its negation, so the first
        // call sets it to true.
        setOpen(context, !isOpen(context));
    }

    public static void setOpen(Context context, Boolean is) {
        SharedPreferenceUtil.put(context, "zwping_is_open", is);
    }

    /**
     * limitSpeed reads this flag, and true raises its upper bound.
     */
    public static Boolean isOpen(Context context) {
        return (Boolean) SharedPreferenceUtil.get(context, "zwping_is_open", false);
    }

    /**
     * 使用说明
     */
    public static void openUseExplain(Activity context) {
        // The help URL is built from codeName() and the language code, with "de" swapped back to
        // "es"; for example, build 6 with French stored gives appName=easifit&language=fr.
        Intent intent = new Intent(context, WebViewAc.class);
        intent.putExtras(EnUtil.covBundle(
                new Bean("url", String.format("http://docs.example/appInstruction/?appName=%s&language=%s",
                        codeName(), languageCode(context).equals("de") ? "es" : languageCode(context))),
                new Bean("user_explain", true), new Bean("title", context.getString(R.string.use_explain))));
        context.startActivity(intent);
    }

    /**
     * 是否首次打开应用
     *
     * @param context
     * @return
     */
    public static Boolean firstOpenApp(Context context) {
        // It counts as a first launch while the stored marker is empty; once openApp writes "1",
        // this returns false.
        return EmptyUtil.isEmpty(SharedPreferenceUtil.get(context, "zwping_first_open_app", ""));
    }

    public static void openApp(Context context) {
        SharedPreferenceUtil.put(context, "zwping_first_open_app", "1");
    }


    /**
     * 设置当前的语言，修改app的语言
     *
     * @param context
     * @param currentCode
     * @return
     */
    public static Context createConfiguration(Context context, String currentCode) {
        // Returns a new context whose resources use the given locale and also sets the
        // process-wide default LocaleList; LocaleList and setLocales need API 24.
        Resources res = context.getResources();
        Locale loc = new Locale(currentCode);
        Configuration conf = res.getConfiguration();
        conf.setLocale(loc);
        LocaleList localeList = new LocaleList(loc);
        LocaleList.setDefault(localeList);
        conf.setLocales(localeList);
        return context.createConfigurationContext(conf);
    }

    /**
     * 更新最新的语言
     *
     * @param context
     * @param currentCode
     */
    public static void updateConfiguration(Context context, String currentCode) {
        // Unlike createConfiguration, this changes the existing Resources in place and sets the
        // default Locale instead of a LocaleList.
        Resources res = context.getResources();
        Locale loc = new Locale(currentCode);
        Locale.setDefault(loc);
        Configuration conf = res.getConfiguration();
        conf.setLocale(loc);
        res.updateConfiguration(conf, res.getDisplayMetrics());
    }

    public static boolean getUnit() {
        // Defaults to true, and each of the four clamp methods below reads it to choose its
        // bounds.
        return Hawk.get("unit_value_20200919", true);
    }

    public static void putUnit(boolean unit) {
        Hawk.put("unit_value_20200919", unit);
    }

    public static String bikeName() {
        return "Wheel";
    }

    //两位小数展示，32.81，四舍五入取整展示33个
    public static int kg2lb(float kg) {//千克转磅
        // Rounds to the nearest whole pound, e.g. 10 kg gives 22.0462, so 22, and 14.88 kg gives
        // 32.80, so 33.
        return (int) Math.round(kg * 2.20462);
    }

    public static int lb2kg(int lb) {//磅转千克
        // 100 lb / 2.20462 = 45.36, which rounds to 45.
        return (int) Math.round(lb / 2.20462);
    }

    public static float km2mi(float km) {//km
        // Rounds to a whole number even though it returns a float: 10 km gives 6.2137, so 6.0.
        return Math.round(km * 0.62137f);
    }

    public static float mi2km(float mi) {
        // 10 mi / 0.62137 = 16.09, which rounds to 16.0.
        return Math.round(mi / 0.62137f);
    }

    public static int kmh2mph(int kmh) {//km/h
        // 25 km/h gives 15.53, which rounds to 16.
        return (int) Math.round(kmh * 0.62137);
    }

    public static int mph2kmh(int mph) {//mile/h
        // 30 mph gives 48.28, which rounds to 48.
        return (int) Math.round(mph / 0.62137);
    }

    public static float c2f(float c) {//摄氏度(℃)与华氏度(°F)
        // 20 °C gives 68.0; 37.5 °C gives 99.5, which rounds to 100.0.
        return Math.round(c * 1.8f + 32f);
    }


    /**
     * 超速模式速度 kmh
     *
     * @return
     */
    public static int overSpeed(int kmh) {
        // Converts with kmh2mph and clamps to [min, max], which is 10 to 50 when getUnit is true
        // and 6 to 30 otherwise; with true, 25 gives 16, 100 gives 62 and is capped at 50, and 5
        // gives 3 and is raised to 10.
        int min = getUnit() ? 10 : 6;
        int max = getUnit() ? 50 : 30;
        int mph = kmh2mph(kmh);
        return mph >= min ? Math.min(mph, max) : min;
    }

    /**
     * 超限模式速度 kg
     *
     * @return
     */
    public static int limitSpeed(int kg) {
        boolean ex = isOpen(App.getInstance());
        int min = getUnit() ? 10 : 6;
        // The cap depends on both flags: unit true gives 50 when open or 25 when closed, and unit
        // false gives 30 or 15.
        int max = getUnit() ? ex ? 50 : 25 : ex ? 30 : 15;
        // Example with unit true and the switch closed: 10 gives 22 and stays 22, while 20 gives
        // 44 and is capped at 25.
        int lb = kg2lb(kg);
        return lb >= min ? Math.min(lb, max) : min;
    }

    /**
     * @param kg 车身重
     * @return
     */
    public static int bikeWeight(int kg) {
        // Bounds are 10 to 50 when getUnit is true and 20 to 110 otherwise; 30 gives 66, which
        // becomes 50 or stays 66.
        int min = getUnit() ? 10 : 20;
        int max = getUnit() ? 50 : 110;
        int lb = kg2lb(kg);
        return lb >= min ? Math.min(lb, max) : min;
    }

    /**
     * @param kg 载货
     * @return
     */
    public static int loadWeight(int kg) {
        // Bounds are 30 to 150 or 60 to 330; 100 gives 220, which becomes 150 or stays 220, and 10
        // gives 22, which is raised to 30 or 60.
        int min = getUnit() ? 30 : 60;
        int max = getUnit() ? 150 : 330;
        int lb = kg2lb(kg);
        return lb >= min ? Math.min(lb, max) : min;
    }
}
