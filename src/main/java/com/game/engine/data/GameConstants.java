package com.game.engine.data;

public final class GameConstants
{
  public static final int[][] stageLayouts = { { 0, 0 }, { 5, 0 }, { 8, 5 }, { 9, 10 }, { 8, 16 }, { 5, 21 }, { 0, 19 }, { -3, 15 }, { -5, 10 }, { -2, 5 } };
  public static final int[] waveDelays = { 120, 100, 80 };
  public static final int[] waveSizes = { 100, 90, 80 };
  public static final int[] spawnIntervals = { 30, 30, 35 };
  public static final int[] bossDelays = { 30, 35, 40 };
  public static final int[] bulletSpeeds = { 240, 360, 450 };
  public static final int[] bossHealth = { 20, 25, 30 };
  public static final int[] enemyCounts = { 0, 158, 145, 116 };
  public static final float[] scaleFactors = { 6.0F, 7.0F, 7.5F };
  public static final float[] scaleSteps = { 5.25F, 6.0F, 6.5F };
  public static final int[] unitCosts = { 3, 4, 5 };
  public static final int[] towerLevels = { 1, 1, 2 };
  public static final int[] rewardCoins = { 10, 25, 20 };
  public static final int[] upgradeCosts = { 2, 3, 4 };
  public static final int[] difficultyTimes = { 60, 40, 20 };
  public static final long[] starTimes = { 800L, 1000L, 1200L };
  public static final long[] levelTimes = { 800L, 800L, 1000L };
  public static final long[] levelGoals = { 500L, 600L, 800L };
  public static final long[] bonusTimes = { 800L, 800L, 1000L };
  public static final int[] towerRanges = { 2, 3, 4 };
  public static final int[] towerSpeeds = { 4, 5, 6 };
  public static final int[] towerDamages = { 3, 4, 5 };
  public static final int[] heroLevels = { 4, 4, 5 };
  public static final int[] heroCosts = { 2, 3, 4 };
  public static final int[] heroSpeeds = { 22, 15, 10 };
  public static final int[] heroRanges = { 25, 20, 20 };
  public static final int[] heroDamages = { 5, 6, 6 };
  public static final int[] heroHealth = { 23, 15, 10 };
  public static final int[] unitLimits = { 3, 4, 5 };
  public static final long[] bonusGoals = { 2000L, 2500L, 3000L };
  public static final float[] levelScores = { 0.0F, 950.0F, 918.0F, 870.0F };
}
