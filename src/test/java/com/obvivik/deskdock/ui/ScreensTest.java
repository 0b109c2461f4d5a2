package com.obvivik.deskdock.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.obvivik.deskdock.DeskDockService;
import com.obvivik.deskdock.Host;
import com.obvivik.deskdock.config.ConfigManager;
import com.obvivik.deskdock.free.R;
import com.obvivik.deskdock.preferences.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The app's screens and dialogs, opened as the launcher opens the app. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Host host = new Host();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ActivityController<MainActivity> launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        // idleFor moves the paused main looper's clock forward 200 ms and runs delayed work such
        // as posted dialogs, which a plain idle would leave pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return controller;
    }

    private String page(WebView web) {
        // Waits because the page may load after launch. The data of loadDataWithBaseURL is the
        // HTML itself.
        host.await("page", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private static List<String> links(String html) {
        List<String> links = new ArrayList<>();
        // Collects href values in document order, since the tests compare links by position.
        Matcher m = Pattern.compile("href=\"([^\"]*)\"").matcher(html);
        while (m.find()) {
            links.add(m.group(1));
        }
        return links;
    }

    /** Follows a link as a tap does and returns the intent it started, or null. */
    private Intent tap(WebView web, String url) {
        // Cleared first, so a null result means this tap started nothing and not that an older
        // intent was read.
        shadowOf(app).clearNextStartedActivities();
        // Calls the page's WebViewClient directly, as a tap would. Its return value is ignored,
        // and only the started intent counts.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private static String describe(Intent intent) {
        return intent == null ? null : intent.getAction() + " " + intent.getDataString() + " " + intent.getStringExtra(Intent.EXTRA_TEXT);
    }

    private static String accent(MainActivity activity) {
        // Drops the alpha byte and prints six hex digits, the form the pages embed after '#'. For
        // example, 0xFFFF4081 gives FF4081.
        return String.format("%06X", activity.getColor(R.color.colorAccent) & 0xFFFFFF);
    }

    @Test
    public void instructionsTabShowsHtmlInAccentColourAndRoutesLinks() throws Exception {
        MainActivity activity = launch().get();
        String html = page(activity.findViewById(R.id.webview));
        WebView web = activity.findViewById(R.id.webview);
        // The page is wrapped in a style tag that colours links in the accent colour, ahead of the
        // instructions text.
        assertTrue(html.startsWith("<html><head><style>a{color:#" + accent(activity) + ";}</style>"));
        assertTrue(html.contains(activity.getString(R.string.instructions_html)));
        assertEquals(Arrays.asList("https://example.com/download", "http://share/example.com/download",
                "http://usbdebugging/"), links(html));
        // A plain https link opens a viewer. The share host turns into a SEND whose text is the
        // rest of the URL as an http link. The usbdebugging host opens developer settings.
        assertEquals("android.intent.action.VIEW https://example.com/download null",
                describe(tap(web, "https://example.com/download")));
        assertEquals("android.intent.action.SEND null http://example.com/download",
                describe(tap(web, "http://share/example.com/download")));
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS + " null null",
                describe(tap(web, "http://usbdebugging/")));
    }

    @Test
    public void aboutScreenShowsFilledPageAndItsLinksStartIntentsOrShowTheError() throws Exception {
        MainActivity activity = launch().get();
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        navigation.getMenu().performIdentifierAction(R.id.nav_about, 0);
        idle();
        WebView web = activity.findViewById(R.id.about_web_view);
        String html = page(web);
        assertTrue(html, html.startsWith("Desk Dock 1.0<style>"));
        // Placeholders written as %name% must all be filled; any left over fails the regex.
        assertFalse(html, Pattern.compile("%\\w+%").matcher(html).find());
        assertTrue(html.contains("a { color: #" + accent(activity) + "; }") && html.contains(activity.getString(R.string.about_contact))
                && html.contains(activity.getString(R.string.about_license_title)));

        List<String> links = links(html);
        // One expectation per link, in page order: the contact mail, the translation mail, then
        // the store pages of both editions.
        String[] expected = {
                "android.intent.action.SENDTO mailto:contact@developer.example?subject=Desk Dock null",
                "android.intent.action.VIEW mailto:contact@developer.example?subject=Translate Desk Dock"
                        + "&body=I want to help translate this app to null",
                "android.intent.action.VIEW market://details?id=com.example.deskdock.free null",
                "android.intent.action.VIEW market://details?id=com.example.deskdock.pro null"};
        assertEquals(expected.length, links.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], describe(tap(web, links.get(i))));
        }
        // With no app to handle them, every link shows the error toast instead.
        shadowOf(app).checkActivities(true);
        // checkActivities(true) makes startActivity throw when nothing resolves the intent. Each
        // link must catch that and toast the error, leaving no started intent.
        for (String link : links) {
            ShadowToast.reset();
            assertNull(tap(web, link));
            assertEquals(link, activity.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void optionsMenuOpensUpgradeDialogWhoseOkOpensTheStore() throws Exception {
        MainActivity activity = launch().get();
        // The upgrade entry is the toolbar menu's first item, and its dialog fragment is found
        // under tag U.
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertEquals(activity.getString(R.string.action_upgrade), menu.getItem(0).getTitle().toString());
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        idle();
        AlertDialog dialog = (AlertDialog) ((UpgradeDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("U")).getDialog();
        assertTrue(dialog.isShowing());
        // The dialog's WebView shows the upgrade HTML resource verbatim.
        assertEquals(activity.getString(R.string.upgrade_dialog_html), page(dialog.findViewById(R.id.web_view)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("android.intent.action.VIEW market://details?id=com.example.deskdock.pro null",
                describe(shadowOf(app).getNextStartedActivity()));
    }

    @Test
    public void firstStartShowsChangelogOnceAndInstructionsThenStatus() throws Exception {
        MainActivity first = launch().get();
        // The changelog lives in the framework FragmentManager, not the support one, under tag C.
        ChangelogDialogFragment changelog = (ChangelogDialogFragment) first.getFragmentManager().findFragmentByTag("C");
        assertTrue(changelog.getDialog().isShowing());
        assertEquals(first.getString(R.string.changelog), page(changelog.getDialog().findViewById(R.id.web_view)));
        assertEquals(0, ((ViewPager) first.findViewById(R.id.pager)).getCurrentItem());

        // A second launch in the same test finds the first start remembered, so there is no
        // changelog and the pager opens on status.
        MainActivity later = launch().get();
        assertNull(later.getFragmentManager().findFragmentByTag("C"));
        assertEquals(1, ((ViewPager) later.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void ratePromptAfterThreeConnectionsThenEverySevenAndButtonsStoreTheAnswer() throws Exception {
        host.ready().server(12);
        try {
            AppPreferences prefs = new AppPreferences(app);
            MainActivity activity = launch().get();
            ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_status, 0);
            idle();
            TextView status = activity.findViewById(R.id.status);
            // Prompts are due at connections 3, 10 and 17, after three and then every seven. A
            // prompt's index picks the button to press: neutral, then negative, then positive.
            int[] prompts = {3, 10, 17};
            int[] buttons = {DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE};
            Dialog seen = ShadowDialog.getLatestDialog();
            for (int connection = 1; connection <= 17; connection++) {
                if (connection == 5 || connection == 11) {
                    // Connections 5 to 9 and 11 to 16 take the same path as 4.
                    prefs.setInt(R.string.pref_key_rate_events, connection == 5 ? 9 : 16);
                    // With the stored count set to 9 or 16, the next connection counts as the 10th
                    // or 17th, so the loop variable jumps to match.
                    connection = connection == 5 ? 10 : 17;
                }
                activity.findViewById(R.id.connect).performClick();
                if (connection == 1) {
                    // Only the first tap needs the service started by hand; later taps reach the
                    // service that is already running.
                    host.startRequestedService();
                }
                host.await("connection " + connection, () -> status.getText().toString().equals(activity.getString(R.string.status_connected)));
                // binarySearch on the sorted list gives the prompt's index, or a negative number
                // when no prompt is due. A new latest dialog proves that one was shown.
                int prompt = Arrays.binarySearch(prompts, connection);
                Dialog latest = ShadowDialog.getLatestDialog();
                assertEquals("connection " + connection, prompt >= 0, latest != seen);
                if (prompt >= 0) {
                    seen = latest;
                    assertEquals("Rate Desk Dock", ((TextView) latest.findViewById(R.id.alertTitle)).getText().toString());
                    shadowOf(app).clearNextStartedActivities();
                    ((AlertDialog) latest).getButton(buttons[prompt]).performClick();
                    idle();
                    // Positive sets rated and opens the free edition's store page, negative sets
                    // rejected, and neutral sets neither and starts nothing.
                    assertEquals(prompt == 2, prefs.getBoolean(R.string.pref_key_rate_rated));
                    assertEquals(prompt == 1, prefs.getBoolean(R.string.pref_key_rate_rejected));
                    assertEquals(prompt == 2 ? "android.intent.action.VIEW market://details?id=com.example.deskdock.free null"
                            : null, describe(shadowOf(app).getNextStartedActivity()));
                    // A rejection silences every later prompt: lift it to reach the last button.
                    prefs.setBoolean(R.string.pref_key_rate_rejected, false);
                }
                // A second tap disconnects. Waiting for the disabled status keeps connections from
                // overlapping.
                activity.findViewById(R.id.connect).performClick();
                host.await("idle " + connection, () -> status.getText().toString().equals(activity.getString(R.string.status_disabled)));
            }
        } finally {
            host.close();
        }
    }

    @Test
    public void bothEditionsInstalledOffersToUninstallTheFreeOne() throws Exception {
        // Installing a package under the pro edition's name makes both editions present at launch.
        PackageInfo pro = new PackageInfo();
        pro.packageName = "com.example.deskdock.pro";
        shadowOf(app.getPackageManager()).installPackage(pro);
        MainActivity activity = launch().get();
        AlertDialog dialog = null;
        // Other dialogs may show at launch too, so this one is picked by its message text. If none
        // matches, dialog stays null and the next line throws.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            TextView message = shown.findViewById(android.R.id.message);
            if (message != null && message.getText().toString().equals(activity.getString(R.string.multi_installation_message))) {
                dialog = (AlertDialog) shown;
            }
        }
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // OK asks to uninstall the free edition's package.
        assertEquals("android.intent.action.UNINSTALL_PACKAGE package:com.example.deskdock.free null",
                describe(shadowOf(app).getNextStartedActivity()));
    }

    @Test
    public void adBannerStaysWhileTheConfigIsInactive() throws Exception {
        ActivityController<MainActivity> controller = launch();
        FrameLayout ads = controller.get().findViewById(R.id.ad_container);
        // Run after each step: exactly one child, the stub AdView, labelled as loaded.
        Runnable bannerShown = () -> {
            assertEquals(1, ads.getChildCount());
            assertEquals("Ad", ((AdView) ads.getChildAt(0)).getText().toString());
        };
        bannerShown.run();
        // A stored config that does not decrypt (none can be made here) counts as none, and is dropped.
        AppPreferences prefs = new AppPreferences(app);
        prefs.setString(R.string.pref_key_rcc, "bm90IGEgY29uZmln");
        boolean[] loaded = {false};
        // The result comes through the callback. await idles the main looper, so a callback posted
        // there can run.
        ConfigManager.refreshAsync(app, () -> loaded[0] = true);
        host.await("config loaded", () -> loaded[0]);
        assertFalse(ConfigManager.isActive());
        // The unusable stored config is cleared to an empty string.
        assertEquals("", prefs.getString(R.string.pref_key_rcc));
        bannerShown.run();
        // Pausing and resuming the activity must leave the banner in place.
        controller.pause();
        bannerShown.run();
        controller.resume();
        bannerShown.run();
    }

    @Test
    public void serviceAsksForNotificationsAndStartsControlOnlyOnceGranted() throws Exception {
        // accessibility, not ready: the notification permission stays ungranted, so the service
        // has to ask for it.
        host.accessibility().server(12);
        try {
            app.startService(new Intent(app, DeskDockService.class).putExtra(DeskDockService.ENABLE, true));
            DeskDockService service = host.startRequestedService();
            // Without the permission, starting the service launches PermissionRequestActivity.
            Intent ask = shadowOf(app).getNextStartedActivity();
            assertEquals(PermissionRequestActivity.class.getName(), ask.getComponent().getClassName());
            host.await("idle link", service::isActive);
            assertFalse(host.printed.toString().contains("start control"));

            PermissionRequestActivity request = Robolectric.buildActivity(PermissionRequestActivity.class, ask).setup().get();
            ShadowActivity.PermissionsRequest asked = shadowOf(request).getLastRequestedPermission();
            assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, asked.requestedPermissions);
            // Granted in the shadow before the result is delivered, so the permission state and
            // the reported result agree.
            shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
            request.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
            // The request activity finishes itself once the result arrives.
            assertTrue(request.isFinishing());

            shadowOf(app).clearNextStartedActivities();
            host.notification(124).actions[0].actionIntent.send();
            host.awaitPrinted("service connected");
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            host.close();
        }
    }
}
