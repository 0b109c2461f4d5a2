/*
 * Tests the file jobs between phone and peer: sharing from other apps through ShareActivity,
 * serving requested items in chunks with a progress notification, refusing requests without a
 * usable grant, and the drag overlay shown when the peer drops a file. Shared items are either
 * real files in the app's files directory or entries of the Items provider registered under
 * AUTHORITY. Each test first runs control(), so the service is connected and the device id that
 * prefixes every shared source is known. Results are read from printed peer lines, notifications,
 * toasts, window manager views and the received copy under target/received.
 */
package com.obvivik.deskdock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.obvivik.deskdock.free.R;
import com.obvivik.deskdock.helpers.DebugState;
import com.obvivik.deskdock.manager.CommunicationManager;
import com.obvivik.deskdock.preferences.AppPreferences;
import com.obvivik.deskdock.ui.ShareActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class FileJobsTest {
    private static final String AUTHORITY = "com.example.deskdock.test.items";
    private final Host host = new Host();
    private String id;

    /** A content provider with named items: OpenableColumns rows, and openFile for present items. */
    public static class Items extends ContentProvider {
        /**
         * Static, so the provider instance Robolectric creates and the tests share the same
         * contents; setUp clears it before each test.
         */
        static final Map<String, byte[]> items = new ConcurrentHashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            byte[] data = items.get(uri.getLastPathSegment());
            if (data != null) {
                cursor.addRow(new Object[] {uri.getLastPathSegment(), data.length});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every item reports image/png, the mime the share entries show for provider items.
            return "image/png";
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            if (uri.getLastPathSegment().startsWith("broken")) {
                throw new FileNotFoundException(uri.toString());
            }
            try {
                File file = File.createTempFile("item", null);
                file.deleteOnExit();
                Files.write(file.toPath(), items.get(uri.getLastPathSegment()));
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (java.io.IOException e) {
                throw new FileNotFoundException(e.toString());
            }
        }

        /**
         * insert, delete and update are not exercised and do nothing.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        // Entries left by a previous test are removed before the provider is registered again.
        Items.items.clear();
        Robolectric.buildContentProvider(Items.class).create(AUTHORITY);
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Same start-up as ControlTest.connect, but it waits for the peer's service connected line and
     * then records the device id used in source and failure lines.
     */
    private void control() {
        host.ready().server(12);
        host.app.startService(new Intent(host.app, DeskDockService.class).putExtra(DeskDockService.ENABLE, true));
        host.startRequestedService();
        host.awaitPrinted("service connected");
        id = host.server.getDeviceId();
    }

    /**
     * Seeding Random with the size makes content deterministic: the same size always yields the
     * same bytes.
     */
    private static byte[] bytes(int size) {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        return data;
    }

    private Uri item(String name, int size) {
        Items.items.put(name, bytes(size));
        return Uri.parse("content://" + AUTHORITY + "/" + name);
    }

    /**
     * Deletes any copy of the same name under target/received, so a later byte comparison reads
     * only this run's transfer.
     */
    private File file(String name, int size) throws Exception {
        File file = new File(host.app.getFilesDir(), name);
        Files.write(file.toPath(), bytes(size));
        new File("target/received", name).delete();
        return file;
    }

    /** What this process holds open, read from Linux's /proc. */
    private static List<String> openFiles() {
        // Reads the targets of /proc/self/fd, which exists only on Linux; a descriptor closed
        // between listing and reading is skipped.
        List<String> paths = new ArrayList<>();
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                paths.add(Files.readSymbolicLink(fd.toPath()).toString());
            } catch (java.io.IOException ignored) {
                // closed meanwhile
            }
        }
        return paths;
    }

    /**
     * One uri uses ACTION_SEND with a single stream extra; several use ACTION_SEND_MULTIPLE with a
     * list. The activity must finish straight away.
     */
    private ShareActivity share(Uri... uris) {
        Intent send = uris.length == 1
                ? new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris[0])
                : new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                        new ArrayList<>(Arrays.asList(uris)));
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, send.setType("*/*")).create().get();
        assertTrue(activity.isFinishing());
        return activity;
    }

    /**
     * True when ShareActivity resolves for an image send, that is, when it is offered as a share
     * target.
     */
    private boolean shareTarget() {
        return host.app.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_SEND).setType("image/png"), 0)
                .stream().anyMatch(r -> r.activityInfo.name.equals(ShareActivity.class.getName()));
    }

    @Test
    public void shareSendsEntriesAndGrantsEachItem() throws Exception {
        // The target is offered only while control is on: absent before control(), present after
        // it, and absent again after disable.
        assertFalse(shareTarget());
        control();
        assertTrue(shareTarget());
        File file = file("notes.bin", 3000);
        Uri photo = item("photo.png", 700);
        share(Uri.fromFile(file), photo);
        host.awaitPrinted("shared 2 entries");
        // A file entry is sourced as id/absolute path with application/octet-stream; a provider
        // entry is id/uri with the provider's mime, name and size.
        assertTrue(host.printed.toString().contains("entry source=" + id + "/" + file.getAbsolutePath()
                + " mime=application/octet-stream name=notes.bin size=3000\n"));
        assertTrue(host.printed.toString().contains("entry source=" + id + "/" + photo
                + " mime=image/png name=photo.png size=700\n"));

        host.server.command("request " + file.getAbsolutePath());
        host.server.command("request " + photo);
        host.awaitPrinted("notes.bin complete 3000 bytes");
        host.awaitPrinted("photo.png complete 700 bytes");
        // Once the request has completed, the shared file must no longer appear among the
        // process's open descriptors.
        host.await("shared file closed", () -> !openFiles().contains(file.getAbsolutePath()));

        host.service.disable();
        assertFalse(shareTarget());
        // Clearing the manager's static instance makes the next share behave as if control never
        // ran; it must send nothing, leaving one shared line.
        Field instance = CommunicationManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null); // as in a process where control never ran
        share(Uri.fromFile(file));
        Thread.sleep(300);
        assertEquals(1, host.count("shared "));
    }

    @Test
    public void requestStreamsGrantedItemInChunksWithProgress() throws Exception {
        control();
        Uri earlier = item("earlier.bin", 500);
        Uri live = item("live.bin", 3000);
        byte[] data = Items.items.get("live.bin");
        new File("target/received/live.bin").delete();
        PipedOutputStream writer = new PipedOutputStream();
        // The 4096-byte pipe buffer holds all 3000 bytes, so the test's writes never block on the
        // app's reads.
        PipedInputStream stream = new PipedInputStream(writer, 4096);
        // Robolectric's content resolver hands this pipe to whoever opens live, so the test
        // decides when its data becomes readable.
        shadowOf(host.app.getContentResolver()).registerInputStream(live, stream);
        // earlier is shared and fully sent first, to show that a finished transfer is not counted
        // in the next transfer's progress.
        share(earlier);
        host.await("first shared", () -> host.count("shared 1 entries") == 1);
        share(live);
        host.await("both shared", () -> host.count("shared 1 entries") == 2);
        host.server.command("request " + earlier);
        host.awaitPrinted("earlier.bin complete 500 bytes");
        Thread.sleep(800); // the notification is updated at most every 500 ms

        host.server.command("request " + live);
        // Only half is written, so the app waits for the rest and the progress notification has
        // time to appear.
        writer.write(data, 0, 1500);
        host.await("progress notification", () -> host.notification(1011) != null);
        Notification progress = host.notification(1011);
        assertEquals(host.app.getString(R.string.data_transfer_title), progress.extras.getString(Notification.EXTRA_TITLE));
        // One 1024-byte chunk of 3000 gives 1024 * 100 / 3000 = 34 in integer division.
        assertEquals(1024 * 100 / 3000, progress.extras.getInt(Notification.EXTRA_PROGRESS)); // the finished one not counted
        writer.write(data, 1500, 1500);
        writer.close();
        host.awaitPrinted("live.bin complete 3000 bytes");
        // read() never returns below -1, so this wait ends only when reading throws, which happens
        // once the app has closed its end of the pipe.
        host.await("stream closed", () -> {
            try {
                return stream.read() < -1;
            } catch (java.io.IOException closed) {
                return true;
            }
        });
        host.await("notification removed", () -> host.notification(1011) == null);
        assertArrayEquals(data, Files.readAllBytes(new File("target/received/live.bin").toPath()));

        // Each chunk line yields its size and the first letters of its first and last flags.
        Matcher chunk = Pattern.compile("chunk \\S+live.bin (\\d+) bytes first=(\\w)\\w+ last=(\\w)").matcher(host.printed.toString());
        StringBuilder flags = new StringBuilder();
        while (chunk.find()) {
            assertTrue(Integer.parseInt(chunk.group(1)) <= 1024);
            flags.append(chunk.group(2)).append(chunk.group(3)).append(' ');
        }
        // Every chunk is at most 1024 bytes, and the flags read tf for the first chunk, ff for any
        // middle chunks and ft for the last.
        assertTrue(flags.toString(), flags.toString().matches("tf (ff )*ft "));

        int chunks = host.count("chunk ");
        // A second request for an already served item must produce no further chunks.
        host.server.command("request " + earlier); // the grant was for one request
        Thread.sleep(500);
        assertEquals(chunks, host.count("chunk "));
    }

    @Test
    public void requestsWithoutUsableGrantSendNothing() throws Exception {
        control();
        // Four cases: a file never shared, a shared file deleted before its request, a provider
        // item removed before its request, and a provider item whose open fails.
        File unshared = file("unshared.bin", 10);
        File gone = file("gone.bin", 10);
        Uri vanished = item("vanished.png", 10);
        Uri broken = item("broken.png", 10);
        share(Uri.fromFile(gone), vanished, broken);
        host.awaitPrinted("shared 3 entries");

        host.server.command("request " + unshared.getAbsolutePath());
        gone.delete();
        host.server.command("request " + gone.getAbsolutePath());
        Items.items.remove("vanished.png"); // no size any more: the task ends silently
        host.server.command("request " + vanished);
        host.server.command("request " + broken);
        // Only the item whose open fails prints a supply failure, with the device id in from, name
        // and host.
        host.awaitPrinted("supply failed from=" + id + " name=" + id + " host=" + id + "/" + broken);
        Thread.sleep(300);
        assertEquals(0, host.count("chunk "));
        assertEquals(1, host.count("supply failed"));
    }

    /**
     * Matches the exact ImageView class, not subclasses, to pick the drag overlay out of the
     * overlay windows; null when none is shown.
     */
    private ImageView dragShadow() {
        WindowManager windows = (WindowManager) host.app.getSystemService(android.content.Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (view.getClass() == ImageView.class) {
                return (ImageView) view;
            }
        }
        return null;
    }

    @Test
    public void dropShowsOverlayAndReleaseShowsUpgradeHint() throws Exception {
        control();
        File folder = Files.createTempDirectory("drops").toFile();
        // A new empty directory is set as the drop target, so the check that it stays empty shows
        // nothing was received.
        new AppPreferences(host.app).setString(R.string.pref_key_drop_transfer_directory, folder.getPath());
        File dropped = file("dropped.txt", 50);
        host.server.command("move 100 200");
        host.server.command("drop " + dropped.getAbsolutePath());
        host.await("drag overlay", () -> dragShadow() != null);
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) dragShadow().getLayoutParams();
        // The overlay is placed so that its bottom-right corner is at the pointer position
        // 100,200.
        host.await("drag overlay at pointer", () -> at.x + dragShadow().getWidth() == 100);
        assertEquals(200, at.y + dragShadow().getHeight());

        // Releasing the button ends the drag with the upgrade hint instead of a transfer: no
        // received file, no handler line and no notification 1010.
        host.server.command("up 1");
        String hint = host.app.getString(R.string.upgrade_drop_hint);
        host.await("drop hint", () -> ShadowToast.showedToast(hint));
        host.await("overlay gone", () -> dragShadow() == null);
        assertFalse(DebugState.isActive());
        assertEquals(0, folder.list().length);
        assertFalse(host.printed.toString().contains("handler "));
        assertNull(host.notification(1010));
    }

    @Test
    public void escapeOrStateOffDropsPendingList() throws Exception {
        control();
        File dropped = file("pending.txt", 5);
        String hint = host.app.getString(R.string.upgrade_drop_hint);
        // Escape (key 111 with 0x1b) and state off each cancel the pending drop, so the later up 1
        // shows no hint.
        for (String release : new String[] {"key 111 0x1b down", "state off"}) {
            host.server.command("drop " + dropped.getAbsolutePath());
            host.await("drag overlay", () -> dragShadow() != null);
            host.server.command(release);
            host.await("overlay gone", () -> dragShadow() == null);
            // With nothing pending, the following down and up are injected as plain clicks, so the
            // button is handled normally again.
            host.server.command("up 1");
            host.server.command("down 1");
            host.awaitPrinted("inject button 1 down");
            host.server.command("up 1");
            host.awaitPrinted("inject button 1 up");
            assertFalse(ShadowToast.showedToast(hint));
            // Clearing the printed lines stops the second round's waits from matching lines left
            // by the first.
            host.printed.reset();
        }
    }
}
