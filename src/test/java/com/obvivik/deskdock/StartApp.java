package com.obvivik.deskdock;

import android.app.Notification;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.obvivik.deskdock.free.R;
import com.obvivik.deskdock.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its user would, against a desktop stand-in already running:
 * mvn -B test -Dtest=StartApp -Dseconds=60
 * Not a test: surefire's default run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void run() throws Exception {
        Host host = new Host().ready();
        Intent launch = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_status, 0);
        host.await("status screen", () -> activity.findViewById(R.id.connect) != null);
        activity.findViewById(R.id.connect).performClick();
        host.startRequestedService();

        long end = System.currentTimeMillis() + 1000L * Long.getLong("seconds", 60);
        String shown = "";
        while (DeskDockService.isRunning() && System.currentTimeMillis() < end) {
            // An always-true condition makes await just idle the main looper, so posted UI updates
            // land before they are read.
            host.await("a moment", () -> true);
            // 124 is the id the service's notification is read under here. actions[0] is read
            // without a check, so a posted notification must carry an action.
            Notification notification = host.notification(124);
            String now = "status: " + ((TextView) activity.findViewById(R.id.status)).getText()
                    + (notification == null ? "" : " | notification: " + notification.extras.getString(Notification.EXTRA_TITLE)
                    + " - " + notification.extras.getString(Notification.EXTRA_TEXT)
                    + " [" + notification.actions[0].title + "]");
            // Prints only changes, so polling every 100 ms doesn't flood the output.
            if (!now.equals(shown)) {
                System.out.println(now);
                shown = now;
            }
            Thread.sleep(100);
        }
        System.out.println(DeskDockService.isRunning() ? "time limit reached" : "service stopped");
        host.close();
    }
}
