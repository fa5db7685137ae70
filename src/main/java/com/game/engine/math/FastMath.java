/*
 * Precomputes lookup tables in a static initializer and offers small random and distance helpers.
 * The sine and cosine tables split a full turn into 8192 steps, each sampled at its midpoint, and
 * then the entries for 0, 90, 180 and 270 degrees are overwritten with exact values. The atan2
 * table covers a 128 by 128 grid. All the random helpers draw from the shared AppContext.Random2
 * source.
 */
package com.game.engine.math;

import com.engine.core.app.AppContext;

public final class FastMath {
	public final static int hashSeed = 131;
	public final static float[] sinTable = new float[8192];
	public final static float[] cosTable = new float[8192];
	public final static int fixedScale = 32768;
	/**
	 * sqrt(16384) is 128, so the atan2 grid is 128 by 128 and fills the 16384-entry table exactly.
	 */
	private static final int tableSide = (int) Math.sqrt(16384.0);
	private static final float angleStep = 1f/(tableSide - 1);
	// largest double below 16385.0
	private static final double maxRadius = Double.longBitsToDouble(Double.doubleToLongBits(16385.0) - 1L);
	// atan2 values over a tableSide x tableSide grid of [0, 1) coordinates
	private static final float[] atan2Table = new float[16384];

	static int[] scaledAngles;
	static int[] cordicAngles;

	static {
		cordicAngles = new int[] {
			26573, 14624, 7719, 3973, 2017, 1016, 510, 256,
			128, 64, 32, 16, 8, 4, 2, 1,
			0, 0, 0
		};	
		scaledAngles = new int[] {
			0, 45426, 90852, 136278, 181704, 227130, 272557, 317983,
			363409, 408835, 454261, 499687, 545113, 590539, 635965, 681391, 726817
		};		
		for (int i = 0; i < 8192; i++) {
			final float rads = ((i + 0.5f)/8192) * 2 * (float)Math.PI;
			sinTable[i] = (float)Math.sin(rads);
			cosTable[i] = (float)Math.cos(rads);
		}
		for (int i = 0; i < 360; i+=90) {
			final float rads = i * ((float)Math.PI/180);
			// Multiplying degrees by 8192/360 gives the table index, e.g. 90 maps to 2048, where
			// sin becomes exactly 1; the mask keeps the index within 0..8191.
			sinTable[(int)(i*(8192f/360f)) & 0x1fff] = (float)Math.sin(rads);
			cosTable[(int)(i*(8192f/360f)) & 0x1fff] = (float)Math.cos(rads);
		}		
		for (int j = 0; j < tableSide; j++)
			for (int i = 0; i < tableSide; i++) 
				atan2Table[tableSide * i + j] = (float)Math.atan2((float) i / tableSide, (float) j / tableSide);
	}	
	 
    public final static float randomFloat(final float aMin, final float aMax) {
    	return AppContext.Random2.nextFloat() * (aMax - aMin) + aMin;
    }
    
    public final static float distance(final float x_1, final float y_1, final float x_2, final float y_2) {
    	final float x_difference = x_2 - x_1, y_difference = y_2 - y_1;
    	return (float) Math.sqrt(x_difference*x_difference + y_difference*y_difference);
    }
    
    public final static int randomPercent() {
		return AppContext.Random2.nextInt(101); 
    }

    public final static int randomInt(final int aMin, final int aMax) {
    	// The requested range includes both ends, e.g. 3..5 asks for nextInt(3) and adds 3.
    	return AppContext.Random2.nextInt((aMax - aMin) + 1) + aMin;
    }
}
