/*
 * Appends log rows to a CSV file in the external storage root when enabled; each row holds a date,
 * a time, the tag and one piece of the split text. log and clear are synchronized on the class, so
 * an append and a delete never overlap. Logging stays off until setEnabled(true) is called.
 */
package com.garnelix.ue.avs.tools;

import android.os.Environment;

import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class CSVLogger {
  private static final String TAG = "CSVLogger";
  private static final String LOG_FILE_NAME = "avs_logs.csv";

  private static boolean isEnabled = false;

  private CSVLogger() {
  }

  public static void setEnabled(boolean enabled) {
    isEnabled = enabled;
  }

  public static boolean isEnabled() {
    return isEnabled;
  }

  /**
   * Opens the file in append mode on each call, so rows build up across calls and restarts until
   * clear deletes the file. A write failure is reported through AVSLogUtils, which prints it only
   * if its own logging is enabled.
   */
  public static synchronized void log(String tag, String text) {
    if (!isEnabled) {
      return;
    }

    try {
      String date = getDate();
      String time = getTime();
      String[] parts = text.split("");

      CSVWriter writer = new CSVWriter(new FileWriter(getLogFilePath(), true));
      for (String part : parts) {
        String[] line = new String[]{date, time, tag, part};
        writer.writeNext(line);
      }

      writer.close();
    } catch (IOException e) {
      AVSLogUtils.LOGE(TAG, "Can't save log: " + text, e);
    }
  }

  public static synchronized void clear() {
    // Ignores whether the delete succeeded or the file existed; the next log call creates the file
    // again.
    new File(getLogFilePath()).delete();
  }

  public static String getLogFilePath() {
    return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + LOG_FILE_NAME;
  }

  private static String getDate() {
    // The "Date: " prefix and the yyyy-MM-dd pattern use the device's current time.
    String date = "Date: " + new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
    return date;
  }

  private static String getTime() {
    String time = "Time: " + new SimpleDateFormat("").format(new Date(System.currentTimeMillis()));
    return time;
  }
}
