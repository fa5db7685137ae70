/*
 * Robolectric tests of engine pieces: ResourceLoader serving assets and plain files, the
 * independence of clones of InsertionOrderedMap and AnimationTimeline, and BitmapCanvas drawing
 * under a clip. The asset test hands the activity to AppContext.setActivity before any getStream
 * call.
 */
package com.game.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Bitmap;

import com.a.a.graphics.Texture;
import com.app.base.util.InsertionOrderedMap;
import com.engine.core.app.AppContext;
import com.game.engine.animation.AnimationTimeline;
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
        // An "assets/" path must give the same bytes as opening the asset directly.
        assertArrayEquals(asset, ResourceLoader.getStream("assets/loading.png").readAllBytes());
        // No asset has this name, but the cache key ignores case and spaces.
        assertArrayEquals(asset, ResourceLoader.getStream("assets/Load ing.PNG").readAllBytes());
    }

    @Test
    public void resourceLoaderReadsAFileByItsWholeName() throws Exception {
        // A path without that prefix is read as a file relative to the working directory, so the
        // test first writes the file under target.
        java.io.File file = new java.io.File("target/engine-test.bin");
        java.nio.file.Files.write(file.toPath(), new byte[] {1, 2, 3});
        assertArrayEquals(new byte[] {1, 2, 3}, ResourceLoader.getStream("target/engine-test.bin").readAllBytes());
    }

    @Test
    public void copiesOfAMapAndOfATimelineKeepTheirOwnEntries() {
        java.util.Map<String, String> plain = new java.util.HashMap<>();
        plain.put("a", "1");
        InsertionOrderedMap map = new InsertionOrderedMap();
        map.putAll(plain);
        // The clone must own its entries: adding b to the copy and removing a from the original
        // leaves the original empty, while the copy still has a=1 and b=2.
        InsertionOrderedMap copy = (InsertionOrderedMap) map.clone();
        copy.put("b", "2");
        map.remove("a");
        assertEquals(0, map.size());
        assertEquals("1", copy.get("a"));
        assertEquals("2", copy.get("b"));

        Texture frame = new Texture(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        AnimationTimeline timeline = new AnimationTimeline();
        timeline.addFrame(frame, 10L);
        ((AnimationTimeline) timeline.clone()).dispose();
        assertSame(frame, timeline.getCurrentFrame());
    }

    @Test
    public void canvasDrawsColourTextureAndClipIntoItsBitmap() {
        Bitmap target = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        Bitmap blue = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        blue.eraseColor(0xFF0000FF);
        BitmapCanvas canvas = new BitmapCanvas(target);

        // Red fills the whole 20x20 target, so setColor takes red first and alpha last. The clip
        // then limits the blue texture to the 10x10 top-left corner: (5,5) turns blue while
        // (15,15), outside the clip, keeps its red.
        canvas.setColor(255, 0, 0, 255);
        canvas.fillRect(0, 0, 20, 20);
        canvas.setClipRect(0, 0, 10, 10);
        canvas.drawImage(new Texture(blue), 0, 0);

        assertEquals(0xFF0000FF, target.getPixel(5, 5));
        assertEquals(0xFFFF0000, target.getPixel(15, 15));
    }
}
