/*
 * Appends timestamped lines to a text file in a CPI_LOG folder on external storage, with the
 * current date in the file name so each day gets its own file. writeLog creates the folder and
 * file on demand. It catches any exception, prints its stack trace and returns, so an exception
 * during logging never reaches the caller.
 */
package com.bradebex.cpimanager.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Ghi file log theo ngày
 */
public class LogUtil {

    /**
     * Both formats use Locale.US so that dates are always written with ASCII digits.
     */
    private static final DateFormat logFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private static final DateFormat timeFormat = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss]", Locale.US);

    public static void writeLog(String data) {
        try {
            File folder = new File(Environment.getExternalStorageDirectory() + "/CPI_LOG");

            if (!folder.exists()) {
                // mkdir creates only the last folder level and its result is ignored; if it fails,
                // createNewFile throws and the catch below handles it.
                folder.mkdir();
            }
            Date d = new Date(System.currentTimeMillis());
            String fileName = "cpi_log_" + logFormat.format(d) + ".txt";
            File f = new File(Environment.getExternalStorageDirectory() + "/CPI_LOG", fileName);
            boolean canWrite = true;
            if (!f.exists()) {
                canWrite = f.createNewFile();
            }
            if (canWrite) {
                FileOutputStream fos;
                // Opening in append mode keeps earlier entries from the same day.
                fos = new FileOutputStream(f, true);

                PrintStream ps = new PrintStream(fos);
                // The bracketed timestamp sits directly before the data with no space, and "\n"
                // ends each entry.
                ps.print(timeFormat.format(d) + data + "\n");
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
