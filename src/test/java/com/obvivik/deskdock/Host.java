/*
 * Sets up the device side that the app's tests run against. It fakes a charger with a sticky
 * battery broadcast, grants the notification permission, connects the accessibility service, runs
 * a DesktopServer whose output collects in printed, and starts whichever service the app asked
 * for. Tests chain the setup calls (ready or accessibility, then server) before launching the app,
 * and call startRequestedService after the app requests a service. Polling goes through await,
 * which keeps running the main looper so that posted work advances. close must come last: it stops
 * the service, waits for connect threads to end and then closes the server.
 */
package com.obvivik.deskdock;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import server.DesktopServer;

/**
 * The host's part under Robolectric: charging, the notification permission, the accessibility
 * service turned on, services started when the app asks, and the desktop stand-in as the peer.
 */
public class Host {
    public final Application app = RuntimeEnvironment.getApplication();
    public final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    public DesktopServer server;
    public DeskDockService service;

    public Host charging(boolean plugged) {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_PLUGGED, plugged ? BatteryManager.BATTERY_PLUGGED_USB : 0);
        // Sent sticky, so a receiver registered after this call, or a registerReceiver call with a
        // null receiver, still gets the plugged state. The plugged extra is USB when plugged and 0
        // when not.
        app.sendStickyBroadcast(battery);
        return this;
    }

    /** Charging, notifications granted and the accessibility service connected. */
    public Host ready() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        return accessibility();
    }

    /** Charging and the accessibility service connected. */
    public Host accessibility() {
        charging(true);
        // Creates the accessibility service and calls onServiceConnected by hand, as the system
        // would once the user enabled it. close undoes this through MouseUiService.instance.
        Robolectric.buildService(MouseUiService.class).create().get().onServiceConnected();
        return this;
    }

    public Host server(int build) {
        server = new DesktopServer(build, new PrintStream(printed, true), new File("target/received"));
        server.start();
        return this;
    }

    /** Starts the service that the app asked for, as the system would, and binds it. */
    public DeskDockService startRequestedService() {
        // Takes the next intent the app passed to startService. Null means the app requested none,
        // and callers get null back.
        Intent intent = shadowOf(app).getNextStartedService();
        if (intent == null) {
            return null;
        }
        service = Robolectric.buildService(DeskDockService.class, intent).create().get();
        // Registers this instance's binder, so a later bindService from the app connects to the
        // same object instead of a fresh one.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DeskDockService.class), service.onBind(intent));
        // Runs the start command only after binding is wired, with start id 1, so the intent's
        // extras reach the service as on a real start.
        service.onStartCommand(intent, 0, 1);
        return service;
    }

    public void await(String what, BooleanSupplier condition) {
        // The deadline is fifteen seconds. Each pass idles the main looper and then sleeps 20 ms,
        // so conditions fed by other threads and those fed by main-thread callbacks both advance.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what + "; stand-in printed:\n" + printed, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Idles once more after success, so work posted by the step that met the condition runs
        // before the test reads anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void awaitPrinted(String text) {
        await("'" + text + "'", () -> printed.toString().contains(text));
    }

    public int count(String line) {
        // Counts non-overlapping occurrences. Limit -1 keeps trailing empty pieces, so "ab" in
        // "xabab" splits into 3 pieces and gives 2. quote makes regex characters literal.
        return printed.toString().split(java.util.regex.Pattern.quote(line), -1).length - 1;
    }

    public Notification notification(int id) {
        // Returns what the shadow NotificationManager holds for that id, or null when nothing was
        // posted under it.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** Stops what a test started, so the next one finds the ports free. */
    public void close() {
        if (service != null) {
            // Calls the service's own stopService and then onDestroy directly, because this
            // instance was built by hand and no system lifecycle will destroy it.
            service.stopService();
            service.onDestroy();
        }
        // A connect attempt between its tries ends at the next one; later tests need it gone.
        await("connect attempts to end", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().endsWith("DeskDockService$ConnectThread")));
        if (server != null) {
            server.close();
        }
        // Unbinds the accessibility service that accessibility() connected, if an instance is
        // still recorded.
        if (MouseUiService.instance != null) {
            MouseUiService.instance.onUnbind(null);
        }
    }
}
