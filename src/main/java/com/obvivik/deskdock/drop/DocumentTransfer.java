/*
 * Writes a received file into a folder chosen through the Storage Access Framework and given as a
 * tree URI string. openStream picks a name not yet used in that folder, creates the document and
 * opens an output stream on it. release deletes the created document, if there is one.
 */
package com.obvivik.deskdock.drop;

import android.content.Context;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import java.io.FileNotFoundException;
import java.io.OutputStream;

public class DocumentTransfer extends Transfer {

    private final Context context;

    private DocumentFile documentFile;

    public DocumentTransfer(Context context) {
        // Holds the application context, which lives as long as the process, rather than the
        // possibly shorter-lived context passed in.
        this.context = context.getApplicationContext();
    }

    @Override
    public String getLocation() {
        // Valid only after openStream has created a document; before that documentFile is null and
        // this throws NullPointerException.
        return this.documentFile.getUri().toString();
    }

    @Override
    protected OutputStream openStream(String destination, String baseName, String extension) throws FileNotFoundException {
        DocumentFile parent = DocumentFile.fromTreeUri(this.context, Uri.parse(destination));

        if (parent == null) {
            // start treats the null stream as a creation failure and reports -4.
            return null;
        }

        String fileName = baseName + extension;

        // For base name "photo" and extension ".jpg", the candidates are photo.jpg, then
        // photo-1.jpg, photo-2.jpg and so on, until findFile finds no match.
        int i = 0;
        while (parent.findFile(fileName) != null) {
            i++;
            fileName = baseName + "-" + i + extension;
        }

        String mimeType = this.entry.getMimeType();
        if (mimeType == null) {
            mimeType = "application/data";
        }

        this.documentFile = parent.createFile(mimeType, fileName);

        if (this.documentFile == null) {
            return null;
        }

        return this.stream = this.context.getContentResolver().openOutputStream(this.documentFile.getUri());
    }

    @Override
    public void release() {
        if (this.documentFile != null) {
            this.documentFile.delete();
        }
    }
}
