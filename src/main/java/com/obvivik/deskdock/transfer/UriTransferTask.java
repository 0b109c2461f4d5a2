/*
 * Streams the content behind a Uri to the listener on its own thread in chunks of at most 1024
 * bytes. Its size is looked up when run() starts and decides which chunk is marked last. Equality
 * works as in FileTransferTask, using the Uri string as the source.
 */
package com.obvivik.deskdock.transfer;

import android.content.Context;
import android.net.Uri;

import com.obvivik.deskdock.helpers.DeviceUtils;
import com.obvivik.deskdock.helpers.FileUtils;

import java.io.IOException;
import java.io.InputStream;

public class UriTransferTask extends TransferTask {
    private Context context;
    private Uri uri;
    /**
     * Boxed and set only in run(); calling getSize() before that unboxes null and throws
     * NullPointerException.
     */
    private Long size;

    public UriTransferTask(Context context, Uri uri, String name) {
        this.context = context;
        this.uri = uri;
        this.name = name;
    }

    @Override
    public String getSource() {
        return uri.toString();
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null
                || !(obj instanceof UriTransferTask)) {
            return false;
        }

        final UriTransferTask other = (UriTransferTask) obj;
        return other.getSource().equals(getSource()) && other.name.equals(name);
    }

    @Override
    public void run() {
        byte[] buffer = new byte[1024];
        InputStream inputStream = null;
        size = FileUtils.getUriSize(context, uri);

        // An unknown size of -1, like a null stream below, ends the task without calling onFailed.
        if (size == -1) {
            // No stream
            return;
        }

        try {
            inputStream = context.getContentResolver().openInputStream(uri);

            if (inputStream == null) {
                // No stream
                return;
            }

            int bytesRead = 0;
            long totalBytes = 0;
            // The interrupt flag is checked before each read; stopping this way sends no last
            // chunk and does not call onFailed.
            while (!isInterrupted()
                    && (bytesRead = inputStream.read(buffer)) != -1) {
                totalBytes += bytesRead;

                if (listener != null) {
                    // isLast is set only when the running total equals the looked-up size; for
                    // example, size 2048 marks the second 1024-byte chunk as last.
                    listener.onChunk(this, DeviceUtils.copyRange(buffer, 0, bytesRead),
                            totalBytes == bytesRead, totalBytes == size);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onFailed(this);
            }
        } finally {
            // Closed however the loop ended: at the end, on interrupt or on a read error.
            try {
                if (inputStream != null) inputStream.close();
            } catch (IOException ignored) {
            }
        }
    }
}
