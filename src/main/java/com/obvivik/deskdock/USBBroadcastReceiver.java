/*
 * Starts DeskDockService on the broadcast unless it already runs, marking the start as automatic
 * and adding ENABLE when auto-connect is on.
 */
package com.obvivik.deskdock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.obvivik.deskdock.free.R;
import com.obvivik.deskdock.preferences.AppPreferences;

public class USBBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (!DeskDockService.isRunning())
		{
			AppPreferences prefs = new AppPreferences(context);
			Intent serviceIntent = new Intent(context, DeskDockService.class);
			serviceIntent.putExtra(DeskDockService.STARTED_AUTOMATICALLY, true);
			if (prefs.getBoolean(R.string.pref_key_auto_connect))
			{
				serviceIntent.putExtra(DeskDockService.ENABLE, true);
			}

			// From Android 8 a start from the background must use startForegroundService.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
				context.startService(serviceIntent);
			else
				context.startForegroundService(serviceIntent);
		}
	}
}
