/*
 * Grades a finished level with one to three stars from its score and minutes, then advances the
 * saved level and chapter. Stars live in Prefs as a nine-character string, one digit per slot,
 * indexed as level + chapter * 3. updateLevelStars reads level, chapter and stars and changes the
 * next slot from '4' to '0'. Unless the current slot already holds '3', it saves the earned grade
 * and moves on. All fields are static scratch values overwritten on each call.
 */
package com.game.engine.data;

import android.content.Context;

public final class LevelProgress
{
  private static long score;
  private static long elapsedMinutes;
  private static Context appContext;
  private static String levelStars;
  private static int starLevel;
  private static int level;
  private static int chapter;
  private static char starChar;

  public static void updateLevelStars(Context context, long newScore, long minutes)
  {
    starChar = '5';
    elapsedMinutes = minutes;
    score = newScore;
    appContext = context;
    level = Prefs.getGameLevel(appContext);
    chapter = Prefs.getGameChoice(appContext);
    levelStars = Prefs.getLevelStars(appContext);
    // Next slot index; chapter 1 level 2 gives 2 + 1 + 3 = 6. The guard skips slot 9, which would
    // be past the end of the string after the last level of chapter 2.
    if (level + 1 + chapter * 3 < 9)
      starLevel = levelStars.charAt(level + 1 + chapter * 3) - '0';
    // saveLevelStar always accepts '0', so this write bypasses its only-raise rule. Grades can
    // only be written into a slot below them, so a slot still holding '4' could never receive one.
    if (level + 1 + chapter * 3 < 9 && starLevel == 4)
      Prefs.saveLevelStar(context, level + 1 + chapter * 3, '0');
    starLevel = levelStars.charAt(level + chapter * 3) - '0';
    // A slot already at '3' ends the call: nothing is saved and level and chapter stay as they
    // are.
    if (starLevel != 3)
    {
      // A chapter outside 0 to 2 leaves starChar at '5', which saveLevelStar rejects because it is
      // above '4'.
      switch (chapter)
      {
      case 0:
        // Each grade needs both a minimum score and a maximum time, checked from 3 stars down.
        // Chapter 0 level 0 with 60000 in 7 minutes fails 3 stars, since it needs 70000 within 6,
        // and passes 2 stars, which needs 50000 within 9.
        if (level == 0)
        {
          if ((newScore >= 70000L) && (minutes <= 6L))
          {
            starChar = '3';
            break;
          }
          if ((newScore >= 50000L) && (minutes <= 9L))
          {
            starChar = '2';
            break;
          }
          starChar = '1';
          break;
        }
        if (level == 1)
        {
          if ((newScore >= 55000L) && (minutes <= 5L))
          {
            starChar = '3';
            break;
          }
          if ((newScore >= 40000L) && (minutes <= 8L))
          {
            starChar = '2';
            break;
          }
          starChar = '1';
          break;
        }
        // Any level other than 0 or 1 uses this third set of thresholds.
        if ((newScore >= 75000L) && (minutes <= 6L))
        {
          starChar = '3';
          break;
        }
        if ((newScore >= 50000L) && (minutes <= 9L))
        {
          starChar = '2';
          break;
        }
        starChar = '1';

        break;
      case 1:
        if (level == 0)
        {
          if ((newScore >= 110000L) && (minutes <= 20L))
          {
            starChar = '3';
            break;
          }
          if ((newScore >= 90000L) && (minutes <= 25L))
          {
            starChar = '2';
            break;
          }
          starChar = '1';
          break;
        }
        if (level == 1)
        {
          if ((newScore >= 140000L) && (minutes <= 17L))
          {
            starChar = '3';
            break;
          }
          if ((newScore >= 100000L) && (minutes <= 21L))
          {
            starChar = '2';
            break;
          }
          starChar = '1';
          break;
        }
        if ((newScore >= 130000L) && (minutes <= 17L))
        {
          starChar = '3';
          break;
        }
        if ((newScore >= 90000L) && (minutes <= 22L))
        {
          starChar = '2';
          break;
        }
        starChar = '1';

        break;
      case 2:
        if (level == 0)
        {
          if ((newScore >= 150000L) && (minutes <= 20L))
          {
            starChar = '3';
            break;
          }
          if ((newScore >= 110000L) && (minutes <= 30L))
          {
            starChar = '2';
            break;
          }
          starChar = '1';
          break;
        }
        if (level == 1)
        {
          if ((newScore >= 160000L) && (minutes <= 18L))
          {
            starChar = '3';
            break;
          }
          if ((newScore >= 120000L) && (minutes <= 22L))
          {
            starChar = '2';
            break;
          }
          starChar = '1';
          break;
        }
        if ((newScore >= 140000L) && (minutes <= 17L))
        {
          starChar = '3';
          break;
        }
        if ((newScore >= 100000L) && (minutes <= 23L))
        {
          starChar = '2';
          break;
        }
        starChar = '1';

        break;
      }

      // Only a higher grade than the stored one is written, so replaying for a lower grade keeps
      // the old stars.
      Prefs.saveLevelStar(context, level + chapter * 3, starChar);
      // Chapter 0 level 2 moves to chapter 1 level 0, which is slot 3. Chapter 2 level 2 matches
      // neither branch and stays put.
      if ((level == 2) && (chapter < 2))
      {
        level = 0;
        chapter += 1;
      }
      else if (level < 2)
      {
        level += 1;
      }
      Prefs.saveGameLevel(context, level);
      Prefs.saveGameChoice(context, chapter);
    }
  }
}
