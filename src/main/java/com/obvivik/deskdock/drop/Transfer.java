/*
 * Base for writing one incoming file, with subclasses deciding where and how the output stream is
 * opened. Calls run in order: setListener, then start, which stores the destination and entry and
 * opens the stream, then write once per received chunk, the last chunk flagged so the stream is
 * flushed and closed. A listener, if set, gets onStart before the first bytes, onProgress after
 * each chunk, then onComplete or onError with a code: 0 for cancel, -1 for no space, -3 for a
 * write or close failure, -4 for a creation failure.
 */
package com.obvivik.deskdock.drop;

import android.content.Context;

import com.obvivik.deskdock.free.R;
import com.obvivik.deskdock.helpers.Logger;
import com.obvivik.deskdock.helpers.StorageUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

public abstract class Transfer {

    protected TransferListener listener;
    protected OutputStream stream;
    /**
     * Running total of bytes written; while it is 0, each write first signals onStart.
     */
    protected long bytesWritten = 0;
    protected String destination;
    protected FileEntry entry;

    /**
     * The generic message is a format string taking one detail; codes -1 and -4 get text, and any
     * other code shows its number, so -3 appears as "-3".
     */
    public static String errorMessage(Context context, int code) {

        String message = context.getString(R.string.drop_transfer_error_generic);

        String detail = Integer.toString(code);

        // -1: not enough free space, -4: file could not be created
        switch (code) {
            case -1:
                detail = context.getString(R.string.drop_transfer_error_space);
                break;
            case -4:
                detail = context.getString(R.string.drop_transfer_error_creation_failed);
                break;
        }

        return String.format(message, detail);
    }

    /**
     * Releases the partial output first, then reports code 0; entry must already be set by start,
     * or the log line throws NullPointerException.
     */
    public void cancel() {
        this.release();

        if (this.listener != null) {
            Logger.logObject(this, "Transfer cancelled: " + this.entry.getSource());
            this.listener.onError(this, 0);
        }
    }

    public abstract String getLocation();

    public FileEntry getEntry() {
        return entry;
    }

    public String getName() {
        return this.entry.getName();
    }

    /**
     * Returns false when no stream could be opened, and a set listener then receives -4 after
     * release has removed any partial output. The base name and extension are split off the entry
     * name so subclasses can build numbered alternatives.
     */
    public boolean start(String destination, FileEntry entry) {
        this.destination = destination;
        this.entry = entry;

        String baseName = StorageUtils.getFileNameWithoutExtension(this.entry.getName());
        String extension = StorageUtils.getFileExtensionWithDot(this.entry.getName());

        try {
            // openStream's FileNotFoundException is an IOException, so it lands in this catch.
            this.stream = this.openStream(destination, baseName, extension);
        } catch (IOException e) {
            if (this.listener != null) {
                this.release();
                this.listener.onError(this, -4);
            }
            return false;
        }

        // Subclasses return null for failures they only log, such as an unusable tree URI or a
        // name outside the destination, and those end here as -4.
        if (this.stream == null) {
            if (this.listener != null) {
                this.release();
                this.listener.onError(this, -4);
            }
            return false;
        }
        return true;
    }

    protected abstract OutputStream openStream(String destination, String baseName, String extension) throws FileNotFoundException;

    public void setListener(TransferListener listener) {
        this.listener = listener;
    }

    public abstract void release();

    /**
     * Needs the stream from a successful start. Each chunk is written in full and counted before
     * progress is reported, and the chunk flagged last also flushes and closes the stream.
     */
    public void write(byte[] bytes, boolean last) {

        // An empty first chunk leaves the count at 0, so onStart fires again on the next write.
        if (this.bytesWritten == 0) {
            if (this.listener != null) {
                this.listener.onStart(this);
            }
        }

        try {
            stream.write(bytes);

            this.bytesWritten += bytes.length;

            if (this.listener != null) {
                this.listener.onProgress(this, bytesWritten);
            }

        } catch (IOException e) {

            Logger.logObject(this, "Error writing data " + this.destination + "/" + this.entry.getName() + ": " + e);

            if (this.listener != null) {
                this.release();
                this.listener.onError(this, -3);
                // The transfer has failed and is released: no flush, close or onComplete follows.
                return;
            }
        }

        // Until a chunk arrives with last set, the stream stays open between calls.
        if (last) {
            try {
                stream.flush();
                stream.close();

                if (this.listener != null) {
                    this.listener.onComplete(this);
                }

            } catch (IOException e) {

                Logger.logObject(this, "Error closing data " + this.destination + "/" + this.entry.getName() + ": " + e);

                if (this.listener != null) {
                    // Unlike a write failure, this path does not call release.
                    this.listener.onError(this, -3);
                }

            }
        }
    }

    /**
     * All callbacks are direct calls, so they run on the thread that calls start, write or cancel.
     */
    public interface TransferListener {

        void onStart(Transfer transfer);
        void onProgress(Transfer transfer, long bytesWritten);
        void onComplete(Transfer transfer);
        void onError(Transfer transfer, int code);
    }
}
