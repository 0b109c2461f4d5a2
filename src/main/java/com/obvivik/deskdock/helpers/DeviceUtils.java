/*
 * Static helpers that ask the Android platform about the device: overlay permission, Wi-Fi
 * address, display size and density, power and battery state, installed packages and system
 * properties. Most answers come from system services or Settings, with SDK version checks choosing
 * older calls or reflection on early releases. No state is kept between calls, and system
 * properties are read by running getprop and parsing its output on every call.
 */
package com.obvivik.deskdock.helpers;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.obvivik.deskdock.free.R;
import com.obvivik.deskdock.preferences.AppPreferences;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceUtils {
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean hasOverlayPermission(Context context) {
        // Before API 18 there is no app op check, so permission is assumed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return true;
        }
        // Only Xiaomi devices get the app op check
        if (!android.os.Build.MANUFACTURER.toLowerCase().equals("xiaomi"))
            return true;
        try {
            final int OP_SYSTEM_ALERT_WINDOW = 24;
            AppOpsManager opsMgr = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);

            // Calls checkOp(op, uid, package) through reflection. Permission is granted only when
            // the result equals MODE_ALLOWED.
            Method checkOpMethod = AppOpsManager.class.getMethod("checkOp",  new Class[] { int.class, int.class, String.class });
            return (Integer) checkOpMethod.invoke(opsMgr,
                    OP_SYSTEM_ALERT_WINDOW, android.os.Process.myUid(), context.getApplicationContext()
                            .getPackageName()) == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            e.printStackTrace();
            // Any reflection failure counts as permitted rather than blocking the caller.
            return true;
        }
    }

    public static boolean canDrawOverlays(Context context) {
        // Overlay permission became a runtime grant in API 23; below that it is always true.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static String getDeviceId(Context context) {
        // Returns the id stored in app preferences; nothing is generated here.
        return new AppPreferences(context).getString(R.string.pref_key_device_id);
    }
    /**
     * Returns null when there is no connection info or no address. The address is a little-endian
     * int, so one whose last octet is above 127 is negative.
     */
    public static String getIpAddress(Context context) {
        WifiInfo wifiInfo = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();

        if(wifiInfo == null || wifiInfo.getIpAddress() == 0)
            return null;

        return Formatter.formatIpAddress(wifiInfo.getIpAddress());
    }
    /**
     * Always TYPE_ACCESSIBILITY_OVERLAY; the context is not used.
     */
    public static int getOverlayWindowType(Context context) {
        return WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
    }

    private static String getSystemProperty(String key, String deflt)
    {
        // Both groups need at least one character, so a line such as "[key]: []" never matches and
        // the default is returned instead.
        final String BUILD_PROPERTY_LINE_PATTERN = "\\[(.+)\\]: \\[(.+)\\]"; // [propKey]: [propValue]
        Pattern propertyPattern = Pattern.compile(BUILD_PROPERTY_LINE_PATTERN);

        Process process = null;
        try
        {
            process = Runtime.getRuntime().exec("getprop");
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;

            while((line = in.readLine()) != null)
            {
                Matcher matcher = propertyPattern.matcher(line);
                // find() checks each line of getprop output, so lines in other formats are
                // skipped.
                if(matcher.find())
                {
                    MatchResult result = matcher.toMatchResult();
                    if(result.group(1).equals(key))
                    {
                        // The first line whose key equals the requested one wins. The value comes
                        // without its brackets, e.g. "[service.adb.tcp.port]: [5555]" gives
                        // "5555".
                        return result.group(2);
                    }
                }
            }

            in.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Also closes the output that an early return or a failure left open.
            if (process != null)
                process.destroy();
        }
        return deflt;
    }

    public static Intent getAccessibilitySettingsIntent(Context context) {
        return new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
    }
    public static Intent getOverlayPermissionIntent(Context context) {
        return new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
    }
    public static Point getDisplaySize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        int realWidth = 0;
        int realHeight = 0;
        // From API 17 the real metrics include system bar areas, so the point is the full panel
        // size in pixels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // new pleasant way to get real metrics
            DisplayMetrics realMetrics = new DisplayMetrics();
            display.getRealMetrics(realMetrics);
            realWidth = realMetrics.widthPixels;
            realHeight = realMetrics.heightPixels;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // reflection for this weird in-between time
            try {
                // On API 14 to 16 the raw size is only reachable through hidden methods.
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                realWidth = (Integer) mGetRawW.invoke(display);
                realHeight = (Integer) mGetRawH.invoke(display);
            } catch (Exception e) {
                // If the hidden methods fail, the size falls back to the app-visible area, which
                // may leave out the bars.
                realWidth = display.getWidth();
                realHeight = display.getHeight();
            }
        } else {
            // This may not be 100% accurate, but it's all we've got
            realWidth = display.getWidth();
            realHeight = display.getHeight();
        }
        return new Point(realWidth, realHeight);
    }
    public static int getDpi(Context context) {
        // Averages the horizontal and vertical densities and truncates the result: xdpi 400.5 and
        // ydpi 401.9 give 802.4 / 2 = 401.2, returned as 401.
        return (int)((context.getResources().getDisplayMetrics().xdpi + context.getResources().getDisplayMetrics().ydpi)/2);
    }
    public static boolean isAdbOverTcpEnabled() {
        String tcpPort = getSystemProperty("service.adb.tcp.port", null);
        if( tcpPort == null )
            return false;
        // A missing property means off. Otherwise any value above 0 means on, so "-1" and "0" both
        // count as disabled.
        return Integer.parseInt(tcpPort) > 0;
    }
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        // GET_ACTIVITIES only shapes the returned info; the lookup itself is the check.
        try {
            // Throws when the app is not installed
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        }
        catch(PackageManager.NameNotFoundException e) {}
        return false;
    }

    public static boolean isCharging(Context context) {
        // A null receiver reads the sticky battery broadcast without registering anything, giving
        // the last battery state.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        // Only AC and USB count, so wireless charging and a missing extra (-1) both give false.
        return plugged == BatteryManager.BATTERY_PLUGGED_AC
                || plugged == BatteryManager.BATTERY_PLUGGED_USB;
    }
    public static boolean isScreenOff(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return !powerManager.isScreenOn();
    }
    public static boolean isTelevision(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // With no UI mode service the device is treated as not a television.
        return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a non-Activity context, such as a service, start the browser.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        }
        catch(ActivityNotFoundException anfe) {
            // An unhandled URL is only logged; the caller gets no signal.
            Logger.logObject(url, "No activity can handle this url");
        }
    }

    /**
     *  Checks whether the product name contains the word "sdk".
     *  This gives *some* indication of an emulator, but is not a reliable check.
     */
    public static boolean isEmulator() {
        return Build.PRODUCT.contains("sdk");
    }

    /**
     * Simple check for an URL like this:
     *  <Scheme>://<Authority>
     */
    public static boolean isSimpleUrl(String url) {

        // Contains scheme
        if (!url.contains("://"))
            return false;

        // It has no additional elements
        String[] urlElements = url.split("://");
        return urlElements.length == 2;
    }

    public static byte[] copyRange(byte[] original, int start, int end) {
        // End is exclusive. An end past the array pads with zeros, and a start after the end
        // throws IllegalArgumentException.
        return Arrays.copyOfRange(original, start, end);
    }
}
