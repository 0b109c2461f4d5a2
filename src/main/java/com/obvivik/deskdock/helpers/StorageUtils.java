/*
 * Finds a removable or secondary storage folder distinct from the main external storage, and gives
 * helpers for file names, MIME types, icons and open intents. The storage search runs once. It
 * tries environment variables, then folders under /mnt, then a fixed list of paths, and rejects
 * any candidate that isSameAsMainStorage judges to be the main storage. The found path and a flag
 * derived from it are cached in static fields, and type icons are cached per file type in a static
 * map shared by all callers.
 */
package com.obvivik.deskdock.helpers;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

public class StorageUtils {
    /**
     * Keyed by file type. The first Drawable built for a type is returned to every later caller,
     * whatever context they pass.
     */
    private static final HashMap<FileTypes.FileType, Drawable> iconCache = new HashMap<>();

    // Getting the external storage is not as easy as it might sound at first
    private static String externalStoragePath = "";
    /**
     * -1 means not checked yet, 1 means storage found, 0 means none.
     */
    private static int storageState = -1;

    public static String getExternalStoragePath() {
        // The empty string marks "not searched". A null result replaces it, so later calls return
        // null without searching again.
        if(externalStoragePath == "") {
            // Each fallback runs only while the path is still null, so the first source that
            // yields a folder wins.
            externalStoragePath = findStorageFromEnv();
            if (externalStoragePath == null)
                externalStoragePath = findStorageInMnt();
            else
                Logger.logObject("External Storage", "Found from Env");
            if (externalStoragePath == null)
                externalStoragePath = findStorageFromKnownPaths();
            else
                Logger.logObject("External Storage", "Found from Mounts");
            if (externalStoragePath == null)
                Logger.logMessage("External Storage", "Not found");
            else
                Logger.logObject("External Storage", "Found from Trial");
        }
        return externalStoragePath;
    }


    /**
     * Each variable may hold several paths joined by ":". The first existing folder that is not
     * the main storage is returned, tried in the order SECONDARY_STORAGE, EXTERNAL_STORAGE,
     * EXTERNAL_SDCARD_STORAGE.
     */
    private static String findStorageFromEnv() {
        // SECONDARY_STORAGE
        String secondaryStorages = System.getenv("SECONDARY_STORAGE");
        if (!TextUtils.isEmpty(secondaryStorages)) {
            Logger.logMessage("External Storage", "Secondary Env: " + secondaryStorages);
            for (String path : secondaryStorages.split(":")) {
                File file = new File(path);
                if (file.exists() && file.isDirectory() && !isSameAsMainStorage(file))
                    return file.getPath();
            }
        }
        // EXTERNAL_STORAGE
        String externalStorage = System.getenv("EXTERNAL_STORAGE");
        if (!TextUtils.isEmpty(externalStorage)) {
            Logger.logMessage("External Storage", "Ext_St Env: " + externalStorage);
            for (String path : externalStorage.split(":")) {
                File file = new File(path);
                if (file.exists() && file.isDirectory() && !isSameAsMainStorage(file))
                    return file.getPath();
            }
        }
        // EXTERNAL_SDCARD_STORAGE
        String externalSDCardStorage = System.getenv("EXTERNAL_SDCARD_STORAGE");
        if (!TextUtils.isEmpty(externalSDCardStorage)) {
            Logger.logMessage("External Storage", "Ext_Sd Env: " + externalSDCardStorage);
            for (String path : externalSDCardStorage.split(":")) {
                File file = new File(path);
                if (file.exists() && file.isDirectory() && !isSameAsMainStorage(file))
                    return file.getPath();
            }
        }

        return null;
    }

    private static String findStorageInMnt() {
        File mount = new File("/mnt/");
        // list() gives null when the folder may not be read.
        String[] dirNames = mount.list();
        if (mount.isDirectory() && dirNames != null) {
            for (String dirName : dirNames) {
                if(isSameAsMainStorage(new File(mount, dirName)))
                    continue;

                // Picks the first entry under /mnt whose lower-cased name contains "sd" or "ext",
                // in the order list() returns them.
                if (dirName.toLowerCase().contains("sd") || dirName.toLowerCase().contains("ext"))
                    return new File(mount, dirName).getPath();
            }
        }
        return null;
    }

    private static String findStorageFromKnownPaths() {
        String externalPaths[]={
                "/storage/sdcard0/ext_sd/",
                "/sdcard2/",
                "/sdcard1/",
                "/mnt/sdcard/ext_sd/",
        };
        for(String path : externalPaths) {
            File file = new File(path);
            // Returns the path as written in the list, with its trailing slash, not a normalised
            // form.
            if(file.exists() && file.isDirectory() && !isSameAsMainStorage(file))
                return path;
        }

        return null;
    }

    public static boolean hasExternalStorage() {
        if(storageState == -1)
            storageState = getExternalStoragePath() != null ? 1 : 0;
        return storageState == 1;
    }

    public static boolean isRelativePath(String path) {
        // Null counts as not relative, and so does any path starting with "/".
        return path != null && !path.startsWith("/");
    }

