package com.game.engine.data;

import android.content.Context;

public final class LevelProgress
{
  private static long score;
  private static long moves;
  private static Context appContext;
  private static String levelStars;
  private static int starLevel;
  private static int level;
  private static int chapter;
  private static char starChar;

  public static void updateLevelStars(Context paramContext, long paramLong1, long paramLong2)
  {
    starChar = '5';
    moves = paramLong2;
    score = paramLong1;
    appContext = paramContext;
    level = Prefs.getGameLevel(appContext);
    chapter = Prefs.getGameChoice(appContext);
    levelStars = Prefs.getLevelStars(appContext);
    if (level + 1 + chapter * 3 < 9)
      starLevel = levelStars.charAt(level + 1 + chapter * 3) - '0';
    if (level + 1 + chapter * 3 < 9 && starLevel == 4)
      Prefs.saveLevelStar(paramContext, level + 1 + chapter * 3, '0');
    starLevel = levelStars.charAt(level + chapter * 3) - '0';
    if (starLevel != 3)
    {
      switch (chapter)
      {
      case 0:
        if (level == 0)
        {
          if ((paramLong1 >= 70000L) && (paramLong2 <= 6L))
          {
            starChar = '3';
            break;
          }
          if ((paramLong1 >= 50000L) && (paramLong2 <= 9L))
          {
            starChar = '2';
            break;
          }
          starChar = '1';
          break;
        }
        if (level == 1)
        {
          if ((paramLong1 >= 55000L) && (paramLong2 <= 5L))
          {
            starChar = '3';
            break;
          }
          if ((paramLong1 >= 40000L) && (paramLong2 <= 8L))
          {
            starChar = '2';
            break;
          }
          starChar = '1';
          break;
        }
        if ((paramLong1 >= 75000L) && (paramLong2 <= 6L))
        {
          starChar = '3';
          break;
        }
        if ((paramLong1 >= 50000L) && (paramLong2 <= 9L))
        {
          starChar = '2';
          break;
        }
        starChar = '1';

        break;
      case 1:
        if (level == 0)
        {
          if ((paramLong1 >= 110000L) && (paramLong2 <= 20L))
          {
            starChar = '3';
            break;
          }
          if ((paramLong1 >= 90000L) && (paramLong2 <= 25L))
          {
            starChar = '2';
            break;
          }
          starChar = '1';
          break;
        }
        if (level == 1)
        {
          if ((paramLong1 >= 140000L) && (paramLong2 <= 17L))
          {
            starChar = '3';
            break;
          }
          if ((paramLong1 >= 100000L) && (paramLong2 <= 21L))
          {
            starChar = '2';
            break;
          }
          starChar = '1';
          break;
        }
        if ((paramLong1 >= 130000L) && (paramLong2 <= 17L))
        {
          starChar = '3';
          break;
        }
        if ((paramLong1 >= 90000L) && (paramLong2 <= 22L))
        {
          starChar = '2';
          break;
        }
        starChar = '1';

        break;
      case 2:
        if (level == 0)
        {
          if ((paramLong1 >= 150000L) && (paramLong2 <= 20L))
          {
            starChar = '3';
            break;
          }
          if ((paramLong1 >= 110000L) && (paramLong2 <= 30L))
          {
            starChar = '2';
            break;
          }
          starChar = '1';
          break;
        }
        if (level == 1)
        {
          if ((paramLong1 >= 160000L) && (paramLong2 <= 18L))
          {
            starChar = '3';
            break;
          }
          if ((paramLong1 >= 120000L) && (paramLong2 <= 22L))
          {
            starChar = '2';
            break;
          }
          starChar = '1';
          break;
        }
        if ((paramLong1 >= 140000L) && (paramLong2 <= 17L))
        {
          starChar = '3';
          break;
        }
        if ((paramLong1 >= 100000L) && (paramLong2 <= 23L))
        {
          starChar = '2';
          break;
        }
        starChar = '1';

        break;
      }

      Prefs.saveLevelStar(paramContext, level + chapter * 3, starChar);
      if ((level == 2) && (chapter < 2))
      {
        level = 0;
        chapter += 1;
      }
      else if (level < 2)
      {
        level += 1;
      }
      Prefs.saveGameLevel(paramContext, level);
      Prefs.saveGameChoice(paramContext, chapter);
    }
  }
}
