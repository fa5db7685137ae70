/*
 * Holds package-wide mutable analytics settings: a send interval in milliseconds, feature
 * switches, a cached id, a preference key name, a shared lock and two log upload endpoints.
 */
package com.belsavel.core.analytics;

final class AnalyticsConfig {
  static long sendInterval = 30000L;
  static boolean sendEnabled = true;
  static boolean reportEnabled = true;
  static boolean logEnabled = true;
  static boolean cacheEnabled = true;
  static boolean checkEnabled = true;
  static String cachedId = null;
  static String lastSendTimeKey = "last_send_time";
  static final Object lock = new Object();
  static final String[] logUrls = { "http://www.umeng.com/app_logs", "http://www.umeng.co/app_logs" };
  static boolean uploadEnabled = true;
}
