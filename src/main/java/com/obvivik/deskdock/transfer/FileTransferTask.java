/*
 * Streams a file to the listener on its own thread in chunks of at most 1024 bytes, flagging the
 * first and the last chunk. Two tasks are equal when they share the same path and the same name.
 */
package com.obvivik.deskdock.transfer;

import com.obvivik.deskdock.helpers.DeviceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class FileTransferTask extends TransferTask {
    private File file;

    public FileTransferTask(File file, String name) {
        this.file = file;
        // getDisplayName(), equals() and hashCode() all use the name.
        this.name = name;
    }

    @Override
    public String getSource() {
        return file.getPath();
    }

    @Override
    public long getSize() {
        return file.length();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null
                || !(obj instanceof FileTransferTask)) {
            return false;
        }

        final FileTransferTask other = (FileTransferTask) obj;
        // Compares the same fields that the base hashCode combines, so equal tasks hash alike.
        return other.getSource().equals(getSource()) && other.name.equals(name);
    }

    @Override
    public void run() {
        byte[] buffer = new byte[1024];
        InputStream inputStream = null;
        // FileNotFoundException is caught before IOException because it is a subclass, and the
        // reverse order does not compile.
        try {
            inputStream = new FileInputStream(file);
            int bytesRead = 0;
            long totalBytes = 0;
            // The interrupt flag is checked before each read. Stopping this way ends without
            // onFailed and without a last chunk.
            while (!isInterrupted()
                    && (bytesRead = inputStream.read(buffer)) != -1) {
                // For example, a 2500-byte file gives chunks of 1024, 1024 and 452 bytes. Only the
                // first has isFirst set, and only the last has isLast set, since 2500 equals the
                // file length. An empty file sends no chunk at all.
                totalBytes += bytesRead;

                if (listener != null) {
                    listener.onChunk(this, DeviceUtils.copyRange(buffer, 0, bytesRead),
                            totalBytes == bytesRead, totalBytes == file.length());
                }
            }
        } catch (FileNotFoundException e) {
            if (listener != null) {
                listener.onFailed(this);
            }
            e.printStackTrace();
        } catch (IOException e) {
            if (listener != null) {
                listener.onFailed(this);
            }
            e.printStackTrace();
        } finally {
            // Closed however the loop ended: at the end, on interrupt or on a read error.
            try {
                if (inputStream != null) inputStream.close();
            } catch (IOException ignored) {
            }
        }

    }
}
