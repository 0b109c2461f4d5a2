/*
 * Keeps a foreground notification, watches power and notification-button broadcasts, and runs a
 * ConnectThread that completes a handshake over a fresh ServerTransporter. After a successful
 * handshake, the same transport is handed to a CommunicationManager started on its own thread. The
 * state field (disconnected, connecting, enabled, connected) drives the notification text and its
 * single button, and setState reports each real change to the bound listener. The enabled flag
 * records that a link was requested: it can be set before the handshake finishes, and the
 * handshake then starts the manager itself. onStartCommand must run first, since it creates prefs
 * and registers the receiver that the other paths rely on.
 */
package com.obvivik.deskdock;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Point;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obvivik.deskdock.free.R;
import com.obvivik.deskdock.config.ConfigManager;
import com.obvivik.deskdock.helpers.AppInfo;
import com.obvivik.deskdock.helpers.Callbacks;
import com.obvivik.deskdock.helpers.DebugState;
import com.obvivik.deskdock.helpers.DeviceUtils;
import com.obvivik.deskdock.helpers.Logger;
import com.obvivik.deskdock.helpers.RatePrompt;
import com.obvivik.deskdock.manager.CommunicationManager;
import com.obvivik.deskdock.manager.ServiceOverlayUi;
import com.obvivik.deskdock.preferences.AppPreferences;
import com.obvivik.deskdock.transport.RectPacket;
import com.obvivik.deskdock.transport.ServerTransporter;
import com.obvivik.deskdock.transport.Transporter;
import com.obvivik.deskdock.transport.ValuePacket;
import com.obvivik.deskdock.ui.DialogActivity;
import com.obvivik.deskdock.ui.MainActivity;
import com.obvivik.deskdock.ui.PermissionRequestActivity;
import com.obvivik.deskdock.ui.ShareActivity;

public class DeskDockService extends Service
{
	/**
	 * setState ignores an unchanged value, so starting at STATE_DISCONNECTED means an early
	 * setState(STATE_DISCONNECTED) posts nothing; the notification posted by startForeground keeps
	 * the app name.
	 */
	private int state = STATE_DISCONNECTED;
	private NotificationCompat.Builder notificationBuilder;

	/**
	 * Non-null while an attempt runs; startConnect only creates a thread when this is null, and
	 * tryConnect clears it on both success and failure so the retry path can start the next one.
	 */
	private ConnectThread connectThread;
	/**
	 * Cleared by the thread itself once the manager's start() returns, and interrupted by stopAdb.
	 */
	private Thread adbThread;

	/**
	 * Assigned on adbThread rather than the caller's thread, so it stays null until that thread
	 * has run.
	 */
	private CommunicationManager adb;
	/**
	 * Replaced on every attempt and closed by closeTransport; after a successful handshake the
	 * same object is passed to the CommunicationManager.
	 */
	private Transporter transporter;
	/**
	 * Zero means the service has never reached STATE_CONNECTED; a drop does not clear it, so a
	 * later listener still receives the last connect time.
	 */
	private long connectedSince = 0;

	private boolean enabled = false;
	/**
	 * Set only for starts from the USB receiver; unplugging then shuts the whole service down
	 * instead of just disconnecting.
	 */
	private boolean autoStarted = false;

	private AppPreferences prefs;
	/**
	 * Built on the thread that creates the service, so the connect thread can post Toasts through
	 * it.
	 */
	private Handler handler = new Handler();

	private StateListener listener;
	private boolean started = false;
	private Callbacks sharing;

	private Callbacks.Callback sharingListener = new Callbacks.Callback()
	{
	};

