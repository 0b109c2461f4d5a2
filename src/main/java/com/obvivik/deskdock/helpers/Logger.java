/*
 * Writes timestamped diagnostic lines to Logcat and to a text file in a logs folder on external
 * storage, all gated by static flags. Enabling through setLogging reruns init, which may request
 * storage permission, names the file after the app, trims it and writes a device and app report;
 * setLoggingEnabled flips the flag alone. Every message path ends in writeLine, which appends one
 * line per call and is synchronized on the class, so each line is written whole even from
 * different threads.
 */
package com.obvivik.deskdock.helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.obvivik.deskdock.free.R;
import com.obvivik.deskdock.ui.PermissionRequestActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import androidx.core.content.ContextCompat;

public class Logger {

    /**
     * Built once when the class loads, from the external storage root, so later changes to that
     * root are not picked up.
     */
    static final String logDirectory = Environment.getExternalStorageDirectory() + "/logs/";
    /**
     * Default name until init replaces it with the app name plus .txt; getLogFile called earlier
     * points at this default.
     */
    static String logFileName = "DeskDock.txt";

    // Logger can run in "enabled" mode without "debugEnabled".
    // In this case all library-internal log messages are off.
    private static boolean enabled;
    private static boolean debugEnabled;
    private static boolean initialized;

    /**
     * Enable or disable logging without initializing the logger.
     *
     * @param enabled  enable or disable logging
     */
    public static void setLoggingEnabled(boolean enabled) {
        // Only flips the flag; unlike setLogging it never runs init, so no permission request,
        // trim or device report happens.
        if (enabled == Logger.enabled) {
            // nothing changed, just return
        }
        else {
            Logger.enabled = enabled;
        }
    }

    /**
     * Enable or disable logging.
     * If a log file exists, it will be trimmed.
     * Enabled asks for permission to write log file.
     *
     * @param context  a context
     * @param enabled  enable or disable logging
     */
    public static void setLogging(Context context, boolean enabled) {
        if (enabled == Logger.enabled) {
            // nothing changed, just return
        }
        else {
            Logger.enabled = enabled;

            if (enabled) {
                // Clearing initialized forces init to run again, so each switch from off to on
                // trims the file and writes a fresh device report; switching off does neither.
                initialized = false;
                init(context);
            }
        }
    }

