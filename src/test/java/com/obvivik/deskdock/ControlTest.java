/*
 * Drives the phone app's control features end to end under Robolectric. Each test starts the
 * DeskDock service against the Host peer and sends it text commands through host.server. It then
 * checks the result either in what the peer printed (host.printed, host.count, host.awaitPrinted)
 * or in Android state: the pointer overlay window, toasts, the clipboard, preferences, or an
 * EditText bound to the IME. Work runs on other threads and is posted to the main looper, so
 * checks go through host.await or pause rather than running right after a send. Tests that open
 * the IME keep it in the ime field so tearDown can destroy it.
 */
package com.obvivik.deskdock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import com.google.android.material.navigation.NavigationView;
import com.obvivik.deskdock.bindings.KeyBindings;
import com.obvivik.deskdock.free.R;
import com.obvivik.deskdock.helpers.DebugState;
import com.obvivik.deskdock.helpers.Logger;
import com.obvivik.deskdock.helpers.MetaState;
import com.obvivik.deskdock.ime.ImeService;
import com.obvivik.deskdock.input.KeyPacket;
import com.obvivik.deskdock.input.MouseButtonPacket;
import com.obvivik.deskdock.input.Packet;
import com.obvivik.deskdock.input.StringFlagPacket;
import com.obvivik.deskdock.preferences.AppPreferences;
import com.obvivik.deskdock.preferences.KeyCodes;
import com.obvivik.deskdock.transport.NestedPacket;
import com.obvivik.deskdock.transport.TcpTransporter;
import com.obvivik.deskdock.ui.MainActivity;
import com.obvivik.deskdock.ui.PointerImageView;
import com.obvivik.deskdock.ui.SettingsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** The control jobs from the connected app, with the desktop stand-in as the peer. */
@RunWith(RobolectricTestRunner.class)
public class ControlTest {
    /**
     * One Host per test, closed in tearDown so no connection carries over into the next test.
     */
    private final Host host = new Host();
    private ImeService ime;
    /**
     * Captured right after the edit dialog opens, because later dialog() calls return whatever
     * dialog is newest; choose reads its spinners.
     */
    private AlertDialog editDialog;

    @After
    public void tearDown() {
        // The host is closed first; the IME is destroyed only in tests that created it through
        // boundField.
        host.close();
        if (ime != null) {
            ime.onDestroy();
        }
    }

    /**
     * Starts the service with its enable extra against a peer prepared by host.ready().server(12).
     * It returns only once notification 124 carries the connected title, so every later send
     * reaches a live link.
     */
    private void connect() {
        host.ready().server(12);
        host.app.startService(new Intent(host.app, DeskDockService.class).putExtra(DeskDockService.ENABLE, true));
        host.startRequestedService();
        host.await("connected", () -> host.notification(124) != null && host.app.getString(R.string.status_connected)
                .equals(host.notification(124).extras.getString("android.title")));
    }

    /**
     * Fails with the command text as the message when the peer could not deliver it.
     */
    private void send(String command) {
        assertTrue(command, host.server.command(command));
    }