	private CommunicationManager.CommunicationListener adbListener = new CommunicationManager.CommunicationListener()
	{
		@Override
		public void onConnectFailed()
		{

		}

		@Override
		public void onStopped()
		{
			// With the cable check off there is no power event to trigger a reconnect, so the
			// service stops; otherwise retryConnect(0) closes the transport and starts a fresh run
			// of up to ten attempts.
			Logger.logObject(this, "Lost ADB connection");
			if (prefs.getBoolean(R.string.pref_key_disable_cable_check))
				shutdown();
			else
				retryConnect(0);
		}

		@Override
		public void onConnected()
		{
			// Entering STATE_CONNECTED stamps connectedSince and counts a rate event, once per
			// transition.
			setState(STATE_CONNECTED);
		}
	};

	static
	{
		// Runs once when the class loads, before any native method below can be called.
		System.loadLibrary("deskdock");
	}

	public DeskDockService()
	{
		super();
	}

	/**
	 * repeat is true when setListener replays the current state to a newly attached listener and
	 * false for real transitions.
	 */
	public interface StateListener
	{
		void onStateChanged(int state, boolean repeat);

		void onConnectTime(long time);
	}

	private native boolean h(Context ctx, Transporter t, int version);

	private static native String k();

	private static native byte[] s();

	/**
	 * onBind returns a new binder per call; getService gives in-process clients this same
	 * instance.
	 */
	public class LocalBinder extends Binder
	{
		public DeskDockService getService()
		{
			return DeskDockService.this;
		}
	}

	/**
	 * Makes one attempt per thread; the attempt number is carried so a failure can hand attempt +
	 * 1 to retryConnect, which stops starting threads at 10.
	 */
	private class ConnectThread extends Thread
	{
		private int attempt;

		public ConnectThread(int attempt)
		{
			this.attempt = attempt;
		}

