/*
 * Robolectric tests of connecting to the desktop server through the status screen, the
 * notification action and power broadcasts. Each test sets up its scenario through host, starts
 * the requested service by hand with host.startRequestedService, and then waits with host.await or
 * host.awaitPrinted for UI states, notification titles or text recorded in host.printed. tearDown
 * closes host after every test.
 */
package com.obvivik.deskdock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.obvivik.deskdock.free.R;
import com.obvivik.deskdock.preferences.AppPreferences;
import com.obvivik.deskdock.transport.ReceiverThread;
import com.obvivik.deskdock.transport.ServerTransporter;
import com.obvivik.deskdock.ui.DialogActivity;
import com.obvivik.deskdock.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    /**
     * JUnit creates a new instance for each test method, so every test gets a fresh host.
     */
    private final Host host = new Host();

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Launches the main activity the way the launcher would, switches the drawer to the status
     * entry, and waits until the connect button exists.
     */
    private MainActivity statusScreen() {
        Intent launch = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_status, 0);
        host.await("status screen", () -> activity.findViewById(R.id.connect) != null);
        return activity;
    }

    private String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void connectStartsServiceHandshakeAndControl() throws Exception {
        host.ready().server(12);
        MainActivity activity = statusScreen();
        activity.findViewById(R.id.connect).performClick();
        DeskDockService service = host.startRequestedService();
        // This foreground notification id is the one every test here looks up.
        assertEquals(124, shadowOf(service).getLastForegroundNotificationId());

        host.awaitPrinted("hello Client 12");
        // A fresh AppPreferences reads the id already stored on this device, so it must match the
        // id that was sent.
        host.awaitPrinted("device " + new AppPreferences(host.app).getString(R.string.pref_key_device_id));
        host.awaitPrinted("start control apk=");
        host.awaitPrinted("service connected");
        // Once connected, the status text, the button label, the visible shortcut list and the
        // notification title must all have changed.
        host.await("connected status", () -> text(activity, R.id.status).equals(activity.getString(R.string.status_connected)));
        assertEquals(activity.getString(R.string.status_disconnect), text(activity, R.id.connect));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shortcuts).getVisibility());
        assertEquals(activity.getString(R.string.status_connected),
                host.notification(124).extras.getString("android.title"));

        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.1.200"));
        shadowOf((WifiManager) host.app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        service.requestMode(true);
        host.awaitPrinted("mode network ip=192.168.1.200\n");
    }

    @Test
    public void pausedScreenBindsTheStartedServiceOnlyWhenResumed() {
        Intent launch = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, launch).setup();
        screen.pause();
        host.charging(false).app.startService(new Intent(host.app, DeskDockService.class));
        host.startRequestedService();
        // Idling the main looper runs the posted service and binding callbacks before the
        // connections are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(host.app).getBoundServiceConnections().size());
        screen.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(host.app).getBoundServiceConnections().size());
    }

    private boolean status(MainActivity activity, int text) {
        return text(activity, R.id.status).equals(activity.getString(text));
    }

    @Test
    public void statusButtonStopsAndRestartsControl() {
        host.ready().server(12);
        MainActivity activity = statusScreen();
        activity.findViewById(R.id.connect).performClick();
        assertTrue(shadowOf(host.app).peekNextStartedService().getBooleanExtra(DeskDockService.ENABLE, false));
        host.startRequestedService();
        host.await("connected", () -> status(activity, R.string.status_connected));

        activity.findViewById(R.id.connect).performClick();
        host.await("idle", () -> status(activity, R.string.status_disabled));
        host.awaitPrinted("service disconnected");
        assertEquals(activity.getString(R.string.status_connect), text(activity, R.id.connect));
        // "phone connected" is recorded once even after "service connected" reaches 2, so stopping
        // and restarting control adds no second "phone connected".
        assertEquals(1, host.count("phone connected"));

        activity.findViewById(R.id.connect).performClick();
        host.await("connected again", () -> status(activity, R.string.status_connected) && host.count("service connected") == 2);
        assertEquals(1, host.count("phone connected"));
    }

    @Test
    public void notificationActionFollowsState() throws Exception {
        host.ready().server(12);
        host.app.startService(new Intent(host.app, DeskDockService.class).putExtra(DeskDockService.ENABLE, true));
        DeskDockService service = host.startRequestedService();
        host.await("connected", () -> service.isActive() && host.count("service connected") == 1);
        host.await("disconnect action", () -> action(service).title.toString().equals(service.getString(R.string.status_disconnect)));

        action(service).actionIntent.send();
        host.await("connect action", () -> action(service).title.toString().equals(service.getString(R.string.status_connect)));
        host.awaitPrinted("service disconnected");

        action(service).actionIntent.send();
        host.await("control again", () -> host.count("service connected") == 2
                && action(service).title.toString().equals(service.getString(R.string.status_disconnect)));

        // Closing the server drops the link, and the action title then switches to stop.
        host.server.close();
        host.await("stop action", () -> action(service).title.toString().equals(service.getString(R.string.status_stop)));
        action(service).actionIntent.send();
        host.await("stopped", () -> shadowOf(service).isStoppedBySelf() && host.notification(124) == null);
    }

    /**
     * Returns null while no notification 124 is posted.
     */
    private Notification.Action action(DeskDockService service) {
        Notification notification = host.notification(124);
        return notification == null ? null : notification.actions[0];
    }

    @Test
    public void olderServerIsRefused() {
        host.ready().server(11);
        host.app.startService(new Intent(host.app, DeskDockService.class).putExtra(DeskDockService.ENABLE, true));
        host.startRequestedService();
        host.await("upgrade toast", () -> host.app.getString(R.string.error_upgrade_server).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(host.printed.toString().contains("hello Client"));
        assertFalse(host.printed.toString().contains("start control"));
    }

    @Test
    public void attemptsEndAfterTenAndStopEndsService() throws Exception {
        host.ready();
        AtomicInteger attempts = new AtomicInteger();
        // host.ready() is called without server(...), so this socket takes the server port.
        try (ServerSocket silent = new ServerSocket(ServerTransporter.PORT)) {
            new Thread(() -> {
                try {
                    while (true) {
                        // Each accept counts one connect attempt. The thread ends when the socket
                        // is closed at the end of the try block.
                        silent.accept().close();
                        attempts.incrementAndGet();
                    }
                } catch (Exception ignored) {
                }
            }).start();
            MainActivity activity = statusScreen();
            activity.findViewById(R.id.connect).performClick();
            DeskDockService service = host.startRequestedService();
            host.await("ten attempts", () -> attempts.get() == 10);
            // The pause checks that no eleventh attempt follows the tenth.
            Thread.sleep(1500);
            assertEquals(10, attempts.get());
            host.await("connecting", () -> status(activity, R.string.status_connecting));
            assertEquals(activity.getString(R.string.status_stop), text(activity, R.id.connect));

            // With the attempts over, the button acts as stop. The service stops itself at once,
            // its notification is gone, and isRunning reports false.
            activity.findViewById(R.id.connect).performClick();
            assertTrue(shadowOf(service).isStoppedBySelf());
            assertNull(host.notification(124));
            assertFalse(DeskDockService.isRunning());
        }
    }

    @Test
    public void unapprovedAccessibilityShowsDialogAndNoControl() {
        host.charging(true).server(12);
        shadowOf(host.app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        host.app.startService(new Intent(host.app, DeskDockService.class).putExtra(DeskDockService.ENABLE, true));
        DeskDockService service = host.startRequestedService();
        host.awaitPrinted("config width=");
        host.await("idle link", service::isActive);

        // The service started DialogActivity. Building it by hand shows the accessibility dialog,
        // and its positive button opens the accessibility settings.
        Intent dialog = shadowOf(host.app).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), dialog.getComponent().getClassName());
        Robolectric.buildActivity(DialogActivity.class, dialog).setup();
        android.app.AlertDialog shown = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(host.app.getString(R.string.accessibility_permission_dialog_title), shadowOf(shown).getTitle().toString());
        shown.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(host.app).getNextStartedActivity().getAction());
        assertFalse(host.printed.toString().contains("start control"));
    }

    /**
     * Sets the host's charging state, sends the matching power broadcast, and idles the main
     * looper so the receivers have run when this returns.
     */
    private void power(boolean plugged) {
        host.charging(plugged);
        host.app.sendBroadcast(new Intent(plugged ? Intent.ACTION_POWER_CONNECTED : Intent.ACTION_POWER_DISCONNECTED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void plugStartsServiceAndUnplugStopsIt() {
        host.ready().server(12);
        power(true);
        Intent start = shadowOf(host.app).peekNextStartedService();
        assertTrue(start.hasExtra(DeskDockService.STARTED_AUTOMATICALLY) && start.hasExtra(DeskDockService.ENABLE));
        DeskDockService service = host.startRequestedService();
        host.awaitPrinted("service connected");

        power(false);
        assertTrue(shadowOf(service).isStoppedBySelf());
        host.awaitPrinted("phone disconnected");
    }

    @Test
    public void manualServiceWaitsForPlugAndCableCheckSettingIgnoresPower() {
        host.ready().server(12);
        host.app.startService(new Intent(host.app, DeskDockService.class).putExtra(DeskDockService.ENABLE, true));
        DeskDockService service = host.startRequestedService();
        host.awaitPrinted("service connected");

        power(false);
        host.awaitPrinted("phone disconnected");
        // The lost link's own retry closes whatever link is current: let it finish before the plug-in.
        host.await("control stopped", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread instanceof ReceiverThread));
        assertFalse(shadowOf(service).isStoppedBySelf());
        assertFalse(service.isActive());
        // getNextStartedService must then be null, so the plug-in reused the running service
        // instead of starting another.
        power(true);
        assertNull(shadowOf(host.app).getNextStartedService());
        host.await("control again", () -> host.count("service connected") == 2 && service.isActive());

        new AppPreferences(host.app).setBoolean(R.string.pref_key_disable_cable_check, true);
        power(false);
        assertTrue(service.isActive());
        service.stopService();
        power(true);
        DeskDockService automatic = host.startRequestedService();
        assertTrue(shadowOf(automatic).isStoppedBySelf());
        assertFalse(DeskDockService.isRunning());
    }
}