    /**
     * Scores five signs that two folders are the same storage and returns true only when at least
     * four of them match.
     */
    public static boolean isSameAsMainStorage(File dir) {
        File mainDir = Environment.getExternalStorageDirectory();
        try {
            int matchCount = 0;
            // Check canonical paths
            String absSD = mainDir.getCanonicalPath();
            String absStorage = dir.getCanonicalPath();
            Logger.logMessage("External Storage", "Comparing "+absStorage+" to main: "+absSD);
            // Canonical paths resolve symlinks, so a link to the main storage matches on its
            // target.
            if(absSD.equalsIgnoreCase(absStorage))
                matchCount++;

            // Might be the same - check modified as well
            if(mainDir.lastModified() == dir.lastModified()) {
                Logger.logMessage("External Storage", "Same modified");
                matchCount++;
            }

            // Might be the same - check space as well
            if(mainDir.getFreeSpace() == dir.getFreeSpace()) {
                Logger.logMessage("External Storage", "Same free space");
                matchCount++;
            }

            // Might be the same - check total as well
            if(mainDir.getTotalSpace() == dir.getTotalSpace()) {
                Logger.logMessage("External Storage", "Same total space");
                matchCount++;
            }

            // Compare file counts only when both listings are available or both are not
            if((mainDir.listFiles() == null) ^ (dir.listFiles() == null) == false) {
                if((dir.listFiles() == null && mainDir.listFiles() == null)
                        || dir.listFiles().length == mainDir.listFiles().length) {
                    Logger.logMessage("External Storage", "Same file count");
                    matchCount++;
                }
            }

            // More than 3 means 4 or 5 signs. For example, same canonical path, free space, total
            // space and file count but a different modified time gives 4, which is judged the
            // same.
            if(matchCount > 3)
                return true;

            return false;
        } catch (IOException e) {
            return false;
        }
    }
    public static String getFileExtension(String filename) {
        if(filename == null)
            return null;
        // The last dot splits the name: "archive.tar.gz" gives "gz". A dot at index 0, as in
        // ".bashrc", counts as no extension, and "name." gives "".
        int position = filename.lastIndexOf(".");
        if(position == -1 || position == 0)
            return "";
        return filename.substring(position + 1, filename.length());
    }

    public static String getFileExtensionWithDot(String filename) {
        if(filename == null)
            return null;
        int position = filename.lastIndexOf(".");
        if(position == -1 || position == 0)
            return "";
        // Keeps the dot, so "photo.jpg" gives ".jpg"; the same rules as getFileExtension decide
        // when the result is "".
        return filename.substring(position, filename.length());
    }

    public static String getFileNameWithoutExtension(String filename) {
        if(filename == null)
            return null;
        int position = filename.lastIndexOf(".");
        // Without a usable dot the whole name is returned, so "a.b.txt" gives "a.b" and ".bashrc"
        // stays ".bashrc".
        if(position == -1 || position == 0)
            return filename;
        return filename.substring(0, position);
    }

    public static Drawable getFolderIcon(Context context) {
        // Builds a new icon on every call instead of using the cache.
        return FileTypes.createTypeIcon(context, FileTypes.FileType.FOLDER);
    }

    public static Drawable getFileIcon(Context context, File file) {
        // A name with no dot gives the whole name as its extension; folders always map through
        // "folder".
        String[] parts = file.getName().split("\\.");
        String extension = parts[parts.length - 1];
        FileTypes.FileType type = FileTypes.getFileType(file.isDirectory() ? "folder" : extension);
        if(!iconCache.containsKey(type))
            iconCache.put(type, FileTypes.createTypeIcon(context, type));
        return iconCache.get(type);
    }

    public static String getMimeType(Context context, Uri uri) {
        // Null when the content resolver reports no type for the URI.
        return context.getContentResolver().getType(uri);
    }

    /**
     * Never returns null; an unknown or missing extension falls back to generic binary. The
     * extension is looked up in lower case, as the type map holds it.
     */
    public static String getMimeType(File file) {
        String extension = StorageUtils.getFileExtension(file.getName());
        String type = null;
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
        }
        if (type == null)
            type = "application/octet-stream";

        return type;
    }

    public static Intent createOpenFileIntent(Context context, File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);

        String type = getMimeType(file);
        if(type == null)
            return null;

        // The authority is the package name plus ".fileprovider", and getUriForFile throws
        // IllegalArgumentException for a file outside the provider's configured paths.
        String authority = context.getApplicationContext().getPackageName() + ".fileprovider";
        Uri uri = FileProvider.getUriForFile(context, authority, file);
        intent.setDataAndType(uri, type);
        // The read grant lets the receiving app open the content URI without storage permission of
        // its own.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        return intent;
    }

    public static Intent createOpenUriIntent(Context context, Uri uri) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);

        String type = getMimeType(context, uri);
        // A URI with no known type gives null instead of an intent.
        if(type == null)
            return null;

        intent.setDataAndType(uri, type);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        return intent;
    }
}
