/*
 * Runs a start-up step once per process. It installs the crash reporter and loads the stored daily
 * record into lastRecord, but only when the saved date key matches today's key.
 */
package com.game.engine.data;

import android.app.Activity;

import com.belsavel.core.feedback.CrashReporter;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DailyRecord
{
  private static AtomicBoolean initialized = new AtomicBoolean(false);
  private static long lastRecord = 0L;

  public static synchronized void loadDailyRecord(Activity activity)
  {
    // getAndSet lets only the first call through, even across threads; every later call returns at
    // once.
    if (!initialized.getAndSet(true))
    {
      CrashReporter.install(activity);
      Calendar calendar = Calendar.getInstance();
      // Day key: year followed by day of year
      String dayKey = new StringBuilder().append(calendar.get(Calendar.YEAR)).append(calendar.get(Calendar.DAY_OF_YEAR)).toString();
      // The key has no padding or separator and is compared as a plain string. lastRecord keeps 0
      // unless the stored value is exactly equal to it.
      String dateToday = Prefs.getDateToday(activity);
      if (dayKey.equals(dateToday))
        lastRecord = Prefs.getDailyRecord(activity);
    }
  }
}
