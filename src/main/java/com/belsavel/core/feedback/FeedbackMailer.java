/*
 * Builds a bug-report email from device model, firmware version, brand and app version, joined
 * with commas and optionally followed by a note. It opens the email in a mail app through an
 * ACTION_SENDTO mailto intent. If no activity can handle the intent, a short toast is shown
 * instead.
 */
package com.belsavel.core.feedback;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.IxraRex.game.beyondthewar.R;

import java.util.ArrayList;
import java.util.List;

public final class FeedbackMailer {

  public static void sendFeedbackEmail(Context context, String headline, String note) {
    List<String> body;
    body = new ArrayList<String>(10);
    body.add("Device model: " + Build.MODEL);
    body.add("Firmware version: " + Build.VERSION.RELEASE);
    body.add("Brand: " + Build.BRAND);
    body.add("App version:" + getAppVersion(context));
    String report = TextJoiner.join(",", body).toString();

    Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse(new StringBuilder().append("mailto:").append("bugreport@mail.example").toString()));
    // NEW_TASK is required because the context may not be an Activity, such as the context the
    // crash handler keeps.
    mail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    mail.putExtra(android.content.Intent.EXTRA_SUBJECT, headline);
    // A null note sends the device report alone. Otherwise the note follows the report on a new
    // line.
    mail.putExtra(android.content.Intent.EXTRA_TEXT, note == null ? report : new StringBuilder(report).append("\n").append(note).toString());

    try {
      context.startActivity(mail);
    } catch (ActivityNotFoundException e) {
      Toast.makeText(context, R.string.send_email_failed, Toast.LENGTH_SHORT).show();
    }
  }

  private static String getAppVersion(Context context) {
    // Falls back to "1.0" when the package info cannot be found.
    String versionCode = "1.0";
    try {
      versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
    }

    return versionCode;
  }
}
