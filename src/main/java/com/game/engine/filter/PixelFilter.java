/*
 * Copies a bitmap's pixels into an array, passes each one whose alpha exceeds 1 to the mapper, and
 * builds a new bitmap with the source's config from the result, leaving the source unchanged.
 */
package com.game.engine.filter;

import android.graphics.Bitmap;

public final class PixelFilter {

    private Bitmap source;

    private PixelMapper mapper;

    /**
     * index, pixel and alpha are per-pixel scratch values on the instance, overwritten by each
     * apply.
     */
    int index;

    int pixel;

    int alpha;

    public PixelFilter(Bitmap bitmap, PixelMapper mapper) {
        this.source = bitmap;
        this.mapper = mapper;
    }

    public final Bitmap apply() {
        int width = this.source.getWidth();
        int height = this.source.getHeight();
        int[] pixels = new int[(width * height)];
        int x;
        int y;
        this.source.getPixels(pixels, 0, width, 0, 0, width, height);
        for (y = 0; y < height; y++) {
            for (x = 0; x < width; x++) {
                this.index = (y * width) + x;
                this.pixel = pixels[this.index];
                this.alpha = 255 & (this.pixel >> 24);
                // Pixels with alpha 0 or 1 are kept as they are, so 0x01FFFFFF is never mapped.
                if (this.alpha > 1) {
                    this.pixel = this.mapper.mapPixel(this.pixel);
                    pixels[this.index] = this.pixel;
                }
            }
        }
        return Bitmap.createBitmap(pixels, width, height, this.source.getConfig());
    }
}
