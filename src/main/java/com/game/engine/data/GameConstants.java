/*
 * Static tuning tables. Most arrays have three entries read through one shared index, so entry i
 * of each table belongs to the same setting. playerOffsets and layerStartX have four entries, and
 * boss2FireOffsets is a list of ten {x, y} pairs.
 */
package com.game.engine.data;

public final class GameConstants
{
  /**
   * Ten {x, y} offset pairs, some with negative x.
   */
  public static final int[][] boss2FireOffsets = { { 0, 0 }, { 5, 0 }, { 8, 5 }, { 9, 10 }, { 8, 16 }, { 5, 21 }, { 0, 19 }, { -3, 15 }, { -5, 10 }, { -2, 5 } };
  /**
   * final fixes only the array reference, so writing an element changes it for every reader in the
   * process.
   */
  public static final int[] gunnerShotDelays = { 120, 100, 80 };
  public static final int[] eruptionDelays = { 100, 90, 80 };
  public static final int[] boss3AirshipChances = { 30, 30, 35 };
  public static final int[] boss2AirshipChances = { 30, 35, 40 };
  public static final int[] heroEnergy = { 240, 360, 450 };
  public static final int[] bossUnitChances = { 20, 25, 30 };
  /**
   * Four entries, one more than most tables, so an index valid here can be out of range for the
   * three-entry tables.
   */
  public static final int[] playerOffsets = { 0, 158, 145, 116 };
  public static final float[] hazardSpeeds = { 6.0F, 7.0F, 7.5F };
  public static final float[] hazardSlideSpeeds = { 5.25F, 6.0F, 6.5F };
  public static final int[] butcherHealth = { 3, 4, 5 };
  public static final int[] airshipHealth = { 1, 1, 2 };
  public static final int[] defenseHealth = { 10, 25, 20 };
  public static final int[] infantryMaxHealth = { 2, 3, 4 };
  /**
   * These values fall as the index rises, unlike most tables, which rise.
   */
  public static final int[] frazilSkipChances = { 60, 40, 20 };
  public static final long[] infantryScores = { 800L, 1000L, 1200L };
  public static final long[] fishScores = { 800L, 800L, 1000L };
  public static final long[] unitScores = { 500L, 600L, 800L };
  public static final long[] airshipScores = { 800L, 800L, 1000L };
  public static final int[] fishAndVolcanoHealth = { 2, 3, 4 };
  public static final int[] tankHealth = { 4, 5, 6 };
  public static final int[] infantryHealth = { 3, 4, 5 };
  public static final int[] waveUnitLimits = { 4, 4, 5 };
  public static final int[] airUnitLimits = { 2, 3, 4 };
  public static final int[] boss2MedikitChances = { 22, 15, 10 };
  public static final int[] boss3MedikitChances = { 25, 20, 20 };
  public static final int[] rushUnitLimits = { 5, 6, 6 };
  public static final int[] bossMedikitChances = { 23, 15, 10 };
  public static final int[] gunnerHealth = { 3, 4, 5 };
  public static final long[] defenseScores = { 2000L, 2500L, 3000L };
  /**
   * Same four-entry length as playerOffsets, and entry 0 is zero in both.
   */
  public static final float[] layerStartX = { 0.0F, 950.0F, 918.0F, 870.0F };
}
