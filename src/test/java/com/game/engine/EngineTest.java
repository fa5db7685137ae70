package com.game.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;

import com.a.a.graphics.Texture;
import com.engine.core.app.AppContext;
import com.game.engine.canvas.BitmapCanvas;
import com.game.engine.resource.ResourceLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {

    @Test
    public void resourceLoaderReadsAnAssetAndServesItAgainFromItsCache() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        AppContext.setActivity(activity);
        byte[] asset;
        try (InputStream in = activity.getAssets().open("loading.png")) {
            asset = in.readAllBytes();
        }
        assertArrayEquals(asset, ResourceLoader.getStream("assets/loading.png").readAllBytes());
        // No asset has this name, but the cache key ignores case and spaces.
        assertArrayEquals(asset, ResourceLoader.getStream("assets/Load ing.PNG").readAllBytes());
    }

    @Test
    public void canvasDrawsColourTextureAndClipIntoItsBitmap() {
        Bitmap target = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        Bitmap blue = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        blue.eraseColor(0xFF0000FF);
        BitmapCanvas canvas = new BitmapCanvas(target);

        canvas.setColor(255, 0, 0, 255);
        canvas.fillRect(0, 0, 20, 20);
        canvas.setClipRect(0, 0, 10, 10);
        canvas.drawImage(new Texture(blue), 0, 0);

        assertEquals(0xFF0000FF, target.getPixel(5, 5));
        assertEquals(0xFFFF0000, target.getPixel(15, 15));
    }
}
