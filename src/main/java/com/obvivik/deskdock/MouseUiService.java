/*
 * Accessibility service that hosts the OverlayUi pointer for DeskDockService. onServiceConnected
 * records approval in the preferences, publishes the static instance and creates the controller,
 * and onUnbind clears the instance that isConnected reports. The pointer methods forward to the
 * controller, which exists only between startController and releaseController; calling them
 * outside that window dereferences a null controller. shutDown releases the controller and stops
 * the service, except on Android 11.
 */
package com.obvivik.deskdock;

import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;

import com.obvivik.deskdock.free.R;
import com.obvivik.deskdock.helpers.Logger;
import com.obvivik.deskdock.manager.OverlayUi;
import com.obvivik.deskdock.preferences.AppPreferences;

public class MouseUiService extends AccessibilityService
{
	private OverlayUi controller;

	public static MouseUiService instance;

	public static boolean isConnected()
	{
		return instance != null;
	}

	public MouseUiService()
	{
		super();
	}

	@Override
	public void onAccessibilityEvent(AccessibilityEvent accessibilityEvent)
	{
	}

	@Override
	public void onInterrupt()
	{
	}


	/**
	 * Appends this component to the colon-separated list of enabled services, so a list A becomes
	 * A:<this component>; without a list, this component stands alone. It appends even when the
	 * component is already listed. Writing this secure setting needs a privileged permission, so a
	 * failure is only logged.
	 */
	public static void enableAccessibilityService(Context ctx)
	{
		String enabledServices = Settings.Secure.getString(ctx.getContentResolver(),
															Settings.Secure.
																	ENABLED_ACCESSIBILITY_SERVICES);


		ComponentName cn = new ComponentName(ctx, MouseUiService.class);
		String flat = (enabledServices != null && enabledServices.length() > 0)
				? (enabledServices + ":" + cn.flattenToString()) : cn.flattenToString();

		try
		{
			Settings.Secure.putString(ctx.getContentResolver(),
									  Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
									  flat);
		}
		catch (Exception e)
		{
			Logger.logObject("MouseUiService", "Could not enable accessibility service! Probably some extra permissions are required?");
			Logger.logObject("MouseUiService", e.toString());
		}
	}

	public static void setComponentEnabled(Context ctx, boolean enable)
	{
		PackageManager pm = ctx.getPackageManager();
		Logger.logObject(ctx, (enable ? "Enabling" : "Disabling") + " MouseUiService");
		// DONT_KILL_APP keeps the app process alive while the component setting changes.
		pm.setComponentEnabledSetting(new ComponentName(ctx, MouseUiService.class.getName()),
									  enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
									  PackageManager.DONT_KILL_APP);
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		instance = null;
		return super.onUnbind(intent);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		Logger.logObject(this, "MouseUiService started");
	}

	@Override
	protected void onServiceConnected()
	{
		super.onServiceConnected();
		AppPreferences prefs = new AppPreferences(this);
		// DeskDockService.canStart reads this flag before allowing a connection.
		if (!prefs.getBoolean(R.string.pref_key_accessibility_approved))
			prefs.setBoolean(R.string.pref_key_accessibility_approved, true);
		instance = this;
		startController();
		Logger.logObject(this, "MouseUiService connected");
	}

	public void setPosition(int x, int y)
	{
		controller.updatePosition(x, y);
	}

	public void showDragShadow(final boolean visible)
	{
		controller.showDragShadow(visible);
	}

	public void setScale(float scale)
	{
		controller.setScale(scale);
	}

	public void setVisible(boolean visible)
	{
		controller.setVisible(visible);
	}

	public void startController()
	{
		if (controller == null)
		{
			controller = new OverlayUi(this);
			controller.createViews();
		}
	}

	public void shutDown()
	{
		releaseController();

		// On Android 11 the service is left running
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.R)
		{
			// disableSelf exists from Android 7.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
				MouseUiService.this.disableSelf();
			MouseUiService.this.stopSelf();
		}
	}

	public void releaseController()
	{
		if (controller != null)
		{
			controller.release();
			controller = null;
		}
	}

	public void resetPointer()
	{
		controller.resetPointer();
	}
}
