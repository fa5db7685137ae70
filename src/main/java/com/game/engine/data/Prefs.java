package com.game.engine.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class Prefs
{
  private static SharedPreferences prefs = null;

  private static void ensurePrefs(Context paramContext)
  {
    if (prefs == null)
      prefs = PreferenceManager.getDefaultSharedPreferences(paramContext);
  }

  public static void saveGameLevel(Context paramContext, int paramInt)
  {
    ensurePrefs(paramContext);
    SharedPreferences.Editor localEditor = prefs.edit();
    localEditor.putInt("game_level", paramInt);
    localEditor.commit();
  }

  public static int getGameLevel(Context paramContext)
  {
    ensurePrefs(paramContext);
    return prefs.getInt("game_level", 0);
  }

  public static void saveCpuCounts(Context paramContext, int paramInt)
  {
    ensurePrefs(paramContext);
    SharedPreferences.Editor localEditor = prefs.edit();
    localEditor.putInt("cpu_counts", paramInt);
    localEditor.commit();
  }

  public static int getCpuCounts(Context paramContext)
  {
    ensurePrefs(paramContext);
    return prefs.getInt("cpu_counts", 1);
  }

  public static void saveCpuFreq(Context paramContext, float paramFloat)
  {
    ensurePrefs(paramContext);
    SharedPreferences.Editor localEditor = prefs.edit();
    localEditor.putFloat("cpu_freq", paramFloat);
    localEditor.commit();
  }

  public static float getCpuFreq(Context paramContext)
  {
    ensurePrefs(paramContext);
    return prefs.getFloat("cpu_freq", 355.0F);
  }

  public static void saveBestScore(Context paramContext, long paramLong)
  {
    ensurePrefs(paramContext);
    long l = getBestScore(paramContext);
    if (paramLong > l)
    {
      SharedPreferences.Editor localEditor = prefs.edit();
      localEditor.putLong("best_score", paramLong);
      localEditor.commit();
    }
  }

  public static long getBestScore(Context paramContext)
  {
    ensurePrefs(paramContext);
    return prefs.getLong("best_score", 0L);
  }

  public static void saveLevelStar(Context paramContext, int paramInt, char paramChar)	{
    ensurePrefs(paramContext);
    String str = getLevelStars(paramContext);
    StringBuffer localStringBuffer = new StringBuffer(str);
    if ((paramInt >= 9) || ((paramChar <= str.charAt(paramInt)) && (paramChar != '0')) || (paramChar > '4')) {
      return;
    }
    localStringBuffer.setCharAt(paramInt, paramChar);
    SharedPreferences.Editor localEditor = prefs.edit();
    localEditor.putString("level_stars", localStringBuffer.toString());
    localEditor.commit();
  }

  public static String getLevelStars(Context paramContext)
  {
    ensurePrefs(paramContext);
    return prefs.getString("level_stars", "044444444");
  }

  public static String getDateToday(Context paramContext)
  {
    ensurePrefs(paramContext);
    return prefs.getString("date_today", "");
  }

  public static long getDailyRecord(Context paramContext)
  {
    ensurePrefs(paramContext);
    return prefs.getLong("daily_record", 0L);
  }

  public static void saveSoundEnabled(Context paramContext, boolean paramBoolean)
  {
    ensurePrefs(paramContext);
    SharedPreferences.Editor localEditor = prefs.edit();
    localEditor.putBoolean("sound_enabled", paramBoolean);
    localEditor.commit();
  }

  public static boolean isSoundEnabled(Context paramContext)
  {
    ensurePrefs(paramContext);
    return prefs.getBoolean("sound_enabled", true);
  }

  public static void saveBgSoundEnabled(Context paramContext, boolean paramBoolean)
  {
    ensurePrefs(paramContext);
    SharedPreferences.Editor localEditor = prefs.edit();
    localEditor.putBoolean("bg_sound_enabled", paramBoolean);
    localEditor.commit();
  }

  public static boolean isBgSoundEnabled(Context paramContext)
  {
    ensurePrefs(paramContext);
    return prefs.getBoolean("bg_sound_enabled", true);
  }

  public static void saveGameChoice(Context paramContext, int paramInt)
  {
    ensurePrefs(paramContext);
    SharedPreferences.Editor localEditor = prefs.edit();
    localEditor.putInt("game_choose", paramInt);
    localEditor.commit();
  }

  public static int getGameChoice(Context paramContext)
  {
    ensurePrefs(paramContext);
    return prefs.getInt("game_choose", 0);
  }
}
