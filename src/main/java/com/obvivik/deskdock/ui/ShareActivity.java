/*
 * Receives files shared from other apps and forwards them to the desktop as one list. onCreate
 * gathers the stream URIs. If a CommunicationManager instance exists, a background thread resolves
 * the URIs into entries, grants each entry's relative path for the device id through
 * DataSupplyManager, and sends the list as an ImagePacket inside a NestedPacket.
 */
package com.obvivik.deskdock.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.obvivik.deskdock.drop.FileEntry;
import com.obvivik.deskdock.drop.FileEntryList;
import com.obvivik.deskdock.helpers.DeviceUtils;
import com.obvivik.deskdock.helpers.FileUtils;
import com.obvivik.deskdock.input.ImagePacket;
import com.obvivik.deskdock.manager.CommunicationManager;
import com.obvivik.deskdock.manager.DataSupplyManager;
import com.obvivik.deskdock.transport.NestedPacket;

import java.util.ArrayList;
import java.util.List;

/**
 * Share target that offers the shared files to the desktop: it grants each one for one request and
 * sends the list. Enabled only while control runs.
 */
public class ShareActivity extends Activity {
    public static void setSharingEnabled(Context context, boolean enabled) {
        // The component's enabled state decides whether the system lists this activity as a share
        // target. DONT_KILL_APP keeps the running process alive through the change.
        context.getPackageManager().setComponentEnabledSetting(
                new ComponentName(context, ShareActivity.class),
                enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        final List<Uri> uris = new ArrayList<>();
        // A multiple share carries a list of URIs; if the list is missing, uris stays empty.
        if (Intent.ACTION_SEND_MULTIPLE.equals(getIntent().getAction())) {
            List<Uri> streams = getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (streams != null) {
                uris.addAll(streams);
            }
        } else {
            // Any other action is read as a single share with one stream extra.
            uris.add(getIntent().getParcelableExtra(Intent.EXTRA_STREAM));
        }

        // Without an instance, nothing is sent, but the activity still finishes.
        final CommunicationManager manager = CommunicationManager.getInstance();
        // The application context outlives this activity, which finishes before the thread runs.
        final Context context = getApplicationContext();
        if (manager != null) {
            // Off the main thread: the list is read from providers and sent over the network.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    FileEntryList entries = FileUtils.collectEntries(context, uris);
                    String deviceId = DeviceUtils.getDeviceId(context);
                    // The grants are made before the list is sent, so each file is already granted
                    // when the desktop asks for it.
                    for (FileEntry entry : entries.getEntries()) {
                        DataSupplyManager.getInstance().grantAccess(
                                DataSupplyManager.toRelativePath(context, entry.getSource()), deviceId);
                    }
                    manager.sendPacket(new NestedPacket(new ImagePacket(entries)));
                }
            }).start();
        }
        // Finishes at once, without waiting for the thread, which carries on with the work.
        finish();
    }
}