    /**
     * Scans the views held by Robolectric's window manager for the overlay MouseUiService added.
     * It needs MouseUiService.instance set, so it only works after that service has started.
     */
    private View pointer() {
        WindowManager windows = (WindowManager) MouseUiService.instance.getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (view instanceof PointerImageView) {
                return view;
            }
        }
        throw new AssertionError("no pointer window");
    }

    /**
     * The x and y in these params are the overlay's screen position, which the hot-spot checks
     * compare against.
     */
    private static WindowManager.LayoutParams params(View view) {
        return (WindowManager.LayoutParams) view.getLayoutParams();
    }

    /** Lets other threads work for a while, then runs what they posted to the main looper. */
    private static void pause(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Dimension resources are floats; truncating to int lets them be compared with integer window
     * positions.
     */
    private int offset(int dimen) {
        return (int) host.app.getResources().getDimension(dimen);
    }

    @Test
    public void moveShowsPointerAtHotSpot() {
        connect();
        View pointer = pointer();
        assertEquals(View.GONE, pointer.getVisibility());
        // The window is offset by the hot-spot dimensions, so for move 100 200 it must become
        // visible at 100 - offset_x, 200 - offset_y.
        send("move 100 200");
        host.await("pointer moved", () -> pointer.getVisibility() == View.VISIBLE
                && params(pointer).x == 100 - offset(R.dimen.pointer_point_offset_x)
                && params(pointer).y == 200 - offset(R.dimen.pointer_point_offset_y));
    }

    @Test
    public void pointerCallsBeforeItsWindowIsBuiltAreSkipped() {
        host.accessibility(); // the pointer window is posted to the main looper, not built yet
        // setPosition and setScale run while creation of the pointer window is still queued on the
        // main looper. After idling, the pointer must still be hidden, so these early calls
        // neither threw nor showed it.
        MouseUiService.instance.setPosition(100, 200);
        MouseUiService.instance.setScale(1.5f);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, pointer().getVisibility());
    }

    @Test
    public void buttonsScrollAndStateReachServiceOnce() {
        connect();
        // The repeated down 1 and up 1 check deduplication. The moves before, during and after the
        // press check which moves get injected.
        for (String command : new String[] {"move 10 10", "down 1", "down 1", "move 20 30", "up 1", "up 1", "move 40 50", "scroll 0 -120"}) {
            send(command);
        }
        // The scroll is sent last and is waited for before the counts below, which look at lines
        // for the earlier commands.
        host.awaitPrinted("inject region startX=0 startY=0 endX=0 endY=-120");
        // The button down carries the position of the preceding move 10 10, and the duplicate down
        // is not injected again.
        assertEquals(1, host.count("inject button 1 down x=10 y=10"));
        assertEquals(1, host.count("inject button 1 up x=20 y=30"));
        // Exactly one move is injected: the 20 30 move made while button 1 is held. Neither the
        // move before the press nor the one after release appears.
        assertEquals(1, host.count("inject move "));
        assertTrue(host.printed.toString().contains("inject move x=20 y=30"));

        View pointer = pointer();
        // state off and state on switch the pointer overlay between GONE and VISIBLE.
        send("state off");
        host.await("pointer hidden", () -> pointer.getVisibility() == View.GONE);
        send("state on");
        host.await("pointer shown", () -> pointer.getVisibility() == View.VISIBLE);
    }

    @Test
    public void keysWithoutCharacterGoToServiceAndTypingShowsHint() {
        connect();
        // Key 21 (DPAD_LEFT) has no character, so it is injected through the service with char
        // 0x0.
        send("key 21 none down");
        host.awaitPrinted("inject key code=21 down char=0x0");
        send("key 29 a down");
        // A key carrying a character (29 with 'a') is not injected; the upgrade keyboard hint
        // toast appears instead.
        host.await("hint", () -> host.app.getString(R.string.upgrade_keyboard_hint).equals(ShadowToast.getTextOfLatestToast()));
        send("key 30 b down");
        send("key 21 none up");
        host.awaitPrinted("inject key code=21 up");
        // The second typed key shows no second toast. Key 21 up, sent after it and waited for
        // above, marks that it was handled.
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(host.printed.toString().contains("code=29"));
        assertFalse(DebugState.isActive());
    }

    @Test
    public void defaultKeyMapSendsKeysForMouseButtonsAndCtrlShiftHHidesPointer() {
        connect();
        // Entries are original,replacement pairs ended by ';'. The sends below show that 10003
        // maps mouse button 3 to key 4, 11003 maps button 1003 to key 82, and 117 maps key 117 to
        // key 113.
        assertEquals("10003,4;10002,3;11002,187;11003,82;117,113;",
                new AppPreferences(host.app).getString(R.string.pref_key_eventmap));
        for (String command : new String[] {"move 5 5", "down 3", "up 3", "down 1003", "key 117 none down", "key 117 none up"}) {
            send(command);
        }
        host.awaitPrinted("inject key code=113 up");
        // Keeps only the inject lines, in printed order, so the assertion can check their
        // sequence.
        String injected = host.printed.toString().lines().filter(line -> line.startsWith("inject "))
                .collect(java.util.stream.Collectors.joining("\n"));
        // Button 3 down and up become key 4 down and up, down 1003 becomes key 82 down, and key
        // 117 down becomes key 113 down, in that order.
        assertTrue(injected, injected.contains("inject key code=4 down char=0x0\ninject key code=4 up char=0x0\n"
                + "inject key code=82 down char=0x0\ninject key code=113 down"));
        // Mapped buttons are sent only as keys, so no button inject line appears.
        assertFalse(host.printed.toString().contains("inject button"));

        View pointer = pointer();
        host.await("pointer shown", () -> pointer.getVisibility() == View.VISIBLE);
        // Ctrl (113), Shift (59) and H (36) held down together hide the pointer.
        for (String command : new String[] {"key 113 none down", "key 59 none down", "key 36 H down", "key 36 H up"}) {
            send(command);
        }
        host.await("pointer hidden", () -> pointer.getVisibility() == View.GONE);
        // The H key up that follows the shortcut is not injected.
        assertEquals(0, host.count("inject key code=36 up"));
    }

    @Test
    public void clipboardIsSharedBothWaysWithoutEchoOnlyWhileOn() {
        connect();
        ClipboardManager clipboard = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
        // A clip change on the phone is sent to the peer, non-ASCII text included.
        clipboard.setPrimaryClip(ClipData.newPlainText("label", "from phone \u00fc"));
        host.awaitPrinted("clipboard from phone \u00fc");
        // A clip command from the peer replaces the phone's primary clip.
        send("clip from desktop \u00e9");
        host.await("desktop text", () -> clipboard.getPrimaryClip().getItemAt(0).getText().toString().equals("from desktop \u00e9"));

        new AppPreferences(host.app).setBoolean(R.string.pref_key_clipboard_sharing, false);
        clipboard.setPrimaryClip(ClipData.newPlainText("label", "kept on phone"));
        send("clip not taken");
        // Key 21 follows the clip command as a marker; once its inject line appears, the clip
        // command has been processed.
        send("key 21 none down");
        host.awaitPrinted("inject key code=21 down");
        assertEquals("kept on phone", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Only the first phone clip was ever sent. The desktop text placed on the phone was not
        // echoed back, and the clip made while sharing was off was not sent.
        assertEquals(1, host.count("clipboard "));
    }

    /**
     * Opens MainActivity from the package's launch intent and picks the settings entry in its
     * navigation drawer. It waits until SettingsFragment sits in the container before returning
     * it.
     */
    private SettingsFragment settings() {
        Intent launch = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        host.await("settings", () -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SettingsFragment);
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private Preference preference(SettingsFragment settings, int key) {
        return settings.findPreference(host.app.getString(key));
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void press(int button) {
        dialog().getButton(button).performClick();
        // Idling runs whatever the button's handler posted, so preferences and follow-up dialogs
        // are in place before the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens a seek-bar preference dialog, sets its progress and confirms it.
     */
    private void slide(SettingsFragment settings, int key, int progress) {
        preference(settings, key).performClick();
        ((SeekBar) dialog().findViewById(R.id.seekbar)).setProgress(progress);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void settingsRescalePointerSendConfigAndSwitchLogging() {
        connect();
        SettingsFragment settings = settings();
        preference(settings, R.string.pref_key_pointer_size).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The preview image must be centred: its horizontal translation equals half of the view
        // width minus the scaled drawable width.
        ImageView preview = dialog().findViewById(R.id.preview);
        float[] matrix = new float[9];
        preview.getImageMatrix().getValues(matrix);
        assertTrue(preview.getWidth() > 0);
        assertEquals((preview.getWidth() - preview.getDrawable().getIntrinsicWidth() * matrix[Matrix.MSCALE_X]) / 2,
                matrix[Matrix.MTRANS_X], 0.5f); // centred in the laid-out view
        ((SeekBar) dialog().findViewById(R.id.seekbar)).setProgress(100);
        press(AlertDialog.BUTTON_POSITIVE);
        // Progress 100 is stored as pointer size 150, which the hot-spot check below treats as
        // scale 1.5.
        assertEquals(150, new AppPreferences(host.app).getInt(R.string.pref_key_pointer_size));
        View pointer = pointer();
        send("move 100 200");
        // At scale 1.5 the hot-spot offset scales too: x is 100 - offset_x * 1.5, cast to int
        // after offset() has already truncated offset_x.
        host.await("scaled hot spot", () -> params(pointer).x == (int) (100 - offset(R.dimen.pointer_point_offset_x) * 1.5f));

        // Progress 40 on the speed preference reaches the peer as speed=40.
        slide(settings, R.string.pref_key_pointer_speed, 40);
        host.awaitPrinted("speed=40");
        // A configuration-changed broadcast makes the service send its config again, giving the
        // third config line counted.
        host.app.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        host.await("config again", () -> host.count("config width=") == 3);

        // The first click turns logging on and creates the log file. The second turns it off,
        // after which logObject writes nothing and the file keeps its length.
        preference(settings, R.string.pref_key_logging).performClick();
        host.await("log file", () -> Logger.getLogFile().exists());
        preference(settings, R.string.pref_key_logging).performClick();
        long length = Logger.getLogFile().length();
        Logger.logObject(this, "not written");
        assertEquals(length, Logger.getLogFile().length());

        String id = new AppPreferences(host.app).getString(R.string.pref_key_device_id);
        // The device id summary ends with the stored id after a space.
        assertTrue(preference(settings, R.string.pref_key_device_id).getSummary().toString().endsWith(" " + id));
    }

    /**
     * Spinner positions follow KeyCodes.getKeyCodes(), so the wanted code is turned into its index
     * in that list.
     */
    private void choose(int spinner, int code) {
        ((Spinner) editDialog.findViewById(spinner)).setSelection(KeyCodes.getKeyCodes().indexOf(code));
    }

    /**
     * Dispatches a button-down packet at 0,0 with no modifiers. A null result means no mapping and
     * gives -1; otherwise the result is the first packet's key code.
     */
    private int mapped(int button) {
        List<Packet> out = KeyBindings.dispatch(new MouseButtonPacket(button, true, 0, 0), new MetaState());
        return out == null ? -1 : ((KeyPacket) out.get(0)).getKeyCode();
    }

    @Test
    public void keyMapDialogAddsEditsAndRemovesMapping() {
        // No server is started: editing the key map needs only the app and its preferences.
        host.ready();
        SettingsFragment settings = settings();
        preference(settings, R.string.pref_key_eventmap).performClick();
        // Confirming the first dialog opens the edit dialog for a new mapping.
        press(AlertDialog.BUTTON_POSITIVE);
        editDialog = dialog();
        choose(R.id.original_spinner, 10005);
        choose(R.id.replacement_spinner, KeyEvent.KEYCODE_BACK);
        press(AlertDialog.BUTTON_POSITIVE);
        AppPreferences prefs = new AppPreferences(host.app);
        // The single new pair replaces the stored defaults, and 10005 then makes button 5 dispatch
        // KEYCODE_BACK.
        assertEquals("10005,4;", prefs.getString(R.string.pref_key_eventmap));
        assertEquals(KeyEvent.KEYCODE_BACK, mapped(5));

        ListView list = dialog().findViewById(R.id.mapping);
        // Clicking the first row edits that mapping in place. After saving, button 5 is unmapped
        // and button 1006 maps to HOME.
        list.performItemClick(null, 0, 0);
        editDialog = dialog();
        choose(R.id.original_spinner, 11006);
        choose(R.id.replacement_spinner, KeyEvent.KEYCODE_HOME);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("11006,3;", prefs.getString(R.string.pref_key_eventmap));
        assertEquals(-1, mapped(5));
        assertEquals(KeyEvent.KEYCODE_HOME, mapped(1006));

        list.performItemClick(null, 0, 0);
        // Reopening the row and pressing the negative button removes the mapping, leaving an empty
        // string.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("", prefs.getString(R.string.pref_key_eventmap));
        assertEquals(-1, mapped(1006));
    }

    /**
     * Creates the IME service and starts input on a new EditText's input connection, so text the
     * IME commits lands in the returned field.
     */
    private EditText boundField() {
        ime = Robolectric.buildService(ImeService.class).create().get();
        EditText field = new EditText(host.app);
        ((InputMethod) ime.onCreateInputMethodInterface()).startInput(field.onCreateInputConnection(new EditorInfo()), new EditorInfo());
        return field;
    }

    @Test
    public void imeAnswersHandshakeAndCommitsComposedText() throws Exception {
        EditText field = boundField();
        connect();
        // Waits for the IME handshake acknowledgement among the broadcasts the app has sent.
        host.await("ack", () -> {
            try {
                return shadowOf(host.app).getBroadcastIntents().stream()
                        .anyMatch(intent -> "ACTION_IME_HANDSHAKE_ACK".equals(intent.getAction()));
            } catch (java.util.ConcurrentModificationException e) {
                return false; // the connector's thread is broadcasting right now
            }
        });
        // The connector retries its connect every 100 ms; text sent before its link is up is dropped.
        for (int i = 0; i < 20 && field.getText().length() == 0; i++) {
            send("compose h\u00e9llo w\u00f6rld");
            // Pausing after each send lets the connector thread deliver it and the main looper
            // apply the commit before the length check.
            pause(300);
        }
        assertEquals("h\u00e9llo w\u00f6rld", field.getText().toString());
        // The character key does not change the field after the composed text, while key 21
        // without a character is still injected through the service.
        send("key 29 a down");
        send("key 21 none down");
        host.awaitPrinted("inject key code=21 down");
        pause(100);
        assertEquals("h\u00e9llo w\u00f6rld", field.getText().toString());
        // The IME provides no keyboard view of its own.
        assertNull(ime.onCreateInputView());
    }

    @Test
    public void imeCommitsPressedCharactersAndComposedText() {
        EditText field = boundField();
        // Sends the acknowledgement directly, with a port and a receiver permission, instead of
        // using the service's handshake; the IME is then expected to listen on that port.
        host.app.sendBroadcast(new Intent("ACTION_IME_HANDSHAKE_ACK").putExtra("EXTRA_IME_HANDSHAKE_PORT", 12454),
                "com.example.deskdock.imeconnect");
        TcpTransporter link = new TcpTransporter(12454);
        try {
            // connect is retried through host.await until the IME's listener accepts.
            host.await("ime listening", () -> link.connect(false, false));
            // 'a' down commits "a" and its up adds nothing, key 21 has no character, and the
            // string packet appends "bc", so the field ends as "abc".
            for (Packet packet : new Packet[] {new KeyPacket(29, 'a', true), new KeyPacket(29, 'a', false),
                    new KeyPacket(21, (char) 0, true), new StringFlagPacket("bc", false)}) {
                assertTrue(link.sendBytes(new NestedPacket(packet).toBytes()));
            }
            host.await("committed", () -> field.getText().toString().equals("abc"));
        } finally {
            // Closing in finally frees the port even when a wait fails.
            link.close();
        }
    }
}
