/*
 * Writes a received file into a plain filesystem directory. openStream checks free space, picks a
 * name that does not exist yet, rejects a target whose canonical path leaves the destination,
 * creates missing parent folders and opens a FileOutputStream. release deletes the chosen file.
 */
package com.obvivik.deskdock.drop;

import com.obvivik.deskdock.helpers.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileTransfer extends Transfer {

    private File file;

    @Override
    public String getLocation() {
        return this.file.getAbsolutePath();
    }

    @Override
    protected OutputStream openStream(String destinationPath, String baseName, String extension) {

        File destination = new File(destinationPath);

        // Skipped when the destination does not exist yet; getFreeSpace is in bytes and is
        // compared with the size the entry declares.
        if (destination.exists() && destination.getFreeSpace() < this.entry.getSize()) {
            Logger.logObject(this, "Not enough free space");

            if (this.listener != null) {
                this.listener.onError(this, -1);
            }
            return null;
        }

        // The entry name can contain path parts, so the target may lie in a subfolder of the
        // destination or, through "..", outside it; the containment check below handles the
        // latter.
        File target = new File(destination, this.entry.getName());

        int i = 0;
        while (target.exists()) {
            i++;
            // Retries use baseName, a counter and the extension, in the same parent folder as the
            // first candidate.
            target = new File(target.getParentFile(), baseName + "-" + i + extension);
        }

        // Runs after the rename loop, so the final candidate is checked rather than only the
        // first.
        if (!isInsideDirectory(destination, target)) {
            Logger.logObject(this, "File name outside of destination: " + this.entry.getName());
            return null;
        }

        this.file = target;

        // A failure here shows up as FileNotFoundException when the stream is opened.
        this.file.getParentFile().mkdirs();

        // Repeated because mkdirs can create the destination itself, which enables the check that
        // was skipped above.
        if (destination.exists() && destination.getFreeSpace() < this.entry.getSize()) {
            Logger.logObject(this, "Not enough free space");

            if (this.listener != null) {
                this.listener.onError(this, -1);
            }
            return null;
        }

        try {
            this.stream = new FileOutputStream(this.file);
            return this.stream;
        } catch (FileNotFoundException e) {
            Logger.logObject(this, "Error creating file " + this.file.getPath() + ": " + e);

            if (this.listener != null) {
                // Deletes the chosen file before the listener hears -4.
                this.release();
                this.listener.onError(this, -4);
            }
        }

        return null;
    }

    @Override
    public void release() {
        if (this.file != null) {
            this.file.delete();
        }
    }

    /**
     * Appending the separator makes /data/in reject /data/input/x, which a plain prefix test would
     * accept; a canonicalisation failure counts as outside.
     */
    private static boolean isInsideDirectory(File directory, File file) {
        try {
            String directoryPath = directory.getCanonicalPath();
            if (!directoryPath.endsWith(File.separator)) {
                directoryPath += File.separator;
            }
            return file.getCanonicalPath().startsWith(directoryPath);
        } catch (IOException e) {
            return false;
        }
    }
}
