/*
 * Installs a process-wide uncaught exception handler that mails the stack trace through
 * FeedbackMailer. It then passes the exception to the default handler that was set before. install
 * is synchronized and checks a static flag, so later calls keep the first instance.
 */
package com.belsavel.core.feedback;

import android.content.Context;

import com.IxraRex.game.beyondthewar.R;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public final class CrashReporter implements Thread.UncaughtExceptionHandler {
  private static volatile boolean installed;

  private Context context;
  private String title;
  private Thread.UncaughtExceptionHandler defaultHandler;

  private CrashReporter(Context ctx) {
    context = ctx;
    title = ctx.getString(R.string.title_bug_report);
    // Captured before replacement, so the previous handler still runs afterwards.
    defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
  }

  public static synchronized void install(Context ctx) {
    if(!installed) {
      installed = true;
      Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(ctx));
    }
  }

  @Override
  public void uncaughtException(Thread t, Throwable ex) {
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    // Prints the full stack trace into memory so it can become the mail body.
    ex.printStackTrace(new PrintStream(stream));
    FeedbackMailer.sendFeedbackEmail(context, title, stream.toString());

    if(defaultHandler != null) {
      defaultHandler.uncaughtException(t, ex);
    }
  }
}
