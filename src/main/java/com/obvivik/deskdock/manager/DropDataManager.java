/*
 * Receives files dropped onto this device from a remote device and writes them into the configured
 * drop folder. handleDrop applies the licence gate, then either opens a lone direct URL or queues
 * the entries. startPendingDrops runs one Transfer at a time and registers a CommunicationManager
 * handler that passes each incoming chunk to that transfer. The Transfer listener updates byte
 * counts for the throttled progress notification and, when a transfer ends, starts the next queued
 * item. After the last successful item it shows a toast for several files, launches an APK, or
 * posts a notification that opens the single file.
 */
package com.obvivik.deskdock.manager;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import com.obvivik.deskdock.drop.DocumentTransfer;
import com.obvivik.deskdock.drop.FileEntry;
import com.obvivik.deskdock.drop.FileEntryList;
import com.obvivik.deskdock.drop.FileTransfer;
import com.obvivik.deskdock.drop.Transfer;
import com.obvivik.deskdock.free.R;
import com.obvivik.deskdock.helpers.AppInfo;
import com.obvivik.deskdock.helpers.DebugState;
import com.obvivik.deskdock.helpers.DeviceUtils;
import com.obvivik.deskdock.helpers.Logger;
import com.obvivik.deskdock.helpers.StorageUtils;
import com.obvivik.deskdock.preferences.AppPreferences;
import com.obvivik.deskdock.transport.InfoPacket;
import com.obvivik.deskdock.ui.PermissionRequestActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class DropDataManager {
	private Context context;
	private static DropDataManager instance;
	/**
	 * Ids for finished-file notifications. They are pre-incremented, so the first is 2347, and
	 * each one is separate from the progress notification 1010.
	 */
	private int nextNotificationId = 2346;
	private NotificationCompat.Builder notificationBuilder;
	private AppPreferences preferences;
	/**
	 * Number of entries in the last accepted drop request. When the queue empties, it decides
	 * between the several-files toast and the single-file handling.
	 */
	private int fileCount = 0;
	/**
	 * Entries waiting to start, in drop order.
	 */
	private Queue<FileEntry> pendingQueue = new LinkedList<>();
	/**
	 * Running transfers keyed by entry source. The same key names the packet handler and is
	 * compared with file ids in onSupplyFailed.
	 */
	private Map<String, Transfer> activeDrops = new HashMap<>();
	/**
	 * Latest byte count reported by each running transfer, keyed by entry source.
	 */
	private Map<String, Long> transferredBytes = new HashMap<>();
	private long lastProgressTime = 0;

	/**
	 * Matches are collected first and reported afterwards. onError removes entries from
	 * activeDrops, and changing a HashMap while iterating its key set would throw
	 * ConcurrentModificationException. Each match is passed through the normal error path with
	 * code -5.
	 */
	public void onSupplyFailed(InfoPacket error)
	{
		Logger.logObject(this, error.getName()+" reported failure to supply "+error.getFileId());

		// find ids for incoming packets matching this error
		List<Transfer> transferByError = new ArrayList<>();
		for(String id : activeDrops.keySet())
		{
			if(id.equals(error.getFileId()))
				transferByError.add(activeDrops.get(id));
		}

		// report an error for each matching transfer
		for(Transfer t : transferByError)
			transferListener.onError(t, -5);
	}

	public DropDataManager(Context context)
	{
		this.context = context;
		preferences = new AppPreferences(this.context);
	}

	private Transfer.TransferListener transferListener = new Transfer.TransferListener() {
		@Override
		public void onStart(Transfer t) {
		}

		@Override
		public void onError(Transfer t, int error) {
			// An error ends the transfer the same way a completion does, but with success false,
			// so no finished message appears; the next queued item still starts.
			showErrorMessage(error);
			onDropFinished(t, false);
		}

		@Override
		public void onProgress(Transfer t, long currentBytes) {
			// Stores the reported value instead of adding to it, so currentBytes is the transfer's
			// total so far.
			transferredBytes.put(t.getEntry().getSource(), currentBytes);
			updateProgress();
		}

		@Override
		public void onComplete(Transfer t) {
			onDropFinished(t, true);
		}
	};

	/**
	 * The total covers queued and running items only, because finished ones leave both
	 * collections. E.g. one queued 4000-byte file and one running 1000-byte file with 500 bytes
	 * written give 500/5000 = 0.1, shown as 10%.
	 */
	private void updateProgress()
	{
		// update all transfers
		long bytesTotal = 0, bytesAcc = 0;
		for(FileEntry entry : pendingQueue) {
			bytesTotal += entry.getSize();
		}
		for(Transfer t : activeDrops.values()) {
			bytesTotal += t.getEntry().getSize();
		}
		for(long p : transferredBytes.values()) {
			bytesAcc += p;
		}
		float progress = (float)bytesAcc/bytesTotal;

		// only update the notification at 500ms intervals, except when all is copied
		if(activeDrops.size()==0 || System.currentTimeMillis() - lastProgressTime>500) {
			updateNotification(progress);
			lastProgressTime = System.currentTimeMillis();
		}
	}

	/**
	 * Chunks for an id with no running transfer are discarded. closeStream carries the packet's
	 * last flag.
	 */
	private void writeChunk(String id, byte[] data, boolean closeStream)
	{
		Transfer activeDrop = activeDrops.get(id);

		if(activeDrop != null) {
			activeDrop.write(data, closeStream);
		}
	}

	/**
	 * Works like the notification on the supply side but uses id 1010, and the count includes
	 * queued items; e.g. 1 running and 3 queued shows 4 files.
	 */
	private void updateNotification(float progress)
	{
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

		if(activeDrops.size()>0)
		{
			int count = pendingQueue.size()+activeDrops.size();
			String itemsString = context.getResources().getQuantityString(R.plurals.files_plural, count, count);
			String text = String.format(context.getString(R.string.data_transfer_text), itemsString);
			if(notificationBuilder == null)
			{
				DataSupplyManager.createNotificationChannel(context);
				notificationBuilder = new NotificationCompat.Builder(context, "deskdock_transfers")
						.setSmallIcon(R.drawable.notification_icon);
				notificationBuilder.setOngoing(true);
			}
			notificationBuilder.setContentTitle(context.getString(R.string.data_transfer_title))
					.setContentText(text);

			notificationBuilder.setProgress(100, (int)(progress*100), false);
			notificationBuilder.setOngoing(true);

			notificationManager.notify(1010, notificationBuilder.build());
		}
		else
		{
			notificationManager.cancel(1010);
		}
	}

	/**
	 * Uses only the first entry's name, and ignores it unless DeviceUtils treats it as a simple
	 * URL.
	 */
	private void handleDirectDrop(FileEntryList entries)
	{
		String source = entries.getEntries().get(0).getName();
		if(DeviceUtils.isSimpleUrl(source)) {
			DeviceUtils.openUrl(context, source);
		}
	}

	/**
	 * Auto-cancelling notification. Each call posts under a new id, so earlier finished
	 * notifications stay visible.
	 */
	private void showFinishedNotification(String title, String text, PendingIntent intent)
	{
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

		DataSupplyManager.createNotificationChannel(context);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "deskdock_transfers")
				.setSmallIcon(R.drawable.notification_icon);
		builder.setContentTitle(title)
				.setContentText(text)
				.setAutoCancel(true);

		if(intent != null)
			builder.setContentIntent(intent);

		notificationManager.notify(++nextNotificationId, builder.build());
	}

	private boolean isDropDirectoryWritable()
	{
		boolean storageWritable = false;

		String dir = preferences.getString(R.string.pref_key_drop_transfer_directory);

		// A relative path here holds a document tree URI; if the tree cannot be opened or written,
		// the folder counts as not writable.
		if (StorageUtils.isRelativePath(dir)) {
			//Test whether permission to write to the directory is (still) granted
			try {
				storageWritable = DocumentFile.fromTreeUri(context, Uri.parse(dir)).canWrite();
			} catch (Exception e) {
				storageWritable = false;
			}
		} else {
			storageWritable = (new File(dir)).canWrite();
		}

		return storageWritable;
	}

	private void startDropRequest(FileEntryList entries)
	{
	    // On API 30 and up, an unwritable folder only produces a toast and nothing is queued.
	    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R && !isDropDirectoryWritable()) {
	        new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, R.string.drop_transfer_error_configure, Toast.LENGTH_LONG).show();
                }
            });
        }
		// request write permission for old versions of Android as needed; from API 30 on the check
		// above has tested the folder
		else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M && Build.VERSION.SDK_INT<Build.VERSION_CODES.R &&
				ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
						PackageManager.PERMISSION_GRANTED) {
			// The entries of this request are not queued, so after granting the permission the
			// user must drop again.
			PermissionRequestActivity.request(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			return;
		}
		else
		{
			if(CommunicationManager.getInstance() != null)
			{
				for(FileEntry item : entries.getEntries())
				{
					pendingQueue.add(item);
				}
				startPendingDrops();
			}

			fileCount = entries.getEntries().size();
		}
	}

	private void startPendingDrops()
	{
		if(CommunicationManager.getInstance() != null)
		{
			// Keeps at most one transfer running. If startItem fails, activeDrops stays empty and
			// the loop moves on to the next queued entry.
			while(activeDrops.size()<1 && pendingQueue.peek() != null) {
				startItem(pendingQueue.poll());
			}
		}
	}

	private void startItem(FileEntry item)
	{
		String dstPath = preferences.getString(R.string.pref_key_drop_transfer_directory);

		Transfer transfer = null;

		// A relative path in the preference holds a document tree URI and needs DocumentTransfer;
		// anything else is a plain file path.
		if(StorageUtils.isRelativePath(dstPath)) {
			transfer = new DocumentTransfer(context);
		}
		else {
			transfer = new FileTransfer();
		}

		transfer.setListener(transferListener);

		// A transfer that fails to start is never added or given a packet handler, so nothing is
		// routed to it.
		if(!transfer.start(dstPath, item)) {
			return;
		}

		// The map entry must exist before chunks arrive, because writeChunk discards data for ids
		// it does not know.
		activeDrops.put(item.getSource(), transfer);

        // register packet handler for incoming files
		CommunicationManager.getInstance().registerHandler(item.getSource(), new CommunicationManager.PacketHandler() {
				public void onPacket(String name, String id, byte[] data, boolean first, boolean last) {
					// Writes by the packet's id, not by this item, so chunks reach a transfer only
					// when that id equals the source key used above. The last flag closes the
					// output stream.
					writeChunk(id, data, last);
				}
			}
        );
	}

	public static DropDataManager getInstance()
	{
		if(instance==null)
		{
			Logger.logClass(DropDataManager.class, "DropDataManager not initialized yet");
		}
		return instance;
	}

	private void onDropFinished(Transfer transfer, boolean success)
	{
		// The finished item is removed and the next one started before updateProgress, so the
		// totals cover only the remaining work. Afterwards activeDrops is empty only when the
		// queue has run out, so the messages below appear after the last item only.
		activeDrops.remove(transfer.getEntry().getSource());
		transferredBytes.remove(transfer.getEntry().getSource());
		startPendingDrops();

		updateProgress();

		if(success && activeDrops.size()==0) {
			// For more than one file, a toast names the folder. For a single file, an APK (any
			// name ending in apk, in any case) is opened at once, and any other file gets a
			// notification that opens it.
			if(fileCount > 1) {
				String finishedText = context.getString(R.string.drop_transfer_finished_text);
				String text = String.format(finishedText, transfer.getLocation());
				String title = context.getString(R.string.drop_transfer_finished_title);
				String fullText = title + "\n" + text;
				showToast(fullText);
			}
			else {
				String fileName = transfer.getName();
				boolean isApp = fileName.toLowerCase().endsWith("apk");

				if(isApp) {
					Intent installIntent;
					if(StorageUtils.isRelativePath(transfer.getLocation())) {
						installIntent = StorageUtils.createOpenUriIntent(context,
								Uri.parse(transfer.getLocation()));
					}
					else {
						installIntent = StorageUtils.createOpenFileIntent(context,
								new File(transfer.getLocation()));
					}
					if(installIntent != null) {
						// Starting an activity from a context that is not an Activity requires
						// FLAG_ACTIVITY_NEW_TASK.
						installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(installIntent);
					}
				}
				else {
					String text = String.format(context.getString(R.string.drop_transfer_finished_single_text), fileName);

					Intent openIntent = StorageUtils.isRelativePath(transfer.getLocation())
							? StorageUtils.createOpenUriIntent(context, Uri.parse(transfer.getLocation()))
							: StorageUtils.createOpenFileIntent(context, new File(transfer.getLocation()));

					// Without an intent to open the file, the notification opens nothing.
					PendingIntent openPending = openIntent == null ? null : PendingIntent.getActivity(context, 0,
							openIntent, PendingIntent.FLAG_IMMUTABLE);

					showFinishedNotification(context.getString(R.string.drop_transfer_finished_title), text, openPending);
				}
			}
		}
	}

    public static void initialize(Context context)
    {
        instance = new DropDataManager(context);
    }

    public void handleDrop(FileEntryList entries)
	{
		// Drops are handled only when the pro app is installed and DebugState is active. Otherwise
		// a hint is shown on the main thread: the upgrade hint, or the unlicensed hint when the
		// pro app is installed.
		if(AppInfo.isProInstalled(context) && DebugState.isActive())
		{
			// A single entry whose source is DIRECT carries a URL in its name instead of file
			// data.
			if(entries.getEntries().size() == 1 && entries.getEntries().get(0).getSource().equals("DIRECT"))
				handleDirectDrop(entries);
			else
				startDropRequest(entries);
		}
		else
		{
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    int resId = R.string.upgrade_drop_hint;
                    if(AppInfo.isProInstalled(context))
                        resId = R.string.upgrade_hint_pro_unlicensed;

                    Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
                }
            });
		}
	}

	private void showErrorMessage(final int error)
	{
		// Error 0 shows nothing; other codes are turned into text by Transfer.errorMessage. The
		// toast is posted to the main looper, so it is created on the main thread whichever thread
		// reports the error.
		if(error!=0)
		{
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showToast(Transfer.errorMessage(context, error));
                }
            });
		}
	}

	private void showToast(final String msg)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);

				// Centres the message when the toast exposes its default view. getView can return
				// null, and then the toast is shown unchanged.
				View view = toast.getView();
				if(view != null) {
					TextView text = view.findViewById(android.R.id.message);
					if (text != null) {
						text.setGravity(Gravity.CENTER);
					}
				}

				toast.show();
			}
		});
	}

	public void cancelAll()
	{
		// Clearing the queue first means startPendingDrops has nothing more to start.
		pendingQueue.clear();

		for(Transfer t : activeDrops.values()) {
			t.cancel();
		}

		transferredBytes.clear();

		updateNotification(0);
	}
}
