/*
 * Reads facts about the running app: its label from resources, its version code and name from the
 * package manager, and the fixed free and pro package names that other helpers compare against.
 */
package com.obvivik.deskdock.helpers;

import android.content.Context;
import android.content.pm.PackageManager;

import com.obvivik.deskdock.free.R;

public class AppInfo {
    public static String getAppName(Context context) {
        return context.getResources().getString(R.string.app_name);
    }

    public static int getVersionCode(Context context) {
        try {
            // If the lookup of this app's own package fails, the method returns 0 instead of
            // throwing.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static boolean isProInstalled(Context context) {
        // True only when the running app is itself the pro build; it does not look for other
        // installed packages.
        return context.getPackageName().equals(getProAppPackage());
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppNameWithVersion(Context context) {
        // If the version name lookup fails it yields "", so the result ends in a trailing space.
        return (AppInfo.getAppName(context) + " " + AppInfo.getVersionName(context));
    }

    public static int getBuildNumber() {
        return 12;
    }

    public static String getFreeAppPackage() {
        return "com.example.deskdock.free";
    }

    public static String getProAppPackage() {
        return "com.example.deskdock.pro";
    }
}
