/*
 * Detects when both the free and the pro package are installed and offers, in a dialog, to
 * uninstall the free one; checking, showing and the uninstall request run in that order, each only
 * if the previous step happened.
 */
package com.obvivik.deskdock.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.obvivik.deskdock.free.R;

public class MultiInstallDialog {

    public static void checkMultipleInstallations(final Activity activity) {
        // Both checks must pass; with only one build installed nothing is shown.
        if (DeviceUtils.isPackageInstalled(activity, AppInfo.getFreeAppPackage()) && DeviceUtils.isPackageInstalled(activity, AppInfo.getProAppPackage()))
            showMultiInstallDialog(activity);
    }

    private static void showMultiInstallDialog(final Context context) {
        // Any exception while building or showing the dialog is swallowed, so the caller gets no
        // dialog and no error.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder
                    .setTitle(R.string.multi_installation_title)
                    .setMessage(R.string.multi_installation_message)
                    .setPositiveButton(R.string.multi_installation_uninstall, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            uninstallPackage(context, AppInfo.getFreeAppPackage());
                        }
                    })
                    .setNegativeButton(R.string.multi_installation_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // nothing
                        }
                    })
                    .show();
        }
        catch (Exception e) {
        }
    }

    private static void uninstallPackage(Context context, String packageName) {
        Intent packageDeleteIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
        // The package: scheme URI names which app the system uninstall screen should target; the
        // user still confirms there.
        packageDeleteIntent.setData(Uri.parse("package:" + packageName));
        context.startActivity(packageDeleteIntent);
    }
}
