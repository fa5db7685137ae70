package com.game.engine.data;

import android.app.Activity;

import com.belsavel.core.feedback.CrashReporter;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DailyRecord
{
  private static AtomicBoolean initialized = new AtomicBoolean(false);
  private static long lastRecord = 0L;

  public static synchronized void loadDailyRecord(Activity paramActivity)
  {
    if (!initialized.getAndSet(true))
    {
      CrashReporter.install(paramActivity);
      Calendar localCalendar = Calendar.getInstance();
      // Day key: year followed by day of year
      String str = new StringBuilder().append(localCalendar.get(1)).append(localCalendar.get(6)).toString();
      String dateToday = Prefs.getDateToday(paramActivity);
      if (str.equals(dateToday))
        lastRecord = Prefs.getDailyRecord(paramActivity);
    }
  }
}
