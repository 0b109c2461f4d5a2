/*
 * Turns selected files, folders and content URIs into a FileEntryList whose entries carry a path,
 * MIME type, name and size for transfer. collectEntries drives the work. URIs that map to a local
 * file or folder take the File path, with folders walked recursively and names kept relative to
 * the folder's parent. All other URIs are described from the content provider's name and size
 * columns. A URI whose metadata cannot be read is left out without any error.
 */
package com.obvivik.deskdock.helpers;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import com.obvivik.deskdock.drop.FileEntry;
import com.obvivik.deskdock.drop.FileEntryList;
import com.obvivik.deskdock.manager.DataSupplyManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

    public static void addFileEntry(Context context, FileEntryList entriesToTransfer, File dirToTransfer, File file) {

        // The extension is looked up as it stands, and one the map does not know falls back to
        // generic binary.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(StorageUtils.getFileExtension(file.getName()));
        if (mimeType == null) {
            mimeType = "application/octet-stream";
        }
        String filename = file.getName();
        // With a folder, the name keeps the path below the folder's parent: for folder
        // /sdcard/Photos, file /sdcard/Photos/2020/a.jpg gets the name "Photos/2020/a.jpg".
        if(dirToTransfer != null) {
            // a subfolder was part of the selected files at some point (either as base or in the tree). The relative
            // paths of the subfiles need to be preserved
            filename = file.getAbsolutePath().replace(
                    dirToTransfer.getParentFile().getAbsolutePath()+ File.separator, "");
        }
        // The size is File.length(), which is 0 for a file that cannot be read or no longer
        // exists.
        entriesToTransfer.add(new FileEntry(DataSupplyManager.toAbsolutePath(context, file.getAbsolutePath()), mimeType, filename, file.length()));
    }

    public static void addDirectory(Context context, FileEntryList entriesToTransfer, File dirToTransfer) {
        // Passing the folder itself as dirToTransfer keeps the folder's own name as the first path
        // segment of each entry.
        for(File file : listFilesRecursive(dirToTransfer))
            addFileEntry(context, entriesToTransfer, dirToTransfer, file);
    }

    public static void addUriEntry(Context context, FileEntryList entriesToTransfer, Uri uri) {
        // Get mime type
        ContentResolver cR = context.getContentResolver();
        String mimeType = cR.getType(uri);
        if(mimeType == null)
            mimeType = "application/octet-stream";
        // Get filename and length
        Cursor c = cR.query(uri, null, null, null, null);
        // The entry is skipped when the provider returns no cursor or lacks the name or size
        // column; each early return closes what was opened.
        if(c == null)
            return;
        int idx_filename = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        if(idx_filename == -1) {
            c.close();
            return;
        }
        int idx_size = c.getColumnIndex(OpenableColumns.SIZE);
        if(idx_size == -1) {
            c.close();
            return;
        }

        // Only the first row is used. A failure reading it is swallowed, so the URI adds nothing.
        if (c.moveToFirst()) {
            try {
                String filename = c.getString(idx_filename);
                long filesize = c.getLong(idx_size);
                entriesToTransfer.add(new FileEntry(DataSupplyManager.toAbsolutePath(context, uri.toString()), mimeType, filename, filesize));
            } catch (Exception e) {
            }
        }
        c.close();
    }

    public static FileEntryList collectEntries(Context context, List<Uri> uris) {
        FileEntryList entriesToTransfer = new FileEntryList();

        for(Uri uri : uris) {
            // Null URIs in the list are skipped.
            if(uri == null)
                continue;
            File localFile = resolveFile(context, uri);

            // resolveFile returns a File only for an existing directory, so a non-null localFile
            // means a folder, while "file" URIs are taken from their path.
            if(uri.getScheme().equals("file") || localFile != null) {
                // Local file or folder, folders are added recursively
                if(localFile == null)
                    localFile = new File(uri.getPath());
                // Folders expand into every file beneath them. A single file gets no folder, so
                // its name is only the file name.
                if(localFile.isDirectory())
                    addDirectory(context, entriesToTransfer, localFile);
                else
                    addFileEntry(context, entriesToTransfer, null, localFile);
            } else {
                // Cannot be resolved to a file, take name and length from the content provider
                addUriEntry(context, entriesToTransfer, uri);
            }
        }
        return entriesToTransfer;
    }
    /**
     * Uses the provider's "_data" column and returns a File only when that path exists and is a
     * directory. A file path, a missing column, no rows or a null value all give null.
     */
    public static File resolveFile(Context context, Uri uri) {
        ContentResolver cR = context.getContentResolver();

        Cursor cursor = cR.query(uri, null, null, null, null);
        if(cursor == null)
            return null;
        int idx_data = cursor.getColumnIndex("_data");

        if(idx_data < 0) {
            cursor.close();
            return null;
        }

        if (cursor.moveToFirst()) {
            try {
                String path = cursor.getString(idx_data);
                if(path == null)
                    throw new NullPointerException();
                File directory = new File(path);
                if(!directory.exists() || !directory.isDirectory())
                    directory = null;
                cursor.close();
                return directory;
            } catch (Exception e) {
            }
        }
        cursor.close();
        return null;
    }
    /**
     * Returns -1 when there is no cursor, no size column, no row, or the value cannot be read as a
     * long.
     */
    public static long getUriSize(Context context, Uri uri) {
        Cursor c = context.getContentResolver().query(uri, null, null, null, null);
        if(c == null)
            return -1;
        int idx_size = c.getColumnIndex(OpenableColumns.SIZE);
        if(idx_size == -1) {
            c.close();
            return -1;
        }
        if(!c.moveToFirst()) {
            c.close();
            return -1;
        }
        try {
            long filesize = c.getLong(idx_size);
            c.close();
            return filesize;
        } catch(Exception e) {
            c.close();
            return -1;
        }
    }
    /**
     * Depth-first listing that holds only regular files; folders are entered but never added. A
     * non-directory argument gives an empty list.
     */
    public static List<File> listFilesRecursive(File directory) {
        List<File> files = new ArrayList<>();

        if(!directory.isDirectory())
            return files;

        // listFiles() is null for an unreadable folder, which then adds nothing.
        if(directory.listFiles() != null) {
            for (File file : directory.listFiles()) {
                if (file.isDirectory()) {
                    files.addAll(listFilesRecursive(file));
                } else
                    files.add(file);
            }
        }
        return files;
    }
}
