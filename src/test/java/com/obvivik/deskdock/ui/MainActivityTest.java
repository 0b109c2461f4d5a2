/*
 * Checks MainActivity's drawer after a launcher start. Each drawer item replaces the fragment in
 * the container, and both instructions and status land on MainFragment's pager, at pages 0 and 1.
 * On a fresh install the status page shows the disabled status with a connect button. Every menu
 * action is followed by idling the main looper, so the work it posts runs before the assertions.
 */
package com.obvivik.deskdock.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.obvivik.deskdock.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void drawerSwitchesScreensAndStatusOffersConnect() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // setup runs create, start and resume, and idling then runs what those steps posted.
        shadowOf(Looper.getMainLooper()).idle();

        NavigationView navigation = activity.findViewById(R.id.nav_view);
        navigation.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SettingsFragment);

        navigation.getMenu().performIdentifierAction(R.id.nav_about, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AboutFragment);

        navigation.getMenu().performIdentifierAction(R.id.nav_instructions, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MainFragment);
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(0, pager.getCurrentItem());

        navigation.getMenu().performIdentifierAction(R.id.nav_status, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Status is page 1 of the same pager, not a separate fragment.
        assertEquals(1, pager.getCurrentItem());
        TextView status = activity.findViewById(R.id.status);
        Button connect = activity.findViewById(R.id.connect);
        // With no service running, the status reads disabled and the button offers connect.
        assertEquals(activity.getString(R.string.status_disabled), status.getText().toString());
        assertEquals(activity.getString(R.string.status_connect), connect.getText().toString());
    }
}
