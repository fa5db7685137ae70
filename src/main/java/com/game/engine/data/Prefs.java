/*
 * Static getters and setters over the default SharedPreferences for settings and progress. Every
 * method first calls ensurePrefs, which caches the instance obtained from the first context passed
 * in. Setters use commit, which writes synchronously before returning. Each getter supplies its
 * own default for a missing key.
 */
package com.game.engine.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class Prefs
{
  private static SharedPreferences prefs = null;

  /**
   * Not synchronized; the cached instance lives for the rest of the process.
   */
  private static void ensurePrefs(Context context)
  {
    if (prefs == null)
      prefs = PreferenceManager.getDefaultSharedPreferences(context);
  }

  public static void saveGameLevel(Context context, int level)
  {
    ensurePrefs(context);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt("game_level", level);
    editor.commit();
  }

  public static int getGameLevel(Context context)
  {
    ensurePrefs(context);
    return prefs.getInt("game_level", 0);
  }

  public static void saveCpuCounts(Context context, int count)
  {
    ensurePrefs(context);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt("cpu_counts", count);
    editor.commit();
  }

  public static int getCpuCounts(Context context)
  {
    ensurePrefs(context);
    // Returns 1 when no count has been saved.
    return prefs.getInt("cpu_counts", 1);
  }

  public static void saveCpuFreq(Context context, float freq)
  {
    ensurePrefs(context);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putFloat("cpu_freq", freq);
    editor.commit();
  }

  public static float getCpuFreq(Context context)
  {
    ensurePrefs(context);
    return prefs.getFloat("cpu_freq", 355.0F);
  }

  /**
   * Writes only a strictly greater score: with 5000 stored, 5000 is dropped and 5001 is saved.
   */
  public static void saveBestScore(Context context, long score)
  {
    ensurePrefs(context);
    if (score > getBestScore(context))
    {
      SharedPreferences.Editor editor = prefs.edit();
      editor.putLong("best_score", score);
      editor.commit();
    }
  }

  public static long getBestScore(Context context)
  {
    ensurePrefs(context);
    return prefs.getLong("best_score", 0L);
  }

  /**
   * Rejects an index of 9 or more, a star above '4', and any star not above the stored digit,
   * except '0', which always writes. With "044444444", (1, '0') gives "004444444", then (1, '2')
   * gives "024444444", and (1, '1') is ignored. A negative index throws from charAt.
   */
  public static void saveLevelStar(Context context, int index, char star)	{
    ensurePrefs(context);
    String stars = getLevelStars(context);
    StringBuffer updated = new StringBuffer(stars);
    if ((index >= 9) || ((star <= stars.charAt(index)) && (star != '0')) || (star > '4')) {
      return;
    }
    updated.setCharAt(index, star);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("level_stars", updated.toString());
    editor.commit();
  }

  public static String getLevelStars(Context context)
  {
    ensurePrefs(context);
    // The default has nine digits: '0' for slot 0 and '4' for the other eight.
    return prefs.getString("level_stars", "044444444");
  }

  public static String getDateToday(Context context)
  {
    ensurePrefs(context);
    return prefs.getString("date_today", "");
  }

  public static long getDailyRecord(Context context)
  {
    ensurePrefs(context);
    return prefs.getLong("daily_record", 0L);
  }

  public static void saveSoundEnabled(Context context, boolean enabled)
  {
    ensurePrefs(context);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean("sound_enabled", enabled);
    editor.commit();
  }

  public static boolean isSoundEnabled(Context context)
  {
    ensurePrefs(context);
    // Both sound flags default to enabled when never saved.
    return prefs.getBoolean("sound_enabled", true);
  }

  public static void saveBgSoundEnabled(Context context, boolean enabled)
  {
    ensurePrefs(context);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean("bg_sound_enabled", enabled);
    editor.commit();
  }

  public static boolean isBgSoundEnabled(Context context)
  {
    ensurePrefs(context);
    return prefs.getBoolean("bg_sound_enabled", true);
  }

  public static void saveGameChoice(Context context, int choice)
  {
    ensurePrefs(context);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt("game_choose", choice);
    editor.commit();
  }

  public static int getGameChoice(Context context)
  {
    ensurePrefs(context);
    return prefs.getInt("game_choose", 0);
  }
}
