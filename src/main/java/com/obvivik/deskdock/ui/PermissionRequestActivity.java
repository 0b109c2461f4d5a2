/*
 * Lets code that holds any Context trigger a runtime permission prompt. request starts this
 * activity with the permission as an extra, onCreate asks for it, and any result finishes the
 * activity.
 */
package com.obvivik.deskdock.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

/**
 * Asks for the one permission it is given, then finishes.
 */
public class PermissionRequestActivity extends Activity {
    public static void request(Context context, String permission) {
        Intent intent = new Intent(context.getApplicationContext(), PermissionRequestActivity.class);
        // Needed because an application context has no task of its own to start an activity in.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("PERMISSION", permission);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        ActivityCompat.requestPermissions(this, new String[]{getIntent().getStringExtra("PERMISSION")}, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Finishes whether or not the permission was granted, so the caller has to check the
        // permission again itself.
        finish();
    }
}
