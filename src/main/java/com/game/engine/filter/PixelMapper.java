/*
 * Maps one packed pixel int to another for PixelFilter.
 */
package com.game.engine.filter;

public abstract interface PixelMapper
{
	int mapPixel (int pixel);
}
