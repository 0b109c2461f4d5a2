/*
 * Serves files and content URIs from this device to a remote device that asks for them through the
 * shared CommunicationManager. A recipient must first be granted a path with grantAccess.
 * handleRequest checks that grant, uses it up and starts a transfer task. The task's listener
 * sends each chunk as a ConfigPacket, or a failure as an InfoPacket. The list of active tasks and
 * the per-task byte counts drive one ongoing progress notification, refreshed at most every 500
 * ms. File ids travel with the device id as a prefix, which toRelativePath removes and
 * toAbsolutePath adds.
 */
package com.obvivik.deskdock.manager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.obvivik.deskdock.free.R;
import com.obvivik.deskdock.helpers.DeviceUtils;
import com.obvivik.deskdock.helpers.Logger;
import com.obvivik.deskdock.transfer.FileTransferTask;
import com.obvivik.deskdock.transfer.TransferTask;
import com.obvivik.deskdock.transfer.UriTransferTask;
import com.obvivik.deskdock.transport.ConfigPacket;
import com.obvivik.deskdock.transport.InfoPacket;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSupplyManager {
	private Context context;
	private static DataSupplyManager instance;
	/**
	 * Bytes sent so far per task. A task appears here only after its first chunk and leaves on its
	 * last chunk or on failure.
	 */
	private Map<TransferTask, Long> progressByTask = new HashMap<>();
	/**
	 * Tasks started and not yet finished or failed. Its size decides whether the notification is
	 * shown or cancelled.
	 */
	private List<TransferTask> activeTasks = new ArrayList<>();
	/**
	 * Recipients allowed to fetch each relative path. This is a list, not a set, so granting the
	 * same recipient twice lets it fetch the path twice, because each revoke removes only one
	 * entry.
	 */
	private Map<String, List<String>> accessByPath = new HashMap<>();
	private long lastProgressTime = 0;
	private NotificationCompat.Builder notificationBuilder;

	public DataSupplyManager(Context context)
	{
		this.context = context;
	}

	private boolean hasAccess(String path, String to)
	{
		return accessByPath.containsKey(path) &&
				accessByPath.get(path).contains(to);
	}

	/**
	 * The list is created on the first grant for a path. After that the existing list is changed
	 * in place, so the put only matters the first time.
	 */
	public void grantAccess(String path, String to)
	{
		List<String> recipients = accessByPath.get(path);
		if(recipients == null)
			recipients = new ArrayList<>();

		recipients.add(to);
		accessByPath.put(path, recipients);
	}

	private TransferTask.TransferListener transferListener = new TransferTask.TransferListener() {
		// The failure goes to the requesting device as a SUPPLY_FAILED InfoPacket with the same
		// device-prefixed file id that the chunks carry. The task is then dropped from both
		// collections and progress is refreshed.
		@Override
		public void onFailed(TransferTask task) {
			Logger.logObject(this, "Error while supplying " + task.getSource() + " to " +
					task.getDisplayName());
			if(CommunicationManager.getInstance() != null)
			{
				InfoPacket error = new InfoPacket(
						DeviceUtils.getDeviceId(context), task.getDisplayName(),
						DeviceUtils.getDeviceId(context) + "/" + task.getSource(), InfoPacket.SUPPLY_FAILED);
				CommunicationManager.getInstance().sendPacket(error);
			}
			activeTasks.remove(task);
			progressByTask.remove(task);
			updateProgress();
		}

		@Override
		public void onChunk(TransferTask task, byte[] data, boolean first, boolean last) {
			if(CommunicationManager.getInstance() != null)
			{
				// send file data to client
				ConfigPacket chunk = new ConfigPacket(
						DeviceUtils.getDeviceId(context), task.getDisplayName(),
						DeviceUtils.getDeviceId(context) + "/" + task.getSource(), first, last,
						data);
				CommunicationManager.getInstance().sendPacket(chunk);
			}

			// Adds this chunk to the task's running total; e.g. 4096 bytes arriving after 8192
			// gives 12288.
			Long bytesAcc = progressByTask.get(task);
			if(bytesAcc == null)
				bytesAcc = 0L;
			progressByTask.put(task, bytesAcc+data.length);

			// delete handler after sending last chunk
			if(last)
			{
				// On the last chunk the task leaves both collections. If it was the only task,
				// updateProgress then finds activeTasks empty and the notification is cancelled.
				activeTasks.remove(task);
				progressByTask.remove(task);
			}
			updateProgress();
		}
	};

	/**
	 * Builds a silent, badge-free channel that DropDataManager also uses. It is skipped below
	 * Android 8.0, where channels do not exist, and is called again each time a builder is
	 * created.
	 */
	public static void createNotificationChannel(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			CharSequence name = context.getString(R.string.notification_channel_name);
			String description = context.getString(R.string.notification_channel_description);
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel channel = new NotificationChannel("deskdock_transfers", name, importance);
			channel.setDescription(description);
			channel.setSound(null, null);
			channel.setShowBadge(false);
			NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(channel);
		}
	}

	/**
	 * While tasks remain, shows ongoing notification 1011 with the task count and a 0–100 bar;
	 * e.g. progress 0.37 gives 37. With no tasks left, it cancels the notification. The builder is
	 * created once and reused.
	 */
	private void updateNotification(float progress)
	{
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

		if(activeTasks.size()>0)
		{
			int count = activeTasks.size();
			String itemsString = context.getResources().getQuantityString(R.plurals.files_plural, count, count);
			String text = String.format(context.getString(R.string.data_transfer_text), itemsString);
			if(notificationBuilder == null)
			{
				createNotificationChannel(context);
				notificationBuilder = new NotificationCompat.Builder(context, "deskdock_transfers")
						.setSmallIcon(R.drawable.notification_icon);
				notificationBuilder.setOngoing(true);
			}
			notificationBuilder.setContentTitle(context.getString(R.string.data_transfer_title))
					.setContentText(text);

			notificationBuilder.setProgress(100, (int)(progress*100), false);
			notificationBuilder.setOngoing(true);

			notificationManager.notify(1011, notificationBuilder.build());
		}
		else
		{
			notificationManager.cancel(1011);
		}
	}

	/**
	 * Progress is the bytes sent divided by the sizes of the tasks that have sent at least one
	 * chunk. E.g. tasks of 1000 and 3000 bytes with 250 and 750 sent give 1000/4000 = 0.25.
	 */
	private void updateProgress()
	{
		// update all transfers
		long bytesTotal = 0, bytesAcc = 0;
		for(TransferTask task : progressByTask.keySet()) {
			bytesTotal += task.getSize();
			bytesAcc += progressByTask.get(task);
		}
		float progress = (float)bytesAcc/bytesTotal;

		// only update the notification at 500ms intervals, except when all is copied
		if(activeTasks.size()==0 || System.currentTimeMillis() - lastProgressTime>500) {
			updateNotification(progress);
			lastProgressTime = System.currentTimeMillis();
		}
	}

	private void revokeAccess(String path, String to)
	{
		List<String> recipients = accessByPath.get(path);
		if(recipients != null)
		{
			recipients.remove(to);
			if(recipients.size()>0)
				accessByPath.put(path, recipients);
			else
				accessByPath.remove(path);
		}
	}

	/**
	 * Each grant is good for one request. It is revoked before the transfer starts, so a second
	 * request for the same path by the same recipient is refused unless access is granted again. A
	 * path containing ':' is treated as a URI and anything else as a file path. A file that does
	 * not exist starts nothing.
	 */
	public void handleRequest(InfoPacket request)
	{
		String path = toRelativePath(context, request.getFileId());

		Logger.logObject(this, request.getName()+" requested "+path);

		if(!hasAccess(path, request.getName()))
		{
			Logger.logObject(this, request.getName()+" does not have access to "+path);
			return;
		}

		revokeAccess(path, request.getName());

		if(path.contains(":"))
		{
			Uri source = Uri.parse(path);
			UriTransferTask fileTask = new UriTransferTask(context, source, request.getName());
			activeTasks.add(fileTask);
			fileTask.setListener(transferListener);
			fileTask.start();
		}
		else
		{
			File source = new File(path);
			if(source.exists())
			{
				FileTransferTask fileTask = new FileTransferTask(source, request.getName());
				activeTasks.add(fileTask);
				fileTask.setListener(transferListener);
				fileTask.start();
			}
		}
	}

	public void cancelAll()
	{
		for(TransferTask task : activeTasks)
		{
			task.interrupt();
		}
		progressByTask.clear();
		activeTasks.clear();
		updateNotification(0);
	}

	/**
	 * Logs and returns null until initialize has run.
	 */
	public static DataSupplyManager getInstance()
	{
		if(instance==null)
		{
			Logger.logClass(DataSupplyManager.class, "DataSupplyManager not initialized yet");
		}
		return instance;
	}

	public static String toRelativePath(Context context, String path)
	{
		return path.replaceFirst(DeviceUtils.getDeviceId(context)+"/", "");
	}

	/**
	 * Strips any existing prefix before adding it, so 'x' and 'dev1/x' both give 'dev1/x'.
	 */
	public static String toAbsolutePath(Context context, String path)
	{
		return DeviceUtils.getDeviceId(context)+"/"+toRelativePath(context, path);
	}

	/**
	 * Each call replaces the singleton with a fresh manager that has no grants or tasks.
	 */
	public static void initialize(Context context)
	{
		instance = new DataSupplyManager(context);
	}
}