    public static void init(Context context) {
        if (!initialized) {
            // get write permission on Marshmallow
            if (enabled) {
                // Runs only when logging is on and, on Marshmallow or later, only while write
                // access is missing; the rest of init runs either way, though trimLog and
                // logDeviceInfo do nothing while disabled.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    PermissionRequestActivity.request(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }

            logFileName = context.getString(R.string.app_name) + ".txt";

            trimLog(context);
            logDeviceInfo(context);

            // Set even when logging is off, so a later init call does nothing until setLogging
            // turns logging on again.
            initialized = true;
        }
    }

    /**
     * Unlike logClass and logObject, this path also needs debugEnabled.
     */
    public synchronized static void logMessage(String tag, String message) {
        // Check debug flag
        if (debugEnabled && enabled) {
            writeLine(tag + "     " + message);
        }
    }

    public synchronized static void logClass(Class c, String message) {
        if (enabled) {
            // Prefixes the simple name and Class.toString, e.g. "Foo:class com.example.Foo",
            // before the message.
            String classname = c.getSimpleName() + ":" + c.toString();
            writeLine(classname + "     " + message);
        }
    }

    public static File getLogFile() {
        File logFileDir = new File(Logger.logDirectory);
        // Creates the folder on demand as a side effect; the result of mkdirs is ignored, and a
        // failed write later is caught in writeLine.
        if (!logFileDir.exists())
            logFileDir.mkdirs();
        return new File(logFileDir, logFileName);
    }

    public static void trimLog(Context context) {
        if (!enabled) return;

        try {
            File file = getLogFile();

            // If bigger than 2 MB, wipe file
            if (file.length() > 2 * 1024 * 1024) {
                // 2 * 1024 * 1024 is 2,097,152 bytes, so a 2,097,153-byte file goes; the next
                // writeLine starts a new file in append mode.
                file.delete();
            }
        }
        catch (Exception e) { //ignore the exception
        }
    }

    public synchronized static void logObject(Object object, String message) {
        if (enabled) {
            // Uses the object's own toString, so the text depends on each class's override; a null
            // object throws a NullPointerException here.
            String classname = object.getClass().getSimpleName() + ":" + object.toString();
            writeLine(classname + "     " + message);
        }
    }

    @SuppressLint("NewApi")
    public static void logDeviceInfo(Context context) {
        if (enabled) {
            writeLine("Device: ");
            writeLine("Manufacturer: " + Build.MANUFACTURER);
            writeLine("Model: " + Build.MODEL);
            writeLine("Version: " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")");

            try {
                // The package the log line calls Play Service; if it is absent, the
                // NameNotFoundException is swallowed and no version line is written.
                PackageInfo pInfo = context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
                writeLine("Play Service Version: " + pInfo.versionCode);
            } catch (PackageManager.NameNotFoundException e) { }

            Locale locale = context.getResources().getConfiguration().locale;
            writeLine("Locale: " + locale.getLanguage() + " (" + locale.getCountry() + ")");

            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                // On ICE_CREAM_SANDWICH and later the report also adds screen width, orientation,
                // and the install and update times as raw epoch milliseconds.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    Configuration config = context.getResources().getConfiguration();
                    String orientation = "unknown";
                    // Only portrait and landscape are named; any other orientation value is logged
                    // as unknown.
                    if ( config.orientation == Configuration.ORIENTATION_PORTRAIT )
                        orientation = "port";
                    else if ( config.orientation == Configuration.ORIENTATION_LANDSCAPE)
                        orientation = "land";

                    writeLine("Screen (reliable): sw" + config.smallestScreenWidthDp + "dp-" + orientation);

                    writeLine("App: ");
                    writeLine("Name: " + context.getString(pInfo.applicationInfo.labelRes));
                    writeLine("Activity: " + context.getClass().getSimpleName());
                    writeLine("Version: " + pInfo.versionName + " (" + pInfo.versionCode + ")");
                    writeLine("Installed: " + pInfo.firstInstallTime);
                    writeLine("Updated: " + pInfo.lastUpdateTime);
                }
                else {
                    writeLine("App: ");
                    writeLine("Name: " + context.getString(pInfo.applicationInfo.labelRes));
                    writeLine("Activity: " + context.getClass().getSimpleName());
                    writeLine("Version: " + pInfo.versionName + " (" + pInfo.versionCode + ")");
                }
                // A package lookup failure inside logSignature is caught below and logged as one
                // error line.
                logSignature(context);
            } catch (Exception e) {
                writeLine("Could not get app infos: " + e.toString());
            }
        }
    }

    public static boolean logFileExists() {
        return getLogFile().exists();
    }

    private synchronized static void writeLine(String s) {
        // Logcat gets the line first, under tag LOGGER, so it appears there even when the file
        // write fails.
        android.util.Log.d("LOGGER", s);

        Date time = Calendar.getInstance().getTime();
        // A new formatter per call; it uses the device's default locale and time zone.
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyy HH:mm:ss z");
        String dfTime = df.format(time);
        // The newline goes before each entry, so the file starts with an empty line and never ends
        // with one.
        s = "\n" + dfTime + "     " + s;

        File file = getLogFile();
        FileOutputStream fos = null;
        OutputStreamWriter myOutWriter;
        try {
            // Append mode keeps earlier lines and creates the file if it is absent.
            fos = new FileOutputStream(file, true);
            myOutWriter = new OutputStreamWriter(fos);

            //append
            myOutWriter.write(s);
            myOutWriter.flush();

            myOutWriter.close();
        } catch (Exception e) {
            // A failed write or flush still closes the file.
            try {
                if (fos != null) fos.close();
            } catch (Exception ignored) {
            }
        }
    }

    private static void logSignature(Context context) throws PackageManager.NameNotFoundException {
        // GET_SIGNATURES asks the package manager to fill info.signatures, which can be null,
        // handled just below.
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        Signature[] signatures = info.signatures;
        if (signatures == null) {
            writeLine("No signature found");
            return;
        }
        for (Signature signature : signatures) {
            byte[] signatureBytes = signature.toByteArray();
            ByteArrayInputStream in = new ByteArrayInputStream(signatureBytes);
            X509Certificate cert;
            try {
                // Each signature's bytes are parsed as an X.509 certificate; one that fails to
                // parse is skipped silently and the loop goes on.
                cert = (X509Certificate) CertificateFactory.getInstance("X509").generateCertificate(in);
                writeLine("Certificate Subject: " + cert.getSubjectDN());
                writeLine("Certificate Issuer: " + cert.getIssuerDN());
                writeLine("Certificate Serial Number: " + cert.getSerialNumber());
            } catch (CertificateException e) {
            }
        }
    }
}