		/**
		 * Returns true once the display config is sent; any earlier failure stores a reason, logs
		 * it, closes this transporter and returns false. The steps run in a fixed order: greeting,
		 * version check, native call, package name, device id, config.
		 */
		public boolean tryConnect()
		{
			Logger.logObject(this, "TT C");
			transporter = new ServerTransporter();
			transporter.connect(true, true);
			Logger.logObject(this, "T C");
			String logReason = null;
			byte[] greetingBytes = null;

			try
			{
				// Bounds the wait for the greeting, so a silent peer ends the attempt through a
				// null reply or an exception instead of blocking the thread.
				transporter.setTimeout(1000);
				greetingBytes = transporter.receive();
				if (greetingBytes == null)
				{
					logReason = "TC is null";
				}
			}
			catch (Exception e)
			{
				logReason = "Error receiving HS " + e.toString();
			}

			if (logReason == null)
			{
				Logger.logObject(this, "R H");
				String greeting = new String(greetingBytes);
				if (!greeting.startsWith("Server"))
				{
					logReason = "Server HS mismatch";
				}
				else
				{
					// The second space-separated token is the server build; "Server 42" gives 42.
					// A greeting with no second token or a non-numeric one throws here, outside
					// the try, so run() ends without a retry.
					int serverVersion = Integer.parseInt(greeting.split(" ")[1]);
					Logger.logObject(this, "S V" + serverVersion);
					// A server build lower than this app's build is rejected: the Toast goes
					// through handler because this is not a Looper thread, and run() still
					// retries, so the Toast can appear on each attempt.
					if (serverVersion < AppInfo.getBuildNumber())
					{
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								Toast.makeText(DeskDockService.this,
											   R.string.error_upgrade_server, Toast.LENGTH_LONG).show();
							}
						});
						logReason = "OSV";
					}
					else if (!DeskDockService.this.h(DeskDockService.this, transporter,
													 AppInfo.getVersionCode(DeskDockService.this)))
					{
						logReason = "Error sending HS";
					}
					else
					{
						transporter.flush();
						Logger.logObject(this, "S H");
						Logger.logObject(this, "H S");
						// Each later send is checked in order, and the first one that fails names
						// the reason.
						if (!transporter.sendString(getPackageName()))
						{
							logReason = "Error sending package name";
						}
						else if (!transporter.sendString(prefs.getString(R.string.pref_key_device_id)))
						{
							logReason = "Error sending device id";
						}
						else
						{
							Point size = DeviceUtils.getDisplaySize(DeskDockService.this);
							int dpi = DeviceUtils.getDpi(DeskDockService.this);
							int speed = prefs.getInt(R.string.pref_key_pointer_speed);
							// Carries the display width and height, the density and the
							// pointer-speed preference.
							RectPacket p = new RectPacket(size.x, size.y, dpi, speed);
							if (!transporter.sendBytes(p.toBytes()))
							{
								logReason = "Error sending config";
							}
							else
							{
								// If enable() ran before the link was up it only set enabled, so
								// the manager starts here; when canStart refuses, the request is
								// dropped and the idle STATE_ENABLED offers a connect button.
								if (enabled && canStart())
								{
									startAdbThread();
								}
								else
								{
									enabled = false;
									setState(STATE_ENABLED);
								}

								connectThread = null;
								return true;
							}
						}
					}
				}
			}

			Logger.logObject(this, logReason);
			// This attempt's transporter is closed before the retry creates a new one.
			transporter.close();
			connectThread = null;
			return false;
		}

		@Override
		public void run()
		{
			// On failure waits 100 then retries with attempt + 1; attempt 9 failing leads to
			// retryConnect(10), which only logs.
			if (!tryConnect())
			{
				try
				{
					Thread.sleep(100);
				}
				catch (InterruptedException e)
				{
					// closeTransport interrupts: the attempts end.
					return;
				}

				retryConnect(attempt + 1);
			}
		}
	}

	/**
	 * Handles the two power actions and the notification button; all three filters are registered
	 * in onStartCommand.
	 */
	BroadcastReceiver powerReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction()))
			{
				if (prefs.getBoolean(R.string.pref_key_disable_cable_check))
					return;

				// Only a fully disconnected service starts over from attempt 0; connecting,
				// enabled and connected states are left alone.
				if (state == STATE_DISCONNECTED)
					startConnect(0);
			}
			else if (Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction()))
			{
				if (prefs.getBoolean(R.string.pref_key_disable_cable_check))
					return;

				// With ADB over TCP the link does not need the cable, so a connected session
				// survives unplugging.
				if (state == STATE_CONNECTED && DeviceUtils.isAdbOverTcpEnabled())
					return;

				if (state == STATE_CONNECTED || state == STATE_ENABLED ||
						state == STATE_CONNECTING)
				{
					// The state drops before the transport closes; the close interrupts any
					// connect thread, whose sleep then ends the retry chain.
					setState(STATE_DISCONNECTED);
					closeTransport();
				}

				// A manually started service stays up after unplugging; an automatically started
				// one shuts down.
				if (!autoStarted)
					return;

				shutdown();
			}
			else if (SERVICE_NOTIFICATION.equals(intent.getAction()))
			{
				// Matches the single button updateNotification adds: connected shows disconnect,
				// enabled shows connect, any other state shows stop.
				if (state == STATE_CONNECTED)
					disable();
				else if (state == STATE_ENABLED)
					enable();
				else
					shutdown();
			}
		}
	};

	/**
	 * Read by USBBroadcastReceiver so a cable event does not start the service a second time.
	 */
	public static boolean isRunning()
	{
		return running;
	}

	/**
	 * True from onStartCommand's startForeground until shutdown; retryConnect checks it so
	 * attempts end after shutdown.
	 */
	private static boolean running = false;

	@Override
	public IBinder onBind(Intent intent)
	{
		return new LocalBinder();
	}

	/**
	 * Returns whether the pointer UI can run; when a permission is missing it opens the matching
	 * dialog and returns false, and the caller is expected to try again later.
	 */
	private boolean canStart()
	{
		if (DeviceUtils.isTelevision(this))
		{
			return true;
		}
		if (!ServiceOverlayUi.supportsOverlayService())
		{
			// The overlay path replaces the accessibility service here, so its component is turned
			// off.
			MouseUiService.setComponentEnabled(this, false);

			if (!DeviceUtils.canDrawOverlays(this))
			{
				showOverlayDialog();
				return false;
			}
			if (!DeviceUtils.hasOverlayPermission(this))
			{
				showOverlayHint();
				return false;
			}

			return true;
		}

		// check if accessibility service permission granted
		if (!prefs.getBoolean(R.string.pref_key_accessibility_approved) ||
				(Build.VERSION.SDK_INT == Build.VERSION_CODES.R && !MouseUiService.isConnected()))
		{
			showAccessibilityDialog();
			return false;
		}
		return true;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		DebugState.reset(this);
		// unregisterReceiver throws for a receiver that was never registered, as when
		// onStartCommand stopped early on a null intent.
		try
		{
			unregisterReceiver(powerReceiver);
		}
		catch (Exception ignored)
		{
		}
		shutdown();
	}

	private boolean checkNotificationPermission()
	{
		// From Android 13 posting notifications needs a runtime grant; without it the request
		// screen opens and enable() returns, so enable must be called again after the grant.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
			{
				requestNotificationPermission();
				return false;
			}
		}
		return true;
	}

	private void cancelNotification()
	{
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(124);
	}

	private void showAccessibilityDialog()
	{
		DialogActivity.start(this, getString(R.string.accessibility_permission_dialog_title),
							getString(R.string.accessibility_permission_dialog_message),
							getString(R.string.no), getString(R.string.yes),
							DeviceUtils.getAccessibilitySettingsIntent(this));
	}

	private void requestNotificationPermission()
	{
		PermissionRequestActivity.request(this, Manifest.permission.POST_NOTIFICATIONS);
	}

	private void showOverlayDialog()
	{
		DialogActivity.start(this, getString(R.string.overlay_permission_dialog_title),
							getString(R.string.overlay_permission_dialog_message),
							getString(R.string.no), getString(R.string.yes),
							DeviceUtils.getOverlayPermissionIntent(this));
	}

	private void showOverlayHint()
	{
		DialogActivity.start(this, getString(R.string.overlay_app_op_hint_title),
							getString(R.string.overlay_app_op_hint_message),
							null, getString(R.string.ok),
							null);
	}

	/**
	 * disable stops the manager, closeTransport closes the link and interrupts the connect thread,
	 * and only then does the service stop, remove the notification and clear running.
	 */
	private void shutdown()
	{
		disable();
		closeTransport();

		stopSelf();
		cancelNotification();
		running = false;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId)
	{
		prefs = new AppPreferences(this);
		if (prefs.getBoolean(R.string.pref_key_logging))
		{
			Logger.setLogging(this, true);
		}
		Logger.init(this);

		// A START_STICKY service restarted by the system receives a null intent; here such a
		// restart ends the service.
		if (intent == null)
		{
			stopSelf();
			return START_NOT_STICKY;
		}

		if (intent.hasExtra(STARTED_AUTOMATICALLY))
		{
			// An automatic start continues only when the device is charging and the cable check is
			// on, because otherwise no unplug event would later end it.
			if (!DeviceUtils.isCharging(this) || prefs.getBoolean(R.string.pref_key_disable_cable_check))
			{
				stopSelf();
				return START_NOT_STICKY;
			}

			autoStarted = true;

		}

		if (!AppInfo.isProInstalled(this))
			ConfigManager.initialize(this);

		if (!DebugState.isInitialized())
		{
			DebugState.setName(k());
			DebugState.setData(s());
			DebugState.init(this);
		}

		// From Android 14 a foreground service must declare a type when it starts.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
		{
			startForeground(124, updateNotification(STATE_DISCONNECTED,
													getString(R.string.app_name),
													getString(R.string.app_name)),
							ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
		}
		else
		{
			startForeground(124, updateNotification(STATE_DISCONNECTED,
													getString(R.string.app_name),
													getString(R.string.app_name)));
		}

		running = true;

		// Lets in-process components know the service is up.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(SERVICE_STARTED));

		if (intent.hasExtra(ENABLE))
		{
			// The state is not active yet, so enable() only sets enabled; the handshake starts the
			// manager later.
			enable();
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			// From Android 13 a runtime receiver can be marked not exported; the notification
			// button still reaches it because its broadcast comes from this app.
			registerReceiver(powerReceiver, new IntentFilter(Intent.ACTION_POWER_CONNECTED),
							 Context.RECEIVER_NOT_EXPORTED);
			registerReceiver(powerReceiver, new IntentFilter(Intent.ACTION_POWER_DISCONNECTED),
							 Context.RECEIVER_NOT_EXPORTED);
			registerReceiver(powerReceiver, new IntentFilter(SERVICE_NOTIFICATION),
							 Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			registerReceiver(powerReceiver, new IntentFilter(Intent.ACTION_POWER_CONNECTED));
			registerReceiver(powerReceiver, new IntentFilter(Intent.ACTION_POWER_DISCONNECTED));
			registerReceiver(powerReceiver, new IntentFilter(SERVICE_NOTIFICATION));
		}

		// Connects at once when a link is possible without the cable; otherwise waits for the
		// power-connected broadcast.
		if (DeviceUtils.isCharging(this) || DeviceUtils.isEmulator() || DeviceUtils.isAdbOverTcpEnabled() ||
				prefs.getBoolean(R.string.pref_key_disable_cable_check))
			startConnect(0);
		else
			setState(STATE_DISCONNECTED);

		if (!prefs.getBoolean(R.string.pref_key_accessibility_approved))
		{
			showAccessibilityDialog();
		}

		// Asks the system to restart the service after its process is killed; that restart arrives
		// as the null intent handled above.
		return START_STICKY;
	}

	/**
	 * Creates the channel and builder on the first call only. Every call then updates the title
	 * and text, posts the notification under id 124, and returns it for startForeground. States
	 * change on several threads, so one call at a time uses the builder.
	 */
	private synchronized Notification updateNotification(int state, String title, String contentText)
	{
		if (notificationBuilder == null)
		{
			createNotificationChannel();
			notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID).
					setSmallIcon(R.drawable.notification_icon).
					setContentTitle(title).
					setContentText(contentText);
			// Tapping the notification opens MainActivity.
			Intent notificationIntent = new Intent(this, MainActivity.class);

			notificationBuilder.setContentIntent(PendingIntent.getActivity(this, 0,
															notificationIntent,
															PendingIntent.FLAG_IMMUTABLE));
			notificationBuilder.setOngoing(true);
		}

		notificationBuilder.setContentTitle(title);
		notificationBuilder.setContentText(contentText);
		notificationBuilder.setOngoing(true);

		// The button broadcasts SERVICE_NOTIFICATION, which powerReceiver handles according to the
		// current state; FLAG_UPDATE_CURRENT reuses one PendingIntent across updates.
		PendingIntent intent = PendingIntent.getBroadcast(this, 0,
														  new Intent(SERVICE_NOTIFICATION),
														  PendingIntent.FLAG_UPDATE_CURRENT
																  | PendingIntent.FLAG_IMMUTABLE);

		// Earlier actions are cleared so each update shows exactly one button.
		notificationBuilder.mActions.clear();

		if (state == STATE_CONNECTED)
		{
			notificationBuilder.addAction(R.drawable.ic_stop,
								  getString(R.string.status_disconnect),
								  intent);
		}
		else if (state == STATE_ENABLED)
		{
			notificationBuilder.addAction(R.drawable.ic_start,
								  getString(R.string.status_connect),
								  intent);
		}
		else
		{
			notificationBuilder.addAction(R.drawable.ic_stop,
								  getString(R.string.status_stop),
								  intent);
		}

		notificationBuilder.setTicker(title);

		NotificationManager notificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = notificationBuilder.build();
		notificationManager.notify(124, notification);

		return notification;
	}

	/**
	 * The checks run in order: UI permissions, notification permission, then a duplicate request,
	 * which is ignored. When the handshake is already done the manager starts now; otherwise only
	 * the flag is set and tryConnect starts the manager.
	 */
	public void enable()
	{
		if (!canStart())
			return;

		if (!checkNotificationPermission())
			return;

		if (enabled)
			return;

		if (isActive())
		{
			startAdbThread();
			Logger.logObject(this, "Starting");
			enabled = true;
			enableSharing();
		}
		else
			enabled = true;
	}

	private void initSharing()
	{
		if (sharing == null)
		{
			AppInfo.isProInstalled(this);
		}
	}

	private void enableSharing()
	{
		ShareActivity.setSharingEnabled(this, true);
		initSharing();
	}

	/**
	 * Sends on a new thread so the caller, possibly the main thread, does no network work; true
	 * sends value packet 3 with the device IP address, false sends packet 4, both through the
	 * shared manager instance.
	 */
	public void requestMode(final boolean network)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				if (network)
					CommunicationManager.getInstance().sendPacket(new ValuePacket(3,
																				  DeviceUtils.getIpAddress(DeskDockService.this)));
				else
					CommunicationManager.getInstance().sendPacket(new ValuePacket(4));

			}
		}).start();
	}

	/**
	 * Interrupts the start thread, then stops the manager off the calling thread.
	 */
	private void stopAdb()
	{
		disableSharingUi();

		if (adbThread != null)
		{
			adbThread.interrupt();
			adbThread = null;
		}

		// Taken here, so a manager that a quick restart assigns meanwhile is not cleared.
		final CommunicationManager stopping = adb;
		adb = null;
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				if (stopping != null)
				{
					stopping.stop();
				}
			}
		}).start();
	}

	/**
	 * The manager is created, given its listener and started on the new thread, so adb and the
	 * connection callbacks appear later than this call returns.
	 */
	private void startAdbThread()
	{
		enableSharing();
		adbThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				adb = new CommunicationManager(DeskDockService.this, transporter);
				adb.setListener(adbListener);
				adb.start();
				adbThread = null;
			}

		});

		adbThread.start();
	}

	private void checkSharingReleased()
	{
		if (sharing != null)
		{
			throw new NullPointerException();
		}
	}

	private void disableSharingUi()
	{
		ShareActivity.setSharingEnabled(this, false);
		checkSharingReleased();
	}

	/**
	 * Closes the transport first, then retries only while the service runs and a link is still
	 * possible. Attempts 0 to 9 connect. At tries == 10 it only logs, and the state is left
	 * unchanged.
	 */
	private void retryConnect(int tries)
	{
		closeTransport();

		// A stopped service makes no more attempts.
		if (!running)
			return;

		// A link is possible while charging, with ADB over TCP, or with the cable check off;
		// otherwise the state drops to disconnected and a later power-connected broadcast starts
		// again from attempt 0.
		if (DeviceUtils.isCharging(this) || DeviceUtils.isAdbOverTcpEnabled()
				|| prefs.getBoolean(R.string.pref_key_disable_cable_check))
		{
			if (tries < 10)
			{
				startConnect(tries);
			}
			else
				Logger.logObject(this, "Could not connect despite retries");

		}
		else
		{
			setState(STATE_DISCONNECTED);
		}
	}

	/**
	 * Does nothing for an unchanged state, so two onConnected calls count only one rate event; the
	 * notification is updated before the field changes and the listener is told after.
	 */
	private void setState(int state)
	{
		if (state == this.state)
			return;

		switch (state)
		{
			case STATE_DISCONNECTED:
			{
				updateNotification(state, getString(R.string.status_disconnected),
								   getString(R.string.status_disconnected_description));
				break;
			}
			case STATE_CONNECTING:
			{
				updateNotification(state, getString(R.string.status_connecting),
								   getString(R.string.status_connecting_description));
				break;
			}
			case STATE_ENABLED:
			{
				updateNotification(state, getString(R.string.status_disabled),
								   getString(R.string.status_disabled_description));
				break;
			}
			case STATE_CONNECTED:
			{
				connectedSince = System.currentTimeMillis();
				updateNotification(state, getString(R.string.status_connected),
								   getString(R.string.status_connected_description));

				RatePrompt.incrementRateEvents(this);
				break;
			}
		}

		this.state = state;

		if (listener != null)
			listener.onStateChanged(state, false);
	}

	/**
	 * The state becomes connecting even when a thread already runs; in that case the running
	 * thread continues and attempts is dropped.
	 */
	private void startConnect(int attempts)
	{
		Logger.logObject(this, "Connecting");
		setState(STATE_CONNECTING);
		if (connectThread == null)
		{
			connectThread = new ConnectThread(attempts);
			connectThread.start();
		}
	}

	/**
	 * True once the handshake is done, whether the manager is running or idle.
	 */
	public boolean isActive()
	{
		return state == STATE_CONNECTED || state == STATE_ENABLED;
	}

	public boolean isStarted()
	{
		return started;
	}

	/**
	 * A new listener immediately gets the current state with repeat set, and the connect time if
	 * the service has ever connected; null detaches it.
	 */
	public void setListener(StateListener listener)
	{
		this.listener = listener;
		if (listener != null)
		{
			listener.onStateChanged(state, true);
			if (connectedSince > 0)
				this.listener.onConnectTime(connectedSince);
		}
	}

	private void createNotificationChannel()
	{
		// Channels exist from Android 8; this one is silent and shows no badge.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			CharSequence name = getString(R.string.notification_channel_name);
			String description = getString(R.string.notification_channel_description);
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name,
																  importance);
			channel.setDescription(description);
			channel.setSound(null, null);
			channel.setShowBadge(false);
			NotificationManager notificationManager = getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(channel);
		}
	}

	public void stopService()
	{
		shutdown();
	}

	/**
	 * Interrupting the connect thread ends its 100 sleep and so the retry chain; the field keeps
	 * the closed transporter until the next attempt replaces it.
	 */
	private void closeTransport()
	{
		Logger.logObject(this, "Disconnect");
		disableSharingUi();

		if (transporter != null)
		{
			try
			{
				transporter.close();
			}
			catch (Exception ignored)
			{
			}
		}

		if (connectThread != null)
			connectThread.interrupt();

	}

	/**
	 * Only acts when a link was requested; errors while stopping are ignored so the flag is still
	 * cleared. An active state falls back to STATE_ENABLED, which offers the connect button again.
	 */
	public void disable()
	{
		if (!enabled)
			return;

		try
		{
			Logger.logObject(this, "Stopping");
			stopAdb();
		}
		catch (Exception ignored)
		{
		}

		enabled = false;

		disableSharingUi();

		if (isActive())
			setState(STATE_ENABLED);
	}

	public static final String STARTED_AUTOMATICALLY = "com.example.deskdock.service.STARTED_AUTOMATICALLY";
	public static final String SERVICE_NOTIFICATION = "com.example.deskdock.service.NOTIFICATION";
	public static final String SERVICE_STARTED = "com.example.deskdock.service.STARTED";
	public static final String ENABLE = "com.example.deskdock.service.ENABLE";

	/**
	 * The state codes are compared only for equality, so their values need not be consecutive.
	 */
	public static final int STATE_DISCONNECTED = 0;
	public static final int STATE_CONNECTED = 5;
	public static final int STATE_CONNECTING = 3;
	public static final int STATE_ENABLED = 4;

	private static final String NOTIFICATION_CHANNEL_ID = "deskdock";
}
